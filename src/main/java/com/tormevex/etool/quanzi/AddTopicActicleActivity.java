/*
 * Publishes a topic. The screen needs a signed-in user, shows a preview of the optional shared
 * article, fills a category spinner from the server and, on the publish button, sends the title,
 * content, chosen category and article through TopicDataMan.addTopic. The spinner's position i
 * shows the showType of categories[i], and publish relies on that alignment to map the selection
 * back to a type. Publishing is refused until the categories have arrived.
 */
package com.tormevex.etool.quanzi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeCategory;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.user.User;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Writing a topic in a category, optionally about a shared article (extra "acticle"). Needs a
 * signed-in user.
 */
public class AddTopicActicleActivity extends EToolActivity {
    private User user;
    private TataActicle ta;
    /**
     * Starts empty so publish can tell that the category request has not finished or has failed;
     * the server list replaces it whole.
     */
    private List<BaikeCategory> categories = new ArrayList<BaikeCategory>();
    private Spinner categorySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needUser has already shown the sign-in prompt and opened login, so the screen only needs
        // to close.
        user = QuanziUtils.needUser(this);
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.quanzi_add_topic);
        // Null when the screen is opened without an article; the share box then keeps its layout
        // visibility and addTopic receives null.
        ta = (TataActicle) getIntent().getSerializableExtra("acticle");
        if (ta != null) {
            findViewById(R.id.shareBox).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.shareTitle)).setText(ta.getTitle());
            // Uses the big image, falling back to imgUrl when the big URL is null or empty.
            ImageManager.bindImage((ImageView) findViewById(R.id.shareImage), TextUtils.isEmpty(ta.getBigImgUrl()) ? ta.getImgUrl() : ta.getBigImgUrl());
        }
        categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
        TopicDataMan.getDataMan().queryTopicCategories(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // The list is replaced before the names are built, so the spinner and the list
                // hold the same elements in the same order.
                categories = (List<BaikeCategory>) datas;
                List<String> names = new ArrayList<String>();
                for (BaikeCategory bc : categories) {
                    names.add(bc.showType());
                }
                categorySpinner.setAdapter(new ArrayAdapter<String>(AddTopicActicleActivity.this, android.R.layout.simple_spinner_dropdown_item, names));
            }

            @Override
            public void onFail(Object input, String msg) {
                // categories stays empty after a failure, so a later publish shows the same
                // network-failure toast instead of sending.
                ToastUtils.show("网络连接失败");
            }
        });
        findViewById(R.id.publishBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void publish() {
        String title = ((EditText) findViewById(R.id.titleEdit)).getText().toString().trim();
        String content = ((EditText) findViewById(R.id.contentEdit)).getText().toString().trim();
        // Only the title is required; content that is empty after trimming is still sent.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show("标题不能为空");
            return;
        }
        if (categories.isEmpty()) {
            ToastUtils.show("网络连接失败");
            return;
        }
        // Uses the spinner position as an index into categories, which holds because the adapter
        // was built from that same list.
        String category = categories.get(categorySpinner.getSelectedItemPosition()).getType();
        TopicDataMan.getDataMan().addTopic(user.getOpenId(), category, title, content, ta, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // Only the exact string "ok" closes the screen; any other result is shown as text,
                // and the form stays open for another try.
                if ("ok".equals(datas)) {
                    ToastUtils.show("发布成功");
                    finish();
                } else {
                    ToastUtils.show(String.valueOf(datas));
                }
            }

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("发布失败");
            }
        });
    }
}
