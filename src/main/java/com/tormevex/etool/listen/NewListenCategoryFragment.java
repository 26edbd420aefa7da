/*
 * Lists listen articles and loads them page by page. onCreateView reads the arguments: "menuId"
 * selects a menu, "query" shows a search bar and waits for a search, and otherwise "code" or
 * getCode names the category. load picks the request from those fields and uses loading as a
 * guard. The scroll listener calls load again when the last row shows, as long as more is true,
 * for category and keyword lists only. items is shared with the adapter, so each answer is
 * appended to it and the adapter is then notified.
 */
package com.tormevex.etool.listen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of listen articles, loaded page by page as it scrolls to its end: the newest ones, or
 * by the arguments a category ("code"), a menu's articles ("menuId") or a keyword search
 * ("query"). A tap opens the listen screen.
 */
public class NewListenCategoryFragment extends Fragment {

    private final List<ListenActicle> items = new ArrayList<ListenActicle>();
    private ListenAdapter adapter;
    private EditText queryText;
    private String code, keyword;
    private long menuId;
    /**
     * Counts the pages received. The next request asks for page + 1, so the first one asks for
     * page 1.
     */
    private int page;
    /**
     * loading blocks a second request while one is out. more turns false after an empty page or a
     * failure, which ends loading on scroll.
     */
    private boolean loading, more = true;

    /** The category shown when no "code" argument is given. */
    String getCode() {
        return "new";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listen_list, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        code = args.getString("code", getCode());
        menuId = args.getLong("menuId");
        queryText = (EditText) view.findViewById(R.id.queryText);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.desc));
        adapter = new ListenAdapter(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ListenerBrowserActivity.open(items.get(position), getActivity());
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int state) {
            }

            @Override
            public void onScroll(AbsListView v, int first, int visible, int total) {
                // total > 0 keeps an empty list from loading here. For example, with 20 rows,
                // first 14 and 6 visible, 14 + 6 >= 20 triggers the next page. Menu lists are
                // excluded, so they load once, and a search screen before its first search has
                // neither code nor keyword.
                if (total > 0 && first + visible >= total && more && menuId == 0 && (code != null || keyword != null)) {
                    load();
                }
            }
        });
        if (args.getBoolean("query")) {
            // Clearing code keeps the scroll listener from loading the default category on a
            // search screen.
            code = null;
            view.findViewById(R.id.queryBar).setVisibility(View.VISIBLE);
            view.findViewById(R.id.queryBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyword = queryText.getText().toString().trim();
                    adapter.clear();
                    // Resets paging for a fresh search. loading is cleared too, so a request still
                    // out for an older keyword does not block this one.
                    page = 0;
                    loading = false;
                    more = true;
                    load();
                }
            });
        } else {
            load();
        }
        return view;
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        // An answer is compared with the current keyword by reference and dropped when keyword has
        // since been replaced, so stale results neither add rows nor change paging. In category
        // and menu modes both values stay null, so answers always match.
        final String forKeyword = keyword;
        HttpModuleHandleListener listener = new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                if (forKeyword == keyword) {
                    List<ListenActicle> las = (List<ListenActicle>) datas;
                    loading = false;
                    page++;
                    // Only an empty page ends paging; a short page that is not empty still lets
                    // the next scroll ask once more.
                    more = las.size() > 0;
                    items.addAll(las);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Object input, String msg) {
                if (forKeyword == keyword) {
                    loading = false;
                    more = false;
                    ToastUtils.show("加载失败");
                }
            }
        };
        if (menuId != 0) {
            ListenMenuDataMan.getDataMan().listActicles(menuId, listener);
        } else if (keyword != null) {
            ListenDataMan.getListenDataMan().query(keyword, page + 1, listener);
        } else {
            ListenDataMan.getListenDataMan().listByCategory(code, page + 1, listener);
        }
    }

    private class ListenAdapter extends AbstractListAdapter<ListenActicle> {

        ListenAdapter(List<ListenActicle> las) {
            super(getActivity(), las);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listen_row, parent, false);
            }
            ListenActicle la = getItem(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(la.getTitle());
            ((TextView) convertView.findViewById(R.id.subtitle)).setText(TimeUtil.getTimestr(la.getMp3TimeComsume())
                    + (FileDownload.isExistFile(la.getMp3path()) ? "  已下载" : ""));
            ImageManager.bindImage((ImageView) convertView.findViewById(R.id.mainimage), la.getImgUrl());
            return convertView;
        }
    }
}
