package com.tormevex.etool.wordbook;

import android.app.Activity;
import android.os.Bundle;

import com.tormevex.etool.read.ReadFragmentActivity;

/** Opens the word book screens. */
public class WordBookForwardHelper {

    /** The saved words. */
    public static void toWordBookActivity(Activity activity) {
        Bundle args = new Bundle();
        args.putBoolean("favor", true);
        ReadFragmentActivity.open(activity, "单词本", WordBookFragment.class, args);
    }

    /** The word lists to learn from. */
    public static void toWordBookMenuActivity(Activity activity) {
        ReadFragmentActivity.open(activity, "背单词", WordBookFragment.class, null);
    }
}
