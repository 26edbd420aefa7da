/*
 * Builds the intents that open the listen lists. toListenCategoryActivity goes to
 * RadioCategoryActivity. The other methods open ListenCategoryActivity with a "title" plus at most
 * one of "menuId", "query" or "code", and that activity passes them to NewListenCategoryFragment
 * to choose what it loads.
 */
package com.tormevex.etool.listen;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.radio.RadioCategoryActivity;

/** Starts the listen lists: a category's radios, a menu's articles, the search and the category pages. */
public class ListenForwardHelper {

    /** The radios of a category; the code is also the title. */
    public static void toListenCategoryActivity(Activity activity, String code) {
        Intent intent = new Intent(activity, RadioCategoryActivity.class);
        intent.putExtra("type", code);
        intent.putExtra("showType", code);
        ForwardHelper.start(activity, intent);
    }

    public static void toListenListFileActivity(Activity activity, long menuId, String menuName, ListenMenu menu) {
        // With menuId set, the fragment loads that menu's articles in a single request, without
        // paging.
        ForwardHelper.start(activity, new Intent(activity, ListenCategoryActivity.class).putExtra("title", menuName).putExtra("menuId", menuId));
    }

    public static void toListenQuery(Activity activity) {
        // "query" set to true shows the search bar, and nothing loads until a search is made.
        ForwardHelper.start(activity, new Intent(activity, ListenCategoryActivity.class).putExtra("title", "搜索听力").putExtra("query", true));
    }

    public static void toNewListenCategoryActivity(Activity activity) {
        ForwardHelper.start(activity, new Intent(activity, ListenCategoryActivity.class).putExtra("title", "最新听力"));
    }

    public static void toListenFmCategoryActivity(Activity activity) {
        ForwardHelper.start(activity, new Intent(activity, ListenCategoryActivity.class).putExtra("title", "听力解说").putExtra("code", "fm"));
    }
}
