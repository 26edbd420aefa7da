package com.tormevex.etool.book;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/** Base of the list adapters: a list of items shown by the subclass's getView. */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

    protected final List<T> items;
    private final Context context;

    public AbstractListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** Null for a position outside the list, such as a header row's -1; callers check for it. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
