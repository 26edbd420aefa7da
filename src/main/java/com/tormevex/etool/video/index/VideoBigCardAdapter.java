/*
 * Binds BaikeActicle items to list rows inflated from a layout chosen at construction. The public
 * constructor uses the big card row, while the package-private one lets subclasses such as
 * VideoSmallCardAdapter supply another layout that has the same title, subtitle and mainimage
 * views.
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
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

/**
 * Video cards with a big picture, the title and the author.
 */
public class VideoBigCardAdapter extends ArrayAdapter<BaikeActicle> {
    private final int layout;

    public VideoBigCardAdapter(Activity activity, List<BaikeActicle> items) {
        this(activity, items, R.layout.video_big_card_row);
    }

    VideoBigCardAdapter(Activity activity, List<BaikeActicle> items, int layout) {
        // The resource id 0 is never used, because getView inflates the layout itself.
        super(activity, 0, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row skips inflation; every view is set again below, so no text from its
            // old item remains.
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        BaikeActicle ba = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(ba.getTitle());
        ((TextView) convertView.findViewById(R.id.subtitle)).setText(ba.getUserName());
        // ImageManager loads the picture asynchronously and caches it in memory and on disk.
        ImageManager.bindImage((ImageView) convertView.findViewById(R.id.mainimage), ba.getImgUrl());
        return convertView;
    }
}
