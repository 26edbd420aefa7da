/*
 * Fetches the logged-in user's messages and writes each one to the local database as it arrives,
 * tagged with that user's open id. Screens read the stored copy afterwards; MsgListActivity
 * ignores the returned list and reloads from the store.
 */
package com.tormevex.etool.msg;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgDataMan extends SuperDataMan {

    private static MsgDataMan dataMan;

    private MsgDataMan() {
    }

    /**
     * Created on first use; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized MsgDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new MsgDataMan();
        }
        return dataMan;
    }

    /**
     * Fetches the logged-in user's messages of the given comma-separated types and stores them in
     * MsgSQLDataMan; the listener gets the fetched list. Without a user the listener fails.
     */
    public void receiveMsgsFromUI(String types, HttpModuleHandleListener httpModuleHandleListener) {
        // Read once and kept final, so convert tags messages with the user present at call time
        // even if the login changes before the answer arrives.
        final User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            httpModuleHandleListener.onFail(null, "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("openId", user.getOpenId());
        params.put("types", types);
        handle("http://app.example/api.s?h=QueryUserMsgHandler", params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                List<Msg> msgs = ReflectionUtil.fillMapByReflect(Msg.class, result);
                // Saving happens in convert, before the listener runs, so a listener that reads
                // MsgSQLDataMan already sees these messages.
                for (Msg m : msgs) {
                    m.setOpenId(user.getOpenId());
                    MsgSQLDataMan.getDbDataManager().saveMsg(m);
                }
                return msgs;
            }
        });
    }
}
