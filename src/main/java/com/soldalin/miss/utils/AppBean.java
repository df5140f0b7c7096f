package com.soldalin.miss.utils;

/**
 * One function of the keyboard's app pad: its id, icon and name.
 */
public class AppBean {
	private int id;
	private String icon;
	private String funcName;

	public void setId(int id) {
		this.id = id;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}
}
