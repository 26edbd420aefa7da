/*
 * Sends feedback text to the server through SuperDataMan.handle, using a single instance created
 * on first use.
 */
package com.tormevex.etool.settings;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;

import java.util.HashMap;
import java.util.Map;

public class FeedDataMan extends SuperDataMan {

    private static FeedDataMan dataMan;

    private FeedDataMan() {
    }

    /**
     * Synchronized so that two threads calling it for the first time cannot create two instances.
     */
    public static synchronized FeedDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new FeedDataMan();
        }
        return dataMan;
    }

    public void sendFeed(String content, HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        User user = UserDataMan.getUserDataMan().getUser();
        // Without a logged-in user the feedback is sent with no openId.
        if (user != null) {
            params.put("openId", user.getOpenId());
        }
        handle("http://app.example/api.s?h=AddFeedHandler", params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // The raw response text is handed to the listener unparsed; the caller shown only
                // checks whether the send completed.
                return json;
            }
        });
    }
}
