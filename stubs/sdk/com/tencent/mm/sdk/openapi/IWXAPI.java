/*
 * Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), with no network and no
 * WeChat app: it acts as an installed WeChat that accepts every request. A share (SendMessageToWX)
 * is reported sent; a sign-in (SendAuth) is granted at once with a code made from the app id and
 * the request's state, answered to the IWXAPIEventHandler the app last gave to handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class IWXAPI {
    private final String appId;
    private IWXAPIEventHandler handler;

    IWXAPI(String appId) {
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        this.handler = handler;
        return true;
    }

    public boolean sendReq(BaseReq req) {
        if (req instanceof SendAuth.Req && handler != null) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.state = ((SendAuth.Req) req).state;
            resp.code = appId + "-" + resp.state;
            handler.onResp(resp);
        }
        return true;
    }
}
