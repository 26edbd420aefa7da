/*
 * Adapts a list of TataApp entries to rows with a title, a subtitle and an image with rounded
 * corners. It reads its own list, which addAll clears and refills, and caches each row's views in
 * a ViewHolder stored in the view tag.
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
import com.tormevex.etool.book.DensityUtil;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class TataAppAdapter extends ArrayAdapter<TataApp> {
    private List<TataApp> items;

    /**
     * Corner radius in pixels for row images; the constructor replaces this default with 4 dp
     * converted for the device density.
     */
    int corner = 4;

    public TataAppAdapter(Context context, List<TataApp> items) {
        // The base adapter holds no objects, so counting and lookups go through items.
        super(context, 0);
        this.items = items;
        corner = DensityUtil.dip2px(context, 4.0F);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TataApp getItem(int position) {
        if (position >= 0 && position < getCount())
            return this.items.get(position);
        return null;
    }

    public void addAll(List<TataApp> lms) {
        this.items.clear();
        this.items.addAll(lms);
        notifyDataSetChanged();
    }


    public View createView(int position, ViewGroup parent) {
        // 装入view
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.tata_app_row, parent, false);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Valid positions get type 1 and others get -1, which ListView treats as a type whose
        // views are not recycled; type 0 of the two declared types is never returned.
        int itemViewType = -1;

        if (position >= 0 && position < getCount()) {
            itemViewType = 1;
        }

        return itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TataApp news = getItem(position);

        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);

                // The typeface is applied only when the row is created, so recycled rows keep it.
                Typeface typeFace = EToolApplication.getRobotTypeFace();
                if (typeFace != null){
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(typeFace,Typeface.NORMAL);
                    }

                    holder.title.setTypeface(typeFace,Typeface.NORMAL);
                }

                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

                convertView.setTag(holder);
            }

        }

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }
            if (holder.subtitle != null) {
                // Unlike the catalog adapter, a null subtitle is passed straight to setText.
                holder.subtitle.setText(news.getSubtitle());
            }

            // The image is cleared when the URL is null or empty.
            if (holder.mainimage != null) {
                // Clearing the image stops a recycled row from showing the previous app's picture.
                if (!TextUtils.isEmpty(news.getImgUrl()))
                    ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), corner);
                else
                    holder.mainimage.setImageDrawable(null);
            }
        }

        return convertView;
    }

    /**
     * getView fills only subtitle, title and mainimage; the other fields stay null.
     */
    class ViewHolder {
        TextView subtitle;
        TextView title;
        TextView dateText;
        TextView numText;

        TextView downloadProgress;
        ImageView downloadBtn;
        ImageView readedIcon;
        ImageView mainimage;

        View topSeparator;
    }

}
