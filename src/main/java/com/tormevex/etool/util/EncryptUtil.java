package com.tormevex.etool.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The chapter text protocol of the book server: a text is encrypted as UTF-8 with
 * AES/ECB/PKCS5Padding under the 16-byte key KEY, and sent base64-encoded (standard alphabet).
 * The server encodes the same way.
 */
public class EncryptUtil {

    public static final String KEY = "tormevex-etool16";

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        return new String(cipher.doFinal(data), "UTF-8");
    }
}
