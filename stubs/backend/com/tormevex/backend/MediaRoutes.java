/*
 * The backend stand-in's media: any image URL (.png/.jpg/.jpeg/.gif) answers a small solid PNG,
 * coloured from the URL so different pictures look different; audio URLs (.mp3/.m4a/.wav/.aac/.amr)
 * a short silent WAV; video URLs (.mp4/.3gp) a small file. Uploaded files are served back from
 * where FileUploadUtil's upload put them.
 */
package com.tormevex.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

class MediaRoutes {

    private static final AtomicInteger UPLOADS = new AtomicInteger();

    static void register() {
        Backend.Route image = req -> new Backend.Reply(200, "image/png", png(req.host + req.path));
        for (String ext : new String[]{"png", "jpg", "jpeg", "gif"}) {
            Backend.route("*", ext, null, image);
        }
        Backend.Route audio = req -> new Backend.Reply(200, "audio/wav", wav());
        for (String ext : new String[]{"mp3", "m4a", "wav", "aac", "amr"}) {
            Backend.route("*", ext, null, audio);
        }
        Backend.Route video = req -> new Backend.Reply(200, "video/mp4", new byte[1024]);
        Backend.route("*", "mp4", null, video);
        Backend.route("*", "3gp", null, video);
        Backend.Route upload = MediaRoutes::upload;
        Backend.route("files.example", "/filesystem/file.s", null, upload);
        Backend.route("filesystem.example", "/filesystem/file.s", null, upload);
    }

    /**
     * FileUploadUtil's multipart upload: each file part is kept in memory and served back at
     * http://files.example/upload/<id>.<ext of its filename>; the answer names its URL under the
     * part's name ("file0", "file1", ...).
     */
    static Object upload(Backend.Req req) {
        Map<String, Object> answer = Backend.ok(null);
        for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
            byte[] data = file.getValue();
            Matcher ext = Pattern.compile("\\.\\w+$").matcher(req.param(file.getKey()));
            String path = "/upload/" + UPLOADS.incrementAndGet() + (ext.find() ? ext.group() : "");
            String type = URLConnection.guessContentTypeFromName(path);
            Backend.route("files.example", path, null,
                    r -> new Backend.Reply(200, type == null ? "application/octet-stream" : type, data));
            answer.put(file.getKey(), "http://files.example" + path);
        }
        return answer;
    }

    static byte[] png(String key) throws Exception {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /** One second of 8 kHz, 8-bit mono silence. */
    static byte[] wav() {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) 128);
        }
        return b.array();
    }
}
