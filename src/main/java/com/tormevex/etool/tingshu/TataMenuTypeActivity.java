/*
 * Lists the kinds of listening menu by name, first from TingshuDataMan's cache and then from the
 * server. A tapped kind opens its menus through TingShuForwardHelper, passing its code and name.
 * types and the adapter's names are kept in the same order, so a tapped position picks the
 * matching type.
 */
package com.tormevex.etool.tingshu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of listening menus; a kind opens its menus.
 */
public class TataMenuTypeActivity extends EToolActivity {
    /**
     * Kept parallel to the adapter's names: position i in both lists is the same kind.
     */
    private final List<TataMenuType> types = new ArrayList<TataMenuType>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tingshu_query_menu);
        ((TextView) findViewById(R.id.titleText)).setText("分类");
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.xListView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on types and the adapter matching position by position, which showTypes
                // keeps.
                TataMenuType type = types.get(position);
                TingShuForwardHelper.toQueryTataMenuActivity(TataMenuTypeActivity.this, type.getCode(), type.getName());
            }
        });

        // Cached kinds show at once, and the server's list replaces them when it arrives.
        showTypes(TingshuDataMan.getDataMan().loadTataMenuTypes());
        TingshuDataMan.getDataMan().listTataMenuTypes(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                showTypes((List<TataMenuType>) datas);
            }

            // A failed request keeps whatever cached kinds are already shown.
            @Override
            public void onFail(Object input, String msg) {
                ((TextView) findViewById(R.id.desc)).setText("网络连接失败");
            }
        });
    }

    private void showTypes(List<TataMenuType> las) {
        // An empty list is ignored. An empty server reply therefore never wipes the cached kinds,
        // and an empty cache leaves the list blank until the server answers.
        if (las.isEmpty()) {
            return;
        }
        // Both lists are replaced together so their positions stay aligned.
        types.clear();
        types.addAll(las);
        mAdapter.clear();
        for (TataMenuType type : las) {
            mAdapter.add(type.getName());
        }
    }
}
