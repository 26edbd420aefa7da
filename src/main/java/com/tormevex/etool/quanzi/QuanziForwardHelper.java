/*
 * Static starters for the community screens. Each one builds an Intent carrying the extras its
 * target reads ("userId", "his", "acticle", "type", "showType") and passes it to open. open starts
 * the activity and applies the same pair of transition animations.
 */
package com.tormevex.etool.quanzi;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;
import com.tormevex.etool.etata.TataActicle;

/**
 * Static navigation helpers of the community screens, with the shared slide animations.
 */
public class QuanziForwardHelper {

    private static void open(Activity activity, Intent in) {
        activity.startActivity(in);
        // Called right after startActivity so the animation pair applies to this transition.
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    /** The page of the user with this userId; null for the signed-in user's own page. */
    public static void toQuanziIndexActivity(Activity activity, String userId) {
        // A null userId is still put; getStringExtra then returns null in QuanziIndexActivity, and
        // that is how it chooses the signed-in user's own page.
        open(activity, new Intent(activity, QuanziIndexActivity.class).putExtra("userId", userId));
    }

    public static void toTopicActivity(Activity activity) {
        open(activity, new Intent(activity, TopicActivity.class));
    }

    public static void toQuanziMyFriendActivity(Activity activity, String userId) {
        // Without "his", QuanziFriendActivity reads false and lists the users that userId follows.
        open(activity, new Intent(activity, QuanziFriendActivity.class).putExtra("userId", userId));
    }

    public static void toQuanziHisFriendActivity(Activity activity, String userId) {
        open(activity, new Intent(activity, QuanziFriendActivity.class).putExtra("userId", userId).putExtra("his", true));
    }

    public static void toAddTopicActicleActivity(Activity activity) {
        // Passing null leaves the share box hidden in AddTopicActicleActivity.
        toAddTopicActicleActivity(activity, null);
    }

    /** Writing a topic, about the shared article ta when not null. */
    public static void toAddTopicActicleActivity(Activity activity, TataActicle ta) {
        // The article travels as a Serializable extra and is read back with getSerializableExtra.
        open(activity, new Intent(activity, AddTopicActicleActivity.class).putExtra("acticle", ta));
    }

    public static void toTataSocialTabActivity(Activity activity) {
        open(activity, new Intent(activity, TataSocialTabActivity.class));
    }

    public static void toTopicByCategoryActivity(Activity activity, String type, String showType) {
        open(activity, new Intent(activity, TopicByCategoryActivity.class).putExtra("type", type).putExtra("showType", showType));
    }
}
