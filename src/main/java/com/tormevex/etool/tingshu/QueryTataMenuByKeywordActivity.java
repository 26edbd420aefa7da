/*
 * Searches listening menus by keyword, either typed or taken from a grid of hot words fetched at
 * start. query skips an empty keyword, shows a searching notice, asks TingshuDataMan for page 1
 * and passes the results to the list adapter. A tap on a result goes to ForwardHelper.openTarget.
 * The hot words and the searches load independently, so a failed hot-word request leaves the grid
 * empty while searching by typing still works.
 */
package com.tormevex.etool.tingshu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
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
 * Searches listening menus by keyword; the hot words above the results search by a tap.
 */
public class QueryTataMenuByKeywordActivity extends EToolActivity {
    private EditText queryEdit;
    private TextView desc;
    private SimpleCategoryActicleAdapter mAdapter;
    private ArrayAdapter<String> hotwordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tingshu_query_keyword);
        queryEdit = (EditText) findViewById(R.id.queryEdit);
        desc = (TextView) findViewById(R.id.desc);
        findViewById(R.id.queryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is trimmed, so text made only of spaces counts as empty and sends
                // nothing.
                query(queryEdit.getText().toString().trim());
            }
        });

        // The hot-word adapter starts empty and is filled by the request below.
        hotwordAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        GridView hotwordList = (GridView) findViewById(R.id.hotwordList);
        hotwordList.setAdapter(hotwordAdapter);
        hotwordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped word is also put into the box, so the box shows what was searched.
                queryEdit.setText(hotwordAdapter.getItem(position));
                query(hotwordAdapter.getItem(position));
            }
        });

        mAdapter = new SimpleCategoryActicleAdapter(this, new ArrayList<TataActicle>());
        ListView listView = (ListView) findViewById(R.id.xListView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ForwardHelper.openTarget(mAdapter.getItem(position), QueryTataMenuByKeywordActivity.this);
            }
        });

        TingshuDataMan.getDataMan().listHotwords(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // Each hot word's text is added in the order the server returns them, and each add
                // refreshes the grid.
                for (Hotword hotword : (List<Hotword>) datas) {
                    hotwordAdapter.add(hotword.getWord());
                }
            }

            @Override
            public void onFail(Object input, String msg) {
            }
        });
    }

    private void query(String keyword) {
        // An empty keyword returns before any request, leaving the notice and the results as they
        // were.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        desc.setText("正在搜索...");
        // Each search asks for page 1 only.
        TingshuDataMan.getDataMan().queryTataMenuByKeywords(keyword, 1, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                List<TataActicle> las = (List<TataActicle>) datas;
                // The results go to the adapter through addAll; the notice clears when any were
                // found and says nothing was found otherwise.
                mAdapter.addAll(las);
                desc.setText(las.isEmpty() ? "没有找到相关内容" : "");
            }

            @Override
            public void onFail(Object input, String msg) {
                desc.setText("网络连接失败");
            }
        });
    }
}
