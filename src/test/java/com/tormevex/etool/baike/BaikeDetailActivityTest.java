/*
 * Robolectric tests of the Baike detail screen, opened by article id from a bare host activity.
 * The detail screen is built from the intent the host recorded, and its content arrives
 * asynchronously, so the tests wait on the title or on the screen finishing. One article is added
 * to favourites and then found on the favourites screen. Another article makes the detail screen
 * hand over to the video screen and close.
 */
package com.tormevex.etool.baike;

import static com.tormevex.etool.read.ReadTests.next;
import static com.tormevex.etool.read.ReadTests.rows;
import static com.tormevex.etool.read.ReadTests.text;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.read.ReadFragmentActivity;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.video.index.VideoDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaikeDetailActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void opensFavoursAndListsTheFavourite() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BaikeDetailActivity.open(6008L, home);
        BaikeDetailActivity detail = next(home, BaikeDetailActivity.class);
        final TextView title = (TextView) detail.findViewById(R.id.acticleTitle);
        // The title fills in only after the article loads, so waitFor polls until it matches.
        waitFor(() -> "The Panda".equals(title.getText().toString()));
        assertEquals("Baike Nature", ((TextView) detail.findViewById(R.id.sourceText)).getText().toString());
        // The favourite count is read first, so the check is one more than whatever earlier tests
        // stored.
        int favors = BaikeHSQLDataMan.getDbDataManager().listFavorBaikeSize();
        detail.findViewById(R.id.favorBtn).performClick();
        assertTrue(BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(6008L));
        assertEquals(favors + 1, BaikeHSQLDataMan.getDbDataManager().listFavorBaikeSize());

        // The favourites list opens as a ReadFragmentActivity, and its rows are awaited before the
        // first title is read.
        BaikeForwardHelper.toFavoriteBaikeActivity(home);
        final EListView lv = (EListView) next(home, ReadFragmentActivity.class).findViewById(R.id.list);
        waitFor(() -> rows(lv) > 0);
        assertEquals("The Panda", text(lv, 0, R.id.title));
    }

    @Test
    public void aVideoGoesOnToTheVideoScreen() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BaikeDetailActivity.open(6001L, home);
        final BaikeDetailActivity detail = next(home, BaikeDetailActivity.class);
        // Article 6001 is not shown on this screen: the detail screen starts VideoDetailActivity
        // and finishes, so the test waits for finishing before it reads the intent.
        waitFor(() -> detail.isFinishing());
        assertEquals(VideoDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
