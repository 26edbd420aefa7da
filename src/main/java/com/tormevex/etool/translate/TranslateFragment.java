/*
 * A screen with an input box and a result line. A tap on the button sends the trimmed input
 * through TranslateDataMan. The reply then replaces a "translating" placeholder. The activity can
 * pass the back key to onKeyDown, which clears both fields before the screen is left.
 */
package com.tormevex.etool.translate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ToastUtils;

/** Type English or Chinese and get it translated. */
public class TranslateFragment extends Fragment {

    /**
     * Both views are set in onCreateView; translate and onKeyDown depend on them.
     */
    private EditText input;
    private TextView resultText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.translate_index, container, false);
        input = (EditText) view.findViewById(R.id.input);
        resultText = (TextView) view.findViewById(R.id.resultText);
        view.findViewById(R.id.translateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translate();
            }
        });
        return view;
    }

    private void translate() {
        String text = input.getText().toString().trim();
        // Blank or whitespace-only input shows a toast and sends no request.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show("请输入要翻译的内容");
            return;
        }
        // The placeholder is shown until onComplete or onFail replaces it.
        resultText.setText("正在翻译...");
        TranslateDataMan.getDataMan().translate(text, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // A null reply shows an empty result instead of the text "null".
                resultText.setText(datas == null ? "" : String.valueOf(datas));
            }

            @Override
            public void onFail(Object input, String msg) {
                resultText.setText("翻译失败,请重试!");
            }
        });
    }

    /**
     * Back clears a translation shown, and returns false to say the key was used; otherwise true,
     * and the screen handles the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the fields only while a result is on screen. A second press then finds it
        // empty and returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK && resultText != null && resultText.length() > 0) {
            resultText.setText("");
            input.setText("");
            return false;
        }
        return true;
    }
}
