package com.pritalia.datas;

import android.content.Context;

import java.util.Locale;

/**
 * Configuration du device et du centre
 */
public class URConfig {

    /**
     * Singleton
     */
    private static URConfig instance = null;

    private Locale deviceLocale = null;
    private Locale appLocale = null;
    private Centre centre = null;

    private URConfig(){}

    /**
      * Constructeur
      * @param context contexte android
     */
    private URConfig(Context context) {
        deviceLocale = Locale.getDefault();
        centre = new Centre(context);
        // The centre must exist first, because the app locale comes from its language.
        appLocale = new Locale(centre.getLanguage());
    }

    /**
     * Obtention de l'objet de configuration
     * @param context contexte android
     * @return configuration.
     */
    public static URConfig getInstance(Context context) {

        // Built on the first call with a non-null context. Before that, a null context gets null
        // back.
        if(instance == null && context != null) {
            instance = new URConfig(context);
        }

        return instance;
    }


    /**
     * GETTERS
     */
    public Locale getDeviceLocale() {
        return deviceLocale;
    }

    public Locale getAppLocale() {
        return appLocale;
    }

    public Centre getCentre() {
        return centre;
    }
}
