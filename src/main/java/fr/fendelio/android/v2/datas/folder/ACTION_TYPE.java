/*
 * Lists the action kinds, each tied to a string key, and maps a key back to its constant.
 */
package fr.fendelio.android.v2.datas.folder;

public enum ACTION_TYPE {
	WEBVIEW("webview"),
	POI_EVENTS("poiEvents"),
	WEB_EVENTS("webEvents"),
	EXTERNAL_LINK("externalLink"),
	SEARCH("directSearch"),
	GROUPS("groups");
	
	private String key;
	
	private ACTION_TYPE(String key) {
		this.key = key;
	}
	
	/**
	 * Matching ignores case, so "WebView" gives WEBVIEW; an unknown or null key returns null.
	 */
	public static ACTION_TYPE getType(String key) {
		ACTION_TYPE[] listTypes = values();
		for(ACTION_TYPE type : listTypes) {
			if(type.key.equalsIgnoreCase(key)) {
				return type;
			}
		}
		return null;
	}
}
