/*
 * Turns a flat list of TataActicle entries into ListView rows of three kinds: category headers (id
 * -1), baike video rows and plain rows. The list given to the constructor is kept and read
 * directly by getCount, getItem and getItemViewType, and addAll replaces its contents in place, so
 * a caller holding the same list sees each change. getView inflates a layout through createView
 * only when no recycled view is passed, caches the child views in a ViewHolder tag, then rebinds
 * text and image on every call.
 */
package com.tormevex.etool.etata;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.book.DensityUtil;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyListenAdapter extends ArrayAdapter<TataActicle> {

    /**
     * Backing list shared with the caller; the super call passes no objects, so the ArrayAdapter's
     * own storage starts empty.
     */
    private List<TataActicle> items;
    /**
     * Maps a category key to the label shown on header rows; getCategoryLabel returns any title
     * that is not a key unchanged, which is the case for the section names MyListenDataMan sets.
     */
    Map<String, String> categoryLabelMap = new HashMap<String, String>();

    public MyListenAdapter(Context context, List<TataActicle> items) {
        super(context, 0);
        this.items = items;

        categoryLabelMap.put("listen", "我的听力");
        categoryLabelMap.put("baike", "我的百科");
        categoryLabelMap.put("read", "我的阅读");
        categoryLabelMap.put("radio", "我的电台");
        categoryLabelMap.put("book", "我的图书");
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public TataActicle getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }


    /**
     * Clears then refills the shared list, so an empty argument leaves no rows; the notification
     * makes the ListView redraw.
     */
    public void addAll(List<TataActicle> lms) {
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    /**
     * Picks the layout with the same tests as getItemViewType, in the same order, so a view built
     * here matches the type the ListView later recycles it under.
     */
    public View createView(int position, ViewGroup parent) {
        TataActicle lm = items.get(position);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView;
        if (isCategoryLabel(lm)) {
            convertView = layoutInflater.inflate(R.layout.mylisten_category_row, parent, false);
        } else if (isVideo(lm)) {
            convertView = layoutInflater.inflate(R.layout.index_img_row, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.index_row, parent, false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Type numbers must stay within 0..2 to fit getViewTypeCount; the header test wins over
        // the video test, and -1 is returned only for positions outside the list.
        if (position >= 0 && position < getCount()) {
            TataActicle lm = items.get(position);
            if (isCategoryLabel(lm))
                return 0;

            if (isVideo(lm))
                return 1;
            return 2;
        }
        return -1;
    }

    /**
     * Only baike entries can be video rows: the target is rebuilt from a Map into a BaikeActicle
     * by reflection, and any exception on the way, including a failed cast, makes the entry a
     * plain row.
     */
    private boolean isVideo(TataActicle news) {
        if (news.isBike()) {
            boolean result = false;
            try {
                BaikeActicle ba = ReflectionUtil.fillObjectByReflect(BaikeActicle.class,
                        (Map<String, Object>) news.getTarget());
                if(ba.isVideoType()){
                    return true;
                }
            } catch (Exception e) {
                return result;
            }
        }
        return false;
    }

    // Category header rows are marked with an id of -1
    private boolean isCategoryLabel(TataActicle lm) {
        return lm.getId() == -1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Example: "radio" maps to its label, while an unmapped title falls through and is returned as
     * given.
     */
    private String getCategoryLabel(String category) {
        String label = categoryLabelMap.get(category);
        if (label != null) {
            return label;
        }
        return category;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final TataActicle news = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = createView(position, parent);

            holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);

                // The typeface is set once when the view is created, so recycled views keep it;
                // the subtitle is missing from some layouts, hence its null check.
                Typeface typeFace = EToolApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    }
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }

                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(holder);
            }

        }


        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();

            if (holder.title != null) {
                if (isCategoryLabel(news)) {
                    holder.title.setText(getCategoryLabel(news.getTitle()));
                } else {
                    holder.title.setText(news.getTitle());
                }
            }

            if (holder.subtitle != null) {
                // Cleared first so a recycled row never keeps a previous entry's count; only menu
                // entries get a count, e.g. getNum 12 shows "12个".
                holder.subtitle.setText("");
                if (news.isListenMenu()||news.isTataMenu()) {
                    holder.subtitle.setText(news.getNum() + "个");
                }

            }

            // Category and description views are hidden on every bind, whatever the entry.
            if (holder.category != null) {
                holder.category.setVisibility(View.GONE);
            }

            // The image is rebound when the entry has a URL, and cleared when it has none.
            if(holder.mainimage!=null&&!TextUtils.isEmpty(news.getImgUrl())){
                ImageManager.bindCircleImage(holder.mainimage,news.getImgUrl(),DensityUtil.normalPicPx());
            } else if (holder.mainimage != null) {
                holder.mainimage.setImageDrawable(null);
            }

            if (holder.desc != null) {
                holder.desc.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches child lookups per row; getView fills only subtitle, category, title, desc and
     * mainimage, and the other fields stay null.
     */
    class ViewHolder {
        TextView subtitle;
        TextView category;
        TextView title;
        TextView dateText;
        TextView desc;
        TextView numText;
        ImageView mainimage;
        View topSeparator;
        ImageView downloadBtn;
        TextView downloadProgress;
        ImageView readedIcon;
    }
}
