/*
 * Singleton client for community user data, built on SuperDataMan.handle. Each public method sends
 * named parameters to a handler appended to one base URL, together with a converter that turns the
 * response JSON into the object given to the listener. A profile fetched either way is also saved
 * in preferences under "quanzi_profile_" plus its openId, and getUserProfile reads that copy back
 * without a request. Friend lists and follow results are not kept.
 */
package com.tormevex.etool.quanzi;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The community's users: profiles (the signed-in user's kept for the "me" tab), friend lists and
 * following a user.
 */
public class QuanziDataMan extends SuperDataMan {
    /**
     * The handler name is appended straight after "h=", as in URL + "AddFriendHandler".
     */
    private static final String URL = "http://app.example/api.s?h=";
    private static QuanziDataMan dataMan;

    private QuanziDataMan() {
    }

    /**
     * Created lazily under the class lock; the private constructor makes this the only way to get
     * an instance.
     */
    public static synchronized QuanziDataMan getDataMan() {
        if (dataMan == null)
            dataMan = new QuanziDataMan();
        return dataMan;
    }

    /** The profile of the user with this openId, kept for getUserProfile. */
    public void pullProfile(final String openId, HttpModuleHandleListener listener) {
        queryProfile("openId", openId, listener);
    }

    /** The profile of the user with this userId. */
    public void queryProfileByUserId(String userId, HttpModuleHandleListener listener) {
        queryProfile("userId", userId, listener);
    }

    /**
     * Both lookups use one handler and differ only in the parameter name, "openId" or "userId", so
     * the saving in convert applies to both.
     */
    private void queryProfile(String key, String value, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        handle(URL + "QueryUserProfileHandler", params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                // Builds the profile from the response's "datas" map; when that gives null,
                // nothing is saved and the listener receives null.
                UserProfile profile = ReflectionUtil.fillObjectByReflect(UserProfile.class, (Map) result.get("datas"));
                if (profile != null) {
                    // The key uses the profile's own openId, so a profile fetched by userId can
                    // later be read by openId; a newer fetch overwrites the older copy.
                    savePref("quanzi_profile_" + profile.getOpenId(), EToolMan.getMananger().getGson().toJson(profile));
                }
                return profile;
            }
        });
    }

    public UserProfile getUserProfile(String openId) {
        String json = getPref("quanzi_profile_" + openId, "");
        // With no saved copy the empty default gives null, rather than a parse of an empty string.
        return TextUtils.isEmpty(json) ? null : EToolMan.getMananger().getGson().fromJson(json, UserProfile.class);
    }

    /** The users that userId follows (his = false), or that follow userId (his = true). */
    public void listFriends(String userId, boolean his, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("type", his ? "his" : "my");
        handle(URL + "QueryFriendsHandler", params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                // The whole parsed response goes to fillMapByReflect; QuanziFriendActivity casts
                // what the listener receives to List<UserProfile>.
                return ReflectionUtil.fillMapByReflect(UserProfile.class, result);
            }
        });
    }

    /** The signed-in user (openId) follows userId; the listener gets "ok" or the server's message. */
    public void addFriend(String openId, String userId, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openId", openId);
        params.put("userId", userId);
        handle(URL + "AddFriendHandler", params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    JSONObject j = new JSONObject(json);
                    // Code 200 becomes "ok" and any other code becomes the server's "msg" text;
                    // callers compare the result against "ok".
                    return j.getInt("code") == 200 ? "ok" : j.getString("msg");
                } catch (Exception e) {
                    // Unparseable JSON, or a missing "code" or "msg" field, makes JSONObject
                    // throw, and the listener then gets this fixed failure text, so it always
                    // receives a String.
                    return "操作失败";
                }
            }
        });
    }
}
