package com.tormevex.etool.etata;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.tormevex.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TataSmokeTmp {
    void host(Fragment f) throws Exception {
        Backend.start();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        for (int i = 0; i < 20; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        dump(a.getWindow().getDecorView(), f.getClass().getSimpleName());
    }
    static void dump(View v, String tag) {
        StringBuilder sb = new StringBuilder(tag + ":");
        walk(v, sb);
        System.out.println(sb);
    }
    static void walk(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) sb.append(" | ").append(((TextView) v).getText());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) walk(((android.view.ViewGroup) v).getChildAt(i), sb);
    }
    @Test public void tdf() throws Exception { host(new TataDiscoveryFragment()); }
    @Test public void ttf() throws Exception { host(new TataTabFragment()); }
    @Test public void rttf() throws Exception { host(new ReadTypeTabFragment()); }
    @Test public void lftf() throws Exception { host(new ListenFullTabFragment()); }
    @Test public void mlf() throws Exception { host(new MyListenFragment()); }
}
