package com.tormevex.etool.market;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.ToastUtils;

/**
 * Asks for a rating in the app market once the app has been opened often enough.
 */
public class MarketUtils {

    /** The rating question comes on this start and is never asked again after. */
    public static final int ASK_AT_OPENS = 5;

    public static void checkToScores(final Activity activity) {
        if (SuperDataMan.getPref("config_market_asked", false)) {
            return;
        }
        int opens = SuperDataMan.getPref("config_market_opens", 0) + 1;
        SuperDataMan.savePref("config_market_opens", opens);
        if (opens >= ASK_AT_OPENS) {
            SuperDataMan.savePref("config_market_asked", true);
            DialogUtils.showConfirmNormalDia("喜欢多看英语吗？", "去应用市场给我们评个分吧", "去评分", "以后再说", activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchAppDetail(activity);
                }
            });
        }
    }

    public static void launchAppDetail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show("没有找到应用市场");
        }
    }
}
