package com.tormevex.etool.baike;

import android.os.Bundle;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.read.ReadIndexListFragment;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;

/**
 * A type's baike articles from the server, newest first, paged (mode 1; the argument "category"
 * keeps one category's), or the user's favourite articles (mode 0); a tap opens the article.
 */
public class BaikeIndexFragment extends ReadIndexListFragment {

    public BaikeIndexFragment() {
    }

    public BaikeIndexFragment(String type, int mode) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putBoolean("favor", mode == 0);
        setArguments(args);
    }

    /** Favourites are kept under the user's open id, or "" without a user. */
    static String openId() {
        User user = UserDataMan.getUserDataMan().getUser();
        return user == null ? "" : user.getOpenId();
    }

    @Override
    protected void load(int page, HttpModuleHandleListener listener) {
        if (local) {
            listener.onComplete(null, BaikeHSQLDataMan.getDbDataManager().listFavoriteActicle(openId(), 0, 1000));
        } else {
            BaikeDataMan.getBaikeDataMan().listBaike(getArguments().getString("type"), getArguments().getString("category"), page, listener);
        }
    }

    @Override
    protected String[] show(Object item) {
        BaikeActicle ba = (BaikeActicle) item;
        return new String[]{ba.getTitle(), ba.getSourceSite(), ba.getImgUrl(), null};
    }

    @Override
    protected void open(Object item) {
        BaikeDetailActivity.open(((BaikeActicle) item).getId(), getActivity());
    }
}
