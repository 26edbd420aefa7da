package com.tormevex.etool.xiaoxue;

import android.content.Context;

import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.gaokao.SimpleCategoryActicleAdapter;

import java.util.List;

/**
 * The meiwen list: article rows as SimpleCategoryActicleAdapter draws them.
 */
public class XiaoxueTopAdapter extends SimpleCategoryActicleAdapter {

    public XiaoxueTopAdapter(Context context, List<TataActicle> items) {
        super(context, items);
    }
}
