package com.tormevex.etool.video.index;

import android.app.Activity;

import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;

import java.util.List;

/**
 * Video rows with a small picture beside the title.
 */
public class VideoSmallCardAdapter extends VideoBigCardAdapter {

    public VideoSmallCardAdapter(Activity activity, List<BaikeActicle> items) {
        super(activity, items, R.layout.media_row);
    }
}
