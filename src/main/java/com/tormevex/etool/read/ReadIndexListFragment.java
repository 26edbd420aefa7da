package com.tormevex.etool.read;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The newest reading articles, paged, with pull-to-refresh; a tap opens the article, and an
 * article already read is marked. With the argument "favor" it lists the favourite articles
 * instead. Subclasses list other things the same way through load, show, open and onAction.
 */
public class ReadIndexListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    /** The article type listed; null for every article. */
    protected String type;
    /** The list is kept on the phone: one page, loaded again on every resume. */
    protected boolean local;

    private final List<Object> items = new ArrayList<Object>();
    private SwipeRefreshLayout mSwipeLayout;
    private EListView mListView;
    private AbstractListAdapter<Object> mAdapter;
    private int page = 1;
    private boolean firstFlag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.read_list, container, false);
        if (getArguments() != null && getArguments().getBoolean("favor")) {
            local = true;
        }
        mListView = (EListView) view.findViewById(R.id.list);
        mAdapter = new AbstractListAdapter<Object>(getActivity(), items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.read_list_item, parent, false);
                }
                final Object item = getItem(position);
                // title, the line under it, the picture URL and the action button's word.
                String[] s = show(item);
                ((TextView) convertView.findViewById(R.id.title)).setText(s[0]);
                ((TextView) convertView.findViewById(R.id.subtitle)).setText(s[1]);
                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                image.setVisibility(s[2] == null ? View.GONE : View.VISIBLE);
                if (s[2] != null) {
                    ImageManager.bindImage(image, s[2]);
                }
                TextView actionBtn = (TextView) convertView.findViewById(R.id.actionBtn);
                actionBtn.setVisibility(s[3] == null ? View.GONE : View.VISIBLE);
                actionBtn.setText(s[3]);
                actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAction(item);
                    }
                });
                return convertView;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Row 0 is the list's own header.
                if (position >= 1 && position <= items.size()) {
                    open(items.get(position - 1));
                }
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A server list loads on the first resume only; later ones redraw its rows, so a mark
        // made in the article shows. A local list loads again on every resume.
        if (firstFlag || local) {
            firstFlag = false;
            onRefresh();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        load(page, listener(true));
    }

    @Override
    public void onLoadMore() {
        load(page, listener(false));
    }

    private HttpModuleHandleListener listener(final boolean refresh) {
        mSwipeLayout.setRefreshing(true);
        return new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                List las = (List) datas;
                if (refresh) {
                    items.clear();
                }
                if (las != null) {
                    items.addAll(las);
                }
                page++;
                // An empty page ends the list.
                mListView.setPullLoadEnable(!local && las != null && las.size() > 0);
                mAdapter.notifyDataSetChanged();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFail(Object input, String msg) {
                mListView.stopLoadMore();
                mSwipeLayout.setRefreshing(false);
                ToastUtils.show("网络连接失败");
            }
        };
    }

    /** Hands the page's items (a List) to the listener. */
    protected void load(int page, HttpModuleHandleListener listener) {
        if (local) {
            listener.onComplete(null, ReadDataMan.getReadDataMan().listFavors());
        } else {
            ReadDataMan.getReadDataMan().listReadActicles(type, page, listener);
        }
    }

    /** The row of the item: title, the line under it, the picture URL, the action button's word (null hides them). */
    protected String[] show(Object item) {
        ReadActicle ra = (ReadActicle) item;
        String subtitle = ra.getSubtitle() == null ? "" : ra.getSubtitle();
        return new String[]{ra.getTitle(), ReadDataMan.getReadDataMan().isRead(ra.getId()) ? "已读  " + subtitle : subtitle, ra.getImgUrl(), null};
    }

    protected void open(Object item) {
        ReadBrowserActivity.open(((ReadActicle) item).getId(), getActivity());
    }

    protected void onAction(Object item) {
    }

}
