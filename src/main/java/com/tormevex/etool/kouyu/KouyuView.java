/*
 * Lets a learner record their own voice for a reference clip, replay either clip, and compare what
 * was recognized with the expected sentence. A PublishAudioRecorder child does the recording and
 * recognition. Its callbacks and a one-second timer tick all lead into compareText, which draws
 * the recognized text against speakText in the attached TextView and saves a stat. The tick also
 * moves the three progress rings and stops a recording once speakTime plus one second has passed
 * since startRecord. The first finished recording for each speakText is uploaded on a background
 * thread by updateTranslate. Back on the handler's thread, the result is saved and, when
 * auto-share is on, posted as a comment.
 */
package com.tormevex.etool.kouyu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.readfollow.FollowReadUtils;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.translate.TranslateDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.FileUploadUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.view.RoundProgressBar;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.publish.view.IAudioPlayerActionListener;
import com.tormevex.publish.view.IAudioRecorderActionListener;
import com.tormevex.publish.view.IAudioTranslateListener;
import com.tormevex.publish.view.IMarkerListener;
import com.tormevex.publish.view.PublishAudioRecorder;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class KouyuView extends RelativeLayout implements View.OnClickListener {

    /**
     * Child view taken from the inflated layout. Every recording, recognition result and
     * recorded-file query goes through it, so init must have found it before any other method
     * runs.
     */
    private PublishAudioRecorder mAudioRecorder;

    private ImageView recordBtn;
    private ImageView playBtn;
    private ImageView playInputBtn;
    private RoundProgressBar recordProgressBar;
    private RoundProgressBar playProgressBar;
    private RoundProgressBar playInputProgressBar;

    /**
     * A new Timer is built on each attach and cancelled on detach, because a cancelled Timer
     * cannot be scheduled again.
     */
    private Timer timer;

    /**
     * Expected length of the reference clip in milliseconds. refreshStatus stops a recording once
     * speakTime + 1000 ms have passed since startAudioTime.
     */
    private int speakTime;
    private String speakUrl;
    private String speakText;
    /**
     * Keyed by speakText. A value of "1" means the current recording for that sentence has already
     * been sent for upload, so updateTranslate acts once per recording. startRecord removes the
     * key, so the next recording can be sent.
     */
    private Map<String, String> statMap = new HashMap<String, String>();

    /**
     * Last non-empty recognition result from the recorder's translate callback. updateTranslate
     * copies it, and AudioMgr stores it per speakUrl.
     */
    private String translateText = "";
    private String contentType = "";
    /**
     * Wall-clock start of the current recording. It stays 0 until the first startRecord, which
     * makes the elapsed time in refreshStatus larger than any limit, so the record ring stays at
     * 0.
     */
    private long startAudioTime = 0;

    /**
     * Bound to the thread that builds the view; timer ticks are posted here so view updates run on
     * that thread.
     */
    private Handler handler = new Handler();
    private TextView compareTextView;
    /**
     * Recognized text last drawn into compareTextView. compareText skips a repeat of it, ignoring
     * case, so each distinct result is saved and drawn once.
     */
    private String lastCompareTranslateText = "";

    public KouyuView(Context context) {
        super(context);
        init();
    }

    public KouyuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public KouyuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout into this view, so the lookups below find the child views. It wires
     * every button and ring to onClick. The one-second status timer runs while the view is attached.
     */
    private void init() {
        Context context = getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, the layout's children are added directly under this
        // RelativeLayout.
        inflater.inflate(R.layout.kouyu_view, this, true);

        mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);

        recordBtn = ((ImageView) findViewById(R.id.recordBtn));
        playBtn = ((ImageView) findViewById(R.id.playBtn));
        playInputBtn = ((ImageView) findViewById(R.id.playInputBtn));

        recordProgressBar = ((RoundProgressBar) findViewById(R.id.recordProgressBar));
        playProgressBar = ((RoundProgressBar) findViewById(R.id.playProgressBar));
        playInputProgressBar = ((RoundProgressBar) findViewById(R.id.playInputProgressBar));

        recordBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        playInputBtn.setOnClickListener(this);
        recordProgressBar.setOnClickListener(this);
        playProgressBar.setOnClickListener(this);
        playInputProgressBar.setOnClickListener(this);

        // Each ring draws only its arc, with no percentage text, in the main color.
        recordProgressBar.setTextIsDisplayable(false);
        recordProgressBar.setRoundWidth(3f);
        recordProgressBar.setCricleProgressColor(getContext().getResources().getColor(R.color.main_color));

        playProgressBar.setTextIsDisplayable(false);
        playProgressBar.setRoundWidth(3f);
        playProgressBar.setCricleProgressColor(getContext().getResources().getColor(R.color.main_color));

        playInputProgressBar.setTextIsDisplayable(false);
        playInputProgressBar.setRoundWidth(3f);
        playInputProgressBar.setCricleProgressColor(getContext().getResources().getColor(R.color.main_color));

        mAudioRecorder.setAudioMarkerListener(new IMarkerListener() {

            @Override
            public void show() {

            }

            @Override
            public void dismiss() {

            }
        });
        // An empty result keeps the previous translateText, but the map is still updated and
        // compareText still runs.
        mAudioRecorder.setAudioTranslateListener(new IAudioTranslateListener() {

            @Override
            public void translate(String translateText) {
                if (!TextUtils.isEmpty(translateText))
                    KouyuView.this.translateText = translateText;
                AudioMgr.putAudioTranslateMap(speakUrl, KouyuView.this.translateText);
                compareText();
            }

        });

        // When recording stops, the last known text is stored and compared even if no new result
        // arrived.
        mAudioRecorder.setAudioRecorderActionListener(new IAudioRecorderActionListener() {

            @Override
            public void onRecordStop() {
                AudioMgr.putAudioTranslateMap(speakUrl, KouyuView.this.translateText);
                compareText();
            }

            @Override
            public void onRecordStart() {

            }

            @Override
            public void onAudioDelete() {

            }
        });
        // Switches the shared recognition manager to English each time a view is created.
        RecognitionDataMan.getDataMan().setEnLanguage();
    }

    /**
     * Runs on every tick and every recorder callback, so the early returns keep repeated calls
     * cheap. It needs a target view, a sentence, and a non-empty result that differs from the last
     * one. A new result seen while not recording also starts updateTranslate before the stat is
     * saved and the comparison is drawn.
     */
    public void compareText() {
        if (compareTextView == null) return;
        if (speakText == null) return;

        String translateText = mAudioRecorder.getTranslateText().toString();
        Log.w("kouyuview", "compare text:" + translateText);
        if (translateText == null || TextUtils.isEmpty(translateText)) return;

        // The identity check comes first, then a match that ignores case. For example, "Hello"
        // arriving after "hello" is skipped.
        if (lastCompareTranslateText == translateText) return;
        if (lastCompareTranslateText != null && lastCompareTranslateText.equalsIgnoreCase(translateText)) return;

        // Results that arrive mid-recording are compared but not uploaded; the upload waits until
        // the recorder has stopped.
        if (!mAudioRecorder.isRecording()) {
            updateTranslate();
        }
        lastCompareTranslateText = translateText;

        KouyuDataMan.getDataMan().saveKouyuStat(speakText, translateText);

        FollowReadUtils.populateTranslateReads(compareTextView, translateText, speakText);
    }

    public TextView getCompareTextView() {
        return compareTextView;
    }

    public void setCompareTextView(TextView compareTextView) {
        this.compareTextView = compareTextView;
    }

    /**
     * A progress strictly between 0 and 100 means the reference clip is playing; 0 and 100 both
     * count as idle.
     */
    private boolean isPlaying() {
        int progress = AudioMgr.getPlayProgress(speakUrl);
        if (progress > 0 && progress < 100) {
            return true;
        }
        return false;
    }

    /**
     * Called once a second by the timer. Each play ring mirrors AudioMgr's progress for its file
     * and falls back to 0 when idle. The record ring shows elapsed time as a percentage of
     * speakTime + 1000 ms. For example, speakTime 4000 with 2500 ms elapsed gives 2500 * 100 /
     * 5000 = 50. Once the limit is reached, an active recording is stopped and handed to
     * updateTranslate.
     */
    private void refreshStatus() {
        int progress;
        progress = AudioMgr.getPlayProgress(speakUrl);
        if (progress > 0 && progress < 100) {
            playProgressBar.setProgress(progress);
        } else {
            playProgressBar.setProgress(0);
        }

        progress = AudioMgr.getPlayProgress(mAudioRecorder.getVoicePath());
        if (progress > 0 && progress < 100) {
            playInputProgressBar.setProgress(progress);
        } else {
            playInputProgressBar.setProgress(0);
        }

        long now = System.currentTimeMillis();
        long times = now - startAudioTime;
        int speakTimes = speakTime + 1000;//多加1秒
        // speakTimes is zero only when speakTime is -1000; the check keeps the division defined.
        if (speakTimes != 0 && times > 0 && times < speakTimes) {
            double p = (times * 100 / (double) speakTimes);
            progress = (int) p;
            recordProgressBar.setProgress(progress);
        } else {
            if (mAudioRecorder.isRecording()) {
                mAudioRecorder.stopAudioRecord();
                updateTranslate();
            }
            recordProgressBar.setProgress(0);
        }

        // compareText runs on every tick, so a recognition result that arrives after the stop is
        // still picked up.
        compareText();
    }

    /**
     * Does nothing while already recording. Otherwise it first stops reference playback, then
     * stamps the time the record ring counts from. It passes the recorder's voice path to
     * recognition and clears this sentence's upload mark before recording starts.
     */
    private void startRecord() {
        if (!mAudioRecorder.isRecording()) {
            if (isPlaying()) {
                AudioMgr.stop();
            }
            startAudioTime = System.currentTimeMillis();

            if (null != mAudioRecorder.getVoicePath()) {
                RecognitionDataMan.getDataMan().setAudioPath(mAudioRecorder.getVoicePath());
            }
            statMap.remove(speakText);//reset record stat
            mAudioRecorder.startAudioRecord();
        }
    }

    /**
     * Each button and its ring trigger the same action.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.recordBtn:
            case R.id.recordProgressBar:
                startRecord();
                break;
            case R.id.playBtn:
            case R.id.playProgressBar:
                // The reference button is refused with a toast while recording. Otherwise it
                // toggles: a press stops playback when isPlaying is true, and starts speakUrl when
                // it is not.
                if (mAudioRecorder.isRecording()) {
                    ToastUtils.show("正在录音,请等待");
                } else {
                    if (isPlaying()) {
                        AudioMgr.stop();
                    } else {
                        AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {

                            @Override
                            public void success() {

                            }

                            @Override
                            public void playover() {

                            }
                        });
                    }
                }
                break;
            case R.id.playInputBtn:
            case R.id.playInputProgressBar:
                // Plays the learner's recorded file, or shows a toast when the recorder has no
                // file yet.
                if (mAudioRecorder.getAudio() == null) {
                    ToastUtils.show("你还未发音呢");
                } else {
                    AudioMgr.startPlayVoice(mAudioRecorder.getAudio().getAbsolutePath(), new AudioMgr.SuccessListener() {

                        @Override
                        public void success() {

                        }

                        @Override
                        public void playover() {

                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticks every 1000 ms from the moment the view enters the window until it leaves it. Each
        // tick is posted to the handler, so refreshStatus touches views only on the thread that
        // created this view.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            refreshStatus();
                        } catch (Exception e) {
                            // An exception in refreshStatus stops all further ticks until the
                            // view is attached again.
                            timer.cancel();
                        }
                    }
                });

            }
        }, 0, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks so no refresh runs against a detached view; the next attach creates a
        // fresh timer.
        timer.cancel();
    }

    public File getAudio() {
        return mAudioRecorder.getAudio();
    }

    public long getAudioLength() {
        return mAudioRecorder.getRecordLengthInMillis();
    }

    public String getTranslateText() {
        return mAudioRecorder.getTranslateText().toString();
    }

    public void setAudioRecorderActionListener(
            IAudioRecorderActionListener audioRecorderActionListener) {
        mAudioRecorder.setAudioRecorderActionListener(audioRecorderActionListener);
    }

    public void setAudioPlayerActionListener(
            IAudioPlayerActionListener audioPlayerActionListener) {
        mAudioRecorder.setAudioPlayerActionListener(audioPlayerActionListener);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * True only when the recorder holds a file that exists on disk.
     */
    public boolean hasContent(boolean checkAudio) {
        return getAudio() != null && getAudio().exists();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle bundle = new Bundle();


        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
        if (state != null) {
            Bundle bundle = (Bundle) state;
        }
    }

    public boolean isPostPanelVisible() {
        // Reports and controls the recorder child's visibility, apart from this view's own show
        // and hide.
        return mAudioRecorder.getVisibility() == View.VISIBLE;
    }

    public void hidePostPanel() {
        mAudioRecorder.setVisibility(View.GONE);
    }

    public void setMaxRecordTime(long maxRecordTime) {
        mAudioRecorder.setMaxRecordTime(maxRecordTime);
    }

    public void stopVoicePlaying() {
        mAudioRecorder.stopVoicePlaying();
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    /**
     * Key for the reference clip's playback progress and for the recognition map in AudioMgr; it
     * is also the clip the play button starts.
     */
    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }

    public int getSpeakTime() {
        return speakTime;
    }

    /**
     * In milliseconds. It sets both the auto-stop point and the scale of the record ring.
     */
    public void setSpeakTime(int speakTime) {
        this.speakTime = speakTime;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    public String getSpeakText() {
        return speakText;
    }

    /**
     * The sentence the learner reads. compareText does nothing while it is null, and
     * updateTranslate also needs it non-empty.
     */
    public void setSpeakText(String speakText) {
        this.speakText = speakText;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * postBean expects "targetId#type". For example, "42#article" gives target 42 and source
     * "article"; any other shape shares nothing.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Uploads the current recording at most once per speakText until startRecord clears the mark,
     * and only when the network is up and a recorded file exists. The mark is set before the
     * thread starts, so a failed upload is not tried again for this recording. translateText is
     * copied into tText now, so later results do not change what is saved.
     */
    private void updateTranslate() {
        // Bound to the calling thread's looper; the upload result is posted back to that thread.
        final Handler handler = new Handler();
        final String tText = translateText;

        String existStat = statMap.get(speakText);
        if (existStat == null && AndroidUtils.checkNetwork(getContext()) && mAudioRecorder != null) {
            final File file = mAudioRecorder.getAudio();
            if (file != null && !TextUtils.isEmpty(speakText)) {
                final String speakPath = file.getAbsolutePath();

                statMap.put(speakText, "1");
                try {

                    final Map<String, String> map = new HashMap<String, String>();
                    // The upload's network I/O runs on its own thread, away from the caller.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            File file = new File(speakPath);
                            try {
                                String resu = FileUploadUtil.uploadSubmit("http://files.example/filesystem/file.s", map, new File[]{file});
                                JSONObject respJson = new JSONObject(resu);
                                String code = respJson.optString("code");
                                // The response is used only when its code is "200". The URL is
                                // read from file1 and falls back to file0 when that is empty.
                                if ("200".equals(code)) {
                                    String speakUrl = respJson.optString("file1");
                                    if (TextUtils.isEmpty(speakUrl))
                                        speakUrl = respJson.optString("file0");
                                    final String sUrl = speakUrl;
                                    // After 100 ms on the handler's thread, the translation record
                                    // is updated with the uploaded URL and the result may be
                                    // shared.
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                TranslateDataMan.getDataMan().updateTranslate(speakText, contentType, sUrl, tText);
                                                postBean(sUrl, speakTime, tText);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }, 100);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }).start();


                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Shares the uploaded recording as a comment only when auto-share is on, a user is signed in,
     * contentType splits into exactly two parts on '#', and the copied text is non-empty.
     */
    private void postBean(String speakUrl, int speakTime, String tText) {
        boolean autoShare = KouyuDataMan.getDataMan().isAuotoShareVoice();
        if (autoShare) {
            User user = UserDataMan.getUserDataMan().getUser();
            if (user != null) {
                if (contentType != null && contentType.contains("#")) {
                    String[] strs = contentType.split("#");
                    if (strs.length == 2) {
                        String targetId = strs[0];
                        String type = strs[1];
                        if (!TextUtils.isEmpty(tText)) {
                            final String headImg = user.getHeadImgUrl();
                            Comment comment = new Comment();
                            comment.setSource(type);
                            comment.setContent("");
                            comment.setTranslateText(translateText);
                            comment.setTargetId(targetId);
                            comment.setFromId(String.valueOf(user.getUserId()));
                            comment.setFromLabel(user.getNickname());
                            comment.setCreateTime(new Date().getTime());
                            comment.setContentType(1);
                            comment.setToTargetId("0");
                            comment.setFromImgUrl(headImg);
                            comment.setSpeakTime(speakTime);
                            comment.setSpeakUrl(speakUrl);
                            // Both outcomes are only printed to standard output; nothing in the
                            // view changes.
                            CommentDataMan.getCommentDataMan().addComment(comment, new HttpModuleHandleListener() {
                                @Override
                                public void onComplete(Object o, Object data) {
                                    System.out.println(data);
                                }

                                @Override
                                public void onFail(Object o, String s) {
                                    System.out.println(s);
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
