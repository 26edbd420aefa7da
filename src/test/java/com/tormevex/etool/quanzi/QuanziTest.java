/*
 * Drives the community screens under Robolectric after Backend.start(). Most tests open a screen
 * through QuanziForwardHelper from a bare activity, build the started screen with next, and poll
 * for backend answers with waitFor. Results are checked against the topic cache counts in
 * TopicDataMan. Tests that log a user in with tataToUser call unLogin at their end, so later tests
 * start logged out. Others cover category paging, which fragment manager owns the tab's pages
 * after recreation, the settings button's request for a result, and the share dialog's toast.
 */
package com.tormevex.etool.quanzi;

import static com.tormevex.etool.read.ReadTests.next;
import static com.tormevex.etool.read.ReadTests.rows;
import static com.tormevex.etool.read.ReadTests.text;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.junit.Assert.assertEquals;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.share.ShareDialog;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.user.WoIndexActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuanziTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void postedTopicIsListedUnderMyTopics() throws Exception {
        UserDataMan.getUserDataMan().tataToUser("tata-2", "Lily", "http://files.example/img/user2.png");
        // The count is taken before posting, so the check after publishing needs exactly one more
        // entry, whatever the cache already held.
        int before = TopicDataMan.getDataMan().getBaikeCacheSize("mytopic_tata-2");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        QuanziForwardHelper.toAddTopicActicleActivity(home);
        final AddTopicActicleActivity add = next(home, AddTopicActicleActivity.class);
        final Spinner categories = (Spinner) add.findViewById(R.id.categorySpinner);
        // The categories come from the backend, so the selection waits until the spinner has an
        // adapter. Selecting position 1 before that would have nothing to select.
        waitFor(() -> categories.getAdapter() != null);
        categories.setSelection(1);
        ((EditText) add.findViewById(R.id.titleEdit)).setText("Lily的新话题");
        add.findViewById(R.id.publishBtn).performClick();
        // The screen finishing is taken as the end of publishing; only then is the cache count
        // compared.
        waitFor(add::isFinishing);
        assertEquals(before + 1, TopicDataMan.getDataMan().getBaikeCacheSize("mytopic_tata-2"));

        QuanziForwardHelper.toTopicActivity(home);
        final ListView list = (ListView) next(home, TopicActivity.class).findViewById(R.id.listView);
        // Polls until the new topic is the first row, so the newest topic is expected on top. Then
        // the list's length must equal the cache size for the same key.
        waitFor(() -> list.getAdapter().getCount() > 1 && "Lily的新话题".equals(title(list, 0)));
        assertEquals(list.getAdapter().getCount(), TopicDataMan.getDataMan().getBaikeCacheSize("mytopic_tata-2"));
        // Logs out, so the next test does not run as this user.
        UserDataMan.getUserDataMan().unLogin();
    }

    /**
     * Ten topics a page; the empty page after the last one stops loading more, until a refresh
     * starts over. A refresh that finds none empties the list shown from the cache.
     */
    @Test
    public void categoryTopicsLoadPageByPage() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        QuanziForwardHelper.toTopicByCategoryActivity(home, "study", "学习交流");
        TopicByCategoryActivity screen = next(home, TopicByCategoryActivity.class);
        final EListView list = (EListView) screen.findViewById(R.id.topicList);
        // rows subtracts the header and footer rows, so 10 means one full first page.
        waitFor(() -> rows(list) == 10);
        assertEquals("口语考试紧张怎么办", text(list, 0, R.id.title));
        loadMore(list);
        // The second page holds 4 topics, so 10 + 4 = 14 rows.
        waitFor(() -> rows(list) == 14);
        loadMore(list);
        // The third page is empty: a toast appears instead of new rows, and the count stays at 14.
        waitFor(() -> "暂无新内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, rows(list));
        // A refresh starts over at the first page, so the list drops back to 10 and loading more
        // works again, reaching 14.
        screen.onRefresh();
        waitFor(() -> rows(list) == 10);
        loadMore(list);
        waitFor(() -> rows(list) == 14);

        ShadowToast.reset();
        // Copies the study category's cached topics under the closed category's key. The next
        // screen then has rows from the cache before its own request answers.
        TopicDataMan.getDataMan().saveBaikeCache("type_closed", TopicDataMan.getDataMan().loadBaikeCacheBy("type_study"));
        QuanziForwardHelper.toTopicByCategoryActivity(home, "closed", "已关闭");
        final EListView closed = (EListView) next(home, TopicByCategoryActivity.class).findViewById(R.id.topicList);
        waitFor(() -> "暂无新内容".equals(ShadowToast.getTextOfLatestToast()));
        // That refresh finds no topics, so the cached rows are dropped. getCount includes the
        // header and footer, so 2 here means no topic rows.
        assertEquals(2, closed.getCount());
    }

    /** The community pages belong to the tab fragment, so a recreated host restores them with it alone. */
    @Test
    public void socialTabPagesAreTheTabFragmentsOwn() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TataSocialTabFragment()).commit();
        // Runs the add at once, so the tab fragment exists before recreate saves and restores the
        // activity's fragments.
        host.get().getSupportFragmentManager().executePendingTransactions();
        host.recreate();
        FragmentManager fm = host.get().getSupportFragmentManager();
        // The activity's own manager holds neither page type; both restored pages sit in the tab
        // fragment's child manager.
        assertEquals(0, pages(fm));
        assertEquals(2, pages(fm.findFragmentById(android.R.id.content).getChildFragmentManager()));
    }

    /**
     * Counts the fragments of either page type in one manager, adding one for each match.
     */
    private static int pages(FragmentManager fm) {
        int n = 0;
        for (Fragment f : fm.getFragments()) {
            n += f instanceof QuanziMsgTopFragment || f instanceof TopicTopFragment ? 1 : 0;
        }
        return n;
    }

    /** One's own page opens the account settings for a result, in the caller's task so the result comes back. */
    @Test
    public void ownPageSettingsAwaitTheAccountScreen() throws Exception {
        UserDataMan.getUserDataMan().tataToUser("tata-2", "Lily", "http://files.example/img/user2.png");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        QuanziForwardHelper.toQuanziIndexActivity(home, null);
        QuanziIndexActivity page = next(home, QuanziIndexActivity.class);
        // The page's profile and topic requests end here, not in the next test.
        waitFor(() -> TopicDataMan.getDataMan().getBaikeCacheSize("mytopic_tata-2") > 0);
        page.findViewById(R.id.settingBtn).performClick();
        // getNextStartedActivityForResult only returns starts made for a result, so a plain
        // startActivity would leave nothing here and the line would fail.
        Intent in = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(WoIndexActivity.class.getName(), in.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_NEW_TASK gives 0 only when that flag is unset. A screen
        // started in a new task would not deliver its result back to the caller.
        assertEquals(0, in.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        UserDataMan.getUserDataMan().unLogin();
    }

    @Test
    public void shareIsReportedSent() throws Exception {
        Activity book = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog share = new ShareDialog(book, "Pride and Prejudice", "book", "http://books.example/share/eshare.html?id=1", null, 1L);
        // Each of the four share targets is tried in turn, with the toast state reset and the
        // popup shown again.
        for (int id : new int[]{R.id.qq, R.id.qqkongjian, R.id.weixin, R.id.sina}) {
            ShadowToast.reset();
            share.showShare(book.getWindow().getDecorView(), 0, 0, 0);
            // The share dialog is a popup window, so the target button is looked up in the content
            // view of the application's latest popup.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
            // Idling the main looper runs the posted work, so the success toast exists before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Builds a fresh view for the adapter position, with no header offset, unlike ReadTests.text,
     * and reads its title view.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title)).getText().toString();
    }

    /**
     * The last adapter position is the footer row; clicking the footer's first child asks the list
     * for the next page.
     */
    private static void loadMore(EListView list) {
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ((ViewGroup) footer).getChildAt(0).performClick();
    }
}
