/*
 * Builds a personal tab: a profile header with avatar and nickname, counters for saved topics,
 * words, books, reads and encyclopedia entries, and buttons that forward to the matching screens.
 * onCreateView inflates the layout, caches the views in fields and wires click listeners, then
 * registers handlers with CommentDataMan so that comments tagged book, audio, read or radio open
 * the right screen. onResume re-reads the login state and the local counts each time the fragment
 * comes back, so the numbers reflect changes made on other screens. The public methods
 * playAnimate, showNewTipMark and hideNewTipMark touch views cached in onCreateView, so they must
 * not run before it.
 */
package com.tormevex.duokan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.baike.BaikeForwardHelper;
import com.tormevex.etool.baike.BaikeHSQLDataMan;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.book.BookForwardHelper;
import com.tormevex.etool.book.db.BookHSQLDataMan;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.CommentHandler;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.login.UserForwardHelper;
import com.tormevex.etool.market.MarketUtils;
import com.tormevex.etool.quanzi.QuanziDataMan;
import com.tormevex.etool.quanzi.QuanziForwardHelper;
import com.tormevex.etool.quanzi.TopicDataMan;
import com.tormevex.etool.quanzi.UserProfile;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.radio.RadioDataMan;
import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.read.ReadDataMan;
import com.tormevex.etool.read.ReadForwardHelper;
import com.tormevex.etool.settings.SettingsForwardHelper;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.wordbook.WordBookForwardHelper;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

public class SettingListFragment extends XiaoYouFragment {
    private TextView talkMsgBtn;
    private TextView nickName;

    private ImageView photoImage;
    private View userProfileBar;

    /**
     * Count badges filled in onResume; each is hidden when its count is zero.
     */
    private TextView huatiNumText;
    private TextView wordNumText;
    private TextView bookNumText;
    private TextView readNumText;
    private TextView baikeNumText;

    private View hisFriendBtn;
    private View myFriendBtn;
    private View goldBtn;
    private View silverBtn;
    /**
     * Coin and friend counters, written only by refreshUserProfile from the cached UserProfile.
     */
    private TextView silvernum;
    private TextView goldNum;
    private TextView friendnum;
    private TextView tofriendnum;

