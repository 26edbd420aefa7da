package com.tormevex.etool.wordbook;

import java.io.Serializable;

/**
 * A word in the word book: spelling (UK and US), meaning, its sound, the article it was saved
 * from (newsId) and where on the page it was (x, y).
 */
public class WordBook implements Serializable {

    private String word;
    private long newsId;
    private String means;
    private String spell;
    private String spellUS;
    private String x;
    private String y;
    private String speakResourceUrl;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }

    public String getMeans() {
        return means;
    }

    public void setMeans(String means) {
        this.means = means;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public void setSpellUS(String spellUS) {
        this.spellUS = spellUS;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getSpeakResourceUrl() {
        return speakResourceUrl;
    }

    public void setSpeakResourceUrl(String speakResourceUrl) {
        this.speakResourceUrl = speakResourceUrl;
    }
}
