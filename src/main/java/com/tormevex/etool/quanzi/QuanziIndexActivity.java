/*
 * Profile page for the signed-in user (no "userId" extra) or for another user. onCreate checks
 * sign-in and wires the list and buttons. Each onResume runs load, which re-reads the signed-in
 * user and fetches the profile: by openId through pullProfile, which also keeps it, on the own
 * page, or by userId otherwise. showProfile stores the profile that the friend buttons and follow
 * depend on, fills the header, switches between the own bar and the follow button, then loads that
 * user's topics. A follow reloads the page so the counts refresh.
 */
package com.tormevex.etool.quanzi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeActiclesList;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.user.UserInfoForwardHelper;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;

/**
 * A user's page (extra "userId"; none for the signed-in user's own): head, name, coins, friend
 * counts and their topics. On one's own page: credit items, footprints and account settings;
 * on another's: follow.
 */
public class QuanziIndexActivity extends EToolActivity {
    /**
     * Null means the own page; it is fixed for the life of the activity.
     */
    private String userId;
    private User me;
    /**
     * Null until the first profile arrives; while it is null the friend buttons and follow do
     * nothing.
     */
    private UserProfile profile;
    private TopicLastestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        // Only the own page forces sign-in with the login prompt; viewing another user needs none,
        // and me may then be null.
        me = userId == null ? QuanziUtils.needUser(this) : UserDataMan.getUserDataMan().getUser();
        // Closes only when this is the own page and nobody is signed in.
        if (userId == null && me == null) {
            finish();
            return;
        }
        setContentView(R.layout.quanzi_index);
        ListView topicList = (ListView) findViewById(R.id.topicList);
        adapter = new TopicLastestAdapter(this, new ArrayList<BaikeActicle>());
        topicList.setAdapter(adapter);
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaikeDetailActivity.open(adapter.getItem(position).getId(), QuanziIndexActivity.this);
            }
        });
        findViewById(R.id.friendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the loaded profile's userId, so this works on the own page even though the
                // userId extra is null.
                if (profile != null)
                    QuanziForwardHelper.toQuanziMyFriendActivity(QuanziIndexActivity.this, String.valueOf(profile.getUserId()));
            }
        });
        findViewById(R.id.tofriendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profile != null)
                    QuanziForwardHelper.toQuanziHisFriendActivity(QuanziIndexActivity.this, String.valueOf(profile.getUserId()));
            }
        });
        findViewById(R.id.creditBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoForwardHelper.toUserCreditItemActivity(QuanziIndexActivity.this);
            }
        });
        findViewById(R.id.footBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoForwardHelper.toUserIndex(QuanziIndexActivity.this);
            }
        });
        findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoForwardHelper.toWoIndexActivity(QuanziIndexActivity.this);
            }
        });
        findViewById(R.id.followBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a sign-in or follow made elsewhere shows up when
        // the user comes back.
        load();
    }

    private void load() {
        // Re-read because the user may have signed in or out since onCreate, for example on the
        // login screen that needUser opened.
        me = UserDataMan.getUserDataMan().getUser();
        if (userId == null && me == null) {
            finish();
            return;
        }
        HttpModuleHandleListener onProfile = new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // A null result, meaning no profile was parsed, leaves the current display as it
                // is.
                if (datas != null) {
                    showProfile((UserProfile) datas);
                }
            }

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("网络连接失败");
            }
        };
        if (userId == null) {
            // pullProfile also keeps the profile for QuanziDataMan.getUserProfile.
            QuanziDataMan.getDataMan().pullProfile(me.getOpenId(), onProfile);
        } else {
            QuanziDataMan.getDataMan().queryProfileByUserId(userId, onProfile);
        }
    }

    private void showProfile(UserProfile up) {
        profile = up;
        // Whether this is the own page is decided by comparing openIds, so opening one's own
        // userId from a list also shows the own bar.
        boolean self = me != null && me.getOpenId().equals(up.getOpenId());
        ImageManager.bindCircleImage((ImageView) findViewById(R.id.photoImage), up.getHeadImgUrl(), 1000);
        ((TextView) findViewById(R.id.nameText)).setText(up.getNickname());
        ((TextView) findViewById(R.id.goldnum)).setText(String.valueOf(up.getGoldCoins()));
        ((TextView) findViewById(R.id.silvernum)).setText(String.valueOf(up.getSilverCoins()));
        ((TextView) findViewById(R.id.friendnum)).setText(String.valueOf(up.getFriendCount()));
        ((TextView) findViewById(R.id.tofriendnum)).setText(String.valueOf(up.getToFriendCount()));
        findViewById(R.id.selfBar).setVisibility(self ? View.VISIBLE : View.GONE);
        findViewById(R.id.followBtn).setVisibility(self ? View.GONE : View.VISIBLE);
        // Topics are requested by the loaded profile's openId, so they come after the profile and
        // work for other users too.
        TopicDataMan.getDataMan().queryMyTopics(up.getOpenId(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // Clears the list before adding, so each reload replaces the topics rather than
                // adding duplicates.
                adapter.clear();
                adapter.addAllAtTail(((BaikeActiclesList) datas).getDatas());
            }

            // A failure keeps whatever topics are already shown.
            @Override
            public void onFail(Object input, String msg) {
            }
        });
    }

    private void follow() {
        // Checks sign-in again at tap time; with nobody signed in it prompts for login and stops.
        me = QuanziUtils.needUser(this);
        if (me == null || profile == null) {
            return;
        }
        QuanziDataMan.getDataMan().addFriend(me.getOpenId(), String.valueOf(profile.getUserId()), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                ToastUtils.show("ok".equals(datas) ? "关注成功" : String.valueOf(datas));
                // Reloads after any server reply, "ok" or not, so the counts and buttons reflect
                // the server's state.
                load();
            }

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("关注失败");
            }
        });
    }
}
