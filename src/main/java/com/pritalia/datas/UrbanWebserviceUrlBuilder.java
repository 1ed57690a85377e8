/*
 * Builds request URLs for the FendeLio transit web services: city info, closest stops, stop
 * details and two trip planner calls. Each public builder fills a fresh parameter map and passes
 * it, with a service path, to the inherited getUrl. The overrides below join the host to a path
 * and add the shared parameters to a copy of the map. The constructor loads the service paths into
 * static fields, which each new instance overwrites, and it works out the phone id before anything
 * else. getInstance keeps one builder while the inherited config is the current URConfig
 * singleton.
 */
package com.pritalia.datas;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pritalia.Logger;
import com.pritalia.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class UrbanWebserviceUrlBuilder extends WebserviceUrlBuilder {
    private static final Logger logger = Logger.getLogger(UrbanWebserviceUrlBuilder.class);
    /**
     * Static, but only assigned in the constructor, so they stay null until the first instance is
     * built.
     */
    private static String WS_VERSION;
    private static String WS_BASE_URL;
    private static String WS_SERIVCES_PREFIX;
    private static String WS_SERVICE_CITYINFO;
    private static String WS_SERVICE_CLOSESTSTOPS;
    private static String WS_SERVICE_STOPDETAIL;
    private static String WS_SERVICE_TRIPINFO;
    private static String WS_SERVICE_TRIPDETAIL;

    private static UrbanWebserviceUrlBuilder instance = null;
    /**
     * Cached device identifier; once set, getGeneratedUserId returns it and does not compute it
     * again.
     */
    private String _phoneId = null;

    public static UrbanWebserviceUrlBuilder getInstance(Context context) {
        // The configs are compared by reference, so the builder is rebuilt when there is no
        // instance yet, when config is null, or when the URConfig singleton is a different object.
        if (instance == null || config == null || config != URConfig.getInstance(context)) {
            instance = new UrbanWebserviceUrlBuilder(context);
        }
        return instance;
    }

    /**
     * Public as well as reached through getInstance, so any caller may build its own instance;
     * each one reloads the shared static paths.
     */
    public UrbanWebserviceUrlBuilder(Context context) {
        super(context);
        // Id genere à partir du device ID
        _phoneId = getGeneratedUserId(context);

        // Chargement de la configuration depuis les ressources.
        WS_BASE_URL = context.getString(R.string.conf_fendelio_host);
        WS_VERSION = context.getString(R.string.conf_fendelio_path_ws_version);
        WS_SERIVCES_PREFIX = context.getString(R.string.conf_fendelio_path_ws_prefix);
        WS_SERVICE_CITYINFO = context.getString(R.string.conf_fendelio_path_ws_cityInfo);
        WS_SERVICE_CLOSESTSTOPS = context.getString(R.string.conf_fendelio_path_ws_closestStops);
        WS_SERVICE_STOPDETAIL = context.getString(R.string.conf_fendelio_path_ws_stopDetail);
        WS_SERVICE_TRIPINFO = context.getString(R.string.conf_fendelio_path_ws_tripPlannerInfo);
        WS_SERVICE_TRIPDETAIL = context.getString(R.string.conf_fendelio_path_ws_tripPlannerDetail);
    }


    @Override
    protected String getWSUrl(String callName) {
        // The two strings are joined with nothing in between, so any slash must already be at the
        // end of the host or at the start of the service path.
        return WS_BASE_URL + callName;
    }

    @Override
    protected HashMap<String, String> addCommonParams(HashMap<String, String> params) {
        // Works on a copy so the caller's map is left as it was; the common keys replace any
        // entries of the same name that the caller supplied.
        HashMap<String, String> toret = new HashMap<String, String>(params);
        toret.put("idPhone", _phoneId);
        toret.put("cityId", config.getCentre().getCityId());
        toret.put("version", WS_VERSION);
        // Uses the device's default locale at call time, for example "fr_FR", not the centre's
        // configured language.
        toret.put("lang", Locale.getDefault().toString());
        return toret;
    }


    /**
     * Obtention de l'url du service web get city infos.
     */
    public String getCityInfo(String city) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Sent as a fixed value; the city argument is not added to the parameters.
        params.put("versionDataStops", "1365775403000");
        return getUrl(WS_SERVICE_CITYINFO, params);
    }

    /**
     * Obtention de l'URL du web service des points les plus proches.
     * @param mode mode de transport en commun souhaité
     */
    public String getClosestPointsUrl(String mode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("squareCountWidth", "1");
        // The centre's stored position is used and not the device position; for example 45.76f
        // becomes "45.76".
        params.put("latitude", String.valueOf(config.getCentre().getLatitude()));
        params.put("longitude", String.valueOf(config.getCentre().getLongitude()));
        params.put("zoomLevel", "19");
        params.put("modeId", mode);
        params.put("squareOrigin", "58%2E37");
        params.put("squareCountHeight", "2");
        return getUrl(WS_SERVICE_CLOSESTSTOPS, params);
    }

    /**
     * Ws d'obtention des détails d'un arrêt (passages)
     * @param stopKey identifiant de l'arrêt
     * @return URL.
     */
    public String getStopDetailsUrl(String stopKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("stopKey", stopKey);
        return getUrl(WS_SERVICE_STOPDETAIL, params);
    }


    public String getTripPlannerCoordinatesUrl(String targetAddress, boolean targetIsOrigin, double latitude, double longitude, long date) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The address fills the end named by targetIsOrigin and the coordinates fill the other
        // end: with true, "1 rue X" becomes originAddress "1%20rue%20X" and the coordinates become
        // the destination. Only the address goes through Uri.encode.
        if (targetIsOrigin) {
            params.put("destinationLat", String.valueOf(latitude));
            params.put("destinationLon", String.valueOf(longitude));
            params.put("originAddress", Uri.encode(targetAddress));
        } else {
            params.put("originLat", String.valueOf(latitude));
            params.put("originLon", String.valueOf(longitude));
            params.put("destinationAddress", Uri.encode(targetAddress));
        }
        params.put("departureTime", String.valueOf(date));
        return getUrl(WS_SERVICE_TRIPINFO, params);
    }


    /**
     * Same service as getTripPlannerCoordinatesUrl, but both ends are given as coordinates.
     */
    public String getTripPlannerInfoUrl(double originLatitude, double originLongitude, double destinationLatitude, double destinationLongitude, long date) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("destinationLat", String.valueOf(destinationLatitude));
        params.put("destinationLon", String.valueOf(destinationLongitude));
        params.put("originLat", String.valueOf(originLatitude));
        params.put("originLon", String.valueOf(originLongitude));
        params.put("departureTime", String.valueOf(date));
        return getUrl(WS_SERVICE_TRIPINFO, params);
    }



    /**
     * Uses the trip detail service and adds the chosen mode as tripMode to the same coordinate and
     * time parameters.
     */
    public String getTripPlannerDetail(String modeTPId, double originLatitude, double originLongitude, double destinationLatitude, double destinationLongitude, long date) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("destinationLat", String.valueOf(destinationLatitude));
        params.put("destinationLon", String.valueOf(destinationLongitude));
        params.put("originLat", String.valueOf(originLatitude));
        params.put("originLon", String.valueOf(originLongitude));
        params.put("departureTime", String.valueOf(date));
        params.put("tripMode", modeTPId);
        return getUrl(WS_SERVICE_TRIPDETAIL, params);
    }


    /**
     * Synchronized so that threads sharing one instance cannot build two ids at once. The order of
     * attempts is ANDROID_ID first, extended with a device-id hash when one is available, then a
     * UUID kept in preferences.
     */
    public synchronized String getGeneratedUserId(Context context) {
        if( _phoneId == null ) {
            // Essai de generation d'un id unique de device
            try {
                String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if( id != null ) {
                    _phoneId = id;

                    // Si on a un device_id, on le rajoute en fin d'id
                    try {
                        TelephonyManager telephonyManager =
                                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceId = telephonyManager.getDeviceId();
                        if( deviceId != null ) {
                            // The hash is made non-negative so that the joined id reads, for
                            // example, "abc123-987654".
                            _phoneId = _phoneId + "-" + Math.abs(deviceId.hashCode());
                        }
                    } catch (Throwable t) {
                        // If getDeviceId throws, for example a SecurityException when the
                        // permission is missing, the id stays the plain ANDROID_ID.
                        Log.e("", "Pas de deviceId ...", t);
                    }
                }
            } catch( Throwable t ) {
                Log.e("", "Erreur lors de la generation de l'id de device.", t);
            }

            // Sinon, on generere un uuid que l'on sauve dans les settings. Il
            // faudra desinstaller l'application pour remettre à zero.
            if( _phoneId == null ) {
                // Private preferences keep the UUID across restarts, so the same id is sent on
                // later launches.
                SharedPreferences sp = context.getSharedPreferences("fendelio", Context.MODE_PRIVATE);
                _phoneId = sp.getString("phoneId", null);
                if( _phoneId == null ) {
                    _phoneId = UUID.randomUUID().toString();
                    // commit writes synchronously before the id is returned.
                    sp.edit().putString("phoneId", _phoneId).commit();
                }
            }
        }
        return _phoneId;
    }

}
