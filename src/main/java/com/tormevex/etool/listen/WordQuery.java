package com.tormevex.etool.listen;

import java.io.Serializable;

/**
 * A word (or phrase) to look up: where it was tapped (x, y, its sentence) and, once answered, its
 * spellings, meaning and the URL of its sound.
 */
public class WordQuery implements Serializable {

    private String word;
    private String x;
    private String y;
    private String sentence;
    private String spell;
    private String usSpell;
    private String mean;
    private String speakResourceUrl;

    /** "英[..] 美[..]", leaving out a missing spelling. */
    public String toSpellStr() {
        String s = spell == null || spell.isEmpty() ? "" : "英[" + spell + "] ";
        if (usSpell != null && !usSpell.isEmpty()) {
            s += "美[" + usSpell + "]";
        }
        return s.trim();
    }

    /** Whether the phrase holds this word as one of its words. */
    public boolean matchPhrase(WordQuery phrase) {
        return word != null && phrase != null && phrase.word != null
                && (" " + phrase.word.toLowerCase() + " ").contains(" " + word.toLowerCase() + " ");
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getSpell() {
        return spell;
    }

    public String getUsSpell() {
        return usSpell;
    }

    public String getMean() {
        return mean;
    }

    public String getSpeakResourceUrl() {
        return speakResourceUrl;
    }
}
