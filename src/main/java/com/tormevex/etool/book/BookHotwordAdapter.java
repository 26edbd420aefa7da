/*
 * Fills a list of hot-word rows, one per BookCategoryItem, each showing the item's category text.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.BookCategoryItem;

import java.util.List;

public class BookHotwordAdapter<T> extends AbstractListAdapter<BookCategoryItem> {

    public BookHotwordAdapter(Context context, List<BookCategoryItem> items) {
        super(context, items);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.book_query_hotword_row, parent, false);
        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in its tag; only a new inflation creates
        // one.
        if (convertView == null) {
            convertView = createView(position, parent);
            holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);

                convertView.setTag(holder);
            }
        }
        BookCategoryItem data = getItem(position);

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            String title = data.getCategory();
            // A null or empty category hides the text with INVISIBLE rather than GONE, so the row
            // keeps its size. The VISIBLE branch is needed to undo this when a hidden row is
            // recycled for a non-empty category.
            if (holder.title != null) {
                if (!TextUtils.isEmpty(title)) {
                    holder.title.setText(title);
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.INVISIBLE);
                }
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView title;
    }
}
