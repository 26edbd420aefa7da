/*
 * A list adapter that shows course rows in two layouts. Header rows, whose id is -1, show a title
 * and open that category when tapped. Content rows show two entries side by side: the row's own
 * article and the article in its right field. getView inflates a view only when none is recycled,
 * keeps its subviews in a ViewHolder tag, and on every call binds text, images, visibility and
 * click handlers. Taps on either half go to openTarget, which picks a screen from the article's
 * kind flags. addBooks replaces every item and redraws the list.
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

/**
 * Each non-header item carries a second article in its right field, so one row can show up to two
 * entries.
 */
public class KouyuCourseListAdapter<T> extends AbstractListAdapter<TataActicle> {

    public KouyuCourseListAdapter(Context context, List<TataActicle> items) {
        super(context, items);
    }

    /**
     * The layout depends on the header check. attachToRoot is false because the list attaches the
     * returned view itself.
     */
    public View createView(int position, ViewGroup container) {
        TataActicle book = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if (isHead(book)) {
            return layoutInflater.inflate(R.layout.book_top_category_row, container, false);
        } else {
            return layoutInflater.inflate(R.layout.kouyu_course_item, container, false);
        }
    }

    /**
     * Header rows are type 0 and content rows are type 1. This must agree with getViewTypeCount,
     * which returns 2, so that a recycled convertView always has the layout of the row it is
     * reused for.
     */
    @Override
    public int getItemViewType(int position) {
        TataActicle book = items.get(position);
        return  isHead(book) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // A row whose id is -1 is a category header.
    private boolean isHead(TataActicle article) {
        return article.getId() == -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Subviews are looked up only for a freshly inflated view; a recycled view already has its
        // holder in the tag. Ids that a layout lacks give null fields, which is why every use
        // below checks for null.
        if (convertView == null) {
            convertView = createView(position, parent);
            holder = new ViewHolder();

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

        TataActicle category = getItem(position);

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // bk2 is null when the row has only one entry, and that half is then hidden.
            TataActicle bk1 = category;
            TataActicle bk2 = category.right;
            if (isHead(category)) {
                if (holder.item != null) {
                    // The listener is set again on every bind, so a recycled header opens the
                    // category of the row it now shows.
                    holder.item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TataForwardHelper.toKouyuCategoryActicleActivity((Activity)getContext(), category.getType(),
                                    category.getTitle());
                        }
                    });
                }

                if (holder.title != null && category.getTitle() != null) {
                    holder.title.setText(category.getTitle());
                }
            }else {
                if (holder.title != null && bk1 != null) {
                    holder.title.setText(bk1.getTitle());
                }
                // Visibility depends on whether the entry has a title, not on its image URL: a
                // missing title hides the whole first half.
                if (holder.mainimage != null) {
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
                    if (bk2 != null && bk2.getTitle() != null) {
                        ImageManager.bindImage(holder.mainimage2, bk2.getImgUrl());
                        holder.p2.setVisibility(View.VISIBLE);
                    } else {
                        holder.p2.setVisibility(View.INVISIBLE);
                    }
                }

                // Rebinding replaces any listener left on a recycled view. Each listener captures
                // its own article.
                if(holder.p1 != null && bk1!= null) {
                    holder.p1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openTarget(bk1);
                        }
                    });
                }

                if(holder.p2 != null && bk2!= null) {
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

    class ViewHolder {
        TextView title;
        ImageView mainimage;
        View p1;

        TextView title2;
        ImageView mainimage2;
        View p2;


        View item;
    }


    /**
     * Replaces the whole list rather than appending; a null argument leaves it empty.
     * notifyDataSetChanged makes the list redraw.
     */
    public void addBooks(List<TataActicle> newses) {
        items.clear();

        if (newses != null) {
            items.addAll(newses);
        }
        notifyDataSetChanged();

    }

    /**
     * The kind flags are checked in a fixed order and the first true one wins, so an article with
     * several flags opens the earliest match. The listen, book and menu paths cast the context to
     * Activity, so those paths need an adapter built with an Activity.
     */
    private void openTarget(TataActicle news) {
        if (news != null) {
            if (news.isListen()) {
                try {
                    ListenerBrowserActivity.openById(news.getId(), (Activity) getContext());
                }catch (Exception e){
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
                }
            } else if (news.isRadio()) {
                try {
                    // The target map is filled into a Radio; a failure is caught and printed, and
                    // nothing opens.
                    Radio radio = ReflectionUtil.fillObjectByReflect(Radio.class, (Map) news.getTarget());
                    RadioBrowserActivity.open(radio, getContext());
                } catch (Exception e) {
                    System.out.println(e);
                }
            } else if (news.isTataMenu()) {
                try {
                    TataForwardHelper.toNewTataActicleMennuActivity((Activity) getContext(), news);
                } catch (Exception e) {
                }
            }
        }
    }

}
