/*
 * Static helpers that open the book screens. Each builds an explicit Intent, starts it, and then
 * sets the shared open animation pair for the transition. Most list and query screens are started
 * for a result with request code 0 and FLAG_ACTIVITY_NEW_TASK, while toMyBookActivity uses a plain
 * start. The book openers accept any Context, put the book in the "book" extra, and apply the
 * animation only when that context is an Activity.
 */
package com.tormevex.etool.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;

public class BookForwardHelper {

    /**
     * Only sets the closing animation and does not end the activity. overridePendingTransition
     * takes effect when it is called right after the activity's own finish.
     */
    public static void finish(Activity activity) {
        activity.overridePendingTransition(0,
                R.anim.listen_activity_close_out_anim);
    }

    public static void toBookTopActivity(Activity activity) {
        Intent in = new Intent(activity, BookTopActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim);
    }

    public static void toBookCategoryActivity(Activity activity) {
        // Despite the method name, this opens BookNewMallActivity.
        Intent in = new Intent(activity, BookNewMallActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim);
    }

    public static void toQueryBookActivity(Activity activity) {
        Intent in = new Intent(activity, QueryBookActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim);
    }

    public static void toQueryCategoryBookActivity(Activity activity,String type,String showType) {
        Intent in = new Intent(activity, QueryCategoryBookActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "type" and "showType" values are passed through unchanged for the query screen to
        // read.
        in.putExtra("type",type);
        in.putExtra("showType",showType);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim);
    }
    public static void toQuerySimpleCategoryBookActivity(Activity activity,String type,String showType) {
        Intent in = new Intent(activity, QuerySimpleCategoryBookActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("type",type);
        in.putExtra("showType",showType);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim);
    }

    public static void toMyBookActivity(Activity activity) {
        Intent in = new Intent(activity, MyBookActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim);
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the context is not an Activity, such
     * as the application context. In that case no transition is set, because
     * overridePendingTransition exists only on Activity. The book travels as a serialized extra,
     * which BookDetailActivity reads back with getSerializableExtra.
     */
    public static void toNewBookDetailActivity(Context activity, Book book) {
        Intent in = new Intent(activity, NewBookDetailActivity.class);
        in.putExtra("book", book);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(in);

        if (activity instanceof Activity) {
            Activity ac = (Activity) activity;
            ac.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                    R.anim.listen_activity_open_out_anim);
        }
    }

    public static void toBookDetailActivity(Context activity, Book book) {
        Intent in = new Intent(activity, BookDetailActivity.class);
        in.putExtra("book", book);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(in);

        if (activity instanceof Activity) {
            Activity ac = (Activity) activity;
            ac.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                    R.anim.listen_activity_open_out_anim);
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. If no app does, startActivity
     * throws ActivityNotFoundException, which is not caught here.
     */
    public static void toExternBrowser(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        activity.startActivity(intent);
    }


    /**
     * Same pattern as toNewBookDetailActivity. The chapter list of the book is BookDetailActivity,
     * which reads the book from the "book" extra.
     */
    public static void toBookCatalogActivity(Context activity, Book book) {
        Intent in = new Intent(activity, BookDetailActivity.class);
        in.putExtra("book", book);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(in);

        if (activity instanceof Activity) {
            Activity ac = (Activity) activity;
            ac.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                    R.anim.listen_activity_open_out_anim);
        }
    }


}
