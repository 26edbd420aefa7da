package com.tormevex.etool.read;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;

/** The reading plan's articles in their order, each marked once it has been read. */
public class ReadPlanFragment extends ReadIndexListFragment {

    @Override
    protected void load(int page, HttpModuleHandleListener listener) {
        ReadDataMan.getReadDataMan().listReadPlan(page, listener);
    }
}
