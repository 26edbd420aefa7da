/*
 * Sends form fields and files to a URL as one multipart/form-data POST and returns the response
 * body as UTF-8 text, blocking the calling thread. uploadSubmit writes every part by hand onto the
 * connection's output stream, then reads the reply through the same copy helper it uses for file
 * contents.
 */
package com.tormevex.etool.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking multipart/form-data upload: the fields, then the files as parts "file0", "file1", ...
 * The server stores them and answers JSON with their URLs under the same names.
 */
public class FileUploadUtil {

    public static String uploadSubmit(String url, Map<String, String> fields, File[] files) throws Exception {
        // The current time makes the boundary unlikely to appear inside any field value or file
        // content.
        String boundary = "----etool" + System.currentTimeMillis();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(con.getOutputStream());
        for (Map.Entry<String, String> e : fields.entrySet()) {
            // Each field is one part: the boundary line, its name header, a blank line, the value
            // and CRLF.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (int i = 0; i < files.length; i++) {
            // With two files, the parts are named file0 and file1 in array order, each carrying
            // the file's own name.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\""
                    + files[i].getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(files[i]);
            copy(in, out);
            in.close();
            // Every part body must end with CRLF before the next boundary line.
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The boundary followed by two dashes marks the end of the whole body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        // The request body must be complete and closed before the response is read.
        out.close();
        try {
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(in, bos);
            in.close();
            return bos.toString("UTF-8");
        } finally {
            // The connection is released even when reading the response throws.
            con.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buf = new byte[8192];
        // The loop stops at end of stream, when read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
