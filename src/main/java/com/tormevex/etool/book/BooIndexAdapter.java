/*
 * Shows each book of a list as a grid cell with its title and cover image. The list it shows is
 * the one passed to the constructor, and addBooks swaps its contents. The edit state is read from
 * a static flag in BookDataMan, so it is shared by every adapter.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

/** The bookshelf grid: cover and title of each book. */
public class BooIndexAdapter<T> extends AbstractListAdapter<Book> {
    private TextView editTitle;

    public BooIndexAdapter(Context context, List<Book> items) {
        super(context, items);
    }

    public void setEditTitle(TextView editTitle) {
        this.editTitle = editTitle;
    }

    public boolean isEditable() {
        return BookDataMan.editable;
    }

    /** Shows these books instead of the ones shown. */
    public void addBooks(List<Book> books) {
        // items is the very list given to the constructor, so the caller's list changes too.
        items.clear();
        items.addAll(books);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and only its title and image are set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.book_index_item, parent, false);
        }
        Book book = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(book.getTitle());
        ImageManager.bindImage((ImageView) convertView.findViewById(R.id.mainimage), book.getMainImage());
        return convertView;
    }
}
