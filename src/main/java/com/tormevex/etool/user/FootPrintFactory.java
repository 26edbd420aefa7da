/*
 * Builds the two kinds of footprint, typed "radio" and "word".
 */
package com.tormevex.etool.user;

/**
 * Makes the footprints the screens record.
 */
public class FootPrintFactory {

    public static FootPrint createRadioFootPrint(Long radioId, String action, String radioName, String imgUrl) {
        // A null radio id is stored as 0. The action becomes the title and the radio name the
        // content.
        return new FootPrint("radio", radioId == null ? 0 : radioId, action, radioName, imgUrl);
    }

    public static FootPrint createSaveWordFootPrint(String word, String mean) {
        // Word footprints have targetId 0, a fixed title and no image. Their content is the word,
        // two spaces, then the meaning.
        return new FootPrint("word", 0, "收藏了一个单词", word + "  " + mean, null);
    }
}
