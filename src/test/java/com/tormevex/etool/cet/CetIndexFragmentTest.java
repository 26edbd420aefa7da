/*
 * Robolectric tests for the CET index screen and its exam countdown, run against a local backend
 * started once for the class. The first test hosts the fragment and waits for its list. It then
 * checks that a recycled row drops its picture, opens an article, switches the level through the
 * dialog and opens the listening screen. The second test checks the day interval by adding it to
 * today and testing the resulting date.
 */
package com.tormevex.etool.cet;

import static com.tormevex.etool.kouyu.KouyuTest.closeOpened;
import static com.tormevex.etool.kouyu.KouyuTest.host;
import static com.tormevex.etool.kouyu.KouyuTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.etata.TataActicle;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CetIndexFragmentTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class, before any fragment asks it for data.
        Backend.start();
    }

    @After
    public void closeScreens() {
        // Runs after each test, closing the screens the test opened through host, so the next test
        // starts without them.
        closeOpened();
    }

    @Test
    public void showsTheCountdownAndListeningRowsAndSetsTheLevel() throws Exception {
        final FragmentActivity activity = host(new CetIndexFragment());
        TextView label = (TextView) activity.findViewById(R.id.cetLevelLabel);
        assertEquals("距离CET6考试", label.getText().toString());
        final ListView list = (ListView) activity.findViewById(R.id.xListView);
        // two headers, then the daily index's listening articles only (its radio is left out)
        waitFor(() -> list.getCount() == 6);
        // Positions 0 and 1 are the two headers, so positions 2 to 5 are the four articles.
        for (int i = 2; i < 6; i++) {
            assertTrue(((TataActicle) list.getItemAtPosition(i)).isListen());
        }
        // a recycled row bound to an article with no picture shows none
        final ImageView image = (ImageView) list.getChildAt(2).findViewById(R.id.mainimage);
        waitFor(() -> image.getDrawable() != null);
        // Parsed from JSON with no image URL, so binding it must leave the row with no picture.
        TataActicle plain = EToolMan.getMananger().getGson().fromJson("{id:1,title:'Plain',type:'listen'}", TataActicle.class);
        // Passing the existing child as the convert view makes the adapter reuse that row, so the
        // same ImageView it had must be cleared.
        new CetIndexListAdapter(activity, Collections.singletonList(plain)).getView(0, list.getChildAt(2), list);
        assertNull(image.getDrawable());

        // Position 2 is the first article below the two headers.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // the listen screen opens once the article has come
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Takes the listen screen's intent off the queue, so the check after listenBtn sees only
        // the intent that button starts.
        shadowOf(activity).getNextStartedActivity();

        activity.findViewById(R.id.moreBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.btn_0);
        dialog.findViewById(R.id.textView_sex_sure).performClick();
        assertEquals("距离CET4考试", label.getText().toString());
        assertEquals("cet4", CetDataMan.getDataMan().getCetLevel());

        activity.findViewById(R.id.listenBtn).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theExamIsOnTheThirdSaturdayOfJuneOrDecember() {
        Calendar exam = Calendar.getInstance();
        // Today plus the interval should land on the next exam day.
        exam.add(Calendar.DAY_OF_MONTH, CetUtils.getDayIntervalToCet4());
        assertEquals(Calendar.SATURDAY, exam.get(Calendar.DAY_OF_WEEK));
        assertTrue(exam.get(Calendar.MONTH) == Calendar.JUNE || exam.get(Calendar.MONTH) == Calendar.DECEMBER);
        // The third Saturday of any month falls on one of days 15 to 21.
        assertTrue(exam.get(Calendar.DAY_OF_MONTH) >= 15 && exam.get(Calendar.DAY_OF_MONTH) <= 21);
        // The longest wait is from the day after a June 15 exam to a December 21 exam, 188 days,
        // so any interval must stay within 190.
        assertTrue(CetUtils.getDayIntervalToCet4() <= 190);
    }
}
