/*
 * Shows a string in a TextView underlined from its first to its last character, through a single
 * UnderlineSpan on a SpannableString.
 */
package com.tormevex.etool.comment;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

/** Text helpers of the article screens. */
public class NewsUtils {

    public static void setUnderLineText(TextView view, String text) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        view.setText(s);
    }
}
