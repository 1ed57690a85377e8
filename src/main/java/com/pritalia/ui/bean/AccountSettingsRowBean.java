/*
 * Holds one settings row: its kind, its label and, for an option, an optional view shown beside
 * it.
 */
package com.pritalia.ui.bean;

import android.view.View;

/**
 * Row model for the settings lists: type 0 is a section header, type 1 an option, which may carry
 * an action button (a switch for instance) shown at its right.
 */
public class AccountSettingsRowBean {

	private int type;
	private String name;
	/**
	 * Null when the two-argument constructor is used.
	 */
	private View actionButton;

	public AccountSettingsRowBean(int type, String name) {
		this(type, name, null);
	}

	public AccountSettingsRowBean(int type, String name, View actionButton) {
		this.type = type;
		this.name = name;
		this.actionButton = actionButton;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public View getActionButton() {
		return actionButton;
	}
}
