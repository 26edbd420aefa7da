package com.tormevex.etool.util;

import java.security.MessageDigest;

/** MD5 digests. */
public class Md5Util {

    /** The MD5 of the UTF-8 text as 32 lowercase hex digits. */
    public static String MD5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
