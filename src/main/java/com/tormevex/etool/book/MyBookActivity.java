/*
 * Puts the bookshelf fragment in the content area of a screen of its own.
 */
package com.tormevex.etool.book;

import android.os.Bundle;

import com.tormevex.etool.EToolFragmentActivity;

/** My bookshelf: MyBookFragment on a screen of its own. */
public class MyBookActivity extends EToolFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyBookFragment()).commit();
        }
    }
}
