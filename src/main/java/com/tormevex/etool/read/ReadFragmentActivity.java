package com.tormevex.etool.read;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.tormevex.etool.EToolFragmentActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;

/** A screen of its own for one of the list or translate fragments, under a title bar. */
public class ReadFragmentActivity extends EToolFragmentActivity {

    public static void open(Activity activity, String title, Class<? extends Fragment> fragment, Bundle args) {
        Intent in = new Intent(activity, ReadFragmentActivity.class);
        in.putExtra("title", title);
        in.putExtra("fragment", fragment.getName());
        in.putExtra("args", args);
        ForwardHelper.start(activity, in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_host);
        ((TextView) findViewById(R.id.titleText)).setText("〈 " + getIntent().getStringExtra("title"));
        // A restored screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, Fragment.instantiate(this,
                    getIntent().getStringExtra("fragment"), getIntent().getBundleExtra("args"))).commit();
        }
    }
}
