/*
 * Robolectric tests of the main tab activity and the screens reached from it, run against the
 * backend that is started once for the class. Each test builds a fresh Tabhome, drives it through
 * clicks or direct calls, and reads the intent the activity shadow recorded instead of a launched
 * screen; where the next screen matters, it is built from that intent by hand. Asynchronous loads
 * are awaited with waitFor. Screens a test adds to the shared opened list are closed after every
 * test. Tests that save a user log out at the end, so later ones see the logged-out state.
 */
package com.tormevex.duokan;

import static com.tormevex.etool.kouyu.KouyuTest.closeOpened;
import static com.tormevex.etool.kouyu.KouyuTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.duokan.dta.AppUpdateDataMan;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.book.db.BookHSQLDataMan;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.listen.ListenerPowerBrowser;
import com.tormevex.etool.market.MarketUtils;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.msg.MsgListActivity;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.radio.RadioHistoryActivity;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.radio.RadioNewBrowserActivity;
import com.tormevex.etool.msg.MsgSQLDataMan;
import com.tormevex.etool.settings.FeedToMeActivity;
import com.tormevex.etool.settings.SettingActivity;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabhomeTest {

    @BeforeClass
    public static void backend() {
        // Runs once before all tests of the class, so each test can rely on the backend already
        // answering.
        Backend.start();
    }

    @After
    public void closeScreens() {
        // Closes whatever a test added to opened, so a running screen does not carry over into the
        // next test.
        closeOpened();
    }

    private static Tabhome home() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and clickable when returned.
        return Robolectric.buildActivity(Tabhome.class).setup().get();
    }

    @Test
    public void splashOpensTheMainScreenAfterItsDelay() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1100 ms and then 200 ms more bracket the splash delay: nothing has started at 1100 ms,
        // and the main screen has started by 1300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // peekNextStartedActivity leaves the recorded intent in place, so getNextStartedActivity
        // below still finds it.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Tabhome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bottomIconsSwitchPagesAndMarkTheChosenOne() {
        Tabhome home = home();
        // tab4 is the fourth icon, so the pager's zero-based current item becomes 3; its dot shows
        // while the first tab's dot is hidden.
        home.findViewById(R.id.tab4).performClick();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabpoint4).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tabpoint1).getVisibility());
    }

    private static void pressBack(Tabhome home) {
        // As the key dispatcher does: the up goes on, tracked, only when the down was used.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        if (home.onKeyDown(KeyEvent.KEYCODE_BACK, down)) {
            home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        }
    }

    @Test
    public void backTwiceQuicklyExits() {
        Tabhome home = home();
        home.findViewById(R.id.tab5).performClick();
        // The first press only shows the toast and keeps the activity. The second comes without
        // the looper clock moving, so it falls inside the quick-repeat window and finishes.
        pressBack(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void unreadMessagesShowTheBadgeAndTheList() throws Exception {
        User user = new User();
        user.setOpenId("msg-user");
        // Saving a user with this openId makes it the logged-in user, whose unread messages turn
        // the badge visible once they load.
        UserDataMan.getUserDataMan().saveUser(user);
        final Tabhome home = home();
        waitFor(() -> home.findViewById(R.id.msgpoint).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.msgBtn).performClick();
        // The message button only records the intent; the list screen is built from it here, as
        // Robolectric does not start it.
        Intent next = shadowOf(home).getNextStartedActivity();
        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class, next).setup().get();
        ListView listView = (ListView) list.findViewById(com.tormevex.etool.R.id.msgList);
        waitFor(() -> listView.getAdapter().getCount() == 2);
        // The row is built fresh from the adapter, so its text can be read without layout.
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals("阅读计划", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        shadowOf(listView).performItemClick(0);
        assertEquals(1, MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum("msg-user"));
        // Logging out keeps this user from showing in later tests that expect the logged-out me
        // tab.
        UserDataMan.getUserDataMan().unLogin();
    }

    @Test
    public void aNewerVersionIsOfferedOnceADayAndDownloaded() throws Exception {
        final Tabhome home = home();
        // waitFor polls until the update check, started by building the screen, has recorded that
        // the offer was shown today.
        waitFor(() -> AppUpdateDataMan.getAppUpdateDataMan().isShowUpdateToday());
        home.downloadApp("");
        // The second call comes while the first download is still running, so it only shows the
        // already-downloading toast.
        home.downloadApp("");
        assertEquals("已在下载了，请稍后!", ShadowToast.getTextOfLatestToast());
        File apk = new File(new File(home.getFilesDir(), "apps"), "多看英语.apk");
        // The download is done when the APK under files/apps reaches its full length of 2048
        // bytes.
        waitFor(() -> apk.length() == 2048);
    }

    @Test
    public void meTabShowsTheLoggedOutStateAndItsCountersOnlyAboveZero() {
        // The counts are read before the screen is built, so the expected visibility follows
        // whatever earlier tests left in the stores: each counter shows only above zero.
        int words = WordBookSQLDataMan.getDbDataManager().listWordSize();
        long books = BookHSQLDataMan.getDbDataManager().listFavorBookSize();
        Tabhome home = home();
        home.findViewById(R.id.tab5).performClick();
        assertEquals("你还未登录呢", ((TextView) home.findViewById(R.id.settings_nickname_label)).getText().toString());
        assertEquals(books > 0 ? View.VISIBLE : View.GONE, home.findViewById(R.id.bookNumText).getVisibility());
        assertEquals(words > 0 ? View.VISIBLE : View.GONE, home.findViewById(R.id.wordNumText).getVisibility());
        if (words > 0) {
            assertEquals(words + "个", ((TextView) home.findViewById(R.id.wordNumText)).getText().toString());
        }
    }

    @Test
    public void meTabMarksNewTalkMessagesUpTo99() {
        Tabhome home = home();
        home.findViewById(R.id.tab5).performClick();
        SettingListFragment me = null;
        // The loop keeps the last SettingListFragment among the attached fragments, the one behind
        // the me tab.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            me = f instanceof SettingListFragment ? (SettingListFragment) f : me;
        }
        TextView mark = (TextView) home.findViewById(R.id.talkMsgBtn);
        // 150 is above the cap, so the mark reads 99+ instead of the number; hiding the mark
        // empties its text.
        me.showNewTipMark(150);
        assertEquals("99+", mark.getText().toString());
        me.hideNewTipMark();
        assertEquals("", mark.getText().toString());
    }

    @Test
    public void meTabButtonsOpenTheirScreens() {
        Tabhome home = home();
        home.findViewById(R.id.tab5).performClick();
        int[] buttons = {R.id.woSettingBtn, R.id.settingItemBtn, R.id.huatiBtn, R.id.favorBaikeBtn, R.id.favorBookBtn,
                R.id.favorReadBtn, R.id.wordbookBtn, R.id.feedBtn};
        // Each expected screen sits at the same index as its button, relative to
        // com.tormevex.etool; three of the buttons open the same read screen.
        String[] screens = {"login.ThirdLoginActivity", "settings.SettingActivity", "quanzi.TopicActivity", "read.ReadFragmentActivity",
                "book.MyBookActivity", "read.ReadFragmentActivity", "read.ReadFragmentActivity", "settings.FeedToMeActivity"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes each intent, so every click is checked against its
            // own start only.
            assertEquals("com.tormevex.etool." + screens[i], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void closingABrowserWithNoMainScreenReopensIt() {
        Tabhome home = home();
        // Finishing the main screen first leaves no Tabhome running, which is the case in which
        // closing a browser must start one.
        home.finish();
        opened.add(Robolectric.buildActivity(com.tormevex.etool.read.ReadBrowserActivity.class).create());
        opened.add(Robolectric.buildActivity(RadioNewBrowserActivity.class, new Intent().putExtra("la",
                EToolMan.getMananger().getGson().fromJson("{id:501,playUrl:'http://files.example/radio/501.mp3'}", Radio.class))).create());
        for (ActivityController<?> controller : opened) {
            // create() alone is enough, because only finish() and the intent it records are
            // checked.
            Activity browser = controller.get();
            browser.finish();
            assertEquals(Tabhome.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void oldSettingsScreenShowsTheRoundLogo() {
        SettingListActivity settings = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        assertTrue(((android.widget.ImageView) settings.findViewById(R.id.photoImage)).getDrawable() != null);
    }

    @Test
    public void thePlayBarShowsWhatPlaysAndItsMenuOpensAnArticle() throws Exception {
        // The media player shadow needs info for each data source; this gives every source a 60 s
        // length and no preparation delay, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Tabhome home = home();
        ListenerBrowserActivity.openById(3001L, home);
        // openById starts the listen screen only after its lookup answers, so the test waits for
        // the recorded intent and builds the screen itself.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent open = shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(ListenerBrowserActivity.class, open).setup();
        waitFor(ListenMgr::isPlaying);
        // The bar is refreshed directly so that it reads the now-playing state at once.
        home.refreshPlayBar();
        assertEquals(View.VISIBLE, home.findViewById(R.id.playpanel).getVisibility());
        assertEquals("The Road Not Taken", ((TextView) home.findViewById(R.id.playTitle)).getText().toString());

        home.findViewById(R.id.playBtn).performClick();
        // The play button opens a popup, and the application shadow keeps the latest one so its
        // list can be reached.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(com.tormevex.etool.R.id.listView);
        waitFor(() -> items.getCount() > 1);
        shadowOf(items).performItemClick(1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ListenerPowerBrowser.class.getName(), next.getComponent().getClassName());
        // The started article's title equals the tapped row's adapter item, which ties the intent
        // to the chosen row.
        assertEquals(items.getAdapter().getItem(1), ((ListenActicle) next.getSerializableExtra("la")).getTitle());
        // Stopping playback keeps the player from running into later tests.
        ListenMgr.stop();
    }

    @Test
    public void aPlayingRadioShowsOnThePlayBarWhoseButtonOpensTheHistory() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Tabhome home = home();
        RadioBrowserActivity.openById(501L, home);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Added to opened so that the radio screen is closed after the test.
        opened.add(Robolectric.buildActivity(RadioNewBrowserActivity.class, shadowOf(home).getNextStartedActivity()).setup());
        waitFor(RadioMgr::isPlaying);
        home.refreshPlayBar();
        assertEquals(View.VISIBLE, home.findViewById(R.id.playpanel).getVisibility());
        assertEquals("BBC World Service", ((TextView) home.findViewById(R.id.playTitle)).getText().toString());
        home.findViewById(R.id.playBtn).performClick();
        assertEquals(RadioHistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Releasing the radio player keeps it from running into later tests.
        RadioMgr.release();
    }

    @Test
    public void meTabShowsTheLoggedInUser() {
        User user = new User();
        user.setOpenId("me-user");
        user.setNickname("小多");
        UserDataMan.getUserDataMan().saveUser(user);
        Tabhome home = home();
        home.findViewById(R.id.tab5).performClick();
        assertEquals("小多", ((TextView) home.findViewById(R.id.settings_nickname_label)).getText().toString());
        UserDataMan.getUserDataMan().unLogin();
    }

    @Test
    public void theRatingQuestionComesOnceOnItsStartAndItsOkOpensTheMarket() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With N = ASK_AT_OPENS, calls 1 to N-1 show no dialog and call N shows the question.
        for (int i = 1; i < MarketUtils.ASK_AT_OPENS; i++) {
            MarketUtils.checkToScores(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MarketUtils.checkToScores(activity);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK click's handling is posted to the main looper; idling runs it, so the market
        // intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.tormevex.duokan", shadowOf(activity).getNextStartedActivity().getDataString());
        // reset clears the latest dialog, so a null after one more call shows the question is not
        // asked again.
        ShadowAlertDialog.reset();
        MarketUtils.checkToScores(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsSwitchTheDownloadRuleAndFeedbackIsSentUnlessEmpty() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(com.tormevex.etool.R.id.setting2gBox).performClick();
        // The click turns the 2G setting on; reading it with a default of false proves it was
        // saved as true.
        assertTrue(SuperDataMan.getPref(SuperDataMan.SETTING_2G, false));

        FeedToMeActivity feed = Robolectric.setupActivity(FeedToMeActivity.class);
        // An empty send is refused with a toast and the screen stays open; with text, the feedback
        // is sent, the screen finishes and the thanks toast follows.
        feed.findViewById(com.tormevex.etool.R.id.sendBtn).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((TextView) feed.findViewById(com.tormevex.etool.R.id.feedText)).setText("想要更多听力");
        feed.findViewById(com.tormevex.etool.R.id.sendBtn).performClick();
        waitFor(feed::isFinishing);
        assertEquals("感谢你的反馈", ShadowToast.getTextOfLatestToast());
    }
}
