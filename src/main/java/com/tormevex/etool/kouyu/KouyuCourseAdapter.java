/*
 * Adapts a flat list of articles to a ListView with two row kinds: category headers, marked by id
 * -1, and rows that show two articles side by side. In a pair row, the left article is the row's
 * own item and the right one is its right field. getViewTypeCount and getItemViewType make the
 * ListView recycle only a view of the matching kind. getView relies on this, because it inflates a
 * view and builds its ViewHolder only when nothing is recycled. Tapping a header opens that
 * category's article list, and tapping either half of a pair row opens that article through
 * openTarget.
 */
package com.tormevex.etool.kouyu;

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

public class KouyuCourseAdapter<T> extends AbstractListAdapter<TataActicle> {

    public KouyuCourseAdapter(Context context, List<TataActicle> items) {
        super(context, items);
    }


    /**
     * Picks the layout from the row kind. The view is inflated without being attached, so the
     * ListView attaches it itself.
     */
    public View createView(int position, ViewGroup parent) {
        TataActicle book = items.get(position);

        View convertView = null;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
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
        // 0 is the header kind and 1 the pair kind. Both must stay below the count of 2 that
        // getViewTypeCount returns.
        return isHead(book) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // category header rows carry the id -1
    private boolean isHead(TataActicle lm) {
        return lm.getId() == -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built once per inflated view and kept in its tag, so recycled views skip
        // the findViewById lookups.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.mainimage = (ImageView)convertView.findViewById(R.id.mainimage);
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
            // The right-hand article is whatever the row item's right field holds, as set by the
            // pairing step in the course screens.
            final TataActicle bk2 = category.right;
                if (isHead(category)) {

                    if (holder.item != null) {
                        holder.item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the category list using the header's type, which holds the
                                // menu code, and its title. getContext must be an Activity for
                                // this cast.
                                TataForwardHelper.toKouyuCategoryActicleActivity((Activity)getContext(), category.getType(), category.getTitle());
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

                    // A half is shown only when its article has a title. Otherwise it is made
                    // invisible, which still keeps its space in the row.
                    if (holder.mainimage != null) {
                        if(bk1 != null && bk1
                                        .getTitle() != null){
                            ImageManager.bindImage(holder.mainimage, bk1.getImgUrl());
                            holder.p1.setVisibility(View.VISIBLE);

                        }else{
                            holder.p1.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (holder.title2 != null && bk2 != null) {
                        holder.title2.setText(bk2.getTitle());
                    }

                    if (holder.mainimage2 != null) {
                        if(bk2!= null && bk2.getTitle() != null){
                            ImageManager.bindImage(holder.mainimage2, bk2.getImgUrl());
                            holder.p2.setVisibility(View.VISIBLE);
                        }else{
                            holder.p2.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Click listeners are attached only to halves that have an article.
                    if (holder.p1 != null && bk1 != null)
                        holder.p1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTarget(bk1);
                            }
                        });
                    if (holder.p2 != null && bk2 != null)
                        holder.p2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTarget(bk2);
                            }
                        });
                }
        }
        return convertView;
    }

    /**
     * Replaces all rows. A null list leaves items empty.
     */
    public void addBooks(List<TataActicle> newses) {
        items.clear();
        if (newses != null) {
            items.addAll(newses);
        }
        notifyDataSetChanged();
    }

    /**
     * A radio target is filled into a Radio as in the select fragment, and menu articles open
     * the menu activity. A failed listen open retries the same call once.
     */
    private void openTarget(TataActicle news) {
        // Type flags are checked in a fixed order, and only the first match opens a screen; an
        // article that matches none does nothing.
        if (news != null) {
            if (news.isListen()) {
                try {
                    ListenerBrowserActivity.openById(news.getId(), (Activity) this.getContext());
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(news.getId(), (Activity) this.getContext());
                }
            } else if (news.isBook()) {
                BookDetailActivity.openBookDetail(news.getId(), (Activity) this.getContext());
            } else if (news.isRead()) {
                // The read, bike and radio branches pass the Context as is, while the listen, book
                // and menu branches cast it to Activity.
                ReadBrowserActivity.open(news.getId(), this.getContext());
            } else if (news.isBike()) {
                try {
                    BaikeDetailActivity.open(news.getId(), this.getContext());
                } catch (Exception e) {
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
                    TataForwardHelper.toNewTataActicleMennuActivity((Activity) this.getContext(), news);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Holds the views looked up once per inflated row: p1 and p2 are the left and right halves,
     * and item is the area clicked in header rows. A field stays null when the inflated layout has
     * no view with that id, which the null checks in getView allow for.
     */
    class ViewHolder {
        TextView title;
        TextView title2;
        View item;
        View p1;
        View p2;
        ImageView mainimage;
        ImageView mainimage2;

    }

}
