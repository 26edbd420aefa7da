/*
 * Shows a full-screen player for one Radio and keeps its controls in step with the shared player
 * in RadioMgr. The static entry points save the radio as the last one played, then launch the
 * activity with it in the "la" extra. onCreate wires the buttons, stops ListenMgr, starts the
 * RadioMgr play service and starts a Timer that posts a "refresh" String on EventBus every second.
 * onEventMainThread polls RadioMgr on each tick to set the status text, the play icon and the
 * rotating cover animation. Previous and next swap the current radio for a neighbour from the
 * history kept by RadioDataMan. onDestroy stops the ticks and may release the player.
 */
package com.tormevex.etool.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.book.DensityUtil;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.view.SwDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class RadioNewBrowserActivity extends EToolActivity {

    /**
     * Set to true when the polled state moves into playing or paused from another state, and set
     * back to false once the animation has been started or cleared, so each state change acts on
     * the animation only once.
     */
    private boolean isAnimateSwitch = true;
    private TextView titleText, descText;
    private TextView commentBtn;
    private View rotataBarPanel;
    // 0: initial, 1: playing, 2: buffering, 3: paused
    private int lastPlayStatus = 0;
    private ImageView pauseImage;
    /**
     * The radio currently shown; the previous and next handlers replace it, and every click
     * handler reads it at click time rather than at setup.
     */
    private Radio news;
    /**
     * Cleared on the first refreshDatas call; refreshDatas runs on every onResume and every
     * previous/next, so this flag is what limits the stat call.
     */
    private boolean isFirst = true;
    private ImageView playImage;
    private ImageView bgImg;
    private View historyBtn;
    private ImageView playBtn, favorBtn;
    private TextView playStatus;
    /**
     * Loaded in onCreate with a LinearInterpolator so the cover turns at a constant speed.
     */
    Animation operatingAnim;
    private Timer timer;

    /**
     * A null radio or context is ignored silently, so callers get no error and nothing opens.
     */
    public static void open (Radio news, Context ac) {
        if(news == null || ac == null){
            return;
        }
        openRadio(news, ac);
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    /**
     * Static, so one listener serves every instance, and it stays set until setFinishListener
     * replaces it.
     */
    private static RadioFinishListener finishListener;
    /**
     * Points to the live activity from the end of onCreate until onDestroy clears it.
     */
    public static RadioNewBrowserActivity instance;
    /**
     * Saves the radio as the last one before launching so openLast can reopen it. From an Activity
     * it uses request code 0 and a custom transition. Any other Context, such as a service, needs
     * FLAG_ACTIVITY_NEW_TASK because Android cannot start an activity from outside an existing
     * task without it.
     */
    private static void openRadio(Radio radio, Context ac){
        RadioDataMan.getDataMan().saveLastRadio(radio);
        Intent intent = new Intent(ac, RadioNewBrowserActivity.class);
        intent.putExtra("la", radio);

        if(ac instanceof Activity){
            Activity activity = (Activity)ac;
            activity.startActivityForResult(intent, 0);

            activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
        }else{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ac.startActivity(intent);
        }
    }

    /**
     * Does nothing when no last radio is stored. If the radio library is not initialised, the
     * radio opens only after the user confirms the dialog.
     */
    public static void openLast(final Activity ac){
        if(ac == null){
            return;
        }

        final Radio radio = RadioDataMan.getDataMan().getLastRadioActicle();
        if(radio != null){
            if(!RadioDataMan.getDataMan().isInitRadioLib()){
                SwDialog exitDialog = new SwDialog(ac, "电台初始化", "初始化电台需要重启下，确定吗？");
                exitDialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        openRadio(radio, ac);
                    }
                });
                exitDialog.show();
            }else{
                openRadio(radio, ac);
            }
        }
    }

    /**
     * Asynchronous: on success the result is cast to String and shown after three spaces. A
     * failure leaves the previous count on the button.
     */
    private void refreshCommentNum(){
        CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "radio", new HttpModuleHandleListener() {
            @Override
            public void onFail(Object param, String errorMessage) {

            }

            @Override
            public void onComplete(Object param, Object object) {
                String num = (String) object;
                commentBtn.setText("   " + num);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, so a caller that used startActivityForResult gets RESULT_OK however the
        // activity closes.
        setResult(Activity.RESULT_OK);

        // requestFeature has to run before setContentView; any exception is swallowed so a window
        // that refuses the progress feature still shows the player.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception ex) {

        }

        setContentView(R.layout.radionewbrowser);

        commentBtn = (TextView) findViewById(R.id.commentBtn);
        // The comment button and the comment icon below open the same comment screen for the
        // current radio.
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ForwardHelper.toCommentActivity(RadioNewBrowserActivity.this,
                        news.getId(), news.getName(), "radio");
            }
        });

        View radio_comment_icon = findViewById(R.id.radio_comment_icon);
        radio_comment_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ForwardHelper.toCommentActivity(RadioNewBrowserActivity.this,
                        news.getId(), news.getName(), "radio");
            }
        });

        news = (Radio) getIntent().getSerializableExtra("la");
        bgImg = (ImageView) findViewById(R.id.bgImg);

        rotataBarPanel = findViewById(R.id.rotataBarPanel);
        playBtn = (ImageView) findViewById(R.id.playBtn);
        favorBtn = (ImageView) findViewById(R.id.favorBtn);

        titleText = (TextView) findViewById(R.id.title);
        descText = (TextView) findViewById(R.id.desc);
        playStatus = (TextView) findViewById(R.id.playStatus);
        playImage = (ImageView) findViewById(R.id.playImage);

        // Chooses by RadioMgr state. While playing, it releases the player. While preparing, it
        // only tells the user to wait. Otherwise it plays the current URL. The immediate UI change
        // is provisional; the next timer tick resets it from the real state.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (RadioMgr.isPlaying()) {
                    playBtn.setBackgroundResource(R.drawable.radio_play);
                    rotataBarPanel.setVisibility(View.GONE);
                    playStatus.setText("播放已暂停");

                    RadioMgr.release();
                } else if (RadioMgr.isPreparing()) {
                    playBtn.setBackgroundResource(R.drawable.radio_pause);
                    ToastUtils.show("正在缓存，请等待");
                    playStatus.setText("正在缓冲");
                    rotataBarPanel.setVisibility(View.GONE);


                } else {
                    playBtn.setBackgroundResource(R.drawable.radio_pause);
                    playStatus.setText("播放正在进行");
                    rotataBarPanel.setVisibility(View.VISIBLE);

                    RadioMgr.play(news.getPlayUrl());
                }
            }
        });
        historyBtn = findViewById(R.id.historyBtn);
        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioForwardHelper.toRadioHistoryActivity(RadioNewBrowserActivity.this);
            }
        });
        // Stores the radio first, then toggles its favourite flag by id string, with the icon
        // showing the new state.
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioDataMan.getDataMan().saveRadio(news);

                String articleId = String.valueOf(news.getId());
                boolean isFavor = RadioDataMan.getDataMan().isFavor(articleId);
                if (isFavor) {
                    favorBtn.setBackgroundResource(R.drawable.radio_favor);
                    RadioDataMan.getDataMan().removeFavor(articleId);
                } else {
                    favorBtn.setBackgroundResource(R.drawable.radio_favored);
                    RadioDataMan.getDataMan().addFavorRadio(articleId);

                    ToastUtils.show("已添加到我的电台");
                }
            }
        });

        View prevBtn = findViewById(R.id.prevBtn);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the radio before the current id in history; null means there is none,
                // and then nothing changes.
                Radio pvRadio = RadioDataMan.getDataMan().listHistoryPrev(String.valueOf(news.getId()));
                if(pvRadio != null){
                    news = pvRadio;

                    // Restarts the play service with the new radio, then redraws background,
                    // favourite icon, texts and cover for it.
                    RadioMgr.startPlayService(RadioNewBrowserActivity.this, news);
                    RadioDataMan.getDataMan().saveRadio(news);

                    refreshBg();
                    refreshFavor();
                    refreshDatas();
                }
            }
        });
        View nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the previous button, with listHistoryNext.
                Radio nRadio = RadioDataMan.getDataMan().listHistoryNext(String.valueOf(news.getId()));
                if(nRadio != null){
                    news = nRadio;

                    RadioMgr.startPlayService(RadioNewBrowserActivity.this, news);
                    RadioDataMan.getDataMan().saveRadio(news);

                    refreshBg();
                    refreshFavor();
                    refreshDatas();
                }
            }
        });

        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.play_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        EventBus.getDefault().register(this);

        // The first tick comes after 200 ms, then one every 1000 ms. The task runs on the Timer's
        // own thread, so it only posts an event; EventBus delivers it to onEventMainThread, which
        // is allowed to touch views.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post("refresh");
            }
        }, 200, 1000);

        // ListenMgr is stopped before the radio play service starts, and the radio is saved as it
        // opens.
        ListenMgr.stop();
        RadioMgr.startPlayService(this, news);
        RadioDataMan.getDataMan().saveRadio(news);

        refreshBg();
        refreshFavor();

        instance = this;
    }

    /**
     * Any exception is ignored, leaving the icon as it was.
     */
    private void refreshFavor(){
        try{
            String articleId = String.valueOf(news.getId());
            boolean isFavor = RadioDataMan.getDataMan().isFavor(articleId);
            if (isFavor) {
                favorBtn.setBackgroundResource(R.drawable.radio_favored);
            } else {
                favorBtn.setBackgroundResource(R.drawable.radio_favor);
            }
        }catch (Exception ex){
        }
    }
    /**
     * Decodes the same bundled drawable every time, whatever radio is shown.
     */
    public void refreshBg() {
        Resources res = this.getResources();

        Bitmap bg = BitmapFactory.decodeResource(res, R.drawable.testbig);
        bgImg.setImageBitmap(bg);
    }

    /**
     * Receives every String posted on EventBus, including the timer's "refresh". Example: the
     * state goes from paused to playing. lastPlayStatus is 3, so isAnimateSwitch becomes true, the
     * rotation starts, the switch drops to false and lastPlayStatus becomes 1. On the next tick,
     * still playing, the switch stays false, so the animation is not restarted. Buffering clears
     * the switch and leaves the animation as it is.
     */
    public void onEventMainThread(String type) {
        if(RadioMgr.isPlaying()){
            playStatus.setText("播放正在进行");
            playBtn.setBackgroundResource(R.drawable.radio_pause);
            if(lastPlayStatus != 1){
                isAnimateSwitch = true;
            }
            if(operatingAnim != null && isAnimateSwitch){
                isAnimateSwitch = false;
                playImage.clearAnimation();
                playImage.startAnimation(operatingAnim);
            }
            lastPlayStatus = 1;
        }else if(RadioMgr.isPreparing()){
            playStatus.setText("正在缓冲");
            playBtn.setBackgroundResource(R.drawable.radio_pause);
            isAnimateSwitch = false;
            lastPlayStatus = 2;
        }else{
            playStatus.setText("播放已暂停");
            playBtn.setBackgroundResource(R.drawable.radio_play);
            if(lastPlayStatus != 3){
                isAnimateSwitch = true;
            }
            if(operatingAnim!=null && isAnimateSwitch){
                isAnimateSwitch = false;
                playImage.clearAnimation();
            }
            lastPlayStatus = 3;
        }
    }

    /**
     * Called from refreshDatas, so the rotation and bar panel are shown on each resume and each
     * previous/next, before the next tick checks the real state.
     */
    public void playAnimate(){
        if(operatingAnim!=null){
            playImage.clearAnimation();
            playImage.startAnimation(operatingAnim);
            rotataBarPanel.setVisibility(View.VISIBLE);
        }else {
            if(operatingAnim!=null){
                playImage.clearAnimation();
            }
        }
        // forgotten, so the next tick stops the rotation again if nothing plays
        lastPlayStatus = 0;
    }

    /**
     * The animation is cleared while hidden; onResume reaches playAnimate through refreshDatas to
     * start it again.
     */
    @Override
    public void onPause(){
        super.onPause();

        if(operatingAnim!=null){
            playImage.clearAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshDatas();
    }

    /**
     * The cover is bound as a circle 120 dp across, converted to pixels. The title and description
     * are written only when non-empty, so an empty field keeps the previous radio's text after
     * previous/next.
     */
    private void refreshDatas(){
        if(news != null && !TextUtils.isEmpty(news.getImgUrl())){
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), DensityUtil.dip2px(this, 120));
        }
        playAnimate();
        refreshCommentNum();

        if(isFirst){
            isFirst = false;
            // report the visit once per activity
            try {
                TataDataMan.getDataMan().transferStat(String.valueOf(news.getId()), "radio");
            }catch (Exception ex){

            }
        }

        if(!TextUtils.isEmpty(news.getName())){
            titleText.setText(news.getName());
        }
        if(!TextUtils.isEmpty(news.getRemark())){
            descText.setText(news.getRemark());
        }
    }

    /**
     * Unregistering and cancelling the timer stop further ticks from reaching the views.
     * SETTING_PLAY_CLOSE defaults to true; only a false value releases the player, so by default
     * the radio keeps playing after the screen closes.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        timer.cancel();

        boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true);
        if(!isContinue){
            RadioMgr.release();
        }
        instance = null;
        super.onDestroy();
    }

    /**
     * The listener runs after super.finish and receives this activity as its Context.
     */
    @Override
    public void finish(){
        super.finish();
        if(finishListener != null){
            finishListener.finish(this);
        }
    }

    public static void setFinishListener(RadioFinishListener finishListener2){
        finishListener = finishListener2;
    }

    public static interface RadioFinishListener{
        public void finish(Context ctx);
    }
}
