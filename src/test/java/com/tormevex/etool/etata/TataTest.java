/*
 * Robolectric tests for the Tata reading screens, their adapters and the daily cache, run against
 * a local backend with seeded data shared by all tests in the class. waitFor polls a condition
 * while moving the main looper's clock forward, so both posted and delayed UI work runs. The small
 * helpers read a TextView's text, take the next started screen's class name, or build a screen
 * whose "collection" extra holds an article with only an id and a title. Several tests log in,
 * change the favourites or edit a seeded record, and undo it before returning.
 */
package com.tormevex.etool.etata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.WebActivity;
import com.tormevex.etool.comment.CommentActivity;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.CommentHandler;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.listen.FileDownload;
import com.tormevex.etool.tingshu.TingshuDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TataTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /**
     * Up to 100 passes, each sleeping 50 ms for background threads and then advancing the looper
     * clock 50 ms so delayed posts run. The final assert fails if the condition still does not
     * hold after about five seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String started(Activity a) {
        // Takes the intent off the queue, so each call reads the next started screen.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static Activity menu(Class<? extends Activity> screen, long id) {
        TataActicle collection = new TataActicle();
        collection.setId(id);
        // The title is "菜单" plus the id, which the tests match against the screen's titleText.
        collection.setTitle("菜单" + id);
        return Robolectric.buildActivity(screen, new Intent().putExtra("collection", collection)).setup().get();
    }

    @Test
    public void discoveryTabShowsTipsAndMeiwenAndOpensItsScreens() throws Exception {
        // The backend's stored book tip is edited in place. Its target id is restored in the
        // finally block, because the store is shared by the other tests.
        Map<String, Object> bookTip = Backend.store().find("tataTips", "itemCode", "book");
        bookTip.put("targetId", "");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TataReadDiscoveryFragment()).commit();
            // Runs the add at once so the fragment has made its views before the wait starts.
            activity.getSupportFragmentManager().executePendingTransactions();
            // Waits for both the meiwen answer and the tips answer, since they can arrive in
            // either order.
            waitFor(() -> text(activity, R.id.meiwenItem2).equals("Youth") && text(activity, R.id.bookNumText).equals("11本新书"));
        } finally {
            bookTip.put("targetId", "1001");
        }
        assertEquals("The Road Not Taken", text(activity, R.id.meiwenItem1));
        assertEquals("双语新文章", text(activity, R.id.readNumText));
        assertEquals("新视频上线", text(activity, R.id.videoNumText));
        // a book tip whose target id is blank opens nothing
        activity.findViewById(R.id.bookNumText).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.meiwenBtn).performClick();
        Intent meiwen = shadowOf(activity).getNextStartedActivity();
        // Builds the screen from the started intent to check that it loads its four rows and its
        // title.
        Activity list = Robolectric.buildActivity(DuokanMeiwenActicleActivity.class, meiwen).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.xListView);
        waitFor(() -> rows.getCount() == 4);
        assertEquals("美文欣赏", text(list, R.id.titleText));

        activity.findViewById(R.id.bookBtn).performClick();
        assertEquals("com.tormevex.etool.book.BookTopActivity", started(activity));
        activity.findViewById(R.id.tataFamilyBtn).performClick();
        assertEquals(TataAppActivity.class.getName(), started(activity));
    }

    @Test
    public void tabPagesStopWithTheTabsViewAndComeBackWithIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        TataTabFragment tab = new TataTabFragment();
        fm.beginTransaction().add(android.R.id.content, tab).commit();
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // Pages can sit in the activity's fragment manager or in the tab's child manager, so both
        // are gathered. The tab itself is then removed, leaving only pages.
        List<Fragment> pages = new ArrayList<Fragment>(fm.getFragments());
        if (tab.getChildFragmentManager().getFragments() != null) {
            pages.addAll(tab.getChildFragmentManager().getFragments());
        }
        pages.remove(tab);
        assertTrue(pages.get(0).isResumed());

        // Replacing the tab and adding that to the back stack takes it out of the resumed state.
        // Every page must leave it too; null entries are allowed because fragment lists can hold
        // empty slots.
        fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        for (Fragment page : pages) {
            assertTrue(page == null || !page.isResumed());
        }
        // Popping brings the tab back, and the pager must have pages in it again.
        fm.popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) tab.getView().findViewById(R.id.etatapager)).getChildCount() > 0);
    }

    @Test
    public void menuPageListsItsArticlesAndTogglesTheFavourite() throws Exception {
        Activity activity = menu(NewTataActicleMenuActivity.class, 62);
        ListView rows = (ListView) activity.findViewById(R.id.xListView);
        waitFor(() -> rows.getCount() == 5);
        assertEquals("Water on the Moon", ((TataActicle) rows.getItemAtPosition(0)).getTitle());
        assertEquals("菜单62", text(activity, R.id.titleText));

        TextView favor = (TextView) activity.findViewById(R.id.favorBtn);
        assertEquals("添加课程", favor.getText().toString());
        // Each click flips the text and the favourite entry, keyed by the id as the string "62".
        // The stored favourite keeps the collection's title.
        favor.performClick();
        assertEquals("取消课程", favor.getText().toString());
        assertTrue(TingshuDataMan.getDataMan().isFavor("62"));
        assertEquals("菜单62", TingshuDataMan.getDataMan().listFavors().get(0).getTitle());
        favor.performClick();
        assertEquals("添加课程", favor.getText().toString());
        assertTrue(!TingshuDataMan.getDataMan().isFavor("62"));
    }

    @Test
    public void aShortListShowsAndOnlyAnEmptyOneShowsTheEmptyState() throws Exception {
        Activity two = menu(TataActicleMenuActivity.class, 63);
        ListView rows = (ListView) two.findViewById(R.id.xListView);
        // Two articles are enough to hide the empty-state button.
        waitFor(() -> rows.getCount() == 2);
        assertEquals(View.GONE, two.findViewById(R.id.noListViewBtn).getVisibility());

        Activity none = menu(TataActicleMenuActivity.class, 999);
        // Id 999 has no articles, so the wait is for the empty result to be cached. The extra
        // sleep and idle let the screen's update, posted after caching, run before the check.
        waitFor(() -> TataDataMan.getDataMan().loadCacheByMenu("999") != null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.noListViewBtn).getVisibility());
    }

    @Test
    public void commentsArePostedOnTheCollectionAndListedNewestFirst() throws Exception {
        TataActicle collection = new TataActicle();
        collection.setId(61);
        collection.setTitle("美文晨读");
        Activity activity = Robolectric.buildActivity(NewTataCollectionDetailActivity.class,
                new Intent().putExtra("collection", collection)).setup().get();
        ListView rows = (ListView) activity.findViewById(R.id.xListView);
        // The adapter count includes the list's extra rows, and its last position is the load-more
        // row. The chapter text shows the collection's three entries.
        waitFor(() -> rows.getAdapter().getCount() == 5 && text(activity, R.id.chapterNumText).equals("3个条目"));
        assertEquals("发音很清楚", ((Comment) rows.getItemAtPosition(2)).getContent());

        EditText edit = (EditText) activity.findViewById(R.id.commentEdit);
        edit.setText("好听");
        activity.findViewById(R.id.sendBtn).performClick();
        // No user is logged in, so sending only shows this toast and posts nothing.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // loading more finds no older comment, so pull-up loading turns off until a post reloads
        TextView more = (TextView) ((ViewGroup) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows)).getChildAt(0);
        more.performClick();
        waitFor(() -> more.getVisibility() == View.GONE);

        User user = new User();
        user.setUserId(7);
        user.setNickname("小明");
        // Saving a user counts as logging in. The text typed above is still in the edit box, so
        // the second click posts it.
        UserDataMan.getUserDataMan().saveUser(user);
        activity.findViewById(R.id.sendBtn).performClick();
        // One more row; the new comment takes position 2 because comments are listed newest first.
        waitFor(() -> rows.getAdapter().getCount() == 6);
        assertEquals(View.VISIBLE, more.getVisibility());
        Comment posted = (Comment) rows.getItemAtPosition(2);
        assertEquals("好听", posted.getContent());
        assertEquals("小明", posted.getFromLabel());
        // The edit box is emptied after a successful post.
        assertEquals("", edit.getText().toString());
        // Logs out so later tests start with no user.
        UserDataMan.getUserDataMan().unLogin();

        // the user scrolls the list before a refresh's answer arrives
        ((NewTataCollectionDetailActivity) activity).onRefresh();
        rows.scrollListBy(rows.getHeight());
        waitFor(() -> rows.getAdapter().getCount() == 6);
    }

    @Test
    public void commentScreenListsATargetsCommentsAndItsTitleOpensTheTarget() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Only builds the intent from a plain activity; the comment screen is then built from that
        // intent.
        ForwardHelper.toCommentActivity(from, 1001L, "The Lighthouse Keeper", "book");
        Activity activity = Robolectric.buildActivity(CommentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) activity.findViewById(R.id.xListView);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("故事很好看", ((Comment) rows.getItemAtPosition(1)).getContent());

        final Long[] opened = new Long[1];
        // The handler registered for "book" records the target id, and clicking the title must
        // pass 1001 to it.
        CommentDataMan.getCommentDataMan().registerCommentHandler("book", new CommentHandler() {
            public void handleClick(Comment comment) {
            }

            public void handleClick(String source, Long targetId) {
                opened[0] = targetId;
            }
        });
        activity.findViewById(R.id.titleText).performClick();
        assertEquals(Long.valueOf(1001), opened[0]);
    }

    /**
     * Builds an article with id 1, the given type and image URL, and a target map holding the mp3
     * path.
     */
    static TataActicle item(String type, String imgUrl, String mp3path) {
        TataActicle item = new TataActicle();
        item.setId(1L);
        item.setType(type);
        item.setImgUrl(imgUrl);
        Map<String, Object> target = new HashMap<String, Object>();
        target.put("mp3path", mp3path);
        item.setTarget(target);
        return item;
    }

    @Test
    public void aRecycledRowShowsItsOwnItemsPictureAndDownloadState() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        NewTataActicleMenuAdapter menu = new NewTataActicleMenuAdapter(activity, new ArrayList<TataActicle>(Arrays.asList(
                item("read", "http://files.example/img/tata_app_word.png", null), item("read", "", null))));
        // The first item's picture must load before reuse, so the clearing checked below is a real
        // change.
        ImageView image = (ImageView) menu.getView(0, null, parent).findViewById(R.id.mainimage);
        waitFor(() -> image.getDrawable() != null);
        // The row is reused for the item with a blank image URL, and its old picture must be
        // cleared.
        menu.getView(1, (View) image.getParent(), parent);
        assertNull(image.getDrawable());

        // a downloaded article's row, reused for one not downloaded and then for a read article
        String done = "http://files.example/audio/done.mp3", later = "http://files.example/audio/later.mp3";
        // Creating the file where FileDownload keeps this URL makes the article count as
        // downloaded, so its row hides the download button.
        FileDownload.getFile(done).getParentFile().mkdirs();
        FileDownload.getFile(done).createNewFile();
        TataActicleMenuCatalogAdapter catalog = new TataActicleMenuCatalogAdapter(activity, new ArrayList<TataActicle>(Arrays.asList(
                item("listen", null, done), item("listen", null, later), item("read", null, null))));
        View row = catalog.getView(0, null, parent);
        View download = row.findViewById(R.id.downloadBtn);
        assertEquals(View.GONE, download.getVisibility());
        // The same row rebound to an article not yet downloaded shows the button again.
        catalog.getView(1, row, parent);
        assertEquals(View.VISIBLE, download.getVisibility());
        catalog.getView(2, row, parent);
        // the other article's download ends while the row shows the read article
        FileDownload.getFile(later).createNewFile();
        // Refreshing after the other article's file appears must not give its finished state to
        // the row now showing the read article, so the button stays visible.
        catalog.refreshProgress();
        assertEquals(View.VISIBLE, download.getVisibility());
    }

    @Test
    public void appFamilyListsTheAppsAndOpensOrOffersThem() throws Exception {
        Activity activity = Robolectric.buildActivity(TataAppActivity.class).setup().get();
        ListView rows = (ListView) activity.findViewById(R.id.xListView);
        waitFor(() -> rows.getCount() == 3);
        assertEquals("塔塔口语", ((TataApp) rows.getItemAtPosition(1)).getTitle());

        // The second app opens the web screen with its share page URL.
        rows.performItemClick(null, 1, 1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://share.example/apps/kouyu.html", web.getStringExtra("url"));

        // The first app shows a dialog instead of starting a screen.
        rows.performItemClick(null, 0, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aDailyCacheIsReadOnlyOnTheDayItWasWritten() {
        // Saving writes today as the cache's day. Loading on that day returns the saved list, here
        // empty but not null.
        TataDataMan.getDataMan().saveDailyCacheByCategory("test", new ArrayList<TataActicle>());
        assertEquals(0, TataDataMan.getDataMan().loadDailyCacheByCategory("test").size());
        // Overwriting the stored day with an earlier one makes the cache stale, so loading returns
        // null.
        SuperDataMan.savePref("tata_daily_test_day", "19700101");
        assertNull(TataDataMan.getDataMan().loadDailyCacheByCategory("test"));
    }
}
