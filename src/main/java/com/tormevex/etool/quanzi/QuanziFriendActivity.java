/*
 * Shows one user's friend list. It binds the adapter to an empty list, asks
 * QuanziDataMan.listFriends using the "userId" and "his" extras, then appends the result to that
 * list and notifies the adapter. Tapping a row opens that user's page by userId.
 */
package com.tormevex.etool.quanzi;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The users that the user of extra "userId" follows, or with extra "his" the users following
 * them. A row opens that user's page.
 */
public class QuanziFriendActivity extends EToolActivity {
    private AbstractListAdapter<UserProfile> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanzi_list);
        // The one flag chooses both the title and the request type, so the two always agree.
        boolean his = getIntent().getBooleanExtra("his", false);
        ((TextView) findViewById(R.id.titleText)).setText(his ? "〈 关注我的人" : "〈 我的关注");
        final List<UserProfile> friends = new ArrayList<UserProfile>();
        adapter = new AbstractListAdapter<UserProfile>(this, friends) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                UserProfile up = getItem(position);
                // The name slot gets null so it hides; the nickname fills the title slot and the
                // gold coin count fills the text.
                return QuanziUtils.bindRow(convertView, parent, up.getHeadImgUrl(), null, up.getNickname(), "金币 " + up.getGoldCoins());
            }
        };
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // userId is turned into a String because the page reads it as a string extra.
                QuanziForwardHelper.toQuanziIndexActivity(QuanziFriendActivity.this, String.valueOf(adapter.getItem(position).getUserId()));
            }
        });
        QuanziDataMan.getDataMan().listFriends(getIntent().getStringExtra("userId"), his, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // Appends to the same list the adapter was built with, then notifies the adapter
                // to redraw.
                friends.addAll((List<UserProfile>) datas);
                adapter.notifyDataSetChanged();
                // The empty text shows only when the server returned no users.
                findViewById(R.id.emptyText).setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(Object input, String msg) {
                // A failed request shows the same empty text as an empty list.
                findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
            }
        });
    }
}
