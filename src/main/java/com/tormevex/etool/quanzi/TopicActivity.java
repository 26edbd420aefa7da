/*
 * Lists the signed-in user's topics. Each onResume first shows the copy TopicDataMan keeps under
 * "mytopic_" plus the openId, then asks the server and replaces the list with its answer. Because
 * show clears before adding, the two fills do not stack. The title bar's right button opens the
 * topic editor, and returning from it runs onResume again, which reloads the list.
 */
package com.tormevex.etool.quanzi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeActiclesList;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's topics: the kept ones at once, then the server's. "发布" writes a new one.
 */
public class TopicActivity extends EToolActivity {
    private TopicLastestAdapter adapter;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing inside onCreate skips onResume, so onResume can rely on user being set.
        user = QuanziUtils.needUser(this);
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.quanzi_list);
        ((TextView) findViewById(R.id.titleText)).setText("〈 我的话题");
        TextView rightBtn = (TextView) findViewById(R.id.rightBtn);
        rightBtn.setText("发布");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuanziForwardHelper.toAddTopicActicleActivity(TopicActivity.this);
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new TopicLastestAdapter(this, new ArrayList<BaikeActicle>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaikeDetailActivity.open(adapter.getItem(position).getId(), TopicActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The kept list appears at once; it may be null when nothing is kept, and show treats that
        // as empty.
        show(TopicDataMan.getDataMan().loadBaikeCacheBy("mytopic_" + user.getOpenId()));
        // The server's answer replaces the kept list; on failure the kept list stays on screen.
        TopicDataMan.getDataMan().queryMyTopics(user.getOpenId(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                show(((BaikeActiclesList) datas).getDatas());
            }

            @Override
            public void onFail(Object input, String msg) {
            }
        });
    }

    /**
     * Replaces the adapter's contents with las, where null means an empty list.
     */
    private void show(List<BaikeActicle> las) {
        adapter.clear();
        if (las != null) {
            adapter.addAllAtTail(las);
        }
        // Checked after filling, so a null or empty list shows the empty text.
        findViewById(R.id.emptyText).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