    /**
     * Rotation applied to photoImage while audio or radio plays; it stays null until onCreateView
     * loads it, which is why callers check it before use.
     */
    Animation operatingAnim;
    private TextView titleText;
    private TextView myReadText;
    private TextView wordbookText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Caches every view the other methods rely on, so nothing else in this class may run against
     * the views before this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nwo, container, false);

        photoImage = (ImageView) view.findViewById(R.id.photoImage);
        nickName = (TextView) view.findViewById(R.id.settings_nickname_label);
        talkMsgBtn = (TextView) view.findViewById(R.id.talkMsgBtn);

        View woSettingBtn = view.findViewById(R.id.woSettingBtn);
        // The same button leads to two places: a logged-out user goes to third-party login, and a
        // logged-in user goes to the circle index, with null passed as its argument.
        woSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = UserDataMan.getUserDataMan().getUser();
                if (user == null) {
                    UserForwardHelper.toThirdLoginActivity(getActivity());
                } else {
                    QuanziForwardHelper.toQuanziIndexActivity(getActivity(), null);
                }
            }
        });

        huatiNumText = (TextView) view.findViewById(R.id.huatiNumText);
        wordNumText = (TextView) view.findViewById(R.id.wordNumText);
        bookNumText = (TextView) view.findViewById(R.id.bookNumText);
        readNumText = (TextView) view.findViewById(R.id.readNumText);
        baikeNumText = (TextView) view.findViewById(R.id.baikeNumText);

        View settingItemBtn = view.findViewById(R.id.settingItemBtn);
        settingItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSetting(v);
            }
        });

        View huatiBtn = view.findViewById(R.id.huatiBtn);
        huatiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuanziForwardHelper.toTopicActivity(getActivity());
            }
        });

        View favorBaikeBtn = view.findViewById(R.id.favorBaikeBtn);
        favorBaikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaikeForwardHelper.toFavoriteBaikeActivity(getActivity());
            }
        });

        View favorBookBtn = view.findViewById(R.id.favorBookBtn);
        favorBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookForwardHelper.toMyBookActivity(getActivity());
            }
        });

        View favorReadBtn = view.findViewById(R.id.favorReadBtn);
        favorReadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadForwardHelper.toReadFavorListActivity(getActivity());
            }
        });

        View wordbookBtn = view.findViewById(R.id.wordbookBtn);
        wordbookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordBookForwardHelper.toWordBookActivity(getActivity());
            }
        });

        View marketBtn = view.findViewById(R.id.marketBtn);
        marketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.launchAppDetail(getActivity());
            }
        });

        View feedBtn = view.findViewById(R.id.feedBtn);
        feedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsForwardHelper.toFeedToMeActivity(getActivity());
            }
        });

        myReadText = (TextView) view.findViewById(R.id.myReadText);
        wordbookText = (TextView) view.findViewById(R.id.wordbookText);
        userProfileBar = view.findViewById(R.id.userProfileBar);

        hisFriendBtn = view.findViewById(R.id.hisFriendBtn);
        myFriendBtn = view.findViewById(R.id.myFriendBtn);
        goldBtn = view.findViewById(R.id.goldBtn);
        silverBtn = view.findViewById(R.id.silverBtn);

        // Opening the friend list needs both a logged-in user and a cached profile for that user's
        // open id with a nonzero user id. If either is missing, the click does nothing; the
        // numeric id is passed on as a string.
        myFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User ur = UserDataMan.getUserDataMan().getUser();
                if (ur != null) {
                    UserProfile user = QuanziDataMan.getDataMan().getUserProfile(ur.getOpenId());
                    if (user != null && user.getUserId() != 0) {
                        QuanziForwardHelper.toQuanziMyFriendActivity(getActivity(), String.valueOf(user.getUserId()));
                    }
                }
            }
        });

        // Uses the same guard as myFriendBtn, but opens the list of people who friended this user.
        hisFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User ur = UserDataMan.getUserDataMan().getUser();
                if (ur != null) {
                    UserProfile user = QuanziDataMan.getDataMan().getUserProfile(ur.getOpenId());
                    if (user != null && user.getUserId() != 0) {
                        QuanziForwardHelper.toQuanziHisFriendActivity(getActivity(), String.valueOf(user.getUserId()));
                    }
                }
            }
        });

        silverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        goldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        goldNum = (TextView) view.findViewById(R.id.goldnum);
        silvernum = (TextView) view.findViewById(R.id.silvernum);
        friendnum = (TextView) view.findViewById(R.id.friendnum);
        tofriendnum = (TextView) view.findViewById(R.id.tofriendnum);

        // create animation object
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.play_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Registration happens on every view creation. The handlers call getActivity() at click
        // time, so they use whatever activity the fragment is attached to when the click happens.
        registerCommentHandler();
        return view;
    }

    private void registerCommentHandler() {
        // Each handler has two entry points: one takes a Comment whose target id is a string and
        // parses it to a long, and the other receives the id already as a Long.
        CommentDataMan.getCommentDataMan().registerCommentHandler("book", new CommentHandler() {

            @Override
            public void handleClick(Comment comment) {
                // A target id that is not a valid number, such as an empty string, throws
                // NumberFormatException here; it is caught and the click simply opens nothing.
                try {
                    BookDetailActivity.openBookDetail(Long.parseLong(comment.getTargetId()), getActivity());
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void handleClick(String source, Long targetId) {
                try {
                    BookDetailActivity.openBookDetail(targetId, getActivity());
                } catch (NumberFormatException e) {
                }
            }
        });

        CommentDataMan.getCommentDataMan().registerCommentHandler("audio", new CommentHandler() {

            @Override
            public void handleClick(Comment comment) {
                // This catches every exception, so a failure inside openById is swallowed as well
                // as a bad id.
                try {
                    ListenerBrowserActivity.openById(Long.parseLong(comment.getTargetId()), getActivity());
                } catch (Exception e) {
                }
            }

            @Override
            public void handleClick(String source, Long targetId) {
                try {
                    ListenerBrowserActivity.openById(targetId, getActivity());
                } catch (NumberFormatException e) {
                }
            }

        });

        CommentDataMan.getCommentDataMan().registerCommentHandler("read", new CommentHandler() {

            @Override
            public void handleClick(Comment comment) {
                try {
                    // As with audio, any exception raised while parsing or opening the read screen
                    // is caught and ignored.
                    ReadBrowserActivity.open(Long.parseLong(comment.getTargetId()), getActivity());
                } catch (Exception e) {
                }
            }

            @Override
            public void handleClick(String source, Long targetId) {
                try {
                    ReadBrowserActivity.open(targetId, getActivity());
                } catch (Exception e) {
                }
            }
        });

        CommentDataMan.getCommentDataMan().registerCommentHandler("radio", new CommentHandler() {

            @Override
            public void handleClick(Comment comment) {
                try {
                    // A radio needs its full object, not just an id, so it is looked up in
                    // RadioDataMan first. An unknown id returns null and nothing opens.
                    Radio radio = RadioDataMan.getDataMan().getRadio(Long.parseLong(comment.getTargetId()));
                    if (radio != null) {
                        RadioBrowserActivity.open(radio, getActivity());
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void handleClick(String source, Long targetId) {
                try {
                    Radio radio = RadioDataMan.getDataMan().getRadio(targetId);
                    if (radio != null) {
                        RadioBrowserActivity.open(radio, getActivity());
                    }
                } catch (NumberFormatException e) {
                }
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            @SuppressWarnings("unused")
            User ur = UserDataMan.getUserDataMan().getUser();
        }

    }

    /**
     * Restarts the rotation whenever audio or radio is playing and stops it otherwise.
     * clearAnimation runs before startAnimation so that a repeat call starts the spin from the
     * beginning rather than stacking on the running one.
     */
    public void playAnimate() {
        if (operatingAnim != null && (ListenMgr.isPlaying() || RadioMgr.isPlaying())) {
            photoImage.clearAnimation();
            photoImage.startAnimation(operatingAnim);
        } else {
            if (operatingAnim != null) {
                photoImage.clearAnimation();
            }
        }

    }

    public void toSetting(View view) {
        SettingsForwardHelper.toSettingActivity(getActivity());
    }

    public void toMarket(View view) {
        MarketUtils.launchAppDetail(getActivity());
    }

    public void toFeedBack(View view) {
        SettingsForwardHelper.toFeedToMeActivity(getActivity());
    }

    /**
     * Shows the unread badge only for counts of one or more. For example, 5 shows "5" and 150
     * shows "99+". A count of zero or less changes nothing, so an earlier badge stays until
     * hideNewTipMark is called.
     */
    public void showNewTipMark(int num) {
        if (num >= 1) {
            String tip = String.valueOf(num);
            if (num > 99) {
                tip = "99+";
            }
            talkMsgBtn.setBackgroundResource(R.drawable.talkmsg_remind);
            talkMsgBtn.setText(tip);
        }
    }

    /**
     * Clears the text and restores the plain icon, undoing showNewTipMark.
     */
    public void hideNewTipMark() {
        talkMsgBtn.setText("");
        talkMsgBtn.setBackgroundResource(R.drawable.talkmsg);
    }

    /**
     * Stops the avatar spin while the fragment is not in front; playAnimate has to be called again
     * to resume it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (operatingAnim != null) {
            photoImage.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        User user = UserDataMan.getUserDataMan().getUser();
        if(user != null){
            // The topic count is read from a cache keyed by "mytopic_" plus the open id. With no
            // user logged in, this block is skipped and the badge keeps its last state.
            int huatiSize = TopicDataMan.getDataMan().getBaikeCacheSize("mytopic_" + user.getOpenId());
            if(huatiSize == 0){
                huatiNumText.setVisibility(View.GONE);
            }else {
                huatiNumText.setText(huatiSize+"个");
                huatiNumText.setVisibility(View.VISIBLE);
            }
        }

        // Each counter follows one pattern: a nonzero count shows the number followed by a unit
        // character, and zero writes a fallback label but hides the view. For example, 12 words
        // gives "12" plus the unit, visible.
        int wordSize = WordBookSQLDataMan.getDbDataManager().listWordSize();
        if(wordSize == 0){
            wordNumText.setText("单词本");
            wordNumText.setVisibility(View.GONE);
        }else {
            wordNumText.setText(wordSize+"个");
            wordNumText.setVisibility(View.VISIBLE);
        }

        // The size is compared as a string, so only an exact count of 0 is treated as empty; 3
        // favourite books gives "3" plus the unit, shown.
        String str = String.valueOf(BookHSQLDataMan.getDbDataManager().listFavorBookSize());
        if(!"0".equals(str)){
            bookNumText.setText(str+"本");
            bookNumText.setVisibility(View.VISIBLE);
        }else {
            bookNumText.setText("我的书架");
            bookNumText.setVisibility(View.GONE);
        }

        str = String.valueOf(BaikeHSQLDataMan.getDbDataManager().listFavorBaikeSize());
        if(!"0".equals(str)){
            baikeNumText.setText(str+"个");
            baikeNumText.setVisibility(View.VISIBLE);
        }else {
            baikeNumText.setText("我的百科");
            baikeNumText.setVisibility(View.GONE);
        }

        str = String.valueOf(ReadDataMan.getReadDataMan().getFavorSize());
        if(!"0".equals(str)){
            readNumText.setText(str+"篇");
            readNumText.setVisibility(View.VISIBLE);
        }else {
            readNumText.setText("我的阅读");
            readNumText.setVisibility(View.GONE);
        }

        // When logged in, the avatar and nickname are replaced only if the user actually has them,
        // so an empty URL or nickname leaves the current view content as it is. The logged-out
        // branch always resets both to the default picture and prompt.
        if(user!=null){
            String headImgUrl = user.getHeadImgUrl();
            String title = user.getNickname();
            if (!TextUtils.isEmpty(headImgUrl)) {
                // Binds the head image URL into photoImage as a circle; 1000 is passed through as
                // ImageManager's third argument.
                ImageManager.bindCircleImage(photoImage, headImgUrl, 1000);
            }
            if(!TextUtils.isEmpty(title)){
                nickName.setText(title);
            }
        }
        else{
            photoImage.setImageResource(R.drawable.head);
            nickName.setText("你还未登录呢");
        }

        // The profile bar is hidden on every resume, whatever the login state.
        userProfileBar.setVisibility(View.GONE);
    }

    /**
     * Asks the server for the profile of this open id. On success it re-reads the cached copy
     * through refreshUserProfile; a failure leaves the counters untouched.
     */
    private void refreshUserProfileFromServer(final String openId) {
        QuanziDataMan.getDataMan().pullProfile(openId, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                refreshUserProfile(openId);
            }

            @Override
            public void onFail(Object input, String msg) {

            }
        });
    }

    /**
     * Reads only the locally cached profile. If none exists for this open id, the coin and friend
     * counters keep their current text. This writes to views from onCreateView, so it must run
     * after that method.
     */
    private void refreshUserProfile(String openId) {
        UserProfile userProfile = QuanziDataMan.getDataMan().getUserProfile(openId);
        if (userProfile != null) {
            goldNum.setText(String.valueOf(userProfile.getGoldCoins()));
            silvernum.setText(String.valueOf(userProfile.getSilverCoins()));
            friendnum.setText(String.valueOf(userProfile.getFriendCount()));
            tofriendnum.setText(String.valueOf(userProfile.getToFriendCount()));
        }
    }

}
