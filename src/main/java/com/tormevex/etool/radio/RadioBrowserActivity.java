/*
 * Shows one radio item, starts its playback through RadioMgr and keeps the play button, status
 * text and spinning cover image in step with the player. onCreate reads the Radio from the "la"
 * extra, starts the play service, saves the item and a footprint, then starts a Timer that posts a
 * "refresh" string on the default EventBus every second. onEventMainThread receives that string on
 * the UI thread and redraws by polling RadioMgr. It shares lastPlayStatus and isAnimateSwitch with
 * playAnimate so that the rotation restarts or clears only when the state changes. onDestroy must
 * unregister from EventBus and cancel the timer, and the static finishListener is called after
 * each finish.
 */
package com.tormevex.etool.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.SuperCommentActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.user.FootPrintFactory;
import com.tormevex.etool.user.UserSQLDataMan;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class RadioBrowserActivity extends SuperCommentActivity {


    /**
     * Static, so one listener is shared by every instance; it is set through setFinishListener and
     * called from finish after super.finish.
     */
    private static RadioFinishListener finishListener;

    /**
     * Fetches the full Radio asynchronously before opening it; a null id or context does nothing,
     * and a failed request or a null result shows a toast instead.
     */
    public static void openById(final Long id, final Context context) {
        if (id != null && context != null) {
            RadioDataMan.getDataMan().detailRadio(id, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("无法获取听力文件");
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    if (datas == null) {
                        ToastUtils.show("无法获取听力文件");
                    } else {
                        open((Radio) datas, context);
                    }
                }
            });
        }
    }

    /**
     * Opening by object goes to RadioNewBrowserActivity, not to this class; only openLast starts
     * this activity.
     */
    public static void open(Radio radio, Context context) {
        if (radio != null && context != null) {
            RadioNewBrowserActivity.open(radio, context);
        }
    }

    /**
     * Reopens the radio that onCreate last stored with saveRadio and passes it under "la", the key
     * onCreate reads; it is started for a result, which onCreate sets to RESULT_OK.
     */
    public static void openLast(Activity cxt) {
        if (cxt != null) {
            Radio radio = RadioDataMan.getDataMan().getLastRadioActicle();
            if (radio != null) {
                Intent intent = new Intent(cxt, RadioBrowserActivity.class);
                intent.putExtra("la", radio);
                cxt.startActivityForResult(intent, 0);
                cxt.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                        R.anim.listen_activity_open_out_anim);
            }
        }
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    /**
     * Fetches the comment summary for this item under source "radio" and puts the count on the
     * comment button after three spaces; a failure leaves the old text. It needs news, so it runs
     * from onResume, after onCreate has set it.
     */
    private void refreshCommentNum() {
        CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "radio",
                new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String msg) {

                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        String count = (String) datas;
                        commentBtn.setText("   " + count);
                    }
                });
    }

    private Radio news;
    private TextView titleText;
    private TextView descText;
    private TextView playStatus;
    private ImageView playImage;
    private TextView commentBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so every way of leaving returns RESULT_OK to a caller that
        // used startActivityForResult.
        setResult(RESULT_OK);
        // requestFeature has to come before setContentView and throws if the window refuses it;
        // the exception is swallowed so the screen still opens.
        try {
            this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
            this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {

        }
        setContentView(R.layout.radiobrowser);
        commentBtn = (TextView) findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.toCommentActivity(RadioBrowserActivity.this, news.getId(),
                        news.getName(), "radio");
            }
        });
        // Precondition: the intent must carry a Radio under "la", because the steps below and the
        // click handlers dereference news.
        news = (Radio) getIntent().getSerializableExtra("la");
        playBtn = (TextView) findViewById(R.id.playBtn);
        titleText = (TextView) findViewById(R.id.title);
        descText = (TextView) findViewById(R.id.desc);
        playStatus = (TextView) findViewById(R.id.playStatus);
        if (!TextUtils.isEmpty(news.getName())) {
            titleText.setText(news.getName());
        }
        if (!TextUtils.isEmpty(news.getRemark())) {
            descText.setText(news.getRemark());
        }
        playImage = (ImageView) findViewById(R.id.playImage);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by the live player state. Playing releases the player, preparing only
                // informs the user, and anything else plays the item's URL. The labels set here
                // are provisional, since the next timer tick rewrites them from RadioMgr.
                if (RadioMgr.isPlaying()) {
                    playBtn.setText("播放");
                    playStatus.setText("播放已暂停");
                    RadioMgr.release();
                } else if (RadioMgr.isPreparing()) {
                    ToastUtils.show("正在缓存，请等待");
                    playStatus.setText("正在缓冲");
                } else {
                    playBtn.setText("暂停");
                    playStatus.setText("播放正在进行");
                    RadioMgr.play(news.getPlayUrl());
                }
            }
        });
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.play_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the cover turning at a constant rate, with no easing at the
        // start or end of each cycle.
        operatingAnim.setInterpolator(lin);
        // Registered before the timer starts, so the first "refresh" posted after 200 ms already
        // has a receiver.
        EventBus.getDefault().register(this);
        // The Timer runs on its own thread and only posts an event; onEventMainThread is delivered
        // on the UI thread, so views are changed there and not on the timer thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post("refresh");
            }
        }, 200, 1000);
        ListenMgr.stop();
        RadioMgr.startPlayService(this, news);
        // Stores the item so that openLast can find it later, and logs a radio footprint with its
        // id, name and image.
        RadioDataMan.getDataMan().saveRadio(news);
        UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createRadioFootPrint(news.getId(),
                "听了一个电台", news.getName(), news.getImgUrl()));
        initPubishView("radio");
    }

    private TextView playBtn;

    /**
     * Runs for every String posted on the default EventBus, not only "refresh". lastPlayStatus
     * holds 1 for playing, 2 for preparing and 3 for everything else. For example, going from
     * paused (3) to playing sets isAnimateSwitch and restarts the spin once; on the next tick
     * lastPlayStatus is already 1, so the spin runs on without restarting.
     */
    public void onEventMainThread(String str) {
        if (RadioMgr.isPlaying()) {
            playStatus.setText("播放正在进行");
            playBtn.setVisibility(View.VISIBLE);
            playBtn.setText("暂停");
            if (lastPlayStatus != 1) {
                isAnimateSwitch = true;
            }
            if (operatingAnim != null && isAnimateSwitch) {
                isAnimateSwitch = false;
                playImage.clearAnimation();
                playImage.startAnimation(operatingAnim);
            }
            lastPlayStatus = 1;
        } else if (RadioMgr.isPreparing()) {
            playStatus.setText("正在缓冲");
            isAnimateSwitch = false;
            playBtn.setVisibility(View.GONE);
            lastPlayStatus = 2;
        } else {
            playStatus.setText("播放已暂停");
            playBtn.setText("播放");
            playBtn.setVisibility(View.VISIBLE);
            // Leaving the playing state (1) for this one clears the rotation once; later ticks
            // that stay paused leave it alone.
            if (lastPlayStatus != 3) {
                isAnimateSwitch = true;
            }
            if (operatingAnim != null && isAnimateSwitch) {
                isAnimateSwitch = false;
                playImage.clearAnimation();
            }
            lastPlayStatus = 3;
        }
    }

    /**
     * These start as true and 0, and 0 is none of the codes 1 to 3, so the first tick always
     * applies its state's animation step.
     */
    private boolean isAnimateSwitch = true;
    private int lastPlayStatus = 0;
    Animation operatingAnim;
    private Timer timer;

    /**
     * Restarts the rotation whenever the animation is loaded, whatever the player state. The next
     * tick corrects it, as the last state is forgotten here.
     */
    public void playAnimate() {
        if (operatingAnim != null) {
            playImage.clearAnimation();
            playImage.startAnimation(operatingAnim);
        } else if (operatingAnim != null) {
            playImage.clearAnimation();
        }
        // Resetting to 0 makes the next tick treat its state as new; if the player is paused, that
        // tick clears the spin started here.
        lastPlayStatus = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The rotation stops while the screen is hidden; onResume restarts it through playAnimate.
        if (operatingAnim != null) {
            playImage.clearAnimation();
        }
    }

    private boolean isFirst = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (news != null && !TextUtils.isEmpty(news.getImgUrl())) {
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), 100);
        }
        //开始动画
        playAnimate();
        refreshCommentNum();
        // The transfer statistic is sent only on the first resume of this instance, and any
        // exception from it is ignored so it can't stop the screen from resuming.
        if (isFirst) {
            isFirst = false;
            try {
                TataDataMan.getDataMan().transferStat(String.valueOf(news.getId()), "radio");
            } catch (Exception e) {
                //ignore it
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelled together with the unregister, so no more "refresh" events are posted once the
        // activity is gone.
        timer.cancel();
        // The setting defaults to true, and true keeps playback running after this screen closes;
        // only false releases the player here.
        boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true);
        if (!isContinue) {
            RadioMgr.release();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (finishListener != null) {
            finishListener.finish(this);
        }
    }

    @Override
    public String getTargetId() {
        // The radio id as a string, used as the comment target for source "radio".
        return String.valueOf(news.getId());
    }

    @Override
    public String getSource() {
        return "radio";
    }


    public static void setFinishListener(RadioFinishListener finishListener) {
        RadioBrowserActivity.finishListener = finishListener;
    }

    public interface RadioFinishListener {
        void finish(Context cxt);
    }

}
