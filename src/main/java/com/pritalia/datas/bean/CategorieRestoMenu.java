/*
 * Serializable holder of a menu section's label and its list of RestoMenu entries; the list is
 * null until setMenus is called.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A part of a restaurant's menu (starters, dishes...) and its dishes.
 */
public class CategorieRestoMenu implements Serializable {

	private String label;
	private List<RestoMenu> menus;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<RestoMenu> getMenus() {
		return menus;
	}

	public void setMenus(List<RestoMenu> menus) {
		this.menus = menus;
	}

}
