package com.tormevex.etool.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

/** Styled texts. */
public class SpanUtils {

    /** Shows text with the characters start..end in the given size (dp). */
    public static void changeTextSize(TextView view, String text, int start, int end, int size) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(s);
    }
}
