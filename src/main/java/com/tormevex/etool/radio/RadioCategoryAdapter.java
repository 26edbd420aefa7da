package com.tormevex.etool.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

/**
 * Category grid adapter backed by the list passed to the constructor instead of ArrayAdapter's own
 * storage; getCount and getItem read that list, so the caller changes it and calls
 * notifyDataSetChanged. getView inflates a row only when there is nothing to recycle, keeps its
 * views in a ViewHolder tag, upper-cases the first letter of the category name and binds the
 * image.
 */
public class RadioCategoryAdapter extends ArrayAdapter<RadioCategory> {
    List<RadioCategory> items;

    public RadioCategoryAdapter(Context context, List<RadioCategory> items) {
        // No list goes to the superclass, and resource 0 is passed because getView inflates its
        // own rows.
        super(context, 0);
        this.items = items;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater
                .from(getContext());
        View convertView = layoutInflater.inflate(R.layout.radio_category_row,
                parent, false);
        return convertView;


    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RadioCategory getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return (position >= 0 && position < getCount()) ? items.get(position)
                : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.bgPanel=convertView.findViewById(R.id.bgpanel);
                convertView.setTag(holder);
            }
        }
        // getView requires a position inside the list, because topic is dereferenced without a
        // check.
        RadioCategory topic = getItem(position);
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            String name=topic.getCategory();
            // Only names longer than one character are changed; "rock" becomes "Rock", while a
            // one-letter or empty name stays as it is.
            if(name.length()>1){
                StringBuilder sb=new StringBuilder();
                sb.append(Character.toUpperCase(name.charAt(0)));
                sb.append(name.substring(1));
                name=sb.toString();
            }
            holder.title.setText(name);
            if (holder.mainimage != null) {
                ImageManager.bindImage(holder.mainimage, topic.getImgUrl());
            }
        }
        return convertView;
    }

    /**
     * Keeps the row's view references in the tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView mainimage;
        TextView title;
        View bgPanel;
    }
}
