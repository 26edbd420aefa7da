/*
 * Stand-in for the Weibo SDK's UsersAPI (com.sina.weibo.sdk.openapi), with no network: users/show
 * answers for the signed-in stand-in user with the fields and gender letters ("m"/"f") Weibo sends.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

public class UsersAPI {
    private final Oauth2AccessToken token;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    public void show(long uid, RequestListener listener) {
        if (!token.isSessionValid() || !String.valueOf(uid).equals(token.getUid())) {
            listener.onWeiboException(new WeiboException("invalid access_token"));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("id", uid).put("screen_name", "微博用户").put("gender", "m")
                    .put("city", "1").put("province", "11").put("location", "北京")
                    .put("profile_image_url", "http://files.example/img/weibohead.png").toString());
        } catch (Exception e) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}
