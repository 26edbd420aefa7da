package com.tormevex.etool.tingshu;

import com.google.gson.annotations.Expose;

/**
 * A word many people search listening menus by.
 */
public class Hotword {
    @Expose
    private String word;

    public String getWord() {
        return word;
    }
}
