/* Stand-in for the QQ SDK (com.tencent.connect.auth): the signed-in QQ user's token. */
package com.tencent.connect.auth;

public class QQToken {
    private final String openId;

    public QQToken(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
