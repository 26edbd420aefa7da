/*
 * Builds in code a vertical column of seven plain buttons: a main toggle at the bottom and six
 * hidden buttons above it. The toggle shows or hides the six together, and one listener hears
 * about each change and each child tap.
 */
package com.tormevex.etool.dragMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A floating menu: its main button opens and closes a column of six buttons, numbered 1 to 6
 * (colour, shape, width, undo, share, close).
 */
public class SuspendButtonLayout extends LinearLayout {

    public interface OnSuspendListener {
        /** 1 opened, 0 closed. */
        void onButtonStatusChanged(int open);

        void onChildButtonClick(int index);
    }

    private static final String[] LABELS = {"颜色", "形状", "粗细", "撤销", "分享", "关闭"};
    private OnSuspendListener listener;
    private boolean open;

    public SuspendButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The six children are added first, at child positions 0 to 5 with indices 1 to 6, so the
        // toggle loop below reaches them by position; the main button ends up at position 6.
        for (int i = 1; i <= LABELS.length; i++) {
            button(LABELS[i - 1], i).setVisibility(GONE);
        }
        button("涂鸦", 0);
    }

    private Button button(String label, final int index) {
        Button b = new Button(getContext());
        b.setText(label);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Child clicks leave the column open; only the main button toggles it, and the
                // listener hears 1 after opening and 0 after closing.
                if (index == 0) {
                    open = !open;
                    for (int i = 0; i < LABELS.length; i++) {
                        getChildAt(i).setVisibility(open ? VISIBLE : GONE);
                    }
                    if (listener != null) {
                        listener.onButtonStatusChanged(open ? 1 : 0);
                    }
                } else if (listener != null) {
                    listener.onChildButtonClick(index);
                }
            }
        });
        addView(b);
        return b;
    }

    public void setOnSuspendListener(OnSuspendListener listener) {
        this.listener = listener;
    }
}
