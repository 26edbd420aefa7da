/*
 * Opens the etata module's screens from any Activity. Each static method builds an explicit Intent
 * for one target activity and attaches either the "code" and "category" strings or a TataActicle
 * under "collection". It then starts the activity and applies the same open animation pair. The
 * extra keys are written out as literals in every method, so a renamed key has to be changed in
 * each method that uses it.
 */
package com.tormevex.etool.etata;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;
import com.tormevex.etool.xgnyy.XgnyyCategoryActicleActivity;

public class TataForwardHelper {
  /**
   * Unlike the other list launchers, this one takes no arguments and always sends the fixed code
   * "duokan_meiwen" with a fixed category label.
   */
  public static void toDuokanMeiwenActicleActivity(Activity activity) {
    Intent in = new Intent(activity, DuokanMeiwenActicleActivity.class);
    in.putExtra("code", "duokan_meiwen");
    in.putExtra("category", "美文欣赏");
    activity.startActivity(in);
    // overridePendingTransition must come right after startActivity to apply to this transition;
    // every method here uses the same in/out pair.
    activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
        R.anim.listen_activity_open_out_anim);
  }

  public static void toTataAppActivity(Activity activity) {
    Intent in = new Intent(activity, TataAppActivity.class);
    activity.startActivity(in);
    activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
        R.anim.listen_activity_open_out_anim);
  }

  public static void toTataCollectionListActivity(Activity activity, String code, String category) {
    Intent in = new Intent(activity, TataCollectionListActivity.class);
    in.putExtra("code", code);
    in.putExtra("category", category);
    activity.startActivity(in);
    activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
        R.anim.listen_activity_open_out_anim);
  }

  /**
   * putExtra accepts a TataActicle only as a Serializable or Parcelable value, so the article
   * reaches the target screen through the Intent extras.
   */
  public static void toNewTataCollectionDetailActivity(Activity activity, TataActicle acticle) {
    Intent in = new Intent(activity, NewTataCollectionDetailActivity.class);
    in.putExtra("collection", acticle);
    activity.startActivity(in);
    activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
        R.anim.listen_activity_open_out_anim);
  }

  public static void toKouyuCategoryActicleActivity(Activity activity, String code, String category) {
    Intent in = new Intent(activity, KouyuCategoryActicleActivity.class);
    in.putExtra("code", code);
    in.putExtra("category", category);
    activity.startActivity(in);
    activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
        R.anim.listen_activity_open_out_anim);
  }

  /**
   * Sends the same extras as the Kouyu launcher but opens the category screen from the xgnyy
   * package.
   */
  public static void toCategoryActicleActivity(Activity activity, String code, String category) {
    Intent in = new Intent(activity, XgnyyCategoryActicleActivity.class);
    in.putExtra("code", code);
    in.putExtra("category", category);
    activity.startActivity(in);
    activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
        R.anim.listen_activity_open_out_anim);
  }

  /**
   * Both menu launchers store the article under "collection" and differ only in the target
   * activity.
   */
  public static void toTataActicleMennuActivity(Activity activity, TataActicle collection) {
    Intent in = new Intent(activity, TataActicleMenuActivity.class);
    in.putExtra("collection", collection);
    activity.startActivity(in);
    activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
        R.anim.listen_activity_open_out_anim);
  }

  public static void toNewTataActicleMennuActivity(Activity activity, TataActicle acticle) {
    Intent in = new Intent(activity, NewTataActicleMenuActivity.class);
    in.putExtra("collection", acticle);
    activity.startActivity(in);
    activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
        R.anim.listen_activity_open_out_anim);
  }

}
