/*
 * Binds each book-mall category to a list row holding a title, a horizontally scrolling strip of
 * book covers and a "more" control. getView inflates a row once, keeps its subviews in a
 * ViewHolder stored as the view tag, and rebuilds the strip through initalBook on every bind. A
 * click on a book calls BookDetailActivity.openBookDetail, and a click on "more" calls
 * BookForwardHelper with the category's type and showType. Both cast the adapter's context to
 * Activity, so the adapter must be created with an Activity context.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookMallCategory;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class BookNewMallAdapter<T> extends AbstractListAdapter<BookMallCategory> {
    public BookNewMallAdapter(Context context, List<BookMallCategory> items) {
        super(context, items);
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.book_mall_row, parent, false);
        return convertView;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode(HorizontalScrollView hs) {
        hs.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row gets a holder; a recycled convertView already carries one in
        // its tag from this branch.
        if (convertView == null) {
            convertView = createView(position, parent);
            BookNewMallAdapter<T>.ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.bookContainer = (LinearLayout) convertView.findViewById(R.id.bookContainer);
                holder.moreBtn = convertView.findViewById(R.id.item);

                HorizontalScrollView hs = (HorizontalScrollView) convertView.findViewById(R.id.horizon_listview);
                // The scroll bar and overscroll effect are turned off once per inflated row,
                // because recycled rows keep these settings.
                hs.setHorizontalScrollBarEnabled(false);

                setOverScrollMode(hs);

                convertView.setTag(holder);
            }
        }

        final BookMallCategory category = getItem(position);
        if (convertView != null) {
            BookNewMallAdapter<T>.ViewHolder holder = (BookNewMallAdapter<T>.ViewHolder) convertView.getTag();

            holder.title.setText(category.showType());
            initalBook(holder.bookContainer, category);

            // A new listener is set on each bind because the captured category changes with every
            // position a recycled row shows.
            holder.moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookForwardHelper.toQueryCategoryBookActivity((Activity) getContext(),category.getType(),category.showType());
                }
            });


        }

        return convertView;
    }

    /**
     * Removes the old views first, because a recycled row still holds the previous category's
     * books, then inflates one item per book in getBookIds order. Nothing happens for a null
     * category.
     */
    private void initalBook(LinearLayout bookContainer, BookMallCategory category) {
        if (category != null) {
            bookContainer.removeAllViews();
            List<Book> books = category.getBookIds();

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            for (final Book book : books) {
                // Inflating against bookContainer without attaching gives the item
                // LinearLayout.LayoutParams, which is what makes the cast below valid.
                View itemView = layoutInflater.inflate(R.layout.book_mall_item_row, bookContainer, false);

                TextView title = (TextView) itemView.findViewById(R.id.title);

                String titleStr = book.getTitle();
                title.setText(titleStr);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                // Margins are in pixels: 3 px left and right and none vertically, so neighbouring
                // covers sit 6 px apart.
                layoutParams.setMargins(3, 0, 3, 0);
                itemView.setLayoutParams(layoutParams);

                bookContainer.addView(itemView);

                ImageView mainImage = (ImageView) itemView.findViewById(R.id.mainimage);
                ImageManager.bindImage(mainImage, book.getMainImage());

                if (itemView != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The handler captures this loop's book, so each cover opens its own
                            // book.
                            BookDetailActivity.openBookDetail(book, (Activity) getContext());
                        }
                    });
                }
            }
        }

    }

    /**
     * Null empties the list; otherwise the new categories replace the old ones in their given
     * order. The adapter is notified in both cases.
     */
    public void addBooks(List<BookMallCategory> newses) {
        items.clear();
        if (newses != null) {
            items.addAll(newses);
        }
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView title;
        ImageView mainimage;
        View moreBtn;
        TextView label1;
        TextView label2;
        LinearLayout bookContainer;
    }
}
