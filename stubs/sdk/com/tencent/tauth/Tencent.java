/*
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth), with no network and no QQ app: a share
 * with a title and a target URL is reported sent ({"ret":0}), one without is an error; a sign-in
 * is granted at once to a QQ user whose openid is made from the app id.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    private final String appId;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
            listener.onError(new UiError(-6, "title or targetUrl missing", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (Exception e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        openId = "qq-" + appId;
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId).put("access_token", "token-" + openId));
        } catch (Exception e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return 0;
    }

    public String getOpenId() {
        return openId;
    }

    public QQToken getQQToken() {
        return new QQToken(openId);
    }
}
