package com.tormevex.etool.book.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads and writes a whole text file as UTF-8. */
public class FileUtil {

    public static void writeFileString(String content, String path) {
        try {
            OutputStream os = new FileOutputStream(path);
            os.write(content == null ? new byte[0] : content.getBytes("UTF-8"));
            os.close();
        } catch (Exception e) {
        }
    }

    /** The text of the file, null when it cannot be read. */
    public static String getStrByFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            byte[] buf = new byte[(int) new File(path).length()];
            int n = 0;
            for (int r; n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0; ) {
                n += r;
            }
            in.close();
            return new String(buf, 0, n, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
