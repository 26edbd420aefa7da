/*
 * Carries the update the server offers: its url, its version code, a title and a remark, read
 * through getters only.
 */
package com.tormevex.duokan.dta;

/**
 * The newest app version the server offers.
 */
public class AppUpdate {
	private String url;
	private int verCode;
	private String title;
	private String remark;

	public String getUrl() {
		return url;
	}

	public int getVerCode() {
		return verCode;
	}

	public String getTitle() {
		return title;
	}

	public String getRemark() {
		return remark;
	}
}
