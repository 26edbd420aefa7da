/*
 * Opens the follow-read screen for item 3007 and waits for its three lines, then clicks the first
 * line. It sets the recognised text on RecognitionDataMan before clicking the record button twice,
 * and then checks the score the screen shows.
 */
package com.tormevex.etool.readfollow;

import static com.tormevex.etool.read.ReadTests.next;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.speech.RecognitionDataMan;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowReadBrowserActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void scoresALineReadAlong() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FollowReadBrowserActivity.open("3007", "listen", home);
        FollowReadBrowserActivity screen = next(home, FollowReadBrowserActivity.class);
        final ListView lines = (ListView) screen.findViewById(R.id.lineList);
        waitFor(() -> lines.getCount() == 3);
        assertEquals("Water on the Moon.", lines.getItemAtPosition(0));
        lines.performItemClick(null, 0, 0);
        // Three of the line's four words are said: 3 * 100 / 4 = 75, as shown in the score text.
        RecognitionDataMan.getDataMan().setRecognizedText("water on the");
        screen.findViewById(R.id.recordBtn).performClick();
        screen.findViewById(R.id.recordBtn).performClick();
        assertEquals("得分: 75", ((TextView) screen.findViewById(R.id.scoreText)).getText().toString());
    }
}
