/*
 * Walks the word book flow: the menu list opens a word list, a row's action button saves "hello",
 * and the word book screen shows it first and deletes it. Screens are taken from started intents
 * with next(). Each step is checked against WordBookSQLDataMan.
 */
package com.tormevex.etool.wordbook;

import static com.tormevex.etool.read.ReadTests.next;
import static com.tormevex.etool.read.ReadTests.rows;
import static com.tormevex.etool.read.ReadTests.text;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.read.ReadFragmentActivity;
import com.tormevex.etool.ui.listview.EListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordBookFragmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void savesFromAWordListShowsAndDeletes() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WordBookForwardHelper.toWordBookMenuActivity(home);
        ReadFragmentActivity menus = next(home, ReadFragmentActivity.class);
        final EListView menuList = (EListView) menus.findViewById(R.id.list);
        // The menu loads asynchronously and shows two entries.
        waitFor(() -> rows(menuList) == 2);
        // Adapter position 1 opens the word list. In these lists the adapter position is one ahead
        // of the row index that text() reads.
        menuList.performItemClick(null, 1, 0);
        final EListView words = (EListView) next(menus, ReadFragmentActivity.class).findViewById(R.id.list);
        waitFor(() -> rows(words) == 3);
        assertEquals("hello", text(words, 0, R.id.title));
        // The word count is taken first, so the test holds whatever words earlier runs or tests
        // saved.
        int size = WordBookSQLDataMan.getDbDataManager().listWordSize();
        // Adapter view 1 is the row that text() reads at index 0, here "hello". Clicking its
        // action button saves the word.
        words.getAdapter().getView(1, null, words).findViewById(R.id.actionBtn).performClick();
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("hello"));
        assertEquals(size + 1, WordBookSQLDataMan.getDbDataManager().listWordSize());

        WordBookForwardHelper.toWordBookActivity(home);
        final EListView book = (EListView) next(home, ReadFragmentActivity.class).findViewById(R.id.list);
        // The word book lists every saved word, with the new one first.
        waitFor(() -> rows(book) == size + 1);
        assertEquals("hello", text(book, 0, R.id.title));
        // In the word book, the action button reads "删除" and deletes the word.
        assertEquals("删除", text(book, 0, R.id.actionBtn));
        book.getAdapter().getView(1, null, book).findViewById(R.id.actionBtn).performClick();
        assertFalse(WordBookSQLDataMan.getDbDataManager().isExistWordBook("hello"));
        // Deleting updates the list at once, without a wait.
        assertEquals(size, rows(book));
    }
}
