/*
 * Holds one network's mode id, name and short name as a plain Serializable bean. It has getters
 * and setters only, with no checks, so any value given is stored as is.
 */
package fr.fendelio.android.v2.datas.city;

import java.io.Serializable;

/**
 * A transport network of a city (bus, tram...): the mode id the stop queries take, its name and its short name (which names its pictogram).
 */
public class TransportNetwork implements Serializable {

	private String modeId;
	private String name;
	private String shortcut;

	public String getModeId() {
		return modeId;
	}

	public void setModeId(String modeId) {
		this.modeId = modeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortcut() {
		return shortcut;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

}
