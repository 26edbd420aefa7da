/*
 * Stand-in for the TLS side of the app's servers: the app sends passwords and valid codes to
 * https://app.example, which the JVM sends through https.proxyHost/https.proxyPort as a CONNECT
 * tunnel. This listener answers the CONNECT and pipes the tunnel to an HttpsServer on loopback that
 * serves the backend's routes with a self-signed key for app.example (data/backend.p12, made once
 * with keytool); client() is a context that trusts that one certificate.
 */
package com.tormevex.backend;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

class TlsTunnel {
    private static final char[] PASS = "backend".toCharArray();
    private final ServerSocket connect;
    private final HttpsServer https;
    private final SSLContext client;

    TlsTunnel(HttpHandler handler, Executor executor) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream("stubs/backend/data/backend.p12")) {
            keys.load(in, PASS);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12", "SUN");
        trust.load(null, null);
        trust.setCertificateEntry("app.example", keys.getCertificate("backend"));
        // SunJSSE by name: Robolectric may have put Conscrypt first, whose EC parameters SunJSSE's
        // first engine can't read, so that engine is made while Conscrypt is out of the list.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);
        client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        Provider conscrypt = Security.getProvider("Conscrypt");
        int at = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        Security.removeProvider("Conscrypt");
        try {
            server.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, at);
            }
        }

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(server));
        https.createContext("/", handler);
        https.setExecutor(executor);
        https.start();
        connect = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket s = connect.accept();
                    daemon(() -> tunnel(s));
                }
            } catch (Exception ignored) {
            }
        });
    }

    int port() {
        return connect.getLocalPort();
    }

    SSLContext client() {
        return client;
    }

    /** Reads the CONNECT head up to its blank line, answers it, then pipes both ways. */
    private void tunnel(Socket c) {
        try (Socket s = c; Socket out = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = s.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0) {
                head.append((char) b);
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = daemon(() -> pipe(out, s));
            pipe(s, out);
            back.join();
        } catch (Exception ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (Exception ignored) {
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "backend-tls");
        t.setDaemon(true);
        t.start();
        return t;
    }
}
