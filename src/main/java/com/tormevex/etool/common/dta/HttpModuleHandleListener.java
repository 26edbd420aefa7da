package com.tormevex.etool.common.dta;

/** Answer of a SuperDataMan.handle request, delivered on the main thread. */
public interface HttpModuleHandleListener {

    void onComplete(Object input, Object datas);

    void onFail(Object input, String msg);
}
