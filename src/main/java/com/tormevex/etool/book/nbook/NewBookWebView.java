package com.tormevex.etool.book.nbook;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.tormevex.etool.book.BookWebView;

/** The paged chapter view of the new reader, which also animates a turn from a dragged position. */
public class NewBookWebView extends BookWebView {

    public NewBookWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void smoothScrollToNew(int startX, int dx, int dy) {
        ObjectAnimator.ofInt(this, "scrollX", startX, startX + dx).setDuration(200).start();
    }
}
