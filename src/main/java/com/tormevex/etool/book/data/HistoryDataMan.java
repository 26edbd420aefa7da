/*
 * Keeps the searched keywords as one JSON array of strings under a single preference key. Each add
 * reads the whole list, moves the word to the front and writes the list back.
 */
package com.tormevex.etool.book.data;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.SuperDataMan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The book search history: keywords searched, the last first, each once. */
public class HistoryDataMan extends SuperDataMan {

    private static HistoryDataMan dataMan;

    private HistoryDataMan() {
    }

    public static synchronized HistoryDataMan getHistoryDataMan() {
        if (dataMan == null) {
            dataMan = new HistoryDataMan();
        }
        return dataMan;
    }

    public List<String> getHistoryBookQueryKeywords() {
        // A missing preference reads as "[]", an empty list; the copy into an ArrayList is needed
        // because Arrays.asList has a fixed size, and remove or add on it would throw.
        String[] words = EToolMan.getMananger().getGson().fromJson(getPref("book_query_history", "[]"), String[].class);
        return new ArrayList<String>(Arrays.asList(words));
    }

    public void addHistoryBookQueryKeyword(String keyword) {
        List<String> words = getHistoryBookQueryKeywords();
        // A repeated word is moved, not doubled: ["b", "a"] plus "a" gives ["a", "b"].
        words.remove(keyword);
        words.add(0, keyword);
        savePref("book_query_history", EToolMan.getMananger().getGson().toJson(words));
    }

    public void clearHistoryBookQueryKeyword() {
        savePref("book_query_history", "[]");
    }
}
