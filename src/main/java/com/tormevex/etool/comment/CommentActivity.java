/*
 * Lists the comments of one target page by page. A refresh clears the list and loads page 0; each
 * load-more asks CommentDataMan for 20 comments starting at page * 20 and appends them. Taps on a
 * row or on its reply button reach the handler as message 10 with the comment's index, and the
 * handler starts a reply in the comment bar. After a comment is posted the list reloads from the
 * start.
 */
package com.tormevex.etool.comment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.ui.listview.EListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one target ("id", "source", titled "title"), 20 a page, with the comment bar.
 * A tap on the title opens the target through the handler registered for its source.
 */
public class CommentActivity extends SuperCommentActivity implements EListView.IXListViewListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * The adapter is given this same list, which is only cleared and appended in place, so it sees
     * each change once notified.
     */
    private final List<Comment> list = new ArrayList<Comment>();
    private CommentAdapter mAdapter;
    private EListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private long id;
    private String source;
    /**
     * Number of pages loaded so far; after two pages the next request starts at offset 40.
     */
    private int page = 0;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = (Integer) msg.obj;
            // The index is checked against the list because a tap on the header row arrives as -1.
            if (msg.what == 10 && position >= 0 && position < list.size()) {
                publishView.setText("回复" + list.get(position).getFromLabel() + " : ");
                publishView.showComment();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tata_comment_list);
        // A missing "id" extra reads as 0.
        id = getIntent().getLongExtra("id", 0);
        source = getIntent().getStringExtra("source");
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(getIntent().getStringExtra("title"));
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentDataMan.getCommentDataMan().openTarget(source, id);
            }
        });
        mListView = (EListView) findViewById(R.id.xListView);
        mAdapter = new CommentAdapter(this, list, handler);
        mListView.setPullLoadEnable(true);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // one header row before the comments
                handler.obtainMessage(10, position - 1).sendToTarget();
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        initPubishView(source);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The page count and list are reset before loading, and loading more is turned back on,
        // because a short page earlier may have turned it off.
        page = 0;
        list.clear();
        mListView.setPullLoadEnable(true);
        onLoadMore();
    }

    /** Appends the next page; an empty page ends the loading of more. */
    @Override
    public void onLoadMore() {
        CommentDataMan.getCommentDataMan().listComment(id, source, page * 20, 20, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // The listener is expected to deliver a List of Comment; the cast is unchecked.
                List<Comment> comments = (List<Comment>) datas;
                list.addAll(comments);
                mAdapter.notifyDataSetChanged();
                page++;
                // A page shorter than 20 is taken as the last: 13 comments give 13 < 20, so
                // pulling for more stops.
                if (comments.size() < 20) {
                    mListView.setPullLoadEnable(false);
                }
                mListView.stopLoadMore();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFail(Object input, String msg) {
                mListView.stopLoadMore();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void commentOkListener() {
        // A posted comment reloads the list from page 0.
        onRefresh();
    }

    @Override
    public String getTargetId() {
        return String.valueOf(id);
    }

    @Override
    public String getSource() {
        return source;
    }
}
