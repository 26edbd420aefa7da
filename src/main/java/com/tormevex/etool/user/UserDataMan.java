/*
 * Keeps the signed-in user as one Gson JSON string in preferences under USER_LOGIN_KEY and wraps
 * the user-related server requests. The ToUser methods each build a User from login data and
 * overwrite that string; every one of them except defaultToUser then calls updateToken, which
 * posts the stored device token if one is saved. getUser reads the string back, so loginToServer,
 * updateUser and bindUser only work after one of those writers has run, and unLogin empties it.
 * Requests go through the inherited handle method with a converter that turns the response JSON
 * into the object the listener receives. Most request methods first check the network and do
 * nothing when offline, so the listener is never called.
 */
package com.tormevex.etool.user;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.ClientMetadata;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton; all user state lives in preferences, not in fields, so the one instance only carries
 * behavior.
 */
public class UserDataMan extends SuperDataMan {
    /**
     * After unLogin the value under this key is an empty string, which getUser reads as no user.
     */
    public static final String USER_LOGIN_KEY = "login_user_v2";
    private static UserDataMan userDataMan;

    private UserDataMan() {

    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized UserDataMan getUserDataMan() {
        if (userDataMan == null)
            userDataMan = new UserDataMan();

        return userDataMan;
    }


    /**
     * Reads the stored user, sets the id and writes it back; getUser returns null when nothing is
     * stored, so calling this before any login throws a NullPointerException at the next line.
     */
    public void bindUser(long userId) {
        User user = getUser();
        user.setUserId(userId);

        String str = EToolMan.getMananger().getGson().toJson(user);
        savePref(USER_LOGIN_KEY, str);
    }


    /**
     * Builds an anonymous user from the device identity; no login type or product is set, and
     * updateToken is not called.
     */
    public void defaultToUser() {
        try {
            ClientMetadata cmd = ClientMetadata.getInstance(EToolApplication.getInstance());
            String clientId = cmd.getImei();

            // The IMEI is preferred and the auid is the fallback: IMEI "123" gives openId
            // "imei:123", an empty IMEI with auid "abc" gives "auid:abc".
            if (TextUtils.isEmpty(clientId)) {
                clientId = "auid:" + cmd.getAuid();
            } else {
                clientId = "imei:" + clientId;
            }

            String openId = clientId;
            String nickName = "匿名";
            int sex = 0;
            String city = "";
            String province = "";
            String country = "";
            String headimgurl = "http://app.example/dhead.png";
            String unionId = "";

            User user = new User();
            user.setOpenId(openId);
            user.setNickname(nickName);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry(country);
            user.setHeadImgUrl(headimgurl);
            user.setUnionid(unionId);

            String str = EToolMan.getMananger().getGson().toJson(user);
            // Any exception while reading client metadata or saving is swallowed, leaving the
            // previously stored user unchanged.
            savePref(USER_LOGIN_KEY, str);
        } catch (Exception e) {
        }
    }

    public void weiboToUser(String uId, String loginInfo, String product) {
        try {
            Log.i("login", "微博资料是==" + loginInfo);
            // getString throws JSONException if any of these keys is missing; the stack trace is
            // printed and nothing is saved, so updateToken is also skipped.
            JSONObject json = new JSONObject(loginInfo);
            String nickName = json.getString("screen_name");
            String city = json.getString("city");
            String province = json.getString("province");
            String country = json.getString("location");
            String headimgurl = json.getString("profile_image_url");

            int sex = getSexFromString(json.getString("gender"));
            String unionId = "unknown";

            User user = new User();
            user.setOpenId(uId);
            user.setNickname(nickName);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            // The location value is stored in the country field with a fixed prefix.
            user.setCountry("sina location:" + country);
            user.setHeadImgUrl(headimgurl);
            user.setUnionid(unionId);
            user.setLoginType("weibo");
            user.setProduct(product);

            String str = EToolMan.getMananger().getGson().toJson(user);
            savePref(USER_LOGIN_KEY, str);

            // Runs only after the new user is saved.
            getUserDataMan().updateToken();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps "m" to 1 and "f" to 0; any other value, such as "n" or an empty string, gives -1.
     */
    private int getSexFromString(String gender) {
        return gender.equals("m") ? 1 : gender.equals("f") ? 0 : -1;
    }

    public void weixinToUser(String loginInfo, String product) {
        try {
            JSONObject json = new JSONObject(loginInfo);
            String openId = json.getString("openid");
            String nickName = json.getString("nickname");
            int sex = json.getInt("sex");
            String city = json.getString("city");
            String province = json.getString("province");
            String country = json.getString("country");
            String headimgurl = json.getString("headimgurl");
            // Only unionid is optional and defaults to "unknown"; every other key is required, and
            // a missing one ends in the empty catch with nothing saved.
            String unionId = json.optString("unionid", "unknown");

            User user = new User();
            user.setOpenId(openId);
            user.setNickname(nickName);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry(country);
            user.setHeadImgUrl(headimgurl);
            user.setUnionid(unionId);
            user.setProduct(product);
            user.setLoginType("weixin");

            String str = EToolMan.getMananger().getGson().toJson(user);
            savePref(USER_LOGIN_KEY, str);

            getUserDataMan().updateToken();
        } catch (JSONException e) {
        }
    }

    public void qqToUser(String openId, JSONObject loginInfo, String product) {
        try {
            Log.i("user", "qq资料是==" + loginInfo.toString());
            String nickName = loginInfo.getString("nickname");
            // sex is 0 only when gender is exactly that one string; any other value gives 1.
            int sex = "女".equals(loginInfo.getString("gender")) ? 0 : 1;

            String city = loginInfo.getString("city");
            String province = loginInfo.getString("province");
            String headimgurl = loginInfo.getString("figureurl_qq_2").replace("\\", "");


            User user = new User();
            user.setOpenId(openId);
            user.setNickname(nickName);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry("unknown");
            user.setHeadImgUrl(headimgurl);
            user.setUnionid("unknown");
            user.setLoginType("qq");
            user.setProduct(product);

            String str = EToolMan.getMananger().getGson().toJson(user);
            savePref(USER_LOGIN_KEY, str);

            getUserDataMan().updateToken();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does no parsing and so has no failure path; the product comes from UserConfig.product
     * instead of a parameter. loginToTata's converter calls this once the server accepts the
     * credentials.
     */
    public void tataToUser(String openId, String name, String headImgUrl) {

        User user = new User();
        user.setOpenId(openId);
        user.setNickname(name);
        user.setSex(0);
        user.setCity("");
        user.setProvince("");
        user.setCountry("unknown");
        user.setHeadImgUrl(headImgUrl);
        user.setUnionid("unknown");
        user.setLoginType("tata");
        user.setProduct(UserConfig.product);

        String str = EToolMan.getMananger().getGson().toJson(user);
        savePref(USER_LOGIN_KEY, str);

        getUserDataMan().updateToken();
    }


    /**
     * When offline nothing is sent and the listener is never called.
     */
    public void updatePwd(String mobile, String passwd, String validCode, final HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            String url = "https://app.example/api.s?h=UpdateUserPasswdHandler";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("validCode", validCode));
                nameValuePairs.add(new BasicNameValuePair("passwd", passwd));
            } catch (Exception e) {

            }


            // Returns "ok" for code 200, otherwise the server msg. Because msg is read before
            // code, {"code":200} with no msg throws and yields the fixed fallback, while
            // {"code":500,"msg":"x"} yields "x".
            handle(url, nameValuePairs, listener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    String string = "";
                    try {
                        JSONObject j = new JSONObject(json);
                        string = j.getString("msg");

                        int code = j.getInt("code");
                        if (code == 200) {
                            string = "ok";
                        }
                    } catch (Exception e) {
                        string = "注册异常";
                    }
                    return string;
                }

            });
        }
    }


