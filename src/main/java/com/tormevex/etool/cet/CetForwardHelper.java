package com.tormevex.etool.cet;

import android.app.Activity;

import com.tormevex.etool.listen.ListenForwardHelper;

public class CetForwardHelper {
    /**
     * The past papers ("四级真题", "六级真题") are a radio category: opens the list of its radios.
     */
    public static void toListenCategoryActivity(Activity activity, String code) {
        ListenForwardHelper.toListenCategoryActivity(activity, code);
    }
}
