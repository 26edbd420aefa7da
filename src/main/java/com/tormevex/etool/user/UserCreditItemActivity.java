/*
 * Shows the user's credit record in a list. onCreate first shows the record UserDataMan keeps
 * locally, then asks the server. A successful reply replaces the list; a failure leaves the kept
 * one. The single items list is shared with the adapter, so show refills it in place and notifies.
 */
package com.tormevex.etool.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.quanzi.QuanziUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's credit record: the kept one at once, then the server's.
 */
public class UserCreditItemActivity extends EToolActivity {
    /**
     * The adapter holds this same list, so it must be changed in place and not replaced.
     */
    private final List<UserCreditItem> items = new ArrayList<UserCreditItem>();
    private AbstractListAdapter<UserCreditItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanzi_list);
        ((TextView) findViewById(R.id.titleText)).setText("〈 积分记录");
        adapter = new AbstractListAdapter<UserCreditItem>(this, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                UserCreditItem item = getItem(position);
                // Example: credit 5 shows "+5 积分", -3 shows "-3 积分", and 0 shows "0 积分".
                return QuanziUtils.bindRow(convertView, parent, null, item.getCreateTime(), item.getTitle(),
                        (item.getCredit() > 0 ? "+" : "") + item.getCredit() + " 积分");
            }
        };
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        show(UserDataMan.getUserDataMan().loadUserCreditItem());
        UserDataMan.getUserDataMan().listUserCreditItem(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // The reply is cast unchecked, so the listing has to deliver a List of
                // UserCreditItem.
                show((List<UserCreditItem>) datas);
            }

            @Override
            public void onFail(Object input, String msg) {
            }
        });
    }

    /**
     * The list passed in must not be null. The empty message shows only when the list has no
     * items.
     */
    private void show(List<UserCreditItem> las) {
        items.clear();
        items.addAll(las);
        adapter.notifyDataSetChanged();
        findViewById(R.id.emptyText).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
