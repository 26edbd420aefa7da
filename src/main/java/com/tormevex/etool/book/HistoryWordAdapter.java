/*
 * Turns each searched keyword into one cell of the grid, reusing a recycled cell when the grid
 * passes one in.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.etool.R;

import java.util.List;

/** The grid of searched keywords. */
public class HistoryWordAdapter<T> extends AbstractListAdapter<String> {

    public HistoryWordAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its view and only gets new text; the row layout's root must be a
        // TextView, or the cast below fails.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.book_query_hotword_row, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
