/*
 * Robolectric tests of the login screen and of user records, run against a backend that is started
 * once per class. open() starts ThirdLoginActivity through UserForwardHelper from a plain
 * activity, and the shared helpers next and waitFor come from ReadTests. Tests fill the form
 * fields, press buttons, wait for the screen to finish or for a toast, and then compare the local
 * user from UserDataMan with the records in the backend store. Each test that signs in logs out or
 * calls unLogin so the next one starts signed out.
 */
package com.tormevex.etool.login;

import static com.tormevex.etool.read.ReadTests.next;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.tormevex.backend.Backend;
import com.tormevex.etool.R;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.user.WoIndexActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    private static ThirdLoginActivity open() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UserForwardHelper.toThirdLoginActivity(home);
        return next(home, ThirdLoginActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void newAppAccountIsSavedAndLogsOut() throws Exception {
        final ThirdLoginActivity login = open();
        type(login, R.id.mobileEdit, "13900000009");
        login.findViewById(R.id.sendCodeBtn).performClick();
        // The code sent for this mobile number is read back from the backend store and typed into
        // the form.
        waitFor(() -> Backend.store().find("userValidCodes", "mobile", "13900000009") != null);
        type(login, R.id.validCodeEdit, (String) Backend.store().find("userValidCodes", "mobile", "13900000009").get("code"));
        type(login, R.id.nameEdit, "新同学");
        type(login, R.id.passwdEdit, "secret1");
        login.findViewById(R.id.regBtn).performClick();
        // A successful registration finishes the login screen, which is the signal to check the
        // saved user.
        waitFor(login::isFinishing);
        User user = UserDataMan.getUserDataMan().getUser();
        assertEquals("新同学", user.getNickname());
        // A phone-and-password account is saved with the login type tata and a non-zero user id.
        assertEquals("tata", user.getLoginType());
        assertNotEquals(0, user.getUserId());

        // Pressing logout on the user screen clears the saved user.
        Robolectric.buildActivity(WoIndexActivity.class).setup().get().findViewById(R.id.logoutBtn).performClick();
        assertNull(UserDataMan.getUserDataMan().getUser());
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsAnswered() throws Exception {
        ThirdLoginActivity login = open();
        // With both fields empty, the screen answers with a toast instead of signing in.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.mobileEdit, "13800000001");
        type(login, R.id.passwdEdit, "wrong1");
        login.findViewById(R.id.loginBtn).performClick();
        // The wrong-password answer comes back asynchronously, so the test waits for its toast.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserDataMan.getUserDataMan().getUser());
    }

    /** WeChat gives a unionid only to apps bound to its open platform; the user is saved without it. */
    @Test
    public void weixinProfileWithoutUnionidIsSaved() {
        // The profile JSON has no unionid field, and the user is still saved under its openid.
        UserDataMan.getUserDataMan().weixinToUser("{\"openid\":\"wx-nounion\",\"nickname\":\"微信用户\",\"sex\":1,\"city\":\"\","
                + "\"province\":\"\",\"country\":\"CN\",\"headimgurl\":\"http://files.example/img/wxhead.png\"}", UserConfig.product);
        assertEquals("wx-nounion", UserDataMan.getUserDataMan().getUser().getOpenId());
        // Logging out keeps this user from carrying into later tests.
        UserDataMan.getUserDataMan().unLogin();
    }

    /** Each third-party user is registered with the server; QQ's "女" and Weibo's "m" map to 0 and 1. */
    @Test
    public void thirdPartySignIns() throws Exception {
        // Each case gives the button, the expected login type and the sex value the store must
        // hold, compared as a string.
        Object[][] cases = {{R.id.qqBtn, "qq", 0}, {R.id.weiboBtn, "weibo", 1}, {R.id.weixinBtn, "weixin", 2}};
        for (Object[] c : cases) {
            final ThirdLoginActivity login = open();
            login.findViewById((Integer) c[0]).performClick();
            waitFor(login::isFinishing);
            User user = UserDataMan.getUserDataMan().getUser();
            assertEquals(c[1], user.getLoginType());
            Map<String, Object> stored = Backend.store().find("users", "openId", user.getOpenId());
            assertEquals(String.valueOf(c[2]), stored.get("sex"));
            // The stored user's id must equal the value saved as userSession, so signing in also
            // records the session.
            assertEquals(Backend.store().get("userSession"), stored.get("id"));
            // Logging out between cases lets the next button start signed out.
            UserDataMan.getUserDataMan().unLogin();
        }
    }
}
