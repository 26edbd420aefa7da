/*
 * Covers the listening-book discovery tab, its top and category pages, and the ranking, kind and
 * keyword search screens under Robolectric after Backend.start(). Helpers read TataActicle titles
 * from adapters and find the pager page with exactly two rows. Fragments are hosted through the
 * shared host helper, and closeOpened runs after each test. Saved preferences seed a carousel that
 * the fetched one replaces, and a cleared network checks that refreshes stop their spinners.
 */
package com.tormevex.etool.tingshu;

import static com.tormevex.etool.kouyu.KouyuTest.closeOpened;
import static com.tormevex.etool.kouyu.KouyuTest.host;
import static com.tormevex.etool.kouyu.KouyuTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.radio.RadioTest;
import com.tormevex.etool.util.TimeUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TingshuTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @After
    public void closeScreens() {
        closeOpened();
    }

    private static String title(ListView list, int i) {
        // The item at position i must be a TataActicle, or the cast fails.
        return ((TataActicle) list.getAdapter().getItem(i)).getTitle();
    }

    /** The page of the pager that shows a section with its row of menus. */
    private static ListView page(ViewGroup pager) {
        // Returns the first pager child whose topic list has exactly 2 items, the section and its
        // menu row. It returns null while none has loaded, which waitFor keeps polling on. Every
        // child must hold a topicList view.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.topicList);
            if (list.getCount() == 2) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void discoveryTabShowsTheCategoriesAndTheirMenusAndOpensSearch() throws Exception {
        final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TingshuDiscoveryTabFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        LinearLayout headTab = (LinearLayout) activity.findViewById(R.id.headTab);
        // One head tab per category, 4 here; the first is checked by its label.
        assertEquals(4, headTab.getChildCount());
        assertEquals("书虫", ((TextView) headTab.getChildAt(0).findViewById(R.id.headText)).getText().toString());
        // the first category's page: its section, then a row of its menus
        final ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        waitFor(() -> page(pager) != null);
        assertEquals("书虫精选", title(page(pager), 0));
        // the server's categories are kept for the next time the tab is built
        waitFor(() -> TingshuDataMan.getDataMan().loadMenus().size() == 5);

        // The query button starts the keyword search screen.
        activity.findViewById(R.id.queryBtn).performClick();
        assertEquals(QueryTataMenuByKeywordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the page comes back with the tab's view, and when the screen is turned
        RadioTest.rebuildView(activity);
        waitFor(() -> page((ViewGroup) activity.findViewById(R.id.pager)) != null);
        // recreate replaces the activity, so the pager is looked up again through
        // controller.get().
        controller.recreate();
        waitFor(() -> page((ViewGroup) controller.get().findViewById(R.id.pager)) != null);
        assertEquals("书虫精选", title(page((ViewGroup) controller.get().findViewById(R.id.pager)), 0));
    }

    @Test
    public void topPageShowsTheCarouselAndMenusAndItsButtonsOpenRankingAndKinds() throws Exception {
        // a kept carousel of three pages, which the fetched one of two replaces
        SuperDataMan.savePref("tata_index_topindex", "[{acticles:[{id:9001},{id:9002},{id:9003}]},{label:'kept'}]");
        // Saves today's date under the day key next to the kept carousel of three pages.
        SuperDataMan.savePref("tata_index_topindex_day", TimeUtil.getDate(System.currentTimeMillis()));
        BookListenTopFragment top = new BookListenTopFragment();
        FragmentActivity activity = host(top);
        final ListView list = (ListView) activity.findViewById(R.id.topicList);
        waitFor(() -> list.getCount() > 2);
        ViewPager carousel = (ViewPager) activity.findViewById(R.id.viewpager);
        // Two pages in the adapter and two child views show that the fetched carousel replaced the
        // kept one.
        assertEquals(2, carousel.getAdapter().getCount());
        assertEquals(2, carousel.getChildCount());
        assertEquals("热门专辑", title(list, 1));

        // offline, a pull to refresh stops its spinner, here and on a category's page
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        top.onRefresh();
        // With no network, the refresh must clear the spinner at once, with no request to wait
        // for.
        assertFalse(swipe.isRefreshing());
        // A category page for the given code is hosted on its own and checked the same way.
        BookListenTopByCategoryFragment category = new BookListenTopByCategoryFragment("tingshu_shuchong");
        host(category);
        swipe = (SwipeRefreshLayout) category.getView().findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        category.onRefresh();
        assertFalse(swipe.isRefreshing());

        // rows replaced by none leave the list empty
        ((BookListenAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).addActicles(null);
        // addActicles(null) leaves no article rows; the one item counted is a row the
        // header-wrapping adapter adds.
        assertEquals(1, list.getCount());

        activity.findViewById(R.id.rightBtn).performClick();
        Intent ranking = shadowOf(activity).getNextStartedActivity();
        // The right button starts the ranking query, identified by its code extra; that screen is
        // then built from the same intent.
        assertEquals("paihangbang", ranking.getStringExtra("code"));
        Activity rank = Robolectric.buildActivity(QueryTataMenuActivity.class, ranking).setup().get();
        final ListView ranked = (ListView) rank.findViewById(R.id.xListView);
        // The ranking lists 6 entries, with the first title checked.
        waitFor(() -> ranked.getCount() == 6);
        assertEquals("旅行英语", title(ranked, 0));

        activity.findViewById(R.id.leftBtn).performClick();
        Activity kinds = Robolectric.buildActivity(TataMenuTypeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        final ListView types = (ListView) kinds.findViewById(R.id.xListView);
        waitFor(() -> types.getCount() == 3);
        // Clicking position 1 picks a kind, and the started query screen lists that kind's 1 menu
        // under the kind's title.
        types.performItemClick(types.getChildAt(1), 1, 1);
        Activity kind = Robolectric.buildActivity(QueryTataMenuActivity.class, shadowOf(kinds).getNextStartedActivity()).setup().get();
        final ListView menus = (ListView) kind.findViewById(R.id.xListView);
        waitFor(() -> menus.getCount() == 1);
        assertEquals("书虫读物", ((TextView) kind.findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void keywordSearchFindsMatchingMenusOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(QueryTataMenuByKeywordActivity.class).setup().get();
        final android.widget.GridView words = (android.widget.GridView) activity.findViewById(R.id.hotwordList);
        // The screen loads its hot words on start. Clicking the first one searches with it and
        // finds 1 matching menu.
        waitFor(() -> words.getCount() == 4);
        final ListView list = (ListView) activity.findViewById(R.id.xListView);
        words.performItemClick(words.getChildAt(0), 0, 0);
        waitFor(() -> list.getCount() == 1);
        assertEquals("VOA慢速精选", title(list, 0));

        ((EditText) activity.findViewById(R.id.queryEdit)).setText("克林贡语");
        // A keyword with no match empties the list and makes the description view visible with its
        // no-results text.
        activity.findViewById(R.id.queryBtn).performClick();
        final TextView desc = (TextView) activity.findViewById(R.id.desc);
        waitFor(() -> "没有找到相关内容".equals(desc.getText().toString()));
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, desc.getVisibility());
    }
}
