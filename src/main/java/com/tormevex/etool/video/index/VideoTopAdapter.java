/*
 * Binds VideoSubscription items to media_row rows, showing each subscription's name as the title,
 * its remark as the subtitle and its picture by URL.
 */
package com.tormevex.etool.video.index;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

/**
 * Video subscription rows: picture, name and remark.
 */
public class VideoTopAdapter<T> extends ArrayAdapter<VideoSubscription> {

    public VideoTopAdapter(Activity activity, List<VideoSubscription> items) {
        // The resource id 0 is never used, because getView inflates media_row itself.
        super(activity, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row skips inflation; all three views are set again below, so the row
            // shows only the current item.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.media_row, parent, false);
        }
        VideoSubscription vs = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(vs.getName());
        ((TextView) convertView.findViewById(R.id.subtitle)).setText(vs.getRemark());
        // ImageManager loads the picture asynchronously with memory and disk caching.
        ImageManager.bindImage((ImageView) convertView.findViewById(R.id.mainimage), vs.getImgUrl());
        return convertView;
    }
}
