/*
 * Fills a grid of text cells from BookCategoryItems. A missing category marks a group header,
 * which is drawn in the main colour and cannot be clicked. An empty title hides its cell while
 * still taking its place in the grid. A tap on a category cell opens its books by code and title.
 */
package com.tormevex.etool.book;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.BookCategoryItem;

import java.util.List;

/**
 * The category grid: a group's header cell (a title without category) in the main colour, a
 * category cell that opens its books, and blank cells that fill the rows.
 */
public class BookCategoryAdapter<T> extends AbstractListAdapter<BookCategoryItem> {

    public BookCategoryAdapter(Context context, List<BookCategoryItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.book_query_hotword_row, parent, false);
        }
        final BookCategoryItem data = getItem(position);
        // The inflated row layout is itself the TextView.
        TextView title = (TextView) convertView;
        title.setText(data.getTitle());
        // INVISIBLE rather than GONE keeps blank cells taking space, so the rows stay aligned.
        title.setVisibility(TextUtils.isEmpty(data.getTitle()) ? View.INVISIBLE : View.VISIBLE);
        boolean head = data.getCategory() == null;
        title.setTextColor(getContext().getResources().getColor(head ? R.color.main_color : R.color.black));
        // Passing null clears a listener left on a recycled cell that was a category before.
        title.setOnClickListener(head ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be an Activity for this cast.
                BookForwardHelper.toQuerySimpleCategoryBookActivity((Activity) getContext(), data.getCode(), data.getTitle());
            }
        });
        return convertView;
    }
}
