/*
 * Round-trips a mixed English and Chinese chapter through the backend's ChapterCipher.encode, then
 * EncryptUtil.decodeBase64 and EncryptUtil.decrypt, and expects the original text back.
 */
package com.tormevex.etool.util;

import static org.junit.Assert.assertEquals;

import com.tormevex.backend.ChapterCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {

    @Test
    public void decryptsTheBackendsChapterEncoding() throws Exception {
        String text = "Chapter 1\n第一章 从前有座山。";
        assertEquals(text, EncryptUtil.decrypt(EncryptUtil.decodeBase64(ChapterCipher.encode(text))));
    }
}
