/*
 * Shows messages from the local store at once, then asks the server for new ones and reloads from
 * the store when they arrive. refresh is the single place that rebuilds the list, the adapter and
 * the empty text from MsgSQLDataMan. Start-up, a finished fetch and a tap all go through it.
 */
package com.tormevex.etool.msg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages, newest first; read ones are greyed, and opening one marks it read.
 */
public class MsgListActivity extends EToolActivity {
    /**
     * Backing list the adapter was built on. refresh clears and refills it in place, so the
     * adapter shows the new items after notifyDataSetChanged.
     */
    private final List<Msg> msgs = new ArrayList<>();
    private ArrayAdapter<Msg> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list);
        emptyText = (TextView) findViewById(R.id.emptyText);
        ListView list = (ListView) findViewById(R.id.msgList);
        adapter = new ArrayAdapter<Msg>(this, android.R.layout.simple_list_item_2, android.R.id.text1, msgs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base view would show the message's toString in text1, so both lines are
                // overwritten here. The colour is set on every call because recycled rows keep
                // their last colour.
                View v = super.getView(position, convertView, parent);
                Msg m = getItem(position);
                TextView title = (TextView) v.findViewById(android.R.id.text1);
                TextView content = (TextView) v.findViewById(android.R.id.text2);
                title.setText(m.getTitle());
                content.setText(m.getContent());
                int color = m.isReaded() ? 0xff999999 : 0xff222222;
                title.setTextColor(color);
                content.setTextColor(color);
                return v;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped message read in the store; refresh then reloads it so the row
                // turns grey.
                MsgSQLDataMan.getDbDataManager().markReaded(msgs.get(position));
                refresh();
            }
        });
        refresh();
        // A failed fetch, including one with no logged-in user, leaves the locally stored messages
        // on screen.
        MsgDataMan.getDataMan().receiveMsgsFromUI("baike,book,read,person,followread,friend", new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                refresh();
            }

            @Override
            public void onFail(Object input, String msg) {
            }
        });
    }

    private void refresh() {
        User user = UserDataMan.getUserDataMan().getUser();
        msgs.clear();
        if (user != null) {
            msgs.addAll(MsgSQLDataMan.getDbDataManager().listMsgs(user.getOpenId()));
        }
        adapter.notifyDataSetChanged();
        // With no user the list stays empty and the empty text asks the user to log in; this text
        // is only visible while the list is empty.
        emptyText.setText(user == null ? "请先登录" : "暂无消息");
        emptyText.setVisibility(msgs.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
