/*
 * Stand-in for the QQ SDK's UserInfo (com.tencent.connect), with no network: get_user_info answers
 * for the signed-in stand-in user with the fields and gender words ("男"/"女") QQ sends.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.getOpenId() == null) {
            listener.onError(new UiError(100030, "not signed in", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ用户").put("gender", "女")
                    .put("city", "").put("province", "").put("figureurl_qq_2", "http://files.example/img/qqhead.png"));
        } catch (Exception e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
