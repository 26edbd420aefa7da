/* Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth): the app's key, redirect URL and scope. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }
}
