/*
 * Checks how FollowReadUtils scores a spoken line against its text, and how it colours the words
 * that were said and missed.
 */
package com.tormevex.etool.readfollow;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowReadUtilsTest {

    @Test
    public void scoresTheShareOfTheLineSaid() {
        // Case and punctuation are ignored, so both words match and the score is 100.
        assertEquals(100, FollowReadUtils.markReadScores("hello world", "Hello, World!"));
        // Two of three words gives 66, not 67, so the score is truncated.
        assertEquals(66, FollowReadUtils.markReadScores("I like", "I like it."));
        // a word said once matches once
        assertEquals(33, FollowReadUtils.markReadScores("the", "the the cat"));
        // No speech (null) or no shared words both score 0 instead of failing.
        assertEquals(0, FollowReadUtils.markReadScores(null, "I like it."));
        assertEquals(0, FollowReadUtils.markReadScores("hello", "你好"));
    }

    @Test
    public void marksWordsSaidAndMissed() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        // "I" and "it" are said and "like" is not. Each of the three words gets a colour span: the
        // said ones share a colour and the missed one has another.
        FollowReadUtils.populateTranslateReads(tv, "i it", "I like it.");
        Spanned s = (Spanned) tv.getText();
        assertEquals("I like it.", s.toString());
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        assertEquals(3, spans.length);
        assertEquals(spans[0].getForegroundColor(), spans[2].getForegroundColor());
        assertEquals(false, spans[0].getForegroundColor() == spans[1].getForegroundColor());
    }
}
