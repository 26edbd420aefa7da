/*
 * Gives the screen width in pixels and turns dp into pixels, rounded to the nearest pixel, through
 * DensityUtil.
 */
package com.tormevex.etool.book;

import android.content.Context;

/** Screen measures for the readers. */
public class UIHelper {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, int dip) {
        return DensityUtil.dip2px(context, dip);
    }
}
