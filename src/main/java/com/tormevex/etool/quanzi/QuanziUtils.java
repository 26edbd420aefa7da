package com.tormevex.etool.quanzi;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.login.UserForwardHelper;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;

/**
 * Shared pieces of the community screens.
 */
public class QuanziUtils {

    /** A tap on the view opens the page of the user with this userId. */
    public static void bindToQuanziIndex(View view, final Activity activity, final String userId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuanziForwardHelper.toQuanziIndexActivity(activity, userId);
            }
        });
    }

    /** The signed-in user; without one, asks to sign in, opens the login screen and gives null. */
    public static User needUser(Activity activity) {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录");
            UserForwardHelper.toThirdLoginActivity(activity);
        }
        return user;
    }

    /** A quanzi_row (made when convertView is null): head image, name, title and text; empty parts hide. */
    public static View bindRow(View convertView, ViewGroup parent, String imgUrl, String name, String title, String content) {
        View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.quanzi_row, parent, false);
        ImageView photo = (ImageView) row.findViewById(R.id.photo);
        photo.setVisibility(TextUtils.isEmpty(imgUrl) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageManager.bindCircleImage(photo, imgUrl, 100);
        }
        setText(row, R.id.name, name);
        setText(row, R.id.title, title);
        setText(row, R.id.content, content);
        return row;
    }

    private static void setText(View row, int id, String text) {
        TextView tv = (TextView) row.findViewById(id);
        tv.setText(text);
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
