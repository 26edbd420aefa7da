/*
 * List adapter that draws TataActicle items as two kinds of rows: a header row for any item whose
 * id is -1, and a pair row that shows the item and its right partner side by side. getItemViewType
 * and getViewTypeCount let the list recycle each kind only into rows of the same kind. getView
 * inflates through createView only when no view is recycled, keeps looked-up child views in a
 * ViewHolder tag, and rebinds text, images and click listeners on every call. A header tap opens
 * the category screen with the row's type and title; a tap on either half goes through openTarget,
 * which picks a screen by the article's kind.
 */
package com.tormevex.etool.xgnyy;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataForwardHelper;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.util.ImageManager;

import java.util.List;
import java.util.Map;

public class XgnyyCourseAdapter<T> extends AbstractListAdapter<TataActicle> {
    public XgnyyCourseAdapter(Context context, List<TataActicle> items) {
        super(context, items);
    }

    /**
     * Called only for new views; the layout depends on whether the item at this position is a
     * header, matching getItemViewType.
     */
    public View createView(int position, ViewGroup parent) {
        TataActicle book = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView;
        if (isHead(book)) {
            convertView = layoutInflater.inflate(R.layout.book_top_category_row, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.kouyu_course_smallitem, parent, false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        TataActicle book = items.get(position);
        // Type 0 is a header and type 1 a pair; both must stay below getViewTypeCount so that a
        // recycled view always has the layout its row needs.
        return isHead(book) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // An id of -1 marks a category header row.
    private boolean isHead(TataActicle lm) {
        return lm.getId() == -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is built only for freshly inflated views; recycled views already carry theirs
        // in the tag. An id missing from a layout yields a null field, which the binding code
        // below checks for.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.title2 = (TextView) convertView.findViewById(R.id.title2);
                holder.mainimage2 = (ImageView) convertView.findViewById(R.id.mainimage2);
                holder.p1 = convertView.findViewById(R.id.p1);
                holder.p2 = convertView.findViewById(R.id.p2);
                holder.item = convertView.findViewById(R.id.item);
                convertView.setTag(holder);
            }
        }
        final TataActicle category = getItem(position);

        if (convertView != null) {

            ViewHolder holder = (ViewHolder) convertView.getTag();
            final TataActicle bk1 = category;
            // right is null for an unpaired article, such as the last one of an odd-sized menu,
            // and the right half is then hidden.
            final TataActicle bk2 = category.right;
            if (isHead(category)) {

                if (holder.item != null) {
                    // Rebound on every call, so a recycled header opens the category it now shows
                    // rather than the one it showed before.
                    holder.item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // type and title carry the menu code and label that
                            // XgnyyCourseFragment put into the header row.
                            XgnyyForwardHelper.toXgnyyCategoryActicleActivity((Activity) getContext(), category.getType(), category.getTitle());
                        }
                    });
                }

                if (holder.title != null && category.getTitle() != null) {
                    holder.title.setText(category.getTitle());
                }

            } else {
                if (holder.title != null && bk1 != null) {
                    holder.title.setText(bk1.getTitle());
                }
                if (holder.mainimage != null) {
                    // The image is bound and the half shown only when the article has a title;
                    // otherwise p1 is made invisible while its space is kept. This branch assumes
                    // p1 exists whenever mainimage does.
                    if (bk1 != null && bk1.getTitle() != null) {
                        ImageManager.bindImage(holder.mainimage, bk1.getImgUrl());
                        holder.p1.setVisibility(View.VISIBLE);
                    } else {
                        holder.p1.setVisibility(View.INVISIBLE);
                    }
                }

                if (holder.title2 != null && bk2 != null) {
                    holder.title2.setText(bk2.getTitle());
                }
                if (holder.mainimage2 != null) {
                    // Same rule for the right half: with no partner, or a partner without a title,
                    // p2 is made invisible.
                    if (bk2 != null && bk2.getTitle() != null) {
                        ImageManager.bindImage(holder.mainimage2, bk2.getImgUrl());
                        holder.p2.setVisibility(View.VISIBLE);
                    } else {
                        holder.p2.setVisibility(View.INVISIBLE);
                    }
                }

                // Listeners are replaced on each bind, so a recycled pair row opens its current
                // articles.
                if (holder.p1 != null && bk1 != null) {
                    holder.p1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openTarget(bk1);
                        }
                    });
                }

                if (holder.p2 != null && bk2 != null) {
                    holder.p2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openTarget(bk2);
                        }
                    });
                }

            }

        }
        return convertView;
    }

    /**
     * Rows are drawn as given, so the caller must pair articles through right beforehand. A null
     * list clears the rows.
     */
    public void addBooks(List<TataActicle> newses) {
        // Cleared before the null check, so passing null leaves the list empty.
        items.clear();
        if (newses != null) {
            this.items.addAll(newses);
        }
        this.notifyDataSetChanged();
    }

    /**
     * title, mainimage and p1 form the left half; title2, mainimage2 and p2 form the right half;
     * item is the header's clickable container.
     */
    class ViewHolder {
        TextView title;
        ImageView mainimage;
        View item;

        View p1;
        TextView title2;
        ImageView mainimage2;
        View p2;

    }

    /**
     * The radio target map is filled into a Radio here. Any failure is
     * printed and the click ends there. Tata menu items open the menu screen.
     */
    private void openTarget(TataActicle news) {
        // The tests run in the order listen, book, read, bike, radio, tata menu, and the first
        // match wins; any other kind does nothing. In the listen branch, if the first call throws,
        // the same call is made again and a second failure propagates. The context is cast to
        // Activity for the listen, book and menu screens.
        if (news != null) {
            if (news.isListen()) {
                try {
                    ListenerBrowserActivity.openById(news.getId(), (Activity) getContext());
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(news.getId(), (Activity) getContext());
                }
            } else if (news.isBook()) {
                BookDetailActivity.openBookDetail(news.getId(), (Activity) getContext());
            } else if (news.isRead()) {
                ReadBrowserActivity.open(news.getId(), getContext());
            } else if (news.isBike()) {
                try {
                    BaikeDetailActivity.open(news.getId(), getContext());
                } catch (Exception e) {
                    // Baike failures are printed to standard output, and the tap then ends.
                    System.out.println(e);
                }
            } else if (news.isRadio()) {
                try {
                    Radio ba = ReflectionUtil.fillObjectByReflect(Radio.class, (Map) news.getTarget());
                    RadioBrowserActivity.open(ba, getContext());
                } catch (Exception e) {
                    System.out.println(e);
                }
            } else if (news.isTataMenu()) {
                try {
                    TataForwardHelper.toNewTataActicleMennuActivity((Activity)getContext(), news);
                } catch (Exception e) {

                }
            }
        }

    }

}
