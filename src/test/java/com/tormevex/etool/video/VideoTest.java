/*
 * Exercises the video screens under Robolectric against the local server started once per class.
 * The tests cover the top list opening the player, pull-to-refresh while offline, the detail
 * screen's related list and login-gated favourite button, the subscription lists before and after
 * login, and the index fragment's reload. Screens are built from the intents that helpers or
 * clicks start, and asynchronous loads are awaited with waitFor.
 */
package com.tormevex.etool.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.video.index.FavorVideoSubcriptionActivity;
import com.tormevex.etool.video.index.MoreVideoSubscriptionActivity;
import com.tormevex.etool.video.index.VideoDetailActivity;
import com.tormevex.etool.video.index.VideoIndexFragment;
import com.tormevex.etool.video.index.VideoSubscription;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /**
     * Returns the adapter of the ListView with the given id. The tests read item counts and items
     * from the adapter rather than from laid-out child views.
     */
    static ListAdapter list(Activity ac, int id) {
        return ((ListView) ac.findViewById(id)).getAdapter();
    }

    /**
     * Saving a User that has only an openId is enough for the screens under test to treat the user
     * as logged in. The user stays saved for later steps.
     */
    static void login(String openId) {
        User user = new User();
        user.setOpenId(openId);
        UserDataMan.getUserDataMan().saveUser(user);
    }

    @Test
    public void videoTopListsCategoriesAndAVideoOpensThePlayer() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        VideoForwardHelper.toVideoTopActivity(host);
        // Builds the index screen from the intent the helper started on the host, since
        // startActivity alone creates nothing under Robolectric.
        Activity top = Robolectric.buildActivity(VideoIndexActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final ListAdapter categories = list(top, R.id.topicList);
        // The categories load asynchronously, so the test polls until both rows are present.
        waitFor(() -> categories.getCount() == 2);
        // Builds the first category row from the adapter. The first child of its bookContainer is
        // the first video tile.
        View row = categories.getView(0, null, (ViewGroup) top.findViewById(R.id.topicList));
        View video = ((ViewGroup) row.findViewById(R.id.bookContainer)).getChildAt(0);
        video.performClick();
        Intent play = shadowOf(top).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(TTVideoActivity.class, play).setup().get();
        // The player title is the tapped video's title with the "〈 " prefix.
        assertEquals("〈 " + ((TextView) video.findViewById(R.id.title)).getText(),
                ((TextView) player.findViewById(R.id.titleText)).getText().toString());
        // The player hands the intent's "url" extra straight to the VideoView as its path.
        assertEquals(play.getStringExtra("url"), shadowOf((android.widget.VideoView) player.findViewById(R.id.mediaView)).getVideoPath());

        // offline, a pull to refresh stops the spinner
        shadowOf((ConnectivityManager) top.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) top.findViewById(R.id.swipe_container);
        // With no active network, onRefresh must stop the spinner at once. The assert therefore
        // follows directly, with no wait.
        swipe.setRefreshing(true);
        ((VideoIndexActivity) top).onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void detailShowsRelatedVideosAndFavouriteNeedsALogin() throws Exception {
        // Gson's default lenient parsing accepts the unquoted keys and single quotes of this JSON.
        BaikeActicle video = EToolMan.getMananger().getGson().fromJson("{id:6002,type:'video',title:'The Dancing Dog',"
                + "sourceSite:'FunClips',landpage:'http://files.example/video/baike_6002.mp4'}", BaikeActicle.class);
        Activity host = Robolectric.setupActivity(Activity.class);
        VideoDetailActivity.open(video, host);
        // opened in the caller's task, so the caller gets the screen's result
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        final VideoDetailActivity ac = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        // the head row and the other FunClips video
        waitFor(() -> list(ac, R.id.commentList).getCount() == 2);
        // Index 0 is the head row, so the related video is at index 1.
        assertEquals("Babies Tasting Lemons", ((BaikeActicle) list(ac, R.id.commentList).getItem(1)).getTitle());
        // A video article shows the media view.
        assertEquals(View.VISIBLE, ac.findViewById(R.id.mediaView).getVisibility());

        ac.findViewById(R.id.favorBtn).performClick();
        // Without a saved user, the favourite button only shows this toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login("tata-1");
        ac.findViewById(R.id.favorBtn).performClick();
        // After login, the same click marks the favourite and switches the button image to
        // listenfavored.
        assertEquals(R.drawable.listenfavored, shadowOf(((android.widget.ImageView) ac.findViewById(R.id.favorBtn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void subscriptionScreensList() throws Exception {
        // The category extra chooses which subscriptions the screen requests.
        final Activity more = Robolectric.buildActivity(MoreVideoSubscriptionActivity.class,
                new Intent().putExtra("category", "科普")).setup().get();
        waitFor(() -> list(more, R.id.xListView).getCount() == 2);
        assertEquals("Science Now", ((VideoSubscription) list(more, R.id.xListView).getItem(0)).getName());

        // Created before login, this screen keeps an empty list even after the login below. The
        // assert after the wait confirms it.
        final Activity none = Robolectric.setupActivity(FavorVideoSubcriptionActivity.class);
        login("tata-1");
        // Created after login, this screen loads the user's two favourite subscriptions.
        final Activity mine = Robolectric.setupActivity(FavorVideoSubcriptionActivity.class);
        waitFor(() -> list(mine, R.id.xListView).getCount() == 2);
        assertEquals(0, list(none, R.id.xListView).getCount());
    }

    @Test
    public void videoIndexReloadReplacesTheList() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        final VideoIndexFragment index = new VideoIndexFragment();
        // The commit is asynchronous. executePendingTransactions runs it now, so getView() below
        // is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, index).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        final ListAdapter videos = ((ListView) index.getView().findViewById(R.id.xListView)).getAdapter();
        // The first load brings six videos.
        waitFor(() -> videos.getCount() == 6);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) index.getView().findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        index.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // Reloading replaces the list. A reload that appended would leave twelve rows here instead
        // of six.
        assertEquals(6, videos.getCount());
    }
}
