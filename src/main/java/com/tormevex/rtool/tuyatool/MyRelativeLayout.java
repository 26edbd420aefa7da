/*
 * Lets a doodle layer take over all touches while dispatching is on, and otherwise behaves as a
 * plain RelativeLayout.
 */
package com.tormevex.rtool.tuyatool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** While dispatching is on, every touch goes to the doodle instead of the views below it. */
public class MyRelativeLayout extends RelativeLayout {
    private Doodle doodle;
    private boolean dispatch;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoodle(Doodle doodle) {
        this.doodle = doodle;
    }

    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes the gesture away from the children, so this layout's onTouchEvent
        // receives it and hands it to the doodle, which must be set by then.
        return dispatch || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dispatch ? doodle.onTouchEvent(event) : super.onTouchEvent(event);
    }
}
