/*
 * Shows one listen article and drives its playback. onCreate reads the "la" extra, binds the
 * views, starts ListenMgr, and requests the article's menu so that previous and next can step
 * through it. While the screen is resumed, a Runnable on the main handler redraws the play label,
 * seek bar and time every 500 ms. The seek bar works in milliseconds of the shared MediaPlayer.
 * The FinishListener is static, so one listener serves every instance, including subclasses such
 * as ListenerPowerBrowser.
 */
package com.tormevex.etool.listen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The listen screen (extra "la"): the article's title, picture and text, play/pause with its
 * progress, the previous and next article of its menu, and favourite. It plays through ListenMgr;
 * closing it calls the FinishListener.
 */
public class ListenerBrowserActivity extends EToolActivity {

    public interface FinishListener {
        void finish(Context context);
    }

    /**
     * Set through setFinishListener and called on every finish, after the close animation is set.
     */
    private static FinishListener finishListener;
    private ListenActicle la;
    /**
     * Empty until the menu request answers, and stays empty if it fails; move then finds nothing
     * to step to.
     */
    private final List<ListenActicle> menuActicles = new ArrayList<ListenActicle>();
    private TextView titleText, content, playBtn, timeText, favorBtn;
    private ImageView mainimage;
    private SeekBar seekBar;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refreshPlay();
            handler.postDelayed(this, 500);
        }
    };

    public static void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }

    public static void open(ListenActicle la, Activity activity) {
        start(activity, la, ListenerBrowserActivity.class);
    }

    /**
     * Package-private so subclasses can open their own class with the same "la" extra.
     */
    static void start(Activity activity, ListenActicle la, Class<?> screen) {
        ForwardHelper.start(activity, new Intent(activity, screen).putExtra("la", la));
    }

    /** Fetches the article; without the network a downloaded copy opens instead. */
    public static void openById(final Long id, final Activity activity) {
        ListenDataMan.getListenDataMan().detail(id, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                open((ListenActicle) datas, activity);
            }

            @Override
            public void onFail(Object input, String msg) {
                // The fallback looks up the stored downloads by id, so only articles saved with
                // saveDownloadListen open without the network.
                ListenActicle la = ListenDataMan.getListenDataMan().getDownloadListen(id);
                if (la != null) {
                    open(la, activity);
                } else {
                    ToastUtils.show("无法获取听力文件");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_browser);
        titleText = (TextView) findViewById(R.id.titleText);
        mainimage = (ImageView) findViewById(R.id.mainimage);
        content = (TextView) findViewById(R.id.content);
        playBtn = (TextView) findViewById(R.id.playBtn);
        timeText = (TextView) findViewById(R.id.timeText);
        favorBtn = (TextView) findViewById(R.id.favorBtn);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ListenMgr.isPlaying()) {
                    ListenMgr.pause();
                } else {
                    ListenMgr.play(la);
                }
                // Redraws at once rather than waiting for the tick. Because play prepares
                // asynchronously, the label can still show play until a tick after preparation.
                refreshPlay();
            }
        });
        findViewById(R.id.prevBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(-1);
            }
        });
        findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(1);
            }
        });
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ListenDataMan.getListenDataMan().isFavor(la)) {
                    ListenDataMan.getListenDataMan().removeFavor(la);
                } else {
                    ListenDataMan.getListenDataMan().addFavor(la);
                    ToastUtils.show("已添加到收藏");
                }
                // bind refreshes the favourite label from the stored list that was just changed.
                bind();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Position and length can only be read once the player is prepared, so a drag
                // before that is ignored. The bar's max is the duration in ms, so its progress is
                // a seek target in ms.
                if (ListenMgr.isPrepared()) {
                    ListenMgr.mp.seekTo(bar.getProgress());
                }
            }
        });
        // The extra must be present: bind and the menu request read it straight away.
        la = (ListenActicle) getIntent().getSerializableExtra("la");
        bind();
        // If ListenMgr already holds this article, play resumes it instead of restarting it.
        ListenMgr.play(la);
        ListenMenuDataMan.getDataMan().listActicles(la.getMenuId(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                menuActicles.addAll((List<ListenActicle>) datas);
            }

            @Override
            public void onFail(Object input, String msg) {
            }
        });
    }

    private void bind() {
        titleText.setText(la.getTitle());
        ImageManager.bindImage(mainimage, la.getImgUrl());
        // An article without content shows empty text; otherwise its HTML is rendered.
        content.setText(la.getContent() == null ? "" : Html.fromHtml(la.getContent()));
        favorBtn.setText(ListenDataMan.getListenDataMan().isFavor(la) ? "已收藏" : "收藏");
    }

    /** Plays the article step places away in the menu, if there is one. */
    private void move(int step) {
        // Looks up the current article by id. For example, with three menu articles and the
        // current one at index 2, step 1 gives 3, which is out of range, so the loop breaks to the
        // "last" toast. When the current id is not in the list, as before the menu loads, the
        // toast for the step's direction is shown as well.
        for (int i = 0; i < menuActicles.size(); i++) {
            if (menuActicles.get(i).getId() == la.getId()) {
                if (i + step < 0 || i + step >= menuActicles.size()) {
                    break;
                }
                la = menuActicles.get(i + step);
                bind();
                ListenMgr.play(la);
                return;
            }
        }
        ToastUtils.show(step < 0 ? "已经是第一篇" : "已经是最后一篇");
    }

    private void refreshPlay() {
        playBtn.setText(ListenMgr.isPlaying() ? "暂停" : "播放");
        if (ListenMgr.isPrepared()) {
            // For example, a position of 83500 ms and a duration of 180000 ms pass 83 and 180
            // seconds to TimeUtil.
            int pos = ListenMgr.mp.getCurrentPosition(), length = ListenMgr.mp.getDuration();
            seekBar.setMax(length);
            seekBar.setProgress(pos);
            timeText.setText(TimeUtil.getTimestr(pos / 1000) + "/" + TimeUtil.getTimestr(length / 1000));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tick starts on resume and is removed on pause, so it does not run while the screen
        // is hidden. It keeps repeating by reposting itself.
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.listen_activity_close_out_anim);
        if (finishListener != null) {
            finishListener.finish(this);
        }
    }
}
