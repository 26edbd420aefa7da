/*
 * Shows each saved course as a list row with its title, category, rounded image and a
 * read-progress bar. getView inflates a row only once and caches its child views in a ViewHolder
 * kept as the row's tag. It then refills the row for each position, and refreshProgress asks
 * XgnyyDataMan how many of the course's saved items are in the read history and writes both the
 * count text and the bar. The rows come from a list the adapter keeps itself, and addAll replaces
 * that list's whole content.
 */
package com.tormevex.etool.xgnyy;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.book.DensityUtil;

import java.util.List;
import java.util.Map;

public class XgnyyCourseProgressAdapter extends ArrayAdapter<TataActicle> {
    /**
     * Holds the rows; getCount, getItem and addAll read and change this list rather than
     * ArrayAdapter's own storage.
     */
    private List<TataActicle> items;

    public XgnyyCourseProgressAdapter(Context context, List<TataActicle> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TataActicle getItem(int position) {
        // Out-of-range positions give null instead of throwing, so a tap on the list header, which
        // reaches here as -1 after the index screen's shift, is ignored.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Replaces rather than appends: the list is cleared first, then filled from lms, and the view
     * is told to redraw.
     */
    public void addAll(List<TataActicle> lms) {
        items.clear();
        items.addAll(lms);
        this.notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.xgnyy_course_row, parent, false);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so a view for a position outside the list is not
        // recycled; every real row shares type 1.
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TataActicle news = getItem(position);
        // A row is inflated only when no recycled view is given; the lookups and font setup run
        // once here and are cached in the tag that the branch below reads back.
        if (convertView == null) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if (convertView != null) {

                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);

                // 适当更改TextView的字体
                Typeface typeFace = EToolApplication.getRobotTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle
                                .setTypeface(typeFace, Typeface.NORMAL);
                    }
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }

                holder.mainimage = (ImageView) convertView
                        .findViewById(R.id.mainimage);
                holder.progressBar = (SeekBar) convertView.findViewById(R.id.studyProgress);
                convertView.setTag(holder);
            }

        }

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }

            if (holder.subtitle != null) {
                try {
                    // For a listen item the subtitle is the audio length, read from the target map
                    // turned into a ListenActicle; any exception in that conversion is swallowed.
                    if (news.isListen()) {
                        ListenActicle ba = ReflectionUtil
                                .fillObjectByReflect(ListenActicle.class, (Map) news.getTarget());
                        holder.subtitle.setText(TimeUtil.getTimestr(ba
                                .getMp3TimeComsume()));
                    } else {
                        holder.subtitle.setText(news.getSubtitle());
                    }
                } catch (Exception e) {
                }
                holder.subtitle.setText("1/22");
            }

            if (holder.category != null) {
                holder.category.setText(news.getTypeName());
            }

            if (holder.mainimage != null
                    && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindSpecialCircleImage(holder.mainimage,
                        news.getImgUrl(), DensityUtil.dip2px(getContext(), 4.0F), 5);
            }

            if (holder.progressBar != null) {
                holder.progressBar.setEnabled(false);
            }
            
            // Runs last, so the read/total text it writes replaces any subtitle set above.
            refreshProgress(holder, news);
        }

        return convertView;
    }
    
    /**
     * Reads {read, total} for the course and shows it as text and as a percent. Example: saved ids
     * 3, 7 and 9 with only 7 in the history give "1/3" and 1*100/3 = 33, since integer division
     * rounds down.
     */
    private void refreshProgress(ViewHolder holder, TataActicle news) {
        String id =String.valueOf(news.getId());
        int[] dt = XgnyyDataMan.getDataMan().loadMenuInfos(id);
        
        if (holder.subtitle != null) {
            holder.subtitle.setText(dt[0] + "/" + dt[1]);
        }
        
        // A course with no saved items has total 0. This guard avoids dividing by zero and sets
        // the bar to 0.
        if (dt[1] != 0) {
            int progress = dt[0] *100/dt[1];
            holder.progressBar.setProgress(progress);
        } else {
            holder.progressBar.setProgress(0);
        }
    }

    class ViewHolder {

        SeekBar progressBar;

        TextView subtitle;

        TextView title;

        TextView category;

        ImageView mainimage;

        TextView dateText;

        TextView numText;

        ImageView readedIcon;

        ImageView downloadBtn;

        TextView downloadProgress;

        View topSeparator;

    }

}
