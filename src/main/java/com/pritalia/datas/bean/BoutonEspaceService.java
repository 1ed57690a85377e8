/*
 * Serializable holder of one service button: an icon, a title and a url, set and read through
 * plain accessors with no checks, so any of them may be null.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A button of a services-area service: an icon, a title and the link it opens.
 */
public class BoutonEspaceService implements Serializable {

	private String icon;
	private String title;
	private String url;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
