/*
 * Robolectric tests of the spoken-English screens, run against a backend that is started once for
 * the whole class and read back through Backend.store(). host() puts a fragment on a fresh,
 * resumed FragmentActivity and records that activity's controller in the static list opened. After
 * each test, closeOpened() walks that list and shuts every recorded screen. waitFor() advances
 * real time and the main looper clock together until a condition holds, and fails the test
 * otherwise. The tests use these helpers to drive the level grid, the daily-line card, the course
 * list, the fight tabs, offline refresh and the course adapters through their views, intents and
 * stored records.
 */
package com.tormevex.etool.kouyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.book.QuerySimpleCategoryBookActivity;
import com.tormevex.etool.etata.NewTataActicleMenuActivity;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.wordbook.AudioMgr;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class KouyuTest {

    @BeforeClass
    public static void startBackend() {
        // The backend is started before any test runs, and later checks read what the app sent to
        // it through Backend.store().
        Backend.start();
    }

    /** The screens a test opens with host() or as a radio player, closed when it ends so that their timers end with it. */
    public static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // JUnit runs this after every test, including failed ones, so no test finds screens left
        // running by an earlier one.
        closeOpened();
    }

    public static void closeOpened() {
        for (ActivityController<?> controller : opened) {
            // The screens are taken back down in lifecycle order: pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
        // Clearing the list keeps the static list from growing across tests and stops a controller
        // from being destroyed a second time.
        opened.clear();
    }

    public static FragmentActivity host(Fragment fragment) {
        // setup() runs create, start and resume, so the fragment is added to a screen that is
        // already visible.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        opened.add(controller);
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running the transaction at once makes the fragment's view exist when host() returns, so
        // findViewById on the activity can find the fragment's widgets.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    /** Runs the main looper (the clock a little on each turn) until the condition holds, 5 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            // The real sleep gives background work time to progress, and idleFor then moves the
            // Robolectric clock forward 50 ms so that main-thread tasks falling due are run; 100
            // turns of 50 ms make up the cap.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Asserting after the loop makes a timeout fail the test instead of returning quietly.
        assertTrue(condition.call());
    }

    @Test
    public void levelsCountFromOneAndOpenTheirBooks() throws Exception {
        FragmentActivity activity = host(new FightFragment());
        final GridView grid = (GridView) activity.findViewById(R.id.topicList);
        // The grid fills only after its data arrives, so the test waits for at least two cells
        // before reading their titles.
        waitFor(() -> grid.getChildCount() > 1);
        TextView first = (TextView) grid.getChildAt(0).findViewById(R.id.title);
        // Levels count from one: the cell at position 0 is titled 第1关 and position 1 is titled
        // 第2关.
        assertEquals("第1关", first.getText().toString());
        assertEquals("第2关", ((TextView) grid.getChildAt(1).findViewById(R.id.title)).getText().toString());

        first.performClick();
        // getNextStartedActivity hands back the intent the click fired, without launching the
        // target screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuerySimpleCategoryBookActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("novel", started.getStringExtra("type"));
    }

    @Test
    public void dailyLinePlaysRecordsScoresSavesAndUploads() throws Exception {
        FragmentActivity activity = host(new KouYuSelectListFragment());
        final SwipeFlingAdapterView frame = (SwipeFlingAdapterView) activity.findViewById(R.id.frame);
        // The card stack has a selected view only once it holds data, and that view is the card
        // the test acts on.
        waitFor(() -> frame.getSelectedView() != null);
        View card = frame.getSelectedView();
        final String line = ((TextView) card.findViewById(R.id.title)).getText().toString();
        KouyuView kouyu = (KouyuView) card.findViewById(R.id.kouyuBtn);
        // the view leaves the window and comes back: its status timer runs again
        ViewGroup parent = (ViewGroup) kouyu.getParent();
        int at = parent.indexOfChild(kouyu);
        parent.removeView(kouyu);
        // The view is put back at the same index so the layout stays the same and only the detach
        // and attach from the window take place.
        parent.addView(kouyu, at);

        final String speakUrl = kouyu.getSpeakUrl();
        // The shadow player is told the speak URL holds a 2000 ms clip, so pressing play can
        // prepare and run that clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(speakUrl), new ShadowMediaPlayer.MediaInfo(2000, 0));
        kouyu.findViewById(R.id.playBtn).performClick();
        // A play progress above zero shows that playback actually started.
        waitFor(() -> AudioMgr.getPlayProgress(speakUrl) > 0);

        // The record count is taken before recording so the later wait can detect exactly one new
        // record.
        int stats = KouyuDataMan.getDataMan().getKouyuSize();
        // The recognition stub is set to return the card's own line in lower case, and the test
        // expects that answer to score above 80.
        RecognitionDataMan.getDataMan().setRecognizedText(line.toLowerCase());
        kouyu.findViewById(R.id.recordBtn).performClick();
        // Pressing record sets the clip's play progress to 0 straight away, before recording
        // finishes.
        assertEquals(0, AudioMgr.getPlayProgress(speakUrl));
        // the record window ends by itself, then the line is scored and the recording uploaded
        waitFor(() -> KouyuDataMan.getDataMan().getKouyuSize() == stats + 1);
        assertTrue(kouyu.getAudio().exists());
        assertTrue(KouyuDataMan.getDataMan().listRecentTotalAvgKouyuScores() > 80);
        waitFor(() -> {
            for (Map<String, Object> t : Backend.store().list("readSpokenTranslates")) {
                // An upload is accepted only if it carries the spoken line and its url starts with
                // the upload prefix.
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
        // The course screen is built from the intent the helper started, so any extras the helper
        // set reach KouyuCourseActivity.
        Activity courses = Robolectric.buildActivity(KouyuCourseActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) courses.findViewById(R.id.topicList);
        // per course menu a header, then its items two to a row
        waitFor(() -> list.getCount() == 6);
        // Row 0 is the header of the first course menu; its item opens a category with the code
        // kouyu_daily.
        list.getChildAt(0).findViewById(R.id.item).performClick();
        assertEquals("kouyu_daily", shadowOf(courses).getNextStartedActivity().getStringExtra("code"));
        // Row 1 holds the first two items, and the p1 slot opens an article menu screen.
        list.getChildAt(1).findViewById(R.id.p1).performClick();
        assertEquals(NewTataActicleMenuActivity.class.getName(),
                shadowOf(courses).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fightTabsShowTheirPagesAgainWhenTheirViewIsRebuilt() {
        FightTabFragment tabs = new FightTabFragment();
        FragmentManager fm = host(tabs).getSupportFragmentManager();
        // Posted work is run first so the pager already has its pages before the fragment is
        // detached.
        shadowOf(Looper.getMainLooper()).idle();
        // Detaching destroys the fragment's view and attaching builds it again; each commit is run
        // at once so the rebuild is done before the looper is idled.
        fm.beginTransaction().detach(tabs).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(tabs).commit();
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // Both pages must be children of the rebuilt pager, not only of the first view.
        assertEquals(2, ((ViewPager) tabs.getView().findViewById(R.id.fightpager)).getChildCount());
    }

    @Test
    public void offlinePullToRefreshStopsTheCourseSpinners() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        KouyuCourseActivity courses = Robolectric.buildActivity(KouyuCourseActivity.class).setup().get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) courses.findViewById(R.id.swipe_container);
        // The spinner is turned on by hand, as a pull would, and onRefresh must turn it off while
        // offline instead of leaving it spinning.
        swipe.setRefreshing(true);
        courses.onRefresh();
        assertFalse(swipe.isRefreshing());

        // The fragment version of the course list must keep the same rule.
        KouyuCourseFragment fragment = new KouyuCourseFragment();
        swipe = (SwipeRefreshLayout) host(fragment).findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        fragment.onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aNullListEmptiesTheCourseLists() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        KouyuCourseAdapter<TataActicle> course = new KouyuCourseAdapter<>(activity, new ArrayList<>(Arrays.asList(new TataActicle())));
        list.setAdapter(course);
        // Each adapter starts with one article, and addBooks(null) must empty it rather than
        // ignore the call or throw.
        course.addBooks(null);
        assertEquals(0, list.getCount());
        KouyuCourseListAdapter<TataActicle> courseList = new KouyuCourseListAdapter<>(activity, new ArrayList<>(Arrays.asList(new TataActicle())));
        list.setAdapter(courseList);
        courseList.addBooks(null);
        assertEquals(0, list.getCount());
    }

    @Test
    public void aCourseRowsRadioOpensTheRadioScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> target = new java.util.HashMap<>();
        // The target id is stored as the double 5001.0, matching the article id 5001.
        target.put("id", 5001.0);
        target.put("name", "BBC");
        com.tormevex.etool.etata.TataActicle radio = new com.tormevex.etool.etata.TataActicle();
        radio.setId(5001);
        radio.setTitle("BBC");
        radio.setType(com.tormevex.etool.etata.TataActicle.TYPE_RADIO);
        radio.setTarget(target);
        KouyuCourseListAdapter adapter = new KouyuCourseListAdapter(activity, new java.util.ArrayList<>(java.util.Collections.singletonList(radio)));
        // With no view to reuse, getView inflates a new row; clicking its p1 slot on a TYPE_RADIO
        // article starts the radio browser.
        adapter.getView(0, null, new android.widget.FrameLayout(activity)).findViewById(R.id.p1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.tormevex.etool.radio.RadioNewBrowserActivity.class.getName(), next.getComponent().getClassName());
    }
}
