/*
 * Turns a flat list of Books entries into a list screen where each entry is either a category
 * header or a row of up to three book covers. isHead decides which kind an entry is.
 * getItemViewType and getViewTypeCount expose that kind so the list recycles header views and row
 * views separately. createView inflates the matching layout. getView builds a ViewHolder once for
 * each new view, then on every call binds the entry's titles, images and click targets. addBooks
 * replaces the whole data set and asks the list to redraw.
 */
package com.tormevex.etool.book;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class BookTopAdapter<T> extends AbstractListAdapter<Books> {


    public BookTopAdapter(Context context, List<Books> data) {
        super(context, data);
    }

    /**
     * Called from getView only when no recycled view is offered. The parent is passed with
     * attachToRoot false so the list can attach the view itself.
     */
    public View createView(int position, ViewGroup parent) {
        Books book = this.items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView;
        // Category headers and book rows use different layouts
        if (isHead(book)) {
            convertView = layoutInflater.inflate(R.layout.book_top_category_row, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.bookmall_smallitem, parent, false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned numbers must stay within 0 to getViewTypeCount() - 1, here 0 for headers
        // and 1 for rows. Otherwise the list can hand back a recycled view of the wrong layout.
        Books book = items.get(position);
        if (isHead(book)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // A header entry carries a category name but no books
    private boolean isHead(Books book) {
        // Both conditions must hold, so an entry that has books is drawn as a row even when its
        // showType is set.
        if (book.getShowType() != null && book.getBooks().size() == 0)
            return true;
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Books category;
        // The lookups run only for a new view. A recycled view already carries its holder as its
        // tag and, because of the view types, comes from the same layout. Ids absent from the
        // inflated layout leave their holder field null, which is why each use below is guarded.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

                holder.title2 = (TextView) convertView.findViewById(R.id.title2);
                holder.mainimage2 = (ImageView) convertView.findViewById(R.id.mainimage2);

                holder.title3 = (TextView) convertView.findViewById(R.id.title3);
                holder.mainimage3 = (ImageView) convertView.findViewById(R.id.mainimage3);

                holder.p1 = convertView.findViewById(R.id.p1);
                holder.p2 = convertView.findViewById(R.id.p2);
                holder.p3 = convertView.findViewById(R.id.p3);
                holder.item = convertView.findViewById(R.id.item);
                convertView.setTag(holder);
            }
        }
        category = getItem(position);

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final Book book1;
            final Book book2;
            final Book book3;
            // Missing positions become null, so a row holding one book yields only book1. The
            // fragment pads rows to three entries, but the adapter does not depend on that.
            book1 = category.getBooks().size() > 0 ? category.getBooks().get(0) : null;
            book2 = category.getBooks().size() > 1 ? category.getBooks().get(1) : null;
            book3 = category.getBooks().size() > 2 ? category.getBooks().get(2) : null;

            if (isHead(category)) {
                if (holder.item != null) {

                    // The listener is set on every bind, not only when the view is created, so a
                    // recycled header opens the category it now shows rather than an earlier one.
                    holder.item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // getContext is cast to Activity, so the adapter must be created with
                            // an Activity context, as the fragment does with getActivity.
                            BookForwardHelper.toQueryCategoryBookActivity((Activity) getContext(), category.getType(), category.getShowType());
                        }
                    });

                }


                if (holder.title != null && category.getShowType() != null) {
                    holder.title.setText(category.getShowType());

                }
            } else {
                if (holder.title != null && book1 != null) {
                    holder.title.setText(book1.getTitle());

                }

                if (holder.mainimage != null) {
                    // A slot is shown only for a book with a non-null title. A null entry or a
                    // book without a title hides the slot with INVISIBLE, which keeps its space so
                    // the three columns stay aligned.
                    if (book1 != null && book1.getTitle() != null) {
                        ImageManager.bindImage(holder.mainimage, book1.getMainImage());
                        holder.p1.setVisibility(View.VISIBLE);
                    } else {
                        holder.p1.setVisibility(View.INVISIBLE);
                    }
                }

                if (holder.title2 != null && book2 != null) {
                    holder.title2.setText(book2.getTitle());

                }

                if (holder.mainimage2 != null) {
                    if (book2 != null && book2.getTitle() != null) {
                        ImageManager.bindImage(holder.mainimage2, book2.getMainImage());
                        holder.p2.setVisibility(View.VISIBLE);
                    } else {
                        holder.p2.setVisibility(View.INVISIBLE);
                    }
                }

                if (holder.title3 != null && book3 != null) {
                    holder.title3.setText(book3.getTitle());

                }

                if (holder.mainimage3 != null) {
                    if (book3 != null && book3.getTitle() != null) {
                        ImageManager.bindImage(holder.mainimage3, book3.getMainImage());
                        holder.p3.setVisibility(View.VISIBLE);
                    } else {
                        holder.p3.setVisibility(View.INVISIBLE);
                    }
                }


                if (holder.p1 != null) {

                    // Clicks are bound even on hidden slots. Each listener captures the final book
                    // of this bind, so a recycled row opens the book it currently shows.
                    holder.p1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BookDetailActivity.openBookDetail(book1, (Activity) getContext());
                        }
                    });

                }

                if (holder.p2 != null) {

                    holder.p2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BookDetailActivity.openBookDetail(book2, (Activity) getContext());
                        }
                    });

                }

                if (holder.p3 != null) {

                    holder.p3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BookDetailActivity.openBookDetail(book3, (Activity) getContext());
                        }
                    });

                }
            }

        }


        return convertView;
    }

    /**
     * Caches the child views of one inflated row or header and is stored as that view's tag. p1 to
     * p3 are the clickable containers of the three slots, and item is the header's clickable area.
     */
    class ViewHolder {
        TextView title;
        ImageView mainimage;
        TextView title2;
        ImageView mainimage2;
        TextView title3;
        ImageView mainimage3;
        View p1;
        View p2;
        View p3;
        View item;
    }

    /**
     * The old contents are always cleared. With null input the list stays empty.
     */
    public void addBooks(List<Books> newses) {
        items.clear();
        if (newses != null) {
            items.addAll(newses);
        }
        notifyDataSetChanged();
    }

}
