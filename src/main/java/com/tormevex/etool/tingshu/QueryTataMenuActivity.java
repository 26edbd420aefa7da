/*
 * Shows the menus of the category whose code and title arrive in the intent. The menus cached by
 * TingshuDataMan are added first, and the server's result goes to the same adapter when it
 * arrives. A tap hands the chosen menu to ForwardHelper.openTarget. The desc text reports an empty
 * server result or a failed request.
 */
package com.tormevex.etool.tingshu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.gaokao.SimpleCategoryActicleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The menus of one listening category (a type, a ranking or an index section): the cached ones at
 * once, then the server's.
 */
public class QueryTataMenuActivity extends EToolActivity {
    private SimpleCategoryActicleAdapter mAdapter;
    private TextView desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tingshu_query_menu);
        // The code keys both the cache lookup and the server request.
        String code = getIntent().getStringExtra("code");
        ((TextView) findViewById(R.id.titleText)).setText(getIntent().getStringExtra("title"));
        desc = (TextView) findViewById(R.id.desc);
        mAdapter = new SimpleCategoryActicleAdapter(this, new ArrayList<TataActicle>());
        ListView listView = (ListView) findViewById(R.id.xListView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ForwardHelper.openTarget(mAdapter.getItem(position), QueryTataMenuActivity.this);
            }
        });

        // Cached menus show before the request returns; the server's list is then passed to addAll
        // after them.
        mAdapter.addAll(TingshuDataMan.getDataMan().loadTataMenuByCategory(code));
        TingshuDataMan.getDataMan().listTataActicleByTypes(code, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                List<TataActicle> las = (List<TataActicle>) datas;
                mAdapter.addAll(las);
                // Only the server's result sets the notice: it appears when the server returns
                // nothing, even if cached menus are already shown.
                desc.setText(las.isEmpty() ? "当前列表没有内容" : "");
            }

            @Override
            public void onFail(Object input, String msg) {
                // A failed request keeps any cached menus on screen and only shows the failure
                // notice.
                desc.setText("网络连接失败");
            }
        });
    }
}
