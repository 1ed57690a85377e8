/*
 * Pairs a key with a display label for one city settings action, as a plain Serializable bean.
 */
package fr.fendelio.android.v2.datas.city;

import java.io.Serializable;

/**
 * An action of the city settings.
 */
public class Action implements Serializable {

	private String key;
	private String label;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
