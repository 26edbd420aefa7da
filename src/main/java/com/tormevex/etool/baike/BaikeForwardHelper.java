/*
 * Opens the baike list screen inside ReadFragmentActivity, reusing BaikeIndexFragment's
 * constructor only to build its arguments.
 */
package com.tormevex.etool.baike;

import android.app.Activity;
import android.os.Bundle;

import com.tormevex.etool.read.ReadFragmentActivity;

/** Opens the baike screens. */
public class BaikeForwardHelper {

    public static void toFavoriteBaikeActivity(Activity activity) {
        ReadFragmentActivity.open(activity, "我的百科", BaikeIndexFragment.class, new BaikeIndexFragment(null, 0).getArguments());
    }

    /** A category's articles, under its name. */
    public static void toBaikeCategoryActivity(Activity activity, String type, String title) {
        // Mode 1 gives a null type with favor false; the category is then added to those
        // arguments.
        Bundle args = new BaikeIndexFragment(null, 1).getArguments();
        args.putString("category", type);
        ReadFragmentActivity.open(activity, title, BaikeIndexFragment.class, args);
    }
}
