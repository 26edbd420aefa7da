package com.tormevex.etool.kouyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.book.QuerySimpleCategoryBookActivity;
import com.tormevex.etool.etata.NewTataActicleMenuActivity;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.wordbook.AudioMgr;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class KouyuTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    /** Runs the main looper (the clock a little on each turn) until the condition holds, 5 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    @Test
    public void levelsCountFromOneAndOpenTheirBooks() throws Exception {
        FragmentActivity activity = host(new FightFragment());
        final GridView grid = (GridView) activity.findViewById(R.id.topicList);
        waitFor(() -> grid.getChildCount() > 1);
        TextView first = (TextView) grid.getChildAt(0).findViewById(R.id.title);
        assertEquals("第1关", first.getText().toString());
        assertEquals("第2关", ((TextView) grid.getChildAt(1).findViewById(R.id.title)).getText().toString());

        first.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuerySimpleCategoryBookActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("novel", started.getStringExtra("type"));
    }

    @Test
    public void dailyLinePlaysRecordsScoresSavesAndUploads() throws Exception {
        FragmentActivity activity = host(new KouYuSelectListFragment());
        final SwipeFlingAdapterView frame = (SwipeFlingAdapterView) activity.findViewById(R.id.frame);
        waitFor(() -> frame.getSelectedView() != null);
        View card = frame.getSelectedView();
        final String line = ((TextView) card.findViewById(R.id.title)).getText().toString();
        KouyuView kouyu = (KouyuView) card.findViewById(R.id.kouyuBtn);

        final String speakUrl = kouyu.getSpeakUrl();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(speakUrl), new ShadowMediaPlayer.MediaInfo(2000, 0));
        kouyu.findViewById(R.id.playBtn).performClick();
        waitFor(() -> AudioMgr.getPlayProgress(speakUrl) > 0);

        int stats = KouyuDataMan.getDataMan().getKouyuSize();
        RecognitionDataMan.getDataMan().setRecognizedText(line.toLowerCase());
        kouyu.findViewById(R.id.recordBtn).performClick();
        assertEquals(0, AudioMgr.getPlayProgress(speakUrl));
        // the record window ends by itself, then the line is scored and the recording uploaded
        waitFor(() -> KouyuDataMan.getDataMan().getKouyuSize() == stats + 1);
        assertTrue(kouyu.getAudio().exists());
        assertTrue(KouyuDataMan.getDataMan().listRecentTotalAvgKouyuScores() > 80);
        waitFor(() -> {
            for (Map<String, Object> t : Backend.store().list("readSpokenTranslates")) {
                if (line.equals(t.get("speakText")) && String.valueOf(t.get("url")).startsWith("http://files.example/upload/")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void courseListOpensFromItsHelperAndOpensCategoriesAndMenus() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KouyuForwardHelper.toKouyuCourseActivity(host);
        Activity courses = Robolectric.buildActivity(KouyuCourseActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) courses.findViewById(R.id.topicList);
        // per course menu a header, then its items two to a row
        waitFor(() -> list.getCount() == 6);
        list.getChildAt(0).findViewById(R.id.item).performClick();
        assertEquals("kouyu_daily", shadowOf(courses).getNextStartedActivity().getStringExtra("code"));
        list.getChildAt(1).findViewById(R.id.p1).performClick();
        assertEquals(NewTataActicleMenuActivity.class.getName(),
                shadowOf(courses).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCourseRowsRadioOpensTheRadioScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> target = new java.util.HashMap<>();
        target.put("id", 5001.0);
        target.put("name", "BBC");
        com.tormevex.etool.etata.TataActicle radio = new com.tormevex.etool.etata.TataActicle();
        radio.setId(5001);
        radio.setTitle("BBC");
        radio.setType(com.tormevex.etool.etata.TataActicle.TYPE_RADIO);
        radio.setTarget(target);
        KouyuCourseListAdapter adapter = new KouyuCourseListAdapter(activity, new java.util.ArrayList<>(java.util.Collections.singletonList(radio)));
        adapter.getView(0, null, new android.widget.FrameLayout(activity)).findViewById(R.id.p1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.tormevex.etool.radio.RadioNewBrowserActivity.class.getName(), next.getComponent().getClassName());
    }
}
