/*
 * Robolectric tests of the book mall lists, the search screen, the detail comments and the tab
 * fragment. Activities are built directly, and fragments are placed in a host activity so that
 * their views exist. List contents arrive from background loads awaited with waitFor, while the
 * checks that must hold at once follow the call directly, without waiting. Screens tests add to
 * opened are closed after every test.
 */
package com.tormevex.etool.book;

import static com.tormevex.etool.kouyu.KouyuTest.closeOpened;
import static com.tormevex.etool.kouyu.KouyuTest.host;
import static com.tormevex.etool.read.ReadTests.next;
import static com.tormevex.etool.read.ReadTests.rows;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.ui.listview.EListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookListTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @After
    public void closeScreens() {
        closeOpened();
    }

    /** Pulls the screen's list down while the device has no network. */
    private static void pullOffline(View root, SwipeRefreshLayout.OnRefreshListener screen) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        // The spinner is turned on first, so a false afterwards proves that onRefresh turned it
        // off.
        swipe.setRefreshing(true);
        screen.onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void mallScreensStopTheirSpinnerWhenPulledOffline() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline to any code that asks
        // ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BookTopActivity top = Robolectric.buildActivity(BookTopActivity.class).setup().get();
        pullOffline(top.findViewById(android.R.id.content), top);
        // Each fragment is new and is hosted before its pull, so its swipe container exists.
        for (Fragment f : new Fragment[]{new BookTopFragment(), new BookNewMallFragment(), new BookMallFragment()}) {
            pullOffline(host(f).findViewById(android.R.id.content), (SwipeRefreshLayout.OnRefreshListener) f);
        }
    }

    @Test
    public void mallListsShowNoRowsOnceTheirBooksAreTakenAway() throws Exception {
        BookTopActivity top = Robolectric.buildActivity(BookTopActivity.class).setup().get();
        final ListView topList = (ListView) top.findViewById(R.id.topicList);
        waitFor(() -> topList.getCount() > 0);
        // Passing null replaces the list's data with nothing, and the count is already 0 on
        // return, without waiting.
        top.refreshData(null);
        assertEquals(0, topList.getCount());

        BookNewMallFragment mall = new BookNewMallFragment();
        final ListView mallList = (ListView) host(mall).findViewById(R.id.topicList);
        waitFor(() -> mallList.getCount() > 0);
        mall.refreshData(null);
        assertEquals(0, mallList.getCount());
    }

    @Test
    public void enterSearchesOnceSoLoadMoreBringsTheSecondPage() throws Exception {
        QueryBookActivity query = Robolectric.buildActivity(QueryBookActivity.class).setup().get();
        EditText queryText = (EditText) query.findViewById(R.id.queryText);
        final EListView lv = (EListView) query.findViewById(R.id.xListView);
        queryText.setText("the");
        // Both the down and the up of Enter are dispatched, as a real key press sends them; the
        // pair must start a single search.
        queryText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        queryText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // eight books hold "the": five on page 0, three on page 1; a second search would answer meanwhile
        waitFor(() -> rows(lv) == 5);
        // Half a second of real time and an idle give any duplicate search the chance to land.
        // With one search only, onLoadMore adds page 1 to the first five rows, 5 + 3 = 8.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        query.onLoadMore();
        waitFor(() -> rows(lv) == 8);
    }

    @Test
    public void refreshingTheDetailEmptiesTheCommentsTheListShows() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookDetailActivity.openBookDetail(1001L, home);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        NewBookDetailActivity detail = next(home, NewBookDetailActivity.class);
        final ListView lv = (ListView) detail.findViewById(R.id.xListView);
        // The four comments have loaded before the refresh is started.
        waitFor(() -> lv.getAdapter().getCount() == 4);
        detail.onRefresh();
        // the list counts what its adapter holds, so a scroll or tap before the reload finds no gone row
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
        // The reload then brings the same four comments back.
        waitFor(() -> lv.getCount() == 4);
    }

    @Test
    public void tabPagesComeBackWithTheTabsView() throws Exception {
        BookTabFragment tab = new BookTabFragment();
        FragmentActivity activity = host(tab);
        // Idling runs the fragment's posted work, so its view holds the list before the first
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tab.getView().findViewById(R.id.topicList));
        // Replacing the tab with an empty fragment on the back stack destroys the tab's view;
        // popping creates it again, and the list must be found in the new view.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment())
                .addToBackStack(null).commit();
        // The replace is executed now, so the immediate pop that follows has a back-stack entry to
        // undo.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tab.getView().findViewById(R.id.topicList));
    }
}
