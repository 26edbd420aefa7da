/*
 * Binds TataActicle items into listen_top_category_row views, each showing the title with its
 * first letter upper-cased and, when the layout has an image view, a circular image. Views are
 * recycled: a fresh view gets a ViewHolder stored in its tag, and a reused view takes its holder
 * back from that tag.
 */
package com.tormevex.etool.etata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.book.DensityUtil;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class ListenCategoryAdapter extends AbstractListAdapter<TataActicle> {
    public ListenCategoryAdapter(Context context, List<TataActicle> items) {
        super(context, items);
    }

    /**
     * Inflates with attachToRoot set to false, so the list view attaches the row itself and the
     * parent's layout params still apply.
     */
    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(
                R.layout.listen_top_category_row, parent, false);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created and tagged only for new views. A recycled convertView already
        // carries one from an earlier call.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.mainimage = (ImageView) convertView
                        .findViewById(R.id.mainimage);
                convertView.setTag(holder);
            }
        }

        TataActicle book = getItem(position);

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            String title = book.getTitle();
            // Upper-cases only the first character, so "abc" becomes "Abc". An empty title makes
            // charAt(0) throw StringIndexOutOfBoundsException.
            String t = Character.toUpperCase(title.charAt(0)) + title.substring(1);

            holder.title.setText(t);
            // The image is bound only when the inflated row actually has the mainimage view. The
            // size comes from DensityUtil.normalPicPx.
            if (holder.mainimage != null) {
                ImageManager.bindCircleImage(holder.mainimage,
                        book.getImgUrl(), DensityUtil.normalPicPx());
            }
        }

        return convertView;
    }

    /**
     * Keeps the row's looked-up child views in the tag, so binding a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        TextView title;
        ImageView mainimage;
    }
}
