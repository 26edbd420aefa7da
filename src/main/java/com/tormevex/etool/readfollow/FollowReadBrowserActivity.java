/*
 * Loads an article by id and type, splits its text into sentence lines, and lets the user record
 * themselves reading the checked line. The recorder's recognised text is stored in saids under the
 * checked position. score and the adapter then compare it with the line through FollowReadUtils,
 * recolouring that row. A line must be checked before recording starts. The checked position is
 * read again when the recognition arrives, so the result goes to whichever line is checked at that
 * moment. Recording is stopped in onPause.
 */
package com.tormevex.etool.readfollow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.read.ReadDataMan;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.publish.view.IAudioTranslateListener;
import com.tormevex.publish.view.PublishAudioRecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Follow-read: the article's lines; pick one, record yourself reading it, and see its score with
 * the words you said in green and the ones missed in red.
 */
public class FollowReadBrowserActivity extends EToolActivity {

    /**
     * The article's sentences in display order; the adapter is backed by this list, so adding here
     * and then calling notifyDataSetChanged updates the rows.
     */
    private final List<String> lines = new ArrayList<String>();
    /** What was recognised for each line read, by line. */
    private final Map<Integer, String> saids = new HashMap<Integer, String>();
    private ArrayAdapter<String> adapter;
    private ListView lineList;
    private PublishAudioRecorder mAudioRecorder;
    private TextView scoreText;
    private TextView recordBtn;

    /** The article of the type ("listen" or "read") with the id. */
    public static void open(String id, String type, Context context) {
        Intent in = new Intent(context, FollowReadBrowserActivity.class);
        in.putExtra("id", id);
        in.putExtra("type", type);
        ForwardHelper.startNewTask(context, in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followread_browser);
        scoreText = (TextView) findViewById(R.id.scoreText);
        recordBtn = (TextView) findViewById(R.id.recordBtn);
        lineList = (ListView) findViewById(R.id.lineList);
        // super.getView sets the plain text each time, so a recycled row never keeps another
        // line's colours; only rows with a stored recognition are recoloured.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, lines) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                if (saids.containsKey(position)) {
                    FollowReadUtils.populateTranslateReads(tv, saids.get(position), lines.get(position));
                }
                return tv;
            }
        };
        lineList.setAdapter(adapter);
        lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a line shows its earlier score if it has been read, otherwise a prompt
                // to follow-read it.
                scoreText.setText(saids.containsKey(position) ? score(position) : "点跟读，读这一句");
            }
        });
        mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);
        mAudioRecorder.setAudioTranslateListener(new IAudioTranslateListener() {
            @Override
            public void translate(String translateText) {
                // The position is taken when the recognition arrives, not when recording started;
                // the range check covers no line being checked, which gives -1.
                int position = lineList.getCheckedItemPosition();
                // The recording has ended, so the button goes back to its start label.
                recordBtn.setText("跟读");
                if (position >= 0 && position < lines.size()) {
                    // A new reading of a line replaces the previous one for that line.
                    saids.put(position, translateText);
                    scoreText.setText(score(position));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles: a running recording is stopped; otherwise a checked line is
                // required before a new one starts.
                if (mAudioRecorder.isRecording()) {
                    mAudioRecorder.stopAudioRecord();
                } else if (lineList.getCheckedItemPosition() < 0) {
                    ToastUtils.show("请先选一句");
                } else {
                    // The recogniser is given the recorder's voice path before recording begins.
                    RecognitionDataMan.getDataMan().setAudioPath(mAudioRecorder.getVoicePath());
                    mAudioRecorder.startAudioRecord();
                    // The label changes to stop only if recording actually began.
                    recordBtn.setText(mAudioRecorder.isRecording() ? "停止" : "跟读");
                }
            }
        });
        // Recognition is switched to English before the article loads.
        RecognitionDataMan.getDataMan().setEnLanguage();
        ReadDataMan.getReadDataMan().getFollowReadActicle(getIntent().getStringExtra("id"), getIntent().getStringExtra("type"), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                ListenActicle la = (ListenActicle) datas;
                // A missing article, or one without content, leaves the list empty after a toast.
                if (la == null || la.getContent() == null) {
                    ToastUtils.show("没有找到该文章");
                    return;
                }
                ((TextView) findViewById(R.id.titleText)).setText("〈 " + la.getTitle());
                // One line a sentence.
                for (String line : Html.fromHtml(la.getContent()).toString().split("(?<=[.!?。！？])|\n")) {
                    // Splitting after each sentence mark keeps the mark with its sentence, while a
                    // newline is dropped. "Hi. Go!\nOk" splits into "Hi.", " Go!", "" and "Ok",
                    // and trimming and skipping blanks leaves three lines.
                    if (line.trim().length() > 0) {
                        lines.add(line.trim());
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("网络连接失败");
            }
        });
    }

    /**
     * Called only where saids holds the position, either after a tap on a read line or after a new
     * recognition.
     */
    private String score(int position) {
        return "得分: " + FollowReadUtils.markReadScores(saids.get(position), lines.get(position));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause keeps a recording from running while the screen is hidden.
        mAudioRecorder.stopAudioRecord();
    }
}
