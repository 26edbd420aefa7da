package com.tormevex.etool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.comment.CommentActivity;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataForwardHelper;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;

/**
 * Static launchers shared by the modules: the comments of a target, a web page, and the detail
 * screen of an item by its type.
 */
public class ForwardHelper {

    public static void toCommentActivity(Activity activity, Long id, String title, String source) {
        Intent in = new Intent(activity, CommentActivity.class);
        in.putExtra("id", id);
        in.putExtra("title", title);
        in.putExtra("source", source);
        start(activity, in);
    }

    public static void toWebActivity(Activity activity, String url, String title) {
        Intent in = new Intent(activity, WebActivity.class);
        in.putExtra("url", url);
        in.putExtra("title", title);
        start(activity, in);
    }

    /** A menu opens its collection screen; other items open by type as openDetail does. */
    public static void openTarget(TataActicle acticle, Context context) {
        if (acticle.isTataMenu()) {
            TataForwardHelper.toNewTataCollectionDetailActivity((Activity) context, acticle);
        } else {
            openDetail(String.valueOf(acticle.getId()), acticle.getType(), (Activity) context);
        }
    }

    /** listen, book, read, baike or radio; another type, or an id that is not a number, opens nothing. */
    public static void openDetail(String id, String type, Activity activity) {
        try {
            Long targetId = Long.parseLong(id);
            if (TataActicle.TYPE_LISTEN.equalsIgnoreCase(type)) {
                ListenerBrowserActivity.openById(targetId, activity);
            } else if (TataActicle.TYPE_BOOK.equalsIgnoreCase(type)) {
                BookDetailActivity.openBookDetail(targetId, activity);
            } else if (TataActicle.TYPE_READ.equalsIgnoreCase(type)) {
                ReadBrowserActivity.open(targetId, activity);
            } else if (TataActicle.TYPE_BAIKE.equalsIgnoreCase(type)) {
                BaikeDetailActivity.open(targetId, activity);
            } else if (TataActicle.TYPE_RADIO.equalsIgnoreCase(type)) {
                RadioBrowserActivity.openById(targetId, activity);
            }
        } catch (Exception e) {
        }
    }

    /** NEW_TASK lets a non-Activity context start it; the animation is applied from an Activity. */
    public static void startNewTask(Context context, Intent in) {
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            start((Activity) context, in);
        } else {
            context.startActivity(in);
        }
    }

    /** Starts the screen with the listen screens' opening animation. */
    public static void start(Activity activity, Intent in) {
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim);
    }
}
