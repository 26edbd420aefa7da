/*
 * Opens TranslateFragment inside ReadFragmentActivity, with "翻译" as its title.
 */
package com.tormevex.etool.translate;

import android.app.Activity;

import com.tormevex.etool.read.ReadFragmentActivity;

/** Opens the translate screen. */
public class TranslateForwardHelper {

    public static void toTranslateActivity(Activity activity) {
        ReadFragmentActivity.open(activity, "翻译", TranslateFragment.class, null);
    }
}
