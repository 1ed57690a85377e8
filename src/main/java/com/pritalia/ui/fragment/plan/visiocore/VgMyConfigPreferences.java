/*
 * Stores and reads one map configuration as four keys in a private preferences file.
 * getFromPreferences treats the configurationFile key as the sign that a configuration was saved,
 * and save writes all four keys in one edit.
 */
package com.pritalia.ui.fragment.plan.visiocore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which map to load: its configuration file, secret, version and licence address, as saved in the
 * preferences once a map has been installed and checked.
 */
public class VgMyConfigPreferences {

	private static final String PREFERENCES = "VgMyConfigPreferences";

	public long mSecret;
	public String mConfigurationFile;
	public String mVersion;
	public String mLicenseURL;

	/** The saved configuration, or null when none was saved. */
	public static VgMyConfigPreferences getFromPreferences(Context pContext) {
		SharedPreferences lPrefs = pContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Only this key decides. Other missing keys take the defaults below: secret 0 and licence
		// address null.
		if (!lPrefs.contains("configurationFile")) {
			return null;
		}
		VgMyConfigPreferences lConfig = new VgMyConfigPreferences();
		lConfig.mConfigurationFile = lPrefs.getString("configurationFile", "");
		lConfig.mSecret = lPrefs.getLong("secret", 0);
		lConfig.mVersion = lPrefs.getString("version", "");
		lConfig.mLicenseURL = lPrefs.getString("licenseURL", null);
		return lConfig;
	}

	public void save(Context pContext) {
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		// A null string value removes its key, so saving with no configuration file makes
		// getFromPreferences return null.
		pContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("configurationFile", mConfigurationFile)
				.putLong("secret", mSecret)
				.putString("version", mVersion)
				.putString("licenseURL", mLicenseURL)
				.apply();
	}
}
