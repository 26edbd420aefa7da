package com.tormevex.etool.book;

import android.content.Context;

import com.tormevex.etool.EToolApplication;

/** dp to pixel conversion. */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Corner radius of the list pictures. */
    public static int normalPicPx() {
        return dip2px(EToolApplication.getInstance(), 4);
    }
}
