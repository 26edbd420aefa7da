/*
 * Asks the server for the newest app version and remembers on which day the update was last shown.
 * One lazily created instance serves every caller. listAppUpdate sends an empty parameter map and
 * has the answer turned into an AppUpdate.
 */
package com.tormevex.duokan.dta;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.read.ReadDataMan;
import com.tormevex.etool.util.TimeUtil;

import java.util.HashMap;

public class AppUpdateDataMan extends SuperDataMan {

	private static AppUpdateDataMan appUpdateDataMan;

	private AppUpdateDataMan() {
	}

	/**
	 * Synchronized, so two threads calling at once still share one instance.
	 */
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
		handle(pullUrl, new HashMap<String, String>(), httpModuleHandleListener, ReadDataMan.objectOf(AppUpdate.class));
	}

	/**
	 * Compares today's date, as TimeUtil.getDate formats it, with the day setShowUpdateToday
	 * saved; on the next day it fails again until that day is saved.
	 */
	public boolean isShowUpdateToday() {
		return TimeUtil.getDate(System.currentTimeMillis()).equals(getPref("config_update_show_day", ""));
	}

	public void setShowUpdateToday() {
		savePref("config_update_show_day", TimeUtil.getDate(System.currentTimeMillis()));
	}
}
