package com.tormevex.duokan.dta;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.EToolMan;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateDataMan extends SuperDataMan {

	private static AppUpdateDataMan appUpdateDataMan;

	private AppUpdateDataMan() {
	}

	public static synchronized AppUpdateDataMan getAppUpdateDataMan() {
		if (appUpdateDataMan == null) {
			appUpdateDataMan = new AppUpdateDataMan();
		}
		return appUpdateDataMan;
	}

	/**
	 * The listener gets the AppUpdate, or null when the answer has none.
	 */
	public void listAppUpdate(HttpModuleHandleListener httpModuleHandleListener) {
		String pullUrl = "http://app.example/api.s?h=QueryAppUpdateHandler";
		handle(pullUrl, new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
				Map data = (Map) result.get("datas");
				return data == null ? null : ReflectionUtil.fillObjectByReflect(AppUpdate.class, data);
			}
		});
	}

	public boolean isShowUpdateToday() {
		return TimeUtil.getDate(System.currentTimeMillis()).equals(getPref("config_update_show_day", ""));
	}

	public void setShowUpdateToday() {
		savePref("config_update_show_day", TimeUtil.getDate(System.currentTimeMillis()));
	}
}
