package com.tormevex.duokan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Every constructor passes straight to PopupWindow, so this class builds a window just as
 * PopupWindow does.
 */
public class NewsPopupWindow extends PopupWindow {
    /**
     * Default constructor. Creates an empty popup window and its content view.
     */
    public NewsPopupWindow() {
        super();
    }

    /**
     * Creates a new popup window.
     *
     * @param context the context the window is running in
     * @param attrs   the attributes in the XML file
     */
    public NewsPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates a new popup window.
     *
     * @param context the context the window is running in
     * @param attrs   the attributes in the XML file
     */
    public NewsPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new popup window.
     *
     * @param context the context the window is running in
     */
    public NewsPopupWindow(Context context) {
        super(context);
    }

    /**
     * Creates a new, empty, non focusable popup window of the given dimension.
     */
    public NewsPopupWindow(int width, int height) {
        super(width, height);
    }

    /**
     * Creates a new non focusable popup window which can display the contentView.
     *
     * @param contentView the popup's content
     */
    public NewsPopupWindow(View contentView) {
        super(contentView);
    }

    /**
     * Creates a new popup window which can display the contentView.
     * The dimension of the window must be passed to this constructor.
     *
     * @param contentView the popup's content
     * @param width       the popup's width
     * @param height      the popup's height
     * @param focusable   true if the popup can be focused, false otherwise
     */
    public NewsPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Overriding dismiss gives one place to run work whenever this popup closes; for now it only
     * calls the base dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
