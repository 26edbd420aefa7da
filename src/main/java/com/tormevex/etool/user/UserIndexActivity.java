/*
 * Lists the signed-in user's footprints, read once from UserSQLDataMan when the screen is created.
 * Each row shows the image URL, the creation time as "yyyy-MM-dd HH:mm", the title and the
 * content. The list is not re-read while the screen stays open.
 */
package com.tormevex.etool.user;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.quanzi.QuanziUtils;

import java.util.List;

/**
 * The user's footprints, newest first.
 */
public class UserIndexActivity extends EToolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanzi_list);
        ((TextView) findViewById(R.id.titleText)).setText("〈 我的足迹");
        List<FootPrint> fps = UserSQLDataMan.getDbDataManager().listFootPrints();
        // The empty message is decided once here, because the list never changes afterwards.
        findViewById(R.id.emptyText).setVisibility(fps.isEmpty() ? View.VISIBLE : View.GONE);
        ((ListView) findViewById(R.id.listView)).setAdapter(new AbstractListAdapter<FootPrint>(this, fps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FootPrint fp = getItem(position);
                return QuanziUtils.bindRow(convertView, parent, fp.getImgUrl(),
                        DateFormat.format("yyyy-MM-dd HH:mm", fp.getCreateTime()).toString(), fp.getTitle(), fp.getContent());
            }
        });
    }
}
