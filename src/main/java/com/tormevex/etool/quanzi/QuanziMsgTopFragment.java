/*
 * Fragment that fetches community messages once in onCreateView with queryQuanziMsgs. It shows
 * them through TopicLastestAdapter in the shared quanzi_list layout, with the title bar hidden.
 * Each message arrives as a BaikeActicle, and its id decides the tap target.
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
import com.tormevex.etool.baike.BaikeActiclesList;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;

import java.util.ArrayList;

/**
 * The latest community messages (who posted which topic, who followed whom). A message about a
 * topic opens it; any other opens the page of its user.
 */
public class QuanziMsgTopFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.quanzi_list, container, false);
        // The list layout is shared with full screens, and its title bar is hidden inside this
        // fragment.
        view.findViewById(R.id.titleBar).setVisibility(View.GONE);
        final TopicLastestAdapter adapter = new TopicLastestAdapter(getActivity(), new ArrayList<BaikeActicle>());
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BaikeActicle msg = adapter.getItem(position);
                // An id of 0 is the test for "no topic"; the message's userId is then used
                // instead.
                if (msg.getId() != 0) {
                    BaikeDetailActivity.open(msg.getId(), getActivity());
                } else {
                    QuanziForwardHelper.toQuanziIndexActivity(getActivity(), String.valueOf(msg.getUserId()));
                }
            }
        });
        // Requested once per view creation, with no later refresh, so recreating the view starts
        // from an empty adapter.
        TopicDataMan.getDataMan().queryQuanziMsgs(0, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                adapter.addAllAtTail(((BaikeActiclesList) datas).getDatas());
                // The empty text shows when the reply added no items.
                view.findViewById(R.id.emptyText).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(Object input, String msg) {
                // A failed request shows the same empty text as an empty reply.
                view.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
            }
        });
        return view;
    }
}
