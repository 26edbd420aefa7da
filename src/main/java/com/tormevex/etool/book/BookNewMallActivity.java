/*
 * Shows book categories in a grid under a pull-to-refresh layout. It fills the grid first from a
 * JSON copy kept in a preference and goes to the network only when that copy yields nothing. Both
 * paths end in refreshPullData, which reshapes the list with fixListMenu into title cells, blank
 * filler cells and item cells before copying it into items, the list handed to the adapter. The
 * network path stores its result under the same preference key that loadCache reads, so a later
 * start can show it without a request.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.GridView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.RefreshUtils;
import com.tormevex.etool.book.data.BookCategoryItem;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 分类的顶级页面
 */
public class BookNewMallActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {
    private GridView gridView;
    private SwipeRefreshLayout mSwipeLayout;
    private BookCategoryAdapter<BookCategoryItem> mAdapter;

    /**
     * Handed to the adapter in onCreate. refreshPullData refills it in place and then notifies the
     * adapter, and onResume uses its size to decide whether anything is loaded yet.
     */
    private List<BookCategoryItem> items = new ArrayList<BookCategoryItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_category_activity);

        gridView = (GridView) findViewById(R.id.topicList);
        mAdapter = new BookCategoryAdapter(this, items);
        gridView.setAdapter(mAdapter);
        gridView.setVerticalScrollBarEnabled(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list starts loading, so coming back to a filled screen does nothing. The
        // cache is tried first, and the request runs only if the cache left the list empty, for
        // example while the preference still holds its default empty array.
        if (items.size() < 1) {
            loadCache();
            if (items.size() < 1)
                onLoad();
        }
    }

    public void loadCache(){
        try {
            Class clazz = BookCategoryItem.class;
            String json = SuperDataMan.getPref("book_index_simplecategory_menus", "[]");
            // The preference holds a bare JSON array; wrapping it as the "datas" field gives a
            // JSONObject for fillMapByReflect, and the list is read back from the resulting map
            // under that same key.
            json = "{\"datas\":" + json + "}";
            JSONObject jsonObject = new JSONObject(json);

            Map maps = ReflectionUtil.fillMapByReflect(clazz,jsonObject);

            List<BookCategoryItem> menus = (List<BookCategoryItem>) maps.get("datas");
            // A map without a "datas" entry gives null here, which refreshPullData ignores; a
            // malformed preference ends in the catch below and leaves the grid unchanged.
            refreshPullData(menus);
        } catch (JSONException e) {
            Log.w("cache", e);
        }

    }

    /**
     * 用新的类别刷新列表
     * */
    public void refreshPullData(List<BookCategoryItem> news){
        // Null applies nothing and leaves the spinner as it is; any non-null list, even an empty
        // one, replaces the grid contents.
        if (news != null) {
            mSwipeLayout.setRefreshing(false);
            // fixListMenu rewrites news in place, so the caller's list also ends up holding the
            // padded layout.
            fixListMenu(news);
            items.clear();
            items.addAll(news);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rewrites categories in place as grid cells. Before each new category it adds blanks until
     * the previous group's item count is a multiple of three, then a title cell, two blanks and
     * the items. Categories compare ignoring case, items with a null category are dropped, and the
     * last group is not padded. Example with a1, a2 in A and b1 in B: title A, blank, blank, a1,
     * a2, blank, title B, blank, blank, b1.
     */
    public void fixListMenu(List<BookCategoryItem> categories){
        if (categories.size() < 1) {
            return;
        } else {
            List<BookCategoryItem> rs = new ArrayList();

            String prevCategory = "";
            int subNum = 0;
            int size = categories.size();
            // 每个类别前补齐上一组到3列，再插入标题行（标题占一格，后补两个空格）
            for (int i = 0; i < size; i++) {
                BookCategoryItem data = categories.get(i);
                String category = data.getCategory();
                if (category == null) {
                    continue;
                }
                if (!prevCategory.equalsIgnoreCase(category)) {
                    // subNum counts the current group's items: with 2 items leftNum is 1; with 3
                    // it is 3, which the next line turns into 0 so a full row gets no filler. For
                    // the first category subNum is 0, so nothing precedes its title.
                    int leftNum = 3 - subNum % 3;
                    if (leftNum == 3) leftNum = 0;
                    for (; leftNum > 0; leftNum--) {
                        rs.add(new BookCategoryItem());
                    }
                    prevCategory = category;
                    BookCategoryItem ll = new BookCategoryItem();
                    ll.setTitle(category);
                    rs.add(ll);
                    rs.add(new BookCategoryItem());
                    rs.add(new BookCategoryItem());
                    rs.add(data);
                    // The item just added is the first of the new group.
                    subNum = 1;
                } else {
                    subNum++;
                    rs.add(data);
                }
            }

            categories.clear();
            categories.addAll(rs);
        }
    }

    private void onLoad() {
        mSwipeLayout.setRefreshing(true);

        BookDataMan.getBookDataMan().listCategoryIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // On failure the grid keeps its current contents and only the spinner stops.
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<BookCategoryItem> newses = (List<BookCategoryItem>) datas;
                // An empty or null result only logs here; an empty list still replaces the grid,
                // while null is skipped by refreshPullData.
                if (newses==null||newses.size() == 0) {
                    Log.i("index", "no more content");
                }

                // Saved before refreshPullData, which pads the same list in place. Saving
                // afterwards would put title and blank cells into the cache, and loadCache would
                // then pad them a second time.
                String json = EToolMan.getMananger().getGson().toJson(datas);
                SuperDataMan.savePref("book_index_simplecategory_menus",json);

                refreshPullData(newses);

                mSwipeLayout.setRefreshing(false);
                RefreshUtils.setRefreshTime("listencategoryfragment");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always goes to the network and skips the cache.
        onLoad();
    }
}
