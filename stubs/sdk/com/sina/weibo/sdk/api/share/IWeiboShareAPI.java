/*
 * Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk.api.share), with no network: it acts
 * as an installed Weibo client; a message with some content is reported sent.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public class IWeiboShareAPI {
    IWeiboShareAPI() {
    }

    public boolean registerApp() {
        return true;
    }

    public boolean isWeiboAppSupportAPI() {
        return true;
    }

    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
        return request.multiMessage != null && request.multiMessage.textObject != null;
    }
}
