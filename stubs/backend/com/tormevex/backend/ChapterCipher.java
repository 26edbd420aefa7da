/*
 * The backend stand-in's side of the chapter text protocol that the app's EncryptUtil decrypts:
 * UTF-8 text, AES/ECB/PKCS5Padding under the same 16-byte key, then standard base64.
 */
package com.tormevex.backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ChapterCipher {

    static final String KEY = "tormevex-etool16";

    public static String encode(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
