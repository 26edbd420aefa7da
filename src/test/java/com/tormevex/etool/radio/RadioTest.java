/*
 * Exercises the radio player, favourites, history and category screens under Robolectric after
 * Backend.start(). radio registers a fake 60-second stream with ShadowMediaPlayer and builds a
 * Radio from JSON through the app's Gson. player and open build the player screen and add its
 * controller to the shared opened list, and closeOpened runs on that list after each test.
 * rebuildView tears down and rebuilds the view of a hosted fragment, and other test classes use it
 * too.
 */
package com.tormevex.etool.radio;

import static com.tormevex.etool.kouyu.KouyuTest.closeOpened;
import static com.tormevex.etool.kouyu.KouyuTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @After
    public void closeScreens() {
        closeOpened();
    }

    static Radio radio(long id, String name) {
        String url = "http://files.example/radio/" + id + ".mp3";
        // The shadow player only plays URLs it has media info for. This stream lasts 60000 ms and
        // has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The name is pasted into the JSON text, so it must contain no single quote. Gson's
        // lenient parsing of a String accepts the unquoted keys and single-quoted values.
        return EToolMan.getMananger().getGson().fromJson("{id:" + id + ",name:'" + name + "',playUrl:'" + url
                + "',category:'news'}", Radio.class);
    }

    static RadioNewBrowserActivity player(Radio radio) {
        // The player screen takes its radio from the "la" extra, the same key the category screen
        // puts on the intent it starts.
        return open(new Intent().putExtra("la", radio));
    }

    static RadioNewBrowserActivity open(Intent intent) {
        ActivityController<RadioNewBrowserActivity> controller = Robolectric.buildActivity(RadioNewBrowserActivity.class, intent).setup();
        // Recorded so the @After hook can run closeOpened on this screen.
        opened.add(controller);
        return controller.get();
    }

    static String text(Activity ac, int id) {
        return ((TextView) ac.findViewById(id)).getText().toString();
    }

    static int icon(Activity ac, int id) {
        // Reads which drawable resource the background was created from, so tests can compare it
        // with R.drawable ids.
        return shadowOf(ac.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Destroys the view of the fragment the activity shows and builds it again, as when another screen covers it and goes back. */
    public static void rebuildView(FragmentActivity host) {
        // Idling first lets pending work finish before the fragment is swapped out.
        shadowOf(Looper.getMainLooper()).idle();
        // Replacing the shown fragment with an empty one on the back stack destroys its view.
        // Popping the back stack at once restores it and builds the view again.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openByIdPlaysTheRadioAndThePlayIconFollows() throws Exception {
        final Activity host = Robolectric.setupActivity(Activity.class);
        // Only the media registration for id 501 matters here. The title checked below comes from
        // the looked-up radio, not from this empty name.
        radio(501, "");
        RadioBrowserActivity.openById(501L, host);
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent once one appears. openById starts
        // the player only after its lookup, hence the polling.
        waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(RadioNewBrowserActivity.class.getName(), started[0].getComponent().getClassName());
        final RadioNewBrowserActivity ac = open(started[0]);
        assertEquals("BBC World Service", text(ac, R.id.title));
        // Playback and the pause icon are awaited together, because the icon is updated after the
        // player's state changes.
        waitFor(() -> RadioMgr.isPlaying() && icon(ac, R.id.playBtn) == R.drawable.radio_pause);
        ac.findViewById(R.id.playBtn).performClick();
        // Pausing takes effect at once, but the icon change is awaited separately.
        assertFalse(RadioMgr.isPlaying());
        waitFor(() -> icon(ac, R.id.playBtn) == R.drawable.radio_play);
        ac.finish();

        RadioBrowserActivity.openById(9999L, host);
        // An id with no radio behind it ends in a toast instead of a started screen.
        waitFor(() -> "无法获取听力文件".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFavouriteShowsUnderMyRadios() throws Exception {
        RadioNewBrowserActivity ac = player(radio(11, "Favourite FM"));
        ac.findViewById(R.id.favorBtn).performClick();
        assertEquals("已添加到我的电台", ShadowToast.getTextOfLatestToast());
        // Favouring shows a toast and swaps the button background to the favoured drawable.
        assertEquals(R.drawable.radio_favored, icon(ac, R.id.favorBtn));

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        RadioTabFragment tab = new RadioTabFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // the tab's pages come back with its view
        rebuildView(host);
        // After the rebuild, the pager again holds both of the tab's pages.
        assertEquals(2, ((ViewGroup) host.findViewById(R.id.pager)).getChildCount());
        host.findViewById(R.id.localTab).performClick();
        // Idling after the tab click lets the pager switch to the local page before the child
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = null;
        // Keeps the last MyRadioFragment among the tab's child fragments. If there is none, mine
        // stays null and reading its view fails.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            mine = f instanceof MyRadioFragment ? f : mine;
        }
        ListAdapter list = ((ListView) mine.getView()).getAdapter();
        assertEquals("Favourite FM", ((Radio) list.getItem(0)).getName());

        ac.findViewById(R.id.favorBtn).performClick();
        // Clicking again removes the favourite. The test calls onResume so the fragment lists its
        // favourites again, after which the same adapter holds 0 items.
        mine.onResume();
        assertEquals(0, list.getCount());
    }

    @Test
    public void historyIsNewestFirstAndPrevGoesBack() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        Radio older = radio(21, "Older FM");
        RadioBrowserActivity.open(older, host);
        RadioBrowserActivity.open(radio(22, "Newer FM"), host);
        RadioForwardHelper.toRadioHistoryActivity(host);
        Intent started = null;
        // Drains every started intent and keeps the last one, which comes from
        // toRadioHistoryActivity, the last start made on host.
        for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
            started = i;
        }
        Activity history = Robolectric.buildActivity(RadioHistoryActivity.class, started).setup().get();
        // The history list is the first child of the container view.
        ListAdapter list = ((ListView) ((ViewGroup) history.findViewById(R.id.container)).getChildAt(0)).getAdapter();
        // Newest first: the radio opened second is item 0.
        assertEquals("Newer FM", ((Radio) list.getItem(0)).getName());
        assertEquals("Older FM", ((Radio) list.getItem(1)).getName());

        // The last radio opened is the newer one, so prev moves to the older radio and next
        // returns to the newer one.
        RadioNewBrowserActivity ac = player(RadioDataMan.getDataMan().getLastRadioActicle());
        ac.findViewById(R.id.prevBtn).performClick();
        assertEquals("Older FM", text(ac, R.id.title));
        ac.findViewById(R.id.nextBtn).performClick();
        assertEquals("Newer FM", text(ac, R.id.title));
    }

    @Test
    public void aCategoryListsItsRadiosAndReloadReplacesThem() throws Exception {
        Intent intent = new Intent().putExtra("type", "news").putExtra("showType", "新闻");
        final RadioCategoryActivity ac = Robolectric.buildActivity(RadioCategoryActivity.class, intent).setup().get();
        ListView lv = (ListView) ac.findViewById(R.id.xListView);
        // The ListView wraps its adapter to add header and footer rows, so counts and items are
        // read from the wrapped adapter.
        final ListAdapter list = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) ac.findViewById(R.id.swipe_container);
        waitFor(() -> list.getCount() == 3);
        assertEquals("新闻", text(ac, R.id.titleText));
        ac.onRefresh();
        // Waits for the refresh spinner to stop. The count is still 3, so the reload replaced the
        // rows instead of appending.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(3, list.getCount());

        // Position 1 maps to wrapped item 0, because position 0 is the header row, so the started
        // intent carries the first radio.
        lv.performItemClick(null, 1, 0);
        Radio first = (Radio) shadowOf(ac).getNextStartedActivity().getSerializableExtra("la");
        assertEquals(((Radio) list.getItem(0)).getId(), first.getId());
    }
}
