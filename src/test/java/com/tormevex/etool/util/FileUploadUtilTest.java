/*
 * Uploads a temporary .wav file through FileUploadUtil.uploadSubmit with no extra form fields and
 * checks the JSON answer: code "200" and a URL under "file0". It then downloads that URL and
 * compares the bytes with the uploaded ones.
 */
package com.tormevex.etool.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tormevex.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FileUploadUtilTest {

    @Test
    public void uploadedFileIsServedAtTheAnsweredUrl() throws Exception {
        Backend.start();
        File f = File.createTempFile("speak", ".wav");
        // The CR and LF bytes make the byte-exact check below fail if either the multipart upload
        // or the download alters line endings.
        byte[] bytes = {1, 2, 3, '\r', '\n', 4};
        Files.write(f.toPath(), bytes);
        JSONObject answer = new JSONObject(FileUploadUtil.uploadSubmit(
                "http://filesystem.example/filesystem/file.s", new HashMap<String, String>(), new File[]{f}));
        assertEquals("200", answer.optString("code"));
        String url = answer.getString("file0");
        // The answered URL keeps the uploaded file's .wav extension under the upload path.
        assertEquals(true, url.startsWith("http://files.example/upload/") && url.endsWith(".wav"));
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads single bytes until read() returns -1 at the end of the stream.
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        assertArrayEquals(bytes, out.toByteArray());
    }
}
