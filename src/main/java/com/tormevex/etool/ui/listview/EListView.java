package com.tormevex.etool.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that loads more at its end: with pull-load on, a footer row offers "加载更多"; tapping
 * it, or scrolling to the last row, calls the listener's onLoadMore once until stopLoadMore. Its
 * first row is a built-in header (the pull-to-refresh row, "下拉刷新", shown only when pull-refresh
 * is on), so the callers' click positions are one past their adapter's.
 */
public class EListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView headerText;
    private final TextView footerText;
    private IXListViewListener listener;
    private boolean pullLoadEnable;
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;

    public EListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerText = row(context, "下拉刷新");
        addHeaderView((View) headerText.getParent(), null, false);
        footerText = row(context, "加载更多");
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView((View) footerText.getParent(), null, false);
        setOnScrollListener(this);
    }

    /** A row whose text hides or shows inside a container, so a hidden row takes no height. */
    private static TextView row(Context context, String text) {
        LinearLayout box = new LinearLayout(context);
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setVisibility(GONE);
        box.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        headerText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        loading = false;
        footerText.setText("加载更多");
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("加载更多");
    }

    public void stopRefresh() {
        headerText.setText("下拉刷新");
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loading && listener != null) {
            loading = true;
            footerText.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
