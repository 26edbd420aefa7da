package com.tormevex.etool.readfollow;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares what the user said with the line to read, word by word, ignoring case and punctuation.
 * Each word said matches one word of the line at most.
 */
public class FollowReadUtils {

    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9']+");

    private static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        Matcher m = WORD.matcher(text == null ? "" : text);
        while (m.find()) {
            words.add(m.group().toLowerCase());
        }
        return words;
    }

    /**
     * The share of the line's words that were said, 0 to 100, rounded down: "I like it" read as
     * "I like" scores 66. A line without words scores 0.
     */
    public static int markReadScores(String recognized, String target) {
        List<String> said = words(recognized);
        List<String> line = words(target);
        int matched = 0;
        for (String w : line) {
            if (said.remove(w)) {
                matched++;
            }
        }
        return line.isEmpty() ? 0 : matched * 100 / line.size();
    }

    /** Shows the line in the view with the words said in green and the words missed in red. */
    public static void populateTranslateReads(TextView textView, String recognized, String target) {
        List<String> said = words(recognized);
        SpannableString ss = new SpannableString(target);
        Matcher m = WORD.matcher(target);
        while (m.find()) {
            int color = said.remove(m.group().toLowerCase()) ? 0xff2e9e44 : 0xffe0403a;
            ss.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), 0);
        }
        textView.setText(ss);
    }
}
