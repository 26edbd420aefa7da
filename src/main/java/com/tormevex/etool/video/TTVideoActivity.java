/*
 * Plays a video URL full screen. openVideo puts the URL in the intent; onCreate reads it back,
 * looks up the video's title in VideoTransitionCache by that URL and starts MediaView on it.
 */
package com.tormevex.etool.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;

/**
 * Full-screen player for a video URL; the title comes from VideoTransitionCache.
 */
public class TTVideoActivity extends EToolActivity {

    public static void openVideo(Context context, String url) {
        Intent intent = new Intent(context, TTVideoActivity.class);
        intent.putExtra("url", url);
        // NEW_TASK lets callers start this screen from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_video);
        String url = getIntent().getStringExtra("url");
        // The same URL string is the key that the opener used for put.
        VideoActicle video = VideoTransitionCache.getVideoTransitionCache().get(url);
        // A URL that is missing from the cache just leaves the title unset; the video still plays.
        if (video != null) {
            ((TextView) findViewById(R.id.titleText)).setText("〈 " + video.title);
        }
        ((MediaView) findViewById(R.id.mediaView)).play(url);
    }
}
