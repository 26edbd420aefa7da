/*
 * Fills rows from a list of Radio. Each row is inflated once from media_row and then reused by the
 * list, and its texts and picture are bound again on every call.
 */
package com.tormevex.etool.radio;

import android.content.Context;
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
 * Radio rows: name, remark and a round picture.
 */
public class RadioAdapter<T> extends ArrayAdapter<Radio> {

    public RadioAdapter(Context context, List<Radio> items) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default row view is never used.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list passes back an old row when it can; a new row is inflated only when it does
        // not.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.media_row, parent, false);
        }
        Radio radio = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(radio.getName());
        ((TextView) convertView.findViewById(R.id.subtitle)).setText(radio.getRemark());
        ImageManager.bindCircleImage((ImageView) convertView.findViewById(R.id.mainimage), radio.getImgUrl(), 20);
        return convertView;
    }
}
