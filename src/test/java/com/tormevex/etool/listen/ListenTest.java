/*
 * Robolectric tests of the listening feature against a backend that is started once per class.
 * Articles are opened by id through ListenerBrowserActivity.openById, and the started intent is
 * then built into a real screen. The tests cover playing an article, the recent-article record,
 * the fallback to a downloaded copy, the menu popup, the mobile-network download setting, audio
 * download and word lookup. The local waitFor idles the main looper and never asserts, so each
 * caller checks its own result afterward. ListenMgr is stopped after each test so playback state
 * does not carry into the next one.
 */
package com.tormevex.etool.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    /**
     * Audio URL of article 3001; it is registered with the shadow player for playback tests and
     * used as the download source in the download test.
     */
    private static final String MP3 = "http://files.example/audio/listen_3001.mp3";

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @After
    public void stopPlayer() {
        // Stopping the player after each test keeps isPlaying() from one test from leaking into
        // the next.
        ListenMgr.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Unlike the Kouyu helper, this gives up silently after 100 rounds, and idle() runs only
        // tasks already due, without moving the clock.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent waitForStart(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        // The one-slot array holds the intent because a lambda cannot assign a local variable, and
        // getNextStartedActivity removes the intent it returns, so it must be kept the first time
        // it is non-null.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens article 3001 by id and plays it on the listen screen. */
    private ListenerBrowserActivity openAndPlay(Activity from) throws Exception {
        // A 60000 ms clip is registered at the article's URL so the listen screen can start
        // playing it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListenerBrowserActivity.openById(3001L, from);
        Intent intent = waitForStart(from);
        assertEquals(ListenerBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent so it receives the extras openById put
        // there.
        ListenerBrowserActivity browser = Robolectric.buildActivity(ListenerBrowserActivity.class, intent).setup().get();
        // The method reference serves as the Callable<Boolean> polled until playback starts.
        waitFor(ListenMgr::isPlaying);
        return browser;
    }

    @Test
    public void opensAnArticleByIdAndPlaysIt() throws Exception {
        ListenerBrowserActivity browser = openAndPlay(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(ListenMgr.isPlaying());
        assertEquals("The Road Not Taken", ((TextView) browser.findViewById(R.id.titleText)).getText().toString());
        // While the article is playing, the play button pauses it.
        browser.findViewById(R.id.playBtn).performClick();
        assertFalse(ListenMgr.isPlaying());
    }

    @Test
    public void remembersTheLastArticleAndReopensIt() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        openAndPlay(home);
        // After playing, the recent record names the article and is marked as listen-first.
        RecentDataMan.Recent recent = RecentDataMan.getDataMan().getLastActicle();
        assertTrue(recent.isListenFirst());
        assertEquals("The Road Not Taken", recent.getTitle());
        RecentDataMan.getDataMan().openLastActicle(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Reopening the last article starts an intent whose extra la carries article 3001.
        assertEquals(3001L, ((ListenActicle) intent.getSerializableExtra("la")).getId());
    }

    @Test
    public void opensTheDownloadedCopyWhenTheServerHasNone() throws Exception {
        Map<String, Object> m = new HashMap<>();
        // The id is given as a double for fillObjectByReflect to copy into the article.
        m.put("id", 9999.0);
        m.put("title", "Offline");
        // Article 9999 is saved only as a local download, so openById has to fall back to that
        // copy.
        ListenDataMan.getListenDataMan().saveDownloadListen(ReflectionUtil.fillObjectByReflect(ListenActicle.class, m));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ListenerBrowserActivity.openById(9999L, home);
        assertEquals("Offline", ((ListenActicle) waitForStart(home).getSerializableExtra("la")).getTitle());
    }

    @Test
    public void menuDialogListsTheMenuAndHandsOnTheTappedArticle() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> m = new HashMap<>();
        m.put("id", 3002.0);
        // The dialog is opened for menu 31, titled 美文欣赏, with article 3002 as its current article.
        ListenMenuDialog dialog = new ListenMenuDialog(home, 31, "美文欣赏", ReflectionUtil.fillObjectByReflect(ListenActicle.class, m));
        final ListenActicle[] clicked = new ListenActicle[1];
        // The listener keeps the tapped article in the array so the test can inspect it after the
        // click.
        dialog.setItemClickListener(la -> clicked[0] = la);
        dialog.showShare(home.getWindow().getDecorView(), 0, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
        waitFor(() -> list.getCount() > 0);
        // The menu lists six articles, and the row at position 1 reads "▶ Youth".
        assertEquals(6, list.getCount());
        assertEquals("▶ Youth", list.getAdapter().getItem(1));
        // Tapping position 2 passes article 3003 to the listener and closes the popup.
        list.performItemClick(null, 2, 2);
        assertEquals(3003L, clicked[0].getId());
        assertFalse(popup.isShowing());
    }

    @Test
    public void downloadsOnAMobileNetworkOnlyWhenAllowed() {
        Context app = RuntimeEnvironment.getApplication();
        // A connected mobile network is set as the active one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));
        // On mobile, downloading is refused until the SETTING_2G preference is saved as true.
        assertFalse(DownloadMgr.downloadAllowed(app));
        SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
        assertTrue(DownloadMgr.downloadAllowed(app));
    }

    @Test
    public void downloadsTheAudioIntoStorage() throws Exception {
        Map<String, Object> m = new HashMap<>();
        m.put("mp3path", MP3);
        // The article carries only mp3path, which is all the download uses here.
        DownloadMgr.getAdAppMgr().startListenDownload(RuntimeEnvironment.getApplication(),
                ReflectionUtil.fillObjectByReflect(ListenActicle.class, m));
        waitFor(() -> FileDownload.isExistFile(MP3));
        assertTrue(FileDownload.getFile(MP3).length() > 0);
        // Once the file exists and is not empty, its progress reads 100.
        assertEquals(100, DownloadMgr.getAdAppMgr().getProgress(MP3));
    }

    private Object[] lookUp(String word, String sentence) throws Exception {
        // result[0] receives the word, and result[1] the phrase or a failure message; the wait
        // ends when either slot is set.
        final Object[] result = new Object[2];
        SpeakDataMan.getSpeakDataMan().queryNewWord(word, sentence, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                result[0] = ((Map) datas).get("wordResult");
                result[1] = ((Map) datas).get("phraseResult");
            }

            @Override
            public void onFail(Object input, String msg) {
                // A failure leaves result[0] null and puts the message in result[1], which is how
                // callers tell a miss from a match.
                result[1] = msg;
            }
        });
        waitFor(() -> result[1] != null || result[0] != null);
        return result;
    }

    @Test
    public void looksUpAWordAndItsPhrase() throws Exception {
        Object[] found = lookUp("give", "Never give up.");
        WordQuery word = (WordQuery) found[0];
        assertEquals("v. 给，给予", word.getMean());
        assertEquals("英[ɡɪv] 美[ɡɪv]", word.toSpellStr());
        assertTrue(word.matchPhrase((WordQuery) found[1]));
        // An unknown word fails with the message 没有找到该单词 and gives no word.
        Object[] missing = lookUp("qwerty", null);
        assertNull(missing[0]);
        assertEquals("没有找到该单词", missing[1]);
    }
}
