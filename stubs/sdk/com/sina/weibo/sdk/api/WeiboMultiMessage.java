/* Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): the parts of a shared message. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
