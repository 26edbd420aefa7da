/*
 * Shows a listen list screen. It sets the header text from the "title" extra and, on first
 * creation, adds a NewListenCategoryFragment whose arguments are the intent's extras, so "code",
 * "menuId" and "query" reach the fragment unchanged.
 */
package com.tormevex.etool.listen;

import android.os.Bundle;
import android.widget.TextView;

import com.tormevex.etool.EToolFragmentActivity;
import com.tormevex.etool.R;

/** Hosts a NewListenCategoryFragment built from the intent's extras, under the title "title". */
public class ListenCategoryActivity extends EToolFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_category_activity);
        ((TextView) findViewById(R.id.titleText)).setText(getIntent().getStringExtra("title"));
        // After recreation the fragment manager restores the fragment itself, so adding it here
        // again would stack a second list.
        if (savedInstanceState == null) {
            NewListenCategoryFragment fragment = new NewListenCategoryFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.listen_activity_close_out_anim);
    }
}
