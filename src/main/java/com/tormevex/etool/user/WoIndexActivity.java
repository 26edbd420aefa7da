/*
 * The signed-in user's settings screen. It leaves at once if nobody is signed in. Otherwise it
 * fills in the avatar and nickname, and shows the password section only for "tata" logins. Each
 * request shares one toast listener that reports the result, and sign-out returns RESULT_OK to the
 * caller.
 */
package com.tormevex.etool.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;

/**
 * The signed-in user's account: change the nickname, change the password of an app account (with
 * a code sent to the phone), sign out.
 */
public class WoIndexActivity extends EToolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = UserDataMan.getUserDataMan().getUser();
        // finish and return before setContentView, so none of the views below is looked up without
        // a user.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.user_wo_index);
        // The avatar is drawn round. The 1000 is passed to ImageManager as given.
        ImageManager.bindCircleImage((ImageView) findViewById(R.id.photoImage), user.getHeadImgUrl(), 1000);
        final EditText nameEdit = (EditText) findViewById(R.id.nameEdit);
        nameEdit.setText(user.getNickname());
        findViewById(R.id.pwdBar).setVisibility("tata".equals(user.getLoginType()) ? View.VISIBLE : View.GONE);
        // A reply of "ok" shows a success toast. Any other reply is shown as it came, and a
        // failure shows a network error.
        final HttpModuleHandleListener toast = new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                ToastUtils.show("ok".equals(datas) ? "操作成功" : String.valueOf(datas));
            }

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("网络连接失败");
            }
        };
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed nickname is sent, with null as the second argument.
                UserDataMan.getUserDataMan().updateUser(nameEdit.getText().toString().trim(), null, toast);
            }
        });
        findViewById(R.id.sendCodeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = text(R.id.mobileEdit);
                // An empty mobile number stops the request with a toast.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.show("请输入手机号");
                } else {
                    UserDataMan.getUserDataMan().sendValidCode(mobile, toast);
                }
            }
        });
        findViewById(R.id.pwdBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are required, or nothing is sent.
                if (TextUtils.isEmpty(text(R.id.mobileEdit)) || TextUtils.isEmpty(text(R.id.validCodeEdit)) || TextUtils.isEmpty(text(R.id.passwdEdit))) {
                    ToastUtils.show("请填写手机号、验证码和新密码");
                } else {
                    // The arguments go in the order mobile, new password, code.
                    UserDataMan.getUserDataMan().updatePwd(text(R.id.mobileEdit), text(R.id.passwdEdit), text(R.id.validCodeEdit), toast);
                }
            }
        });
        findViewById(R.id.logoutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDataMan.getUserDataMan().unLogin();
                ToastUtils.show("已退出登录");
                // RESULT_OK tells the caller that the user signed out.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Reads an EditText by id and trims its text. Every field check and request goes through it.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
