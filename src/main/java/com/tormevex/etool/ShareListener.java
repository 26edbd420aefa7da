package com.tormevex.etool;

import android.app.Activity;
import android.view.View;

/** Shares a shown item (e.g. a BaikeActicle) from a screen's share button. */
public interface ShareListener {

    void show(Object value, Activity context, View parent);
}
