/*
 * Opens an article by id in a new task and loads it from the server. It then fills in the title,
 * the HTML text and the picture, records the article as read and sets the favourite label. The
 * favourite button does nothing until an article has loaded. Closing calls a static listener
 * shared by every instance.
 */
package com.tormevex.etool.read;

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

/**
 * One reading article: title, picture and text, and the favourite switch. The article counts as
 * read once it has been shown.
 */
public class ReadBrowserActivity extends EToolActivity {

    /**
     * finish calls this listener with the closing activity as its context.
     */
    private static ReadFinishListener finishListener;

    /**
     * This stays null until the server answers with an article; the click handler and refreshFavor
     * both depend on it.
     */
    private ReadActicle acticle;
    private TextView favorBtn;

    public static void open(Long id, Context context) {
        Intent in = new Intent(context, ReadBrowserActivity.class);
        // The Long is unboxed here, so a null id throws NullPointerException.
        in.putExtra("id", id.longValue());
        ForwardHelper.startNewTask(context, in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_browser);
        favorBtn = (TextView) findViewById(R.id.favorBtn);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the article has loaded, or after it was not found, are ignored.
                if (acticle != null) {
                    ReadDataMan.getReadDataMan().toggleFavor(acticle);
                    refreshFavor();
                }
            }
        });
        // If the extra is missing, this is 0 and the lookup is sent with id 0.
        final long id = getIntent().getLongExtra("id", 0);
        ReadDataMan.getReadDataMan().getReadActicle(id, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                acticle = (ReadActicle) datas;
                // objectOf gives null when the answer's "datas" is not a map, so this is the
                // not-found case.
                if (acticle == null) {
                    ToastUtils.show("没有找到该文章");
                    return;
                }
                ((TextView) findViewById(R.id.acticleTitle)).setText(acticle.getTitle());
                ((TextView) findViewById(R.id.contentText)).setText(Html.fromHtml(acticle.getContent() == null ? "" : acticle.getContent()));
                ImageManager.bindImage((ImageView) findViewById(R.id.image), acticle.getImgUrl());
                // The id from the intent is marked as read, and only after the article has been
                // shown.
                ReadDataMan.getReadDataMan().markRead(id);
                refreshFavor();
            }

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("网络连接失败");
            }
        });
    }

    private void refreshFavor() {
        // The favourite state is read again from ReadDataMan each time, so the label follows
        // toggleFavor. This needs acticle to be set, which both callers check first.
        favorBtn.setText(ReadDataMan.getReadDataMan().isFavor(acticle.getId()) ? "已收藏" : "收藏");
    }

    @Override
    public void finish() {
        super.finish();
        // This gives no animation for the screen coming back and plays the close animation for
        // this one.
        overridePendingTransition(0, R.anim.listen_activity_close_out_anim);
        // The listener is static: it stays set for every article until replaced.
        if (finishListener != null) {
            // The listener receives this activity as its context.
            finishListener.finish(this);
        }
    }

    public static void setFinishListener(ReadFinishListener finishListener) {
        ReadBrowserActivity.finishListener = finishListener;
    }

    public interface ReadFinishListener {
        void finish(Context context);
    }
}
