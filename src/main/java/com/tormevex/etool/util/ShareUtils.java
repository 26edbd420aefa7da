package com.tormevex.etool.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Sends a share to WeChat (a friend or Moments) or to Weibo and toasts whether it was sent.
 */
public class ShareUtils {

    public static void shareWeixinUrl(IWXAPI api, Bitmap thumb, boolean toTimeline, String title, String url, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 100, 100, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        ToastUtils.show(api.sendReq(req) ? "分享成功" : "分享失败");
    }

    /**
     * The flags name the kinds of content to send; the app sends text only, so only hasText is
     * read. The url, when not empty, follows the text.
     */
    public static void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
                                        boolean hasVideo, boolean hasVoice, String url, String text,
                                        IWeiboShareAPI api, Activity activity) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        if (hasText) {
            message.textObject = new TextObject();
            message.textObject.text = TextUtils.isEmpty(url) ? text : text + " " + url;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        ToastUtils.show(api.sendRequest(activity, request) ? "分享成功" : "分享失败");
    }
}
