/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): sign in with WeChat. */
package com.tencent.mm.sdk.openapi;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
