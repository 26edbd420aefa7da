package com.tormevex.etool.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** What the reading tests share: waiting for an answer, the screen started, a list's rows. */
public class ReadTests {

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean ok;
        for (int i = 0; !(ok = condition.getAsBoolean()) && i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }

    /** The screen the activity started, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(c, in).setup().get();
    }

    /** The rows of a list with a header and a footer row (EListView). */
    public static int rows(ListView lv) {
        return lv.getAdapter().getCount() - 2;
    }

    /** A text of the list's row (from 0). */
    public static String text(ListView lv, int row, int id) {
        return ((TextView) lv.getAdapter().getView(row + 1, null, lv).findViewById(id)).getText().toString();
    }
}
