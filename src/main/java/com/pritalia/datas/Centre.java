/*
 * Holds the fixed settings of one centre. The package-private constructor reads every field once
 * from the Android resources of the given context, and callers then read them through plain
 * getters. URConfig builds it, takes the language to build the app locale, and exposes it to the
 * other classes. UrbanWebserviceUrlBuilder reads cityId, latitude and longitude into its request
 * parameters. A few setters replace single values in memory only; the resources are not changed.
 */
package com.pritalia.datas;

import android.content.Context;

import com.pritalia.R;

/**
 * Informations communes à un ensemble de magasins
 */
public class Centre {

    /**
     * identifiant en base du lieu.
     */
    private String id;

    /**
     * Identifiant place on line
     */
    private String lieuId;


    /**
     * Id POL du Cinema
     */
    private int cinemaId;

    /**
     * Flux Cinéma
     */
    private String fluxCinema;

    /**
     * libelle de l'adresse, ligne 1
     */
    private String adresse1;

    /**
     * libelle de l'adresse, ligne 2
     */
    private String adresse2;

    /**
     * Numéro de téléphone de contact
     */
    private String infoTelephone;

    /**
     * Read as an integer resource and returned unchanged by getMapInitialPosition.
     */
    private int mapInitialPosition;

    /**
     * Parsed from a string resource, so the centre position is kept at float precision;
     * getClosestPointsUrl sends it as text through String.valueOf.
     */
    private float latitude;

    private float longitude;

    /**
     * URL du site mobile
     */
    private String urlSiteMobile;

    /**
     * URL du site web
     */
    private String urlSiteWeb;


    /**
     * Type de géoloc indoor.
     */
    private String geolocIndoorType;

    /**
     * Altitudes Polestar.
     */
    private int[] geolocPolestarAltitudes;

    /**
     * CityId pour FendeLio
     */
    private String cityId;

    private String language;
    private String goldenTicketGameId;
    private String goldenTicketCguUrl;

    /**
     * Any missing resource throws Resources.NotFoundException, and a non-numeric latitude or
     * longitude string throws NumberFormatException, so a bad configuration fails here and no
     * partly filled object is produced.
     */
    Centre(Context context)  {

        id               = context.getString(R.string.conf_centre_id);
        lieuId           = context.getString(R.string.conf_centre_lieuId);
        cinemaId         = context.getResources().getInteger(R.integer.conf_centre_cinemaId);
        fluxCinema       = context.getString(R.string.conf_centre_fluxCinema);
        adresse1         = context.getString(R.string.conf_centre_adresse1);
        adresse2         = context.getString(R.string.conf_centre_adresse2);
        infoTelephone    = context.getString(R.string.conf_centre_infotelephone);
        mapInitialPosition = context.getResources().getInteger(R.integer.conf_centre_mapinitialposition);
        // The resource must be a plain decimal such as "45.76", with a dot and no comma, because
        // Float.parseFloat does not apply the locale.
        latitude         = Float.parseFloat(context.getString(R.string.conf_centre_latitude));
        longitude        = Float.parseFloat(context.getString(R.string.conf_centre_longitude));
        urlSiteMobile    = context.getString(R.string.conf_centre_mobileurl);
        urlSiteWeb       = context.getString(R.string.conf_centre_siteweburl);
        geolocIndoorType = context.getString(R.string.conf_centre_geoloc_type);

        // The getter returns this same array and the setter stores the caller's array, so changing
        // an element through either one changes this object's state.
        geolocPolestarAltitudes = context.getResources().getIntArray(R.array.conf_centre_geoloc_polestar_altitudes);
        // Sent as the "cityId" parameter on every FendeLio web service call.
        cityId           = context.getResources().getString(R.string.cityId);
        // URConfig passes this value to new Locale when it is built, so setLanguage called later
        // does not change the app locale it already holds.
        language         = context.getResources().getString(R.string.conf_centre_language);
        goldenTicketGameId = context.getResources().getString(R.string.conf_centre_golden_ticket_game_id);
        goldenTicketCguUrl = context.getResources().getString(R.string.conf_centre_golden_ticket_cgu_url);
    }


    public String getLieuId() {
        return lieuId;
    }

    public int getCinemaId() {
        return cinemaId;
    }

    public String getId() {
        return id;
    }


    /**
     * Replaces the resource value only on this instance.
     */
    public void setId(String id) {
        this.id = id;
    }


    public String getUrlSiteMobile() {
        return urlSiteMobile;
    }



    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }



    public String getAdresse1() {
        return adresse1;
    }

    public String getAdresse2() {
        return adresse2;
    }

    /**
     * Returns the same field as getInfoTelephone.
     */
    public String getInfotelephone() {
        return infoTelephone;
    }

    /**
     * Also changes what getInfoTelephone returns, since both read infoTelephone.
     */
    public void setInfotelephone(String infotelephone) {
        this.infoTelephone = infotelephone;
    }

    public String getUrlSiteWeb() {
        return urlSiteWeb;
    }

    public String getInfoTelephone() {
        return infoTelephone;
    }

    public String getFluxCinema() {
        return fluxCinema;
    }

    public int getMapInitialPosition() {
        return mapInitialPosition;
    }

    public String getGeolocIndoorType() {
        return geolocIndoorType;
    }

    public void setGeolocIndoorType(String geolocIndoorType) {
        this.geolocIndoorType = geolocIndoorType;
    }

    public int[] getGeolocPolestarAltitudes() {
        return geolocPolestarAltitudes;
    }

    public void setGeolocPolestarAltitudes(int[] geolocPolestarAltitudes) {
        this.geolocPolestarAltitudes = geolocPolestarAltitudes;
    }

    public String getCityId() {
        return cityId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


    public String getGoldenTicketGameId() {
        return goldenTicketGameId;
    }

    public void setGoldenTicketGameId(String goldenTicketGameId) {
        this.goldenTicketGameId = goldenTicketGameId;
    }

    public String getGoldenTicketCguUrl() {
        return goldenTicketCguUrl;
    }

    public void setGoldenTicketCguUrl(String goldenTicketCguUrl) {
        this.goldenTicketCguUrl = goldenTicketCguUrl;
    }
}
