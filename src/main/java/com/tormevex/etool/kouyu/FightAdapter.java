/*
 * Shows BookCategoryItem entries as numbered level cells ("第N关") in a single layout,
 * kouyu_fight_item. An item with an empty title gets an invisible cell with no click handler.
 * Tapping a visible cell opens the category book screen through BookForwardHelper, but only when
 * the item has a non-empty category.
 */
package com.tormevex.etool.kouyu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.book.BookForwardHelper;
import com.tormevex.etool.book.data.BookCategoryItem;

import java.util.List;

public class FightAdapter<T> extends AbstractListAdapter<BookCategoryItem> {

    public FightAdapter(Context context, List<BookCategoryItem> items) {
        super(context, items);
    }

    /**
     * Items without a category get type 0 and the rest type 1; both use the same layout, so the
     * split only keeps their recycling pools apart.
     */
    public int getItemViewType(int position) {
        BookCategoryItem data = getItem(position);
        if (data.getCategory() == null)
            return 0;
        else
            return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values returned by getItemViewType.
        return 2;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.kouyu_fight_item, parent, false);
        return convertView;
    }

    class ViewHolder {
        TextView title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
        }
        // Declared final so the click listener set below captures this position's item; each bind
        // replaces the previous listener.
        final BookCategoryItem data = getItem(position);
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            String title = data.getTitle();
            if (holder.title != null) {
                if (!TextUtils.isEmpty(title)) {
                    // Levels count from 1: the first cell reads "第1关".
                    holder.title.setText("第" + (position + 1) + "关");
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(data.getCategory())) {

                                // Casts the adapter's context to Activity and passes the item's
                                // code and title.
                                BookForwardHelper.toQuerySimpleCategoryBookActivity((Activity) getContext(), data.getCode(), data.getTitle());
                            }
                        }
                    });
                } else {
                    holder.title.setVisibility(View.INVISIBLE);
                    // Cleared so a recycled cell does not keep the previous item's click action.
                    holder.title.setOnClickListener(null);
                }
            }
        }
        return convertView;
    }
}
