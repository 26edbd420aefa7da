/*
 * Shows the topic categories in a list. The view is built around an empty list that the adapter
 * wraps, and the category query later fills that same list and tells the adapter to redraw. A tap
 * opens the category's topics, passing its type and its shown name. If the query fails, only the
 * empty text appears.
 */
package com.tormevex.etool.quanzi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeCategory;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic categories, each with its most viewed topics; a row opens the category's topics.
 */
public class TopicTopFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.quanzi_list, container, false);
        // The shared list layout's own title bar is hidden here.
        view.findViewById(R.id.titleBar).setVisibility(View.GONE);
        // The adapter and the query callback share this one list, so adding to it and then calling
        // notifyDataSetChanged is what updates the rows.
        final List<BaikeCategory> categories = new ArrayList<BaikeCategory>();
        final AbstractListAdapter<BaikeCategory> adapter = new AbstractListAdapter<BaikeCategory>(getActivity(), categories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BaikeCategory bc = getItem(position);
                StringBuilder tops = new StringBuilder();
                for (BaikeActicle ba : bc.getBaikeIds()) {
                    // The separator is skipped before the first title, so topics A and B give "·
                    // A\n· B", and a category with no topics gives an empty text.
                    tops.append(tops.length() == 0 ? "" : "\n").append("· ").append(ba.getTitle());
                }
                // No picture or user name is passed; the title is the shown category name followed
                // by an arrow mark.
                return QuanziUtils.bindRow(convertView, parent, null, null, bc.showType() + " 〉", tops.toString());
            }
        };
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BaikeCategory bc = adapter.getItem(position);
                QuanziForwardHelper.toTopicByCategoryActivity(getActivity(), bc.getType(), bc.showType());
            }
        });
        TopicDataMan.getDataMan().queryTopicCategories(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // The new categories are appended to the list the adapter already holds. The cast
                // relies on the converter in queryTopicCategories, which returns an ArrayList of
                // BaikeCategory.
                categories.addAll((List<BaikeCategory>) datas);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object input, String msg) {
                // Only the empty text is revealed; the list stays empty.
                view.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
            }
        });
        return view;
    }
}
