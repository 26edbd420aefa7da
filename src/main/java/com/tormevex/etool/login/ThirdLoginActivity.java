/*
 * Signs a user in either with the app's own mobile-and-password account or through QQ, Weibo or
 * WeChat. The own account goes from UserDataMan's login straight to loggedIn. Each third-party
 * path first fetches that platform's user and hands it to UserDataMan, then runs thirdLoggedIn,
 * which must succeed before loggedIn runs. loggedIn pulls the profile and finishes the activity
 * whatever that call returns. WeChat's answers arrive through the IWXAPIEventHandler methods,
 * which onCreate wires up.
 */
package com.tormevex.etool.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.quanzi.QuanziDataMan;
import com.tormevex.etool.quanzi.UserProfile;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in screen: QQ, Weibo or WeChat, or the app's own account (mobile and password; to
 * register also a nickname and the code sent to the phone). A third-party user is registered with
 * the server (LoginHandler); then the user's id is bound from their profile and the screen closes.
 */
public class ThirdLoginActivity extends EToolActivity implements IWXAPIEventHandler {
    /**
     * WeChat API handle, created and registered in onCreate and used later by the WeChat button to
     * send the auth request.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_third);
        // WeChat answers the sign-in through the handler given here.
        api = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false);
        api.registerApp(UserConfig.WX_APP_ID);
        api.handleIntent(getIntent(), this);

        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed by text, so a field holding only spaces counts as empty
                // and shows the prompt instead of sending a request.
                if (TextUtils.isEmpty(text(R.id.mobileEdit)) || TextUtils.isEmpty(text(R.id.passwdEdit))) {
                    ToastUtils.show("请输入手机号和密码");
                } else {
                    UserDataMan.getUserDataMan().loginToTata(text(R.id.mobileEdit), text(R.id.passwdEdit), tataLogin);
                }
            }
        });
        findViewById(R.id.regBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registering needs all four fields. On success the same mobile and password are
                // used to log in through tataLogin, so a new account ends in loggedIn just as the
                // login button does.
                if (TextUtils.isEmpty(text(R.id.mobileEdit)) || TextUtils.isEmpty(text(R.id.passwdEdit))
                        || TextUtils.isEmpty(text(R.id.nameEdit)) || TextUtils.isEmpty(text(R.id.validCodeEdit))) {
                    ToastUtils.show("请填写手机号、密码、昵称和验证码");
                    return;
                }
                UserDataMan.getUserDataMan().regUser(text(R.id.mobileEdit), text(R.id.nameEdit), text(R.id.passwdEdit), text(R.id.validCodeEdit), new Done() {
                    @Override
                    void ok() {
                        UserDataMan.getUserDataMan().loginToTata(text(R.id.mobileEdit), text(R.id.passwdEdit), tataLogin);
                    }
                });
            }
        });
        findViewById(R.id.sendCodeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is requested only for a non-empty mobile number; success shows a sent
                // toast, and any other answer text is shown as it is.
                if (TextUtils.isEmpty(text(R.id.mobileEdit))) {
                    ToastUtils.show("请输入手机号");
                    return;
                }
                UserDataMan.getUserDataMan().sendValidCode(text(R.id.mobileEdit), new Done() {
                    @Override
                    void ok() {
                        ToastUtils.show("验证码已发送");
                    }
                });
            }
        });
        findViewById(R.id.qqBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginQQ();
            }
        });
        findViewById(R.id.weiboBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWeibo();
            }
        });
        findViewById(R.id.weixinBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks WeChat for a sign-in code with user-info scope; the answer comes back
                // through onResp.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "login";
                api.sendReq(req);
            }
        });
    }

    private String text(int id) {
        // Trimmed text of the view with this id, which must be an EditText or the cast fails.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /** A UserDataMan flow's answer: "ok" goes on, any other text is shown. */
    private abstract class Done implements HttpModuleHandleListener {
        /**
         * Subclasses supply ok. A network failure shows the same connection-failed toast whatever
         * msg holds.
         */
        abstract void ok();

        @Override
        public void onComplete(Object input, Object datas) {
            if ("ok".equals(datas)) {
                ok();
            } else {
                ToastUtils.show(String.valueOf(datas));
            }
        }

        @Override
        public void onFail(Object input, String msg) {
            ToastUtils.show("网络连接失败");
        }
    }

    /**
     * Shared password-login listener, used by the login button and after registration, so both
     * paths end in loggedIn.
     */
    private final Done tataLogin = new Done() {
        @Override
        void ok() {
            loggedIn();
        }
    };

