/*
 * Shows a book's bookmarks as rows inflated from book_navigation_item, one per BookMark, with its
 * label as text. Row colors depend on the app's day/night setting and on each bookmark's selected
 * flag. The adapter reads count and items from the caller's list instead of ArrayAdapter's own
 * storage, so changes to that list appear after notifyDataSetChanged.
 */
package com.tormevex.etool.book.nbook;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.SystemDataMan;

import java.util.List;

public class BookMarksAdapter<T> extends ArrayAdapter<BookMark> {
    private List<BookMark> items;

    /**
     * Resource 0 is passed because getView inflates its own layout. The list reference is kept as
     * given, not copied.
     */
    public BookMarksAdapter(Context context, List<BookMark> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BookMark getItem(int position) {
        return (position < 0 || position > getCount()) ? null : items
                .get(position);
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.book_navigation_item, parent, false);

        return convertView;
    }


    /**
     * A row is inflated, and its title view cached in a ViewHolder tag, only when no recycled view
     * is passed in; a recycled row reuses its cached holder.
     */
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

        // 下面根据每条feed的数据，填写数据
        BookMark news = getItem(position);

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            String name=news.getLabel();
            if (holder.title != null) {
                holder.title.setText(name);
            }

            // A getDayNight() value of 1 picks the dark scheme: background 0xff28282a with grey
            // text. Any other value picks a white background with dark text. In both schemes a
            // selected bookmark's title gets the same highlight color.
            int day = SystemDataMan.getSystemDataMan().getDayNight();
            //正常模式
            holder.title.setTextColor(0xff666666);
            if (day == 1) {
                if (news.isSelected()) {
                    holder.title.setTextColor(Color.parseColor("#ff757a"));
                    convertView.setBackgroundColor(0xff28282a);
                } else {
                    holder.title.setTextColor(Color.parseColor("#FF8F969B"));
                    convertView.setBackgroundColor(0xff28282a);
                }
            } else {
                if (news.isSelected()) {
                    holder.title.setTextColor(Color.parseColor("#ff757a"));
                    convertView.setBackgroundColor(Color.WHITE);
                } else {
                    holder.title.setTextColor(Color.parseColor("#ff333333"));
                    convertView.setBackgroundColor(Color.WHITE);
                }
            }

        }

        return convertView;
    }

    /**
     * Child-view cache stored as the row's tag; getView fills only title.
     */
    class ViewHolder {
        TextView title, subtitle, label1, label2, source, time,viewTimesText;
        ImageView mainimage;
    }


}
