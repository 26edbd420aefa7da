/*
 * Builds a bottom popup for one tapped word, fills it in when SpeakDataMan answers, and plays the
 * word's sound on request. The constructor starts the look-up at once, from SpeakDataMan's cache
 * or from the server. The answer sets the spelling, meaning and sound URL, and the read button
 * plays whatever URL the answer stored. Callers then set a dismiss listener and call showShare to
 * display the popup.
 */
package com.tormevex.etool.listen;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;

import java.util.Map;

/** Popup at the bottom that looks the word up and shows its spellings and meaning, with its sound. */
public class WordLookupDialog {

    private final PopupWindow popupWindow;
    /**
     * Set only by the look-up answer. It is null until then and when the answer has no sound, in
     * which case the read button is hidden.
     */
    private String speakUrl;

    public WordLookupDialog(Activity context, WordQuery wordQuery) {
        View popView = LayoutInflater.from(context).inflate(R.layout.listen_word_pop, null);
        // Full width, as tall as its content, and focusable.
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        ((TextView) popView.findViewById(R.id.word)).setText(wordQuery.getWord());
        final TextView wordSpell = (TextView) popView.findViewById(R.id.wordSpell);
        final TextView wordMeans = (TextView) popView.findViewById(R.id.wordMeans);
        final View readBtn = popView.findViewById(R.id.readBtn);
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each tap makes a new player, which is prepared asynchronously, starts once
                    // prepared and releases itself when playback completes, so the dialog holds no
                    // player. Any exception leaves the tap without effect.
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(speakUrl);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer p) {
                            p.start();
                        }
                    });
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer p) {
                            p.release();
                        }
                    });
                    player.prepareAsync();
                } catch (Exception e) {
                }
            }
        });
        // Placeholder shown until the look-up answers; a failed look-up replaces it with a
        // not-found text.
        wordMeans.setText("正在查询...");
        SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // A cache hit and a server answer both put the word's WordQuery under
                // "wordResult".
                WordQuery wq = (WordQuery) ((Map) datas).get("wordResult");
                wordSpell.setText(wq.toSpellStr());
                wordMeans.setText(wq.getMean());
                speakUrl = wq.getSpeakResourceUrl();
                readBtn.setVisibility(speakUrl == null ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFail(Object input, String msg) {
                wordMeans.setText("没有找到该单词");
            }
        });
    }

    public void setDismissWindow(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void showShare(View parent, int x, int y, int postion) {
        // x and y offset the popup from the bottom of the parent's window.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, x, y);
    }
}
