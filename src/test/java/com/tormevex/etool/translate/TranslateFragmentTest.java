/*
 * Drives the translate screen under Robolectric. Each test opens it from a bare activity through
 * TranslateForwardHelper and takes the started ReadFragmentActivity with next(). The translate
 * helper then types into the input, clicks the translate button and waits for the result text. The
 * tests cover both translation directions, the toast for blank input, and the value the fragment's
 * onKeyDown returns for back, with and without a shown result.
 */
package com.tormevex.etool.translate;

import static com.tormevex.etool.read.ReadTests.next;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.read.ReadFragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TranslateFragmentTest {

    private ReadFragmentActivity screen;

    @BeforeClass
    public static void startBackend() {
        // Runs once per class so the translate requests reach the local server's routes; start()
        // sets the proxy properties again on every call.
        Backend.start();
    }

    /**
     * Clears the result before clicking, so the wait cannot be met by the previous call's
     * translation.
     */
    private String translate(String text) throws Exception {
        final TextView result = (TextView) screen.findViewById(R.id.resultText);
        result.setText("");
        ((EditText) screen.findViewById(R.id.input)).setText(text);
        screen.findViewById(R.id.translateBtn).performClick();
        // Waits past both the empty text and the "正在翻译..." text shown while the request is
        // pending; only then is the text the answer.
        waitFor(() -> result.length() > 0 && !"正在翻译...".equals(result.getText().toString()));
        return result.getText().toString();
    }

    @Test
    public void translatesBothWaysAndAnswersAnEmptyInput() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TranslateForwardHelper.toTranslateActivity(home);
        screen = next(home, ReadFragmentActivity.class);
        // unknown words come back as they are
        assertEquals("我爱阅读 Tom", translate("I love reading, Tom"));
        // The reverse direction: Chinese input gives lower-case English, and the Latin word "Tom"
        // passes through unchanged.
        assertEquals("i like tea and Tom", translate("我喜欢茶和Tom"));

        ((EditText) screen.findViewById(R.id.input)).setText("  ");
        screen.findViewById(R.id.translateBtn).performClick();
        // Input of only spaces is rejected with a toast and no request. That is why no waitFor
        // comes before this check.
        assertEquals("请输入要翻译的内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClearsAShownTranslation() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TranslateForwardHelper.toTranslateActivity(home);
        screen = next(home, ReadFragmentActivity.class);
        TranslateFragment tf = (TranslateFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no translation shown, back returns true.
        assertTrue(tf.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        translate("apple");
        // Once a result is shown, back returns false and clears the result text, which the next
        // line checks. A second back then returns true again.
        assertFalse(tf.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("", ((TextView) screen.findViewById(R.id.resultText)).getText().toString());
        assertTrue(tf.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    }
}
