/*
 * An adapter that shows each NavigationMenu as one cell of the category grid. The cell's text is
 * the menu's category, and its selected state comes from the menu's isSelected flag.
 */
package com.tormevex.etool.tingshu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;

import java.util.List;

/**
 * The grid of listening categories; the one whose page is shown is drawn selected.
 */
public class TypeNavigationAdapter<T> extends AbstractListAdapter<NavigationMenu> {

    public TypeNavigationAdapter(Activity context, List<NavigationMenu> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated only when no view is recycled, and a recycled cell is reused as is.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.tingshu_navigation_item, parent, false);
        }
        NavigationMenu menu = getItem(position);
        // The cast needs the root of tingshu_navigation_item to be a TextView itself.
        TextView title = (TextView) convertView;
        title.setText(menu.getCategory());
        // The selected state has to be set on every bind, because a recycled cell may still carry
        // another item's state.
        title.setSelected(menu.isSelected);
        return convertView;
    }
}
