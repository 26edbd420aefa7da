/*
 * Checks the reading list, browser, favourites and plan screens under Robolectric after
 * Backend.start(). It uses the shared ReadTests helpers: next builds each started screen, rows and
 * text read list rows past the header row, and waitFor polls for backend answers.
 */
package com.tormevex.etool.read;

import static com.tormevex.etool.read.ReadTests.next;
import static com.tormevex.etool.read.ReadTests.rows;
import static com.tormevex.etool.read.ReadTests.text;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.ui.listview.EListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadIndexListFragmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void listsNewestFirstPagesOpensAndFavours() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ReadForwardHelper.toReadIndexListActivity(home);
        ReadFragmentActivity screen = next(home, ReadFragmentActivity.class);
        final EListView lv = (EListView) screen.findViewById(R.id.list);
        // The first page holds 5 articles, newest at row 0.
        waitFor(() -> rows(lv) == 5);
        assertEquals("Five Minutes of Reading", text(lv, 0, R.id.title));
        ((ReadIndexListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container)).onLoadMore();
        // onLoadMore on the container's fragment fetched a second page of 3, so 5 + 3 = 8 rows,
        // with the oldest at row 7.
        waitFor(() -> rows(lv) == 8);
        assertEquals("A Walk in the Park", text(lv, 7, R.id.title));

        // Adapter position 1 is row 0 after the header, the newest article.
        lv.performItemClick(null, 1, 0);
        ReadBrowserActivity browser = next(screen, ReadBrowserActivity.class);
        final TextView title = (TextView) browser.findViewById(R.id.acticleTitle);
        waitFor(() -> "Five Minutes of Reading".equals(title.getText().toString()));
        // Favourites are counted before the click, so the check holds whatever count was already
        // stored.
        int favors = ReadDataMan.getReadDataMan().getFavorSize();
        browser.findViewById(R.id.favorBtn).performClick();
        assertEquals(favors + 1, ReadDataMan.getReadDataMan().getFavorSize());
        assertEquals("已收藏", ((TextView) browser.findViewById(R.id.favorBtn)).getText().toString());

        ReadForwardHelper.toReadFavorListActivity(home);
        final EListView favorList = (EListView) next(home, ReadFragmentActivity.class).findViewById(R.id.list);
        // The favourites list must show one more row, with the new favourite first.
        waitFor(() -> rows(favorList) == favors + 1);
        assertEquals("Five Minutes of Reading", text(favorList, 0, R.id.title));
    }

    @Test
    public void planMarksTheArticleRead() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening article 5003 and waiting for its title is what the plan list below shows as
        // read.
        ReadBrowserActivity.open(5003L, home);
        final TextView title = (TextView) next(home, ReadBrowserActivity.class).findViewById(R.id.acticleTitle);
        waitFor(() -> title.length() > 0);

        ReadFragmentActivity.open(home, "计划", ReadPlanFragment.class, null);
        final EListView lv = (EListView) next(home, ReadFragmentActivity.class).findViewById(R.id.list);
        // Waits for the plan's 5 rows, then compares row 0's subtitle with row 1's.
        waitFor(() -> rows(lv) == 5);
        // plan days 1, 2: the second is the one read
        assertEquals("Learning a New Word Every Day", text(lv, 0, R.id.title));
        assertTrue(!text(lv, 0, R.id.subtitle).startsWith("已读"));
        assertTrue(text(lv, 1, R.id.subtitle).startsWith("已读"));
    }
}
