/*
 * Tests the daily article fragment and the meiwen list under Robolectric with the local server.
 * The first test waits for the article HTML in the WebView, then opens the screen reached from the
 * refresh button. It next calls the page's JavaScript bridge the way a word tap does, and checks
 * the translation bar, saving to the word book and the failure message. The second test checks the
 * article count and the adapter type of the meiwen list.
 */
package com.tormevex.etool.xiaoxue;

import static com.tormevex.etool.kouyu.KouyuTest.closeOpened;
import static com.tormevex.etool.kouyu.KouyuTest.host;
import static com.tormevex.etool.kouyu.KouyuTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.etata.DuokanMeiwenActicleActivity;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class XiaoxueIndexFragmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @After
    public void closeScreens() {
        closeOpened();
    }

    @Test
    public void showsTodaysArticleLooksUpATappedWordAndKeepsIt() throws Exception {
        FragmentActivity activity = host(new XiaoxueIndexFragment());
        final WebView web = (WebView) activity.findViewById(R.id.webview);
        // The page is loaded with loadDataWithBaseURL once the article arrives, so the test polls
        // for that call.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("This is the text of the listening article"));
        // The page refers to the bundled font through an android_asset URL.
        assertTrue(page.contains("file:///android_asset/fonts/palatino.ttf"));

        activity.findViewById(R.id.refreshBtn).performClick();
        // The refresh button starts another activity rather than reloading in place.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // read_catchword.js calls this when a word of the page is tapped
        Object api = shadowOf(web).getJavascriptInterface("readBrowserApi");
        // The bridge's class is not visible here, so the method is found and called by reflection.
        // setAccessible allows the call even when that class is not public.
        Method showTranslate = api.getClass().getMethod("showTranslate", String.class, String.class, String.class);
        showTranslate.setAccessible(true);
        showTranslate.invoke(api, "road", "0.2", "0.3");
        final TextView word = (TextView) activity.findViewById(R.id.word);
        // The lookup runs asynchronously; the bar shows the word together with its translation.
        waitFor(() -> word.getText().toString().contains("路"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wordCatchBar).getVisibility());
        activity.findViewById(R.id.favorWordBtn).performClick();
        // The favourite button of the word bar saves the looked-up word to the word book.
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("road"));

        // a word the server does not know: the query's failure shows
        showTranslate.invoke(api, "zzyzx", "0.2", "0.3");
        final TextView wait = (TextView) activity.findViewById(R.id.waitLabel);
        // A failed lookup puts this message in the wait label and keeps the label visible.
        waitFor(() -> "查询失败,请重试!".equals(wait.getText().toString()));
        assertEquals(View.VISIBLE, wait.getVisibility());
    }

    @Test
    public void meiwenListShowsTheArticles() throws Exception {
        Activity activity = Robolectric.buildActivity(DuokanMeiwenActicleActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.xListView);
        // The article list loads asynchronously, with four entries, and uses XiaoxueTopAdapter.
        waitFor(() -> list.getCount() == 4);
        assertTrue(list.getAdapter() instanceof XiaoxueTopAdapter);
    }
}