    /**
     * After QQ sign-in succeeds, the QQ user info is fetched with the session's token. That JSON
     * and the open id go to UserDataMan.qqToUser, and only then is the server registration run.
     */
    private void loginQQ() {
        final Tencent tencent = Tencent.createInstance(UserConfig.QQ_APP_ID, getApplicationContext());
        tencent.login(this, "all", new QQListener() {
            @Override
            public void onComplete(Object response) {
                new UserInfo(ThirdLoginActivity.this, tencent.getQQToken()).getUserInfo(new QQListener() {
                    @Override
                    public void onComplete(Object info) {
                        UserDataMan.getUserDataMan().qqToUser(tencent.getOpenId(), (JSONObject) info, UserConfig.product);
                        thirdLoggedIn();
                    }
                });
            }
        });
    }

    /**
     * An error at either QQ step shows a failure toast; a cancel does nothing and leaves the
     * screen open.
     */
    private abstract class QQListener implements IUiListener {
        @Override
        public void onError(UiError e) {
            ToastUtils.show("QQ登录失败");
        }

        @Override
        public void onCancel() {
        }
    }

    private void loginWeibo() {
        // The access token parsed from the auth answer supplies the uid, which UsersAPI.show takes
        // as a long. The raw user JSON then goes to weiboToUser before thirdLoggedIn. A cancel
        // does nothing, and an error at either step shows the same Weibo failure toast.
        AuthInfo authInfo = new AuthInfo(this, LoginConsts.WEIBO_APP_KEY, "https://api.weibo.com/oauth2/default.html", "all");
        new SsoHandler(this, authInfo).authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                final Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                new UsersAPI(ThirdLoginActivity.this, LoginConsts.WEIBO_APP_KEY, token).show(Long.parseLong(token.getUid()), new RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        UserDataMan.getUserDataMan().weiboToUser(token.getUid(), response, UserConfig.product);
                        thirdLoggedIn();
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        ToastUtils.show("微博登录失败");
                    }
                });
            }

            @Override
            public void onWeiboException(WeiboException e) {
                ToastUtils.show("微博登录失败");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Requests from WeChat are not handled; sign-in only needs onResp.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    /** WeChat's sign-in answer: the code goes to the app's server, which answers with the WeChat user. */
    @Override
    public void onResp(BaseResp resp) {
        // Any answer that is not an auth answer, or whose errCode is not ERR_OK (a denial or
        // cancel included), stops here with a failure toast.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            ToastUtils.show("微信登录失败");
            return;
        }
        // The app's server exchanges the one-time code. datas is the user JSON text or null, and
        // null is treated as a failure.
        new WeixinUserMan().userInfo(((SendAuth.Resp) resp).code, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                if (datas == null) {
                    ToastUtils.show("微信登录失败");
                    return;
                }
                UserDataMan.getUserDataMan().weixinToUser((String) datas, UserConfig.product);
                thirdLoggedIn();
            }

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("微信登录失败");
            }
        });
    }

    /**
     * Used only to post the WeChat code. Its convert returns the "datas" object re-serialised as
     * text, or null when that field is missing or the body is not JSON.
     */
    private static class WeixinUserMan extends SuperDataMan {
        void userInfo(String code, HttpModuleHandleListener listener) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("code", code);
            handle("http://app.example/api.s?h=QueryWeixinUserHandler", params, listener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    try {
                        JSONObject j = new JSONObject(json).optJSONObject("datas");
                        return j == null ? null : j.toString();
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
        }
    }

    /** The third-party user saved by UserDataMan is registered with the server; on refusal it is dropped. */
    private void thirdLoggedIn() {
        // Success needs "code" to equal the Integer 200. Any other code, or a failed request,
        // calls unLogin and shows the server's msg or a default text.
        UserDataMan.getUserDataMan().loginToServer(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                Map result = (Map) datas;
                if (Integer.valueOf(200).equals(result.get("code"))) {
                    loggedIn();
                } else {
                    UserDataMan.getUserDataMan().unLogin();
                    ToastUtils.show(result.get("msg") == null ? "登录失败" : String.valueOf(result.get("msg")));
                }
            }

            @Override
            public void onFail(Object input, String msg) {
                UserDataMan.getUserDataMan().unLogin();
                ToastUtils.show("登录失败");
            }
        });
    }

    /** Binds the server's user id from the user's profile, then closes. */
    private void loggedIn() {
        // Needs a saved user, since getUser is dereferenced for its open id. A missing profile or
        // a failed request still counts as a login: the id is simply not bound, and the screen
        // shows success and finishes either way.
        QuanziDataMan.getDataMan().pullProfile(UserDataMan.getUserDataMan().getUser().getOpenId(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                if (datas != null) {
                    UserDataMan.getUserDataMan().bindUser(((UserProfile) datas).getUserId());
                }
                ToastUtils.show("登录成功");
                finish();
            }

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("登录成功");
                finish();
            }
        });
    }
}
