package com.tormevex.etool.book;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinner laid over the screen of a view while something loads. */
public class SpinningProgressView extends ProgressBar {

    public SpinningProgressView(Activity activity) {
        super(activity);
    }

    /** Shows the spinner in the middle of the window that holds the view. */
    public void addToRoot(View view) {
        ((ViewGroup) view.getRootView()).addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void removeFromRoot() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
