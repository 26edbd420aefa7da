/*
 * Binds a list of RadioCategory items to rows showing the category name and a circular image
 * loaded from the item's URL. New rows are inflated by createView and given a ViewHolder in their
 * tag; recycled rows reuse that tag, so findViewById runs once per row view.
 */
package com.tormevex.etool.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class RadioTopCategoryAdapter extends AbstractListAdapter<RadioCategory> {
    public RadioTopCategoryAdapter(Context context, List<RadioCategory> items) {
        super(context, items);
    }

    class ViewHolder {
        TextView title;
        ImageView mainimage;
    }

    /**
     * Inflates against the parent for layout parameters but does not attach, as getView must
     * return the row unattached.
     */
    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.radio_top_category_row, parent, false);

        return convertView;
    }

    /**
     * A convertView passed in is assumed to carry a ViewHolder from an earlier call. The image is
     * bound only when the row layout has a mainimage view, with 20 passed as its size.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                holder.title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.mainimage = (ImageView) convertView
                        .findViewById(R.id.mainimage);

                convertView.setTag(holder);
            }

        }
        RadioCategory item = getItem(position);

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            String title = item.getCategory();
            holder.title.setText(title);
            if(holder.mainimage != null)
                ImageManager.bindCircleImage(holder.mainimage, item.getImgUrl(), 20);
        }
        return convertView;
    }


}
