/*
 * Lists the book's chapters in the reader's drawer. Each time a row is drawn, its colours are set
 * from the day or night setting and from the chapter's selected flag.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.SystemDataMan;

import java.util.List;

/** The chapter list of the reader's drawer; the selected chapter is shown in red. */
public class BookChapterNavigationAdapter<T> extends AbstractListAdapter<BookChapter> {

    public BookChapterNavigationAdapter(Context context, List<BookChapter> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.book_navigation_item, parent, false);
        }
        BookChapter chapter = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(chapter.getName());
        // Night mode is a getDayNight value of 1; every other value draws day colours.
        boolean night = SystemDataMan.getSystemDataMan().getDayNight() == 1;
        // A selected chapter is red in both modes; otherwise the text is light grey at night and
        // dark grey by day.
        title.setTextColor(chapter.isSelected() ? Color.parseColor("#ff757a") : night ? 0xFF8F969B : 0xff333333);
        // The background is set on every call because a recycled row may carry the other mode's
        // colour.
        convertView.setBackgroundColor(night ? 0xff28282a : Color.WHITE);
        return convertView;
    }
}