    public void regUser(String mobile, String name, String passwd, String validCode, final HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            String url = "https://app.example/api.s?h=RegUserHandler";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("validCode", validCode));
                nameValuePairs.add(new BasicNameValuePair("passwd", passwd));
                // Only the name is URL-encoded here; mobile, validCode and passwd are added as
                // given.
                nameValuePairs.add(new BasicNameValuePair("name", URLEncoder.encode(name, "utf-8")));
            } catch (Exception e) {

            }


            // Same rule as in updatePwd: "ok" for code 200, otherwise the server msg, or the fixed
            // fallback on any parse failure.
            handle(url, nameValuePairs, listener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    String string = "";
                    try {
                        JSONObject j = new JSONObject(json);
                        string = j.getString("msg");

                        int code = j.getInt("code");
                        if (code == 200) {
                            string = "ok";
                        }
                    } catch (Exception e) {
                        string = "注册异常";
                    }
                    return string;
                }

            });
        }
    }

    public void sendValidCode(String mobile, final HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            String url = "http://app.example/api.s?h=SendValidCodeHandler";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
            } catch (Exception e) {

            }


            // Returns "ok" for code 200, otherwise the server msg, or the fixed fallback text when
            // the JSON or msg field is unreadable.
            handle(url, nameValuePairs, listener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    String string = "";
                    try {
                        JSONObject j = new JSONObject(json);
                        string = j.getString("msg");

                        int code = j.getInt("code");
                        if (code == 200) {
                            string = "ok";
                        }
                    } catch (Exception e) {
                        string = "发送验证码失败";
                    }

                    return string;
                }

            });
        }
    }

    public void loginToTata(String mobile, String passwd, final HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            String url = "https://app.example/api.s?h=LoginTataUserHandler";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("passwd", passwd));
            } catch (Exception e) {

            }


            handle(url, nameValuePairs, listener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    String string = "";
                    try {
                        JSONObject j = new JSONObject(json);
                        string = j.getString("msg");

                        // On code 200 openId, name and headImgUrl must all be present or the
                        // fallback is returned; a non-empty openId saves the user through
                        // tataToUser (which also posts the device token) before "ok" is returned,
                        // while an empty one returns the server msg.
                        int code = j.getInt("code");
                        if (code == 200) {
                            String openId = j.getString("openId");
                            String name = j.getString("name");
                            String headImgUrl = j.getString("headImgUrl");
                            if (!TextUtils.isEmpty(openId)) {
                                UserDataMan.getUserDataMan().tataToUser(openId, name, headImgUrl);
                                string = "ok";
                            }

                        }
                    } catch (Exception e) {
                        string = "登录失败";
                    }
                    return string;
                }

            });
        }
    }

    public void loginToServer(final HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            User user = getUserDataMan().getUser();
            if (user != null) {
                // The stored User object itself is passed as the request parameters.
                handle("http://app.example/api.s?h=LoginHandler", user, listener, new IHttpJsonConvert() {
                    @Override
                    public Object convert(String json) {
                        // code and msg are put only after both are read, so the map holds both
                        // keys or, on any parse failure, neither.
                        Map<String, Object> results = new HashMap<String, Object>();
                        try {
                            JSONObject j = new JSONObject(json);
                            String msg = j.getString("msg");
                            int code = j.getInt("code");
                            results.put("code", code);
                            results.put("msg", msg);
                        } catch (Exception e) {

                        }
                        return results;
                    }
                });
            }
        }
    }


    public void updateUser(final String name, String photoUrl, final HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            User user = getUserDataMan().getUser();
            // With no stored user the method returns without calling the listener.
            if (user != null) {

                // Keep the current head image unless a web URL is given
                if (photoUrl == null || !photoUrl.toLowerCase().startsWith("http")) {
                    photoUrl = user.getHeadImgUrl();
                }
                // A final copy is needed because photoUrl is reassigned above and the anonymous
                // converter must capture it.
                final String fPhotoUrl = photoUrl;

                // Checked after the photo fallback but before any request; an empty name shows a
                // toast and the listener is never called.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show("用户名称不能为空");
                    return;
                }

                String url = "http://app.example/api.s?h=ModifyUserHandler";
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                try {
                    // Both values are URL-encoded before being added, so a name with spaces or
                    // non-ASCII characters is sent in percent-encoded form.
                    nameValuePairs.add(new BasicNameValuePair("uName", URLEncoder.encode(name, "utf-8")));
                    nameValuePairs.add(new BasicNameValuePair("uPhotoUrl", URLEncoder.encode(fPhotoUrl, "utf-8")));
                } catch (UnsupportedEncodingException e) {

                }

                handle(url, nameValuePairs, listener, new IHttpJsonConvert() {
                    @Override
                    public Object convert(String json) {
                        // Returned unchanged if the JSON cannot be parsed or has no code.
                        String msg = "创建失败";
                        try {
                            JSONObject jo = new JSONObject(json);
                            int code = jo.getInt("code");
                            if (code == 200) {
                                // Rereads the stored user when the response arrives instead of
                                // reusing the earlier copy, then changes only the image URL and
                                // nickname before saving.
                                User user = getUserDataMan().getUser();
                                if (user != null) {
                                    user.setHeadImgUrl(fPhotoUrl);
                                    user.setNickname(name);
                                    getUserDataMan().saveUser(user);
                                }
                                msg = "操作成功";
                            } else {
                                msg = jo.getString("msg");
                            }
                        } catch (Exception e) {

                        }
                        return msg;
                    }
                });
            }
        }
    }


    public void detailUser(String fromId, final HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            String url = "http://app.example/api.s?h=QueryDetailUserHandler&id=" + fromId;
            // An empty Object is passed as parameters since the id already travels in the URL.
            handle(url, new Object(), listener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    User user = null;
                    try {
                        Class c = User.class;
                        // The response is parsed into a generic map and its "data" object is
                        // copied into a new User by reflection; any failure, including a missing
                        // "data" key, gives the listener null.
                        Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);

                        Map data = (Map) result.get("data");
                        user = (User) ReflectionUtil.fillObjectByReflect(c, data);
                    } catch (Exception e) {

                    }
                    return user;
                }
            });
        }
    }

    /**
     * Stored under its own key, separate from the user, so unLogin leaves the device token in
     * place.
     */
    public void putDeviceToken(String deviceToken) {
        savePref("user_device_token", deviceToken);
    }

    public String getDeviceToken() {
        return getPref("user_device_token", "");
    }

    /**
     * A no-op when offline or when no token is saved; the listener ignores both outcomes and the
     * converter returns "ok" whatever the response says.
     */
    public void updateToken() {
        if (AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            String deviceToken = getDeviceToken();

            if (!TextUtils.isEmpty(deviceToken)) {
                String url = "http://app.example/api.s?h=UpdateTokenHandler";
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                try {
                    nameValuePairs.add(new BasicNameValuePair("deviceToken", URLEncoder.encode(deviceToken, "utf-8")));
                } catch (Exception e) {

                }

                handle(url, nameValuePairs, new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object input, String msg) {

                    }

                    @Override
                    public void onComplete(Object input, Object datas) {

                    }
                }, new IHttpJsonConvert() {
                    @Override
                    public Object convert(String json) {
                        return "ok";
                    }

                });
            }
        }
    }


    /**
     * Empties the stored user instead of removing the key; getUser treats both the same.
     */
    public void unLogin() {
        savePref(USER_LOGIN_KEY, "");
    }

    public void saveUser(User user) {
        String str = EToolMan.getMananger().getGson().toJson(user);
        savePref(USER_LOGIN_KEY, str);
    }

    /**
     * Returns null when nothing is stored; otherwise each call deserializes a new User, so changes
     * to it persist only after saveUser.
     */
    public User getUser() {
        String user = getPref(USER_LOGIN_KEY, "");
        return (TextUtils.isEmpty(user)) ? null : EToolMan.getMananger().getGson().fromJson(user, User.class);
    }


    /**
     * Unlike the other requests, this one has no network check and sends an empty parameter map.
     */
    public void listUserCreditItem(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://app.example/api.s?h=QueryUserCreditItemHandler";
        Map<String, String> params = new HashMap<String, String>();


        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<UserCreditItem> acticles = new ArrayList<UserCreditItem>();
                try {
                    Class c = UserCreditItem.class;
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);

                    // The whole response map is handed to ReflectionUtil.fillMapByReflect to build
                    // the list.
                    acticles = (List<UserCreditItem>) ReflectionUtil.fillMapByReflect(c, result);

                    // Caches the items for loadUserCreditItem; on any failure an empty list is
                    // returned and the cache is left as it was.
                    saveUserCreditItem(acticles);
                } catch (Exception e) {

                }
                return acticles;
            }
        });
    }

    public void saveUserCreditItem(List<UserCreditItem> las) {
        String data = EToolMan.getMananger().getGson().toJson(las);
        savePref("user_credit_item", data);
    }

    public List<UserCreditItem> loadUserCreditItem() {
        String json = getPref("user_credit_item", "");
        // With nothing cached an empty list is returned rather than null.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<UserCreditItem>();
        } else {
            List data = EToolMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            // Wraps the cached list under a "datas" key before passing it to
            // ReflectionUtil.fillMapByReflect, the same call used on the server response.
            datas.put("datas", data);
            List<UserCreditItem> las = ReflectionUtil.fillMapByReflect(UserCreditItem.class, datas);
            return las;
        }
    }
}
