/*
 * Collects the user's feedback text and sends it through FeedDataMan, closing the screen once the
 * send completes.
 */
package com.tormevex.etool.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ToastUtils;

/**
 * Sends the user's feedback text to the server.
 */
public class FeedToMeActivity extends EToolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_activity);
        final EditText feedText = (EditText) findViewById(R.id.feedText);
        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first, so text made only of spaces counts as empty and is
                // refused with a toast instead of being sent.
                String content = feedText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show("请输入反馈内容");
                    return;
                }
                FeedDataMan.getDataMan().sendFeed(content, new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object input, Object datas) {
                        // Only a completed send closes the screen and thanks the user.
                        ToastUtils.show("感谢你的反馈");
                        finish();
                    }

                    @Override
                    public void onFail(Object input, String msg) {
                        // A failure leaves the screen and the typed text in place, so the user can
                        // tap send again.
                        ToastUtils.show("发送失败");
                    }
                });
            }
        });
    }
}
