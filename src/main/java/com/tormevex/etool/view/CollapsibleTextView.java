package com.tormevex.etool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A description text shown folded to a few lines; a tap unfolds it, another folds it again.
 */
public class CollapsibleTextView extends TextView implements View.OnClickListener {

    private static final int FOLDED_LINES = 3;
    private boolean folded = true;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(FOLDED_LINES);
        setOnClickListener(this);
    }

    public void setDesc(String desc, BufferType type) {
        setText(desc, type);
    }

    @Override
    public void onClick(View v) {
        folded = !folded;
        setMaxLines(folded ? FOLDED_LINES : Integer.MAX_VALUE);
    }
}
