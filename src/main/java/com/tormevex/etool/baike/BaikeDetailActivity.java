/*
 * Shows one baike article fetched by the id in the intent, and toggles it as a favourite in
 * BaikeHSQLDataMan. onCreate wires the favourite button, then asks BaikeDataMan for the article.
 * When it arrives, a video article is handed to VideoDetailActivity and this screen closes.
 * Otherwise its fields fill the layout, it is recorded as seen, and the button label follows the
 * favourite state.
 */
package com.tormevex.etool.baike;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.video.index.VideoDetailActivity;

/**
 * One baike article: title, source, picture and text, and the favourite switch. A video article
 * goes on to the video screen.
 */
public class BaikeDetailActivity extends EToolActivity {

    /**
     * Static, so one listener serves every instance and is called on each finish until it is
     * replaced.
     */
    private static BaikeFinishListener finishListener;

    private BaikeActicle news;
    private TextView favorBtn;

    /**
     * The id is put as a primitive long, matching the getLongExtra read in onCreate; startNewTask
     * lets a non-Activity context open the screen.
     */
    public static void open(Long id, Context context) {
        Intent in = new Intent(context, BaikeDetailActivity.class);
        in.putExtra("id", id.longValue());
        ForwardHelper.startNewTask(context, in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_browser);
        ((TextView) findViewById(R.id.titleText)).setText("〈 百科");
        favorBtn = (TextView) findViewById(R.id.favorBtn);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until the article has loaded.
                if (news == null) {
                    return;
                }
                if (BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(news.getId())) {
                    BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(news.getId());
                } else {
                    // The favourite is stored under the current user's open id, or "" without a
                    // user.
                    BaikeHSQLDataMan.getDbDataManager().saveFavoriteActicle(news, BaikeIndexFragment.openId());
                }
                refreshFavor();
            }
        });
        // A missing extra gives id 0, which is sent to the server like any other id.
        BaikeDataMan.getBaikeDataMan().getBaike(getIntent().getLongExtra("id", 0), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                news = (BaikeActicle) datas;
                if (news == null) {
                    ToastUtils.show("没有找到该百科");
                    return;
                }
                // A video article opens the video screen and this one finishes, so going back
                // skips it.
                if (news.isVideoType()) {
                    VideoDetailActivity.open(news, BaikeDetailActivity.this);
                    finish();
                    return;
                }
                ((TextView) findViewById(R.id.acticleTitle)).setText(news.getTitle());
                ((TextView) findViewById(R.id.sourceText)).setText(news.getSourceSite());
                ((TextView) findViewById(R.id.contentText)).setText(Html.fromHtml(news.getContent() == null ? "" : news.getContent()));
                ImageManager.bindImage((ImageView) findViewById(R.id.image), news.getImgUrl());
                // Stored under the tag "detail" on each load; the (id, tag) key keeps one row per
                // article.
                BaikeHSQLDataMan.getDbDataManager().saveUniqueActicle(news, "detail");
                refreshFavor();
            }

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("网络连接失败");
            }
        });
    }

    /**
     * Reads the database each time, so the label reflects the toggle just made; news must already
     * be non-null.
     */
    private void refreshFavor() {
        favorBtn.setText(BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(news.getId()) ? "已收藏" : "收藏");
    }

    @Override
    public void finish() {
        super.finish();
        // The close animation must follow super.finish to replace the default transition.
        overridePendingTransition(0, R.anim.listen_activity_close_out_anim);
        if (finishListener != null) {
            finishListener.finish(this);
        }
    }

    public static void setFinishListener(BaikeFinishListener finishListener) {
        BaikeDetailActivity.finishListener = finishListener;
    }

    public interface BaikeFinishListener {
        void finish(Context context);
    }
}
