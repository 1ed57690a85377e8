/*
 * Wraps the Gigya Socialize Android SDK in one shared object that the login, registration, profile
 * and logout screens call through. The first getInstance call configures GSAPI: timeout,
 * connectivity check, API key chosen by build type, WebView login and an event listener. Later
 * calls only swap the static activity reference, which every request, dialog and preference lookup
 * uses. After a social login, setPreferences stores the returned UID in the "gigya" preferences
 * under the REG_TOKEN key, and most account calls send it back as the UID parameter when it is
 * non-empty. Social login runs loginWithSocialService, then finalizeSocialLogin, then
 * getAccountInfo, and ends on ContainerActivity or the registration form; logout clears this
 * state.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.service.GeolocationService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.prehome.FormFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class GigyaManager {

    /**
     * Each provider's string is what is sent as the "provider" parameter and stored as the last
     * provider; isFromSite compares against SITE's string.
     */
    public enum Provider {
        FACEBOOK("facebook"),
        TWITTER("twitter"),
        GOOGLE("googleplus"),
        SITE("site");

        /**
         * Can differ from the constant's own name, as with GOOGLE, which is sent as "googleplus".
         */
        private String name;

        Provider(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Name of the preferences file holding the stored UID, the last provider and per-provider
     * connection flags; logout clears the whole file.
     */
    public final static String GIGYA = "gigya";
    private static final Logger logger = Logger.getLogger(GigyaManager.class);
    private static final String REG_TOKEN = "regToken";
    private static final String LAST_PROVIDER = "lastProvider";
    /**
     * instance and mactivity are static, so the single object always acts on whichever activity
     * last called getInstance, including for callbacks of requests started from an earlier
     * activity.
     */
    private static GigyaManager instance = null;
    /**
     * Shared cache, overwritten whenever a method reads REG_TOKEN from preferences and when
     * initRegistration returns a token.
     */
    private static String regToken;
    private static Activity mactivity;
    private GSAPI gsAPI;
    private SharedPreferences settings;

    private GigyaManager(Activity activity) {
        mactivity = activity;
        // These are static SDK options, so they apply to every request sent through GSAPI, not
        // only those from this class.
        GSAPI.OPTION_REQUEST_TIMEOUT_MS = 5000;
        GSAPI.OPTION_CHECK_CONNECTIVITY = true;
        gsAPI = GSAPI.getInstance();
        this.settings = mactivity.getSharedPreferences(GIGYA, Context.MODE_PRIVATE);
        try {
            String gigyaApiKey = null;
            // DEV and RECETTE builds use gigya_key and PROD uses gigya_key_production; any other
            // build type leaves the key null when it is passed to initialize.
            if (BuildConfig.BUILD_TYPE.equals(Const.BuildType.DEV.toString()) || BuildConfig.BUILD_TYPE.equals(Const.BuildType.RECETTE.toString()))
                gigyaApiKey = mactivity.getString(R.string.gigya_key);
            else if (BuildConfig.BUILD_TYPE.equals(Const.BuildType.PROD.toString())) {
                gigyaApiKey = mactivity.getString(R.string.gigya_key_production);
            }
            String gigyaDomain = mactivity.getString(R.string.gigya_domain);
            logger.d("GigyaManager initialized with gigyaApiKey " + gigyaApiKey + ", gigyaDomain " + gigyaDomain + ", request timeout " + GSAPI.OPTION_REQUEST_TIMEOUT_MS);
            gsAPI.initialize(mactivity, gigyaApiKey, gigyaDomain);

            gsAPI.setLoginBehavior(GSAPI.LoginBehavior.WEBVIEW_DIALOG);

            // subscribe to socialize events
            gsAPI.setSocializeEventListener(new GSSocializeEventListener() {

                @Override
                public void onLogin(String provider, GSObject gsObject, Object userContext) {
                    logger.d("onLogin");
                    // Every login event wipes this separate preferences file, so values cached for
                    // a previous account are not carried into the new one.
                    SharedPreferences preferences = mactivity.getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE);
                    preferences.edit().clear().apply();
                }

                @Override
                public void onLogout(Object userContext) {
                    logger.d("onLogout");
                }

                @Override
                public void onConnectionAdded(String provider, GSObject gsObject, Object userContext) {
                    logger.d("onConnectionAdded");
                }

                @Override
                public void onConnectionRemoved(String provider, Object userContext) {
                    logger.d("onConnectionRemoved");
                }
            });
        } catch (Exception e) {
            // A setup failure is only logged and reported as a connection problem; the constructor
            // still returns, so this instance is stored and returned by every later getInstance
            // call.
            logger.e("Initializing Error : " + e);
            Toast.makeText(mactivity, mactivity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first call builds the instance; later calls keep it and only repoint mactivity. Calling
     * with activity A and then B gives the same object, now bound to B.
     */
    public static GigyaManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new GigyaManager(activity);
        }
        if (mactivity != activity)
            mactivity = activity;
        return instance;
    }

    // session
    public boolean hasValidSession() {
        GSSession session = gsAPI.getSession();
        return session != null && session.isValid();
    }

    public GSSession getSession() {
        // With no valid session a blank GSSession is returned, so getSessionToken and
        // getSessionSecret read from that object instead of dereferencing a null session.
        return hasValidSession() ? gsAPI.getSession() : new GSSession();
    }

    public String getSessionToken() {
        return getSession().getToken();
    }

    public String getSessionSecret() {
        return getSession().getSecret();
    }


    /**
     * Same request as getAccountInfo, except that without a stored UID it sends an empty GSObject
     * rather than null.
     */
    public void checkUserConnection(GSResponseListener listener) {
        GSObject params = new GSObject();
        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            params.put("UID", regToken);
        }
        gsAPI.sendRequest("accounts.getAccountInfo", params, true, listener, mactivity);

    }

    public void verifyLoginExist(String email, GSResponseListener listener) {
        GSObject params = new GSObject();
        params.put("loginID", email);
        gsAPI.sendRequest("accounts.isAvailableLoginID", params, true, listener, mactivity);
    }

    /**
     * Registration takes two steps. initRegistration returns a regToken, then accounts.register
     * finalizes with it. The caller's listener receives the register response, or the first step's
     * response when that one fails.
     */
    public void emailRegistration(final Utilisateur user, final String password, final GSResponseListener listener, final Context context) {

        // Handles the first step only; the caller's listener is reached through it.
        GSResponseListener mlistener = new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object userContext) {

                // On failure the initRegistration response goes to the caller and
                // accounts.register is never sent.
                if (response.getErrorCode() != 0) {
                    logger.e("Requête échouée : emailRegistration" + response);
                    listener.onGSResponse(method, response, userContext);
                } else {
                    try {
                        JSONObject data = new JSONObject(response.getData().toJsonString());

                        // A successful response without regToken, or one that fails JSON parsing,
                        // sends nothing further and the caller's listener is not called.
                        if (data.has("regToken")) {

                            regToken = data.getString("regToken");

                            GSObject params = new GSObject();
                            params.put("email", user.getEmail());
                            params.put("password", password);
                            params.put("finalizeRegistration", true);
                            params.put("regToken", regToken);

                            // create profile gsobject
                            GSObject profile = new GSObject();
                            // Falls back to the full name when the nickname is empty.
                            if (StringUtils.isNotEmpty(user.getNickname()))
                                profile.put("username", user.getNickname());
                            else
                                profile.put("username", user.getFullName());
                            // getGender must not return null here, or toLowerCase throws inside
                            // the callback.
                            profile.put("gender", user.getGender().toLowerCase());
                            profile.put("lastName", user.getLastName());
                            profile.put("firstName", user.getFirstName());
                            // getDateValues returns day, month and year at indices 0, 1 and 2,
                            // which map to birthDay, birthMonth and birthYear.
                            int[] birthdayValues = DateUtils.getDateValues(user.getBirthDate(), context);
                            profile.put("birthDay", birthdayValues[0]);
                            profile.put("birthMonth", birthdayValues[1]);
                            profile.put("birthYear", birthdayValues[2]);
                            profile.put("zip", user.getCityCode());

                            params.put("profile", profile);

                            logger.d("profile gigya : " + profile);

                            // The caller's listener is passed directly, so it receives the
                            // accounts.register response.
                            gsAPI.sendRequest("accounts.register", params, true, listener, mactivity);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // init registration and get regtoken for the email registration
        gsAPI.sendRequest("accounts.initRegistration", null, true, mlistener, mactivity);
    }

    /**
     * mactivity must be a PreHomeActivity, since the progress display is reached through a cast.
     * Progress is shown before the request; error paths hide it here, and on success
     * finalizeSocialLogin hides it.
     */
    public void loginWithSocialService(final Provider provider) {

        ((PreHomeActivity) mactivity).getCurrentFragment().showProgress();

        // listener to handle login response
        GSResponseListener listener = new GSResponseListener() {
            public void onGSResponse(String method, GSResponse response, Object userContext) {

                if (response.getErrorCode() != 0) {
                    int error = response.getErrorCode();
                    logger.e("Requête échouée : loginWithSocialService" + response);

                    // Error codes 200001 and 500023 skip the dialog, but progress is still hidden
                    // below.
                    if (error != 200001 && error != 500023) {
                        AlertDialog dialog = new AlertDialog.Builder(mactivity)
                                .setTitle(R.string.prehome_webservice_error_title)
                                .setCancelable(true)
                                .setNeutralButton("OK", null)
                                .create();

                        // Offline shows only the no-connection text; online shows the generic
                        // message plus a line with the numeric error code formatted in.
                        if (!Utils.isInternetConnected(mactivity))
                            dialog.setMessage(mactivity.getString(R.string.no_connection));
                        else {
                            dialog.setMessage(mactivity.getString(R.string.prehome_webservice_error_message) + "\n"
                                    + mactivity.getString(R.string.prehome_webservice_error_code, error));
                        }
                        dialog.show();
                    }
                    ((PreHomeActivity) mactivity).getCurrentFragment().hideProgress();
                } else {
                    try {
                        JSONObject data = new JSONObject(response.getData().toJsonString());
                        // optString yields an empty string when UID is missing. The UID and
                        // provider are stored before finalizeSocialLogin runs, so its
                        // getAccountInfo call sends this UID.
                        final String gigyaId = data.optString("UID");
                        setPreferences(gigyaId, provider.getName());
                        finalizeSocialLogin(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // create parameters
        GSObject params = new GSObject();
        params.put("provider", provider.getName());
        // Asks the SDK for SSO login on Facebook with a fallback; the same value is used when
        // adding a connection.
        params.put("facebookLoginBehavior", "SSO_WITH_FALLBACK");

        // send request
        try {
            // Any exception from login is treated as a missing connection: a toast is shown and
            // progress is hidden.
            gsAPI.login(params, listener, null);
        } catch (Exception e) {// No connexion
            logger.e("Login Error : " + e);
            Toast.makeText(mactivity, mactivity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            ((PreHomeActivity) mactivity).getCurrentFragment().hideProgress();
        }
    }

    /**
     * The spinner is hidden on every response. On success the icon is switched and a true flag is
     * stored for each name in the comma-separated "providers" field: "facebook,twitter" sets keys
     * facebook and twitter. An empty field splits to one empty string, which is written as a key.
     */
    public void addSocialService(final Provider provider, final ProgressBar spinner, final ImageView imageView) {

        // listener to handle login response
        GSResponseListener listener = new GSResponseListener() {
            public void onGSResponse(String method, GSResponse gsResponse, Object userContext) {

                logger.d("gsRespondse = " + gsResponse.getResponseText());
                spinner.setVisibility(View.GONE);

                if (gsResponse.getErrorCode() != 0) {
                    logger.e("Requête échouée : addSocialService" + gsResponse);
                } else {
                    imageView.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.social_connect_on));
                    String[] providers = gsResponse.getString("providers", "").split(",");
                    for (int i = 0; i < providers.length; i++) {
                        // commit writes synchronously, once per provider.
                        settings.edit().putBoolean(providers[i], true).commit();
                    }
                }
            }
        };
        addSocialService(provider, listener);
    }

    /**
     * An exception from addConnection is only logged, and the listener is not called in that case.
     */
    public void addSocialService(final Provider provider, final GSResponseListener listener) {

        // create parameters
        GSObject params = new GSObject();
        params.put("provider", provider.getName());
        params.put("facebookLoginBehavior", "SSO_WITH_FALLBACK");

        // send request
        try {
            gsAPI.addConnection(params, listener, mactivity);
        } catch (Exception e) {
            logger.e("Add connection error: " + e);
        }
    }

    /**
     * data is the social login response; it is handed to FormFragment when the Gigya account has
     * no numFid.
     */
    public void finalizeSocialLogin(final JSONObject data) {
        getAccountInfo(new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object userContext) {
                if (response.getErrorCode() != 0) {
                    logger.e("Requête échouée : getAccountInfo" + response);
                    ((PreHomeActivity) mactivity).getCurrentFragment().hideProgress();
                } else {
                    try {
                        JSONObject profile = new JSONObject(response.getData().toJsonString());
                        // Custom account fields arrive under "data"; when that key is absent the
                        // top-level object is searched instead.
                        if (profile.has("data")) {
                            profile = profile.getJSONObject("data");
                        }
                        // A numFid means the account is already linked to a customer, so the user
                        // is loaded through URAPIManager with the current session token and
                        // secret.
                        if (profile.has("numFid")) {
                            final String numFid = profile.optString("numFid");

                            // connect to server or display error
                            final URAPIManager urapiManager = new URAPIManager(mactivity, numFid, getSessionToken(), getSessionSecret());
                            urapiManager.loadUser(new DataAndErrorCallback<Utilisateur>() {
                                @Override
                                public void dataLoaded(Utilisateur data) {
                                    // The loaded user is stored statically before
                                    // ContainerActivity starts. The current intent's data URI is
                                    // forwarded to it, and the pre-home activity is finished.
                                    ContainerActivity.setUser(data);
                                    ((PreHomeActivity) mactivity).getCurrentFragment().hideProgress();
                                    Intent intent = new Intent(mactivity, ContainerActivity.class);
                                    intent.setData(mactivity.getIntent().getData());
                                    mactivity.startActivity(intent);
                                    mactivity.finish();
                                }

                                @Override
                                public void dataLoadingFailed(boolean why, String error) {
                                    logger.e("GetProfile error" + error);
                                    // Error display is left to URAPIManager's errorBehavior;
                                    // progress is not hidden on this path.
                                    urapiManager.errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_PROFILE);
                                }
                            });
                        } else {
                            ((PreHomeActivity) mactivity).getCurrentFragment().hideProgress();
                            ((PreHomeActivity) mactivity).changeMainFragment(new FormFragment(data), true, true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((PreHomeActivity) mactivity).getCurrentFragment().hideProgress();
                    }
                }
            }
        });
    }

    /**
     * Does not call setPreferences, so nothing here records a UID or provider for this login.
     */
    public void loginWithEmail(String email, String password, GSResponseListener listener) {

        GSObject params = new GSObject();
        params.put("loginID", email);
        params.put("password", password);
        gsAPI.sendRequest("accounts.login", params, true, listener, mactivity);
    }

    public void logout() {

        // remove push id when logout
        // get user
        Utilisateur user = ContainerActivity.getConnectedUser();
        // The push id is reset to "0" and patched to the server. The empty callback ignores the
        // result, and the Gigya logout below is sent without waiting for it.
        user.setPushId("0");
        final String numFid = user.getCustomerId();
        final String contactId = ContainerActivity.getToken();
        // Token and secret are read before the Gigya logout runs, so the patch uses the session
        // that is about to end.
        final String token = "Bearer " + getSessionToken();
        final String secret = getSessionSecret();
        Datas.getInstance().submitPatchCustomer(mactivity, user, numFid, contactId, token, secret, new DataAndErrorCallback<Utilisateur>() {
            @Override
            public void dataLoaded(Utilisateur data) {
            }

            @Override
            public void dataLoadingFailed(boolean why, String error) {
            }
        });

        // Logout Gigya
        GSObject params = new GSObject();
        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            params.put("UID", regToken);
        }
        gsAPI.sendRequest("accounts.logout", params, true, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object userContext) {
                if (response.getErrorCode() != 0) {
                    logger.e("Requête échouée : logout" + response);
                } else {
                    logger.d("Requête réussie : logout");
                }

                // The local SDK session is dropped once the server answers, whether or not the
                // response carries an error code.
                gsAPI.logout();

                // Clears the static user, token and contact data held by ContainerActivity.
                ContainerActivity.setUser(null);
                ContainerActivity.setToken(null);
                ContainerActivity.setContactRequests(null);
                ContainerActivity.setContactHistory(null);

                // Removes the stored UID, last provider and provider flags, then the "preferences"
                // and multi-process "smartpark" files.
                settings.edit().clear().apply();
                // Clear shared preferences from other activities
                SharedPreferences preferences = mactivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                preferences.edit().clear().apply();

                SharedPreferences smartparkPreferences = mactivity.getSharedPreferences("smartpark", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                smartparkPreferences.edit().clear().apply();

                // The Instaply identity is cleared only when that API exists and is authenticated.
                if (ContainerActivity.getInstaplySharedAPI() != null && ContainerActivity.getInstaplySharedAPI().isAuthenticated()) {
                    ContainerActivity.getInstaplySharedAPI().getAccountManager().clearIdentity();
                }

                GeolocationService.getInstance().disconnectWebSocket();
            }
        }, mactivity);
    }

    // Gigya account
    public void getAccountInfo(GSResponseListener listener) {

        // Sends the stored UID when present; otherwise null parameters let the SDK use the current
        // session.
        GSObject params = new GSObject();
        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            params.put("UID", regToken);
            gsAPI.sendRequest("accounts.getAccountInfo", params, true, listener, mactivity);
        } else
            gsAPI.sendRequest("accounts.getAccountInfo", null, true, listener, mactivity);
    }

    /**
     * numFid is wrapped in a JSON object and sent as a string: "123" becomes data =
     * {"numFid":"123"}.
     */
    public void setAccountInfo(String numFid, GSResponseListener listener) {

        JSONObject data = new JSONObject();

        try {
            data.put("numFid", numFid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GSObject params = new GSObject();
        params.put("data", data.toString());

        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            params.put("UID", regToken);
        }

        gsAPI.sendRequest("accounts.setAccountInfo", params, true, listener, mactivity);
    }

    /**
     * Builds the profile from the connected user like emailRegistration, but also sends email and
     * first converts the birth date with reverseFormatDate before splitting it.
     */
    public void setProfileInfo(GSResponseListener listener, final Context context) {

        // récupération de l'utilisateur
        Utilisateur user = ContainerActivity.getConnectedUser();
        GSObject params = new GSObject();

        // ajout du profil
        // create profile gsobject
        GSObject profile = new GSObject();
        if (StringUtils.isNotEmpty(user.getNickname()))
            profile.put("username", user.getNickname());
        else
            profile.put("username", user.getFullName());
        profile.put("gender", user.getGender().toLowerCase());
        profile.put("lastName", user.getLastName());
        profile.put("firstName", user.getFirstName());
        int[] birthdayValues = DateUtils.getDateValues(DateUtils.reverseFormatDate(user.getBirthDate(), context), context);
        profile.put("birthDay", birthdayValues[0]);
        profile.put("birthMonth", birthdayValues[1]);
        profile.put("birthYear", birthdayValues[2]);
        profile.put("zip", user.getCityCode());
        profile.put("email", user.getEmail());

        params.put("profile", profile);

        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            params.put("UID", regToken);
        }

        gsAPI.sendRequest("accounts.setAccountInfo", params, true, listener, mactivity);
    }


    // User account
    public void getUserInfo(GSResponseListener listener) {

        // Sends no UID, unlike the accounts calls that read REG_TOKEN.
        logger.d("getUserInfo");
        GSObject params = new GSObject();
        gsAPI.sendRequest("socialize.getUserInfo", params, true, listener, mactivity);
    }

    /**
     * Sends only the login; the listener gets the resetPassword response.
     */
    public void forgotPassword(String login, GSResponseListener listener) {
        GSObject params = new GSObject();
        params.put("loginID", login);
        gsAPI.sendRequest("accounts.resetPassword", params, true, listener, mactivity);
    }

    /**
     * The UID comes from the caller rather than from stored preferences.
     */
    public void changePassword(String account, String password, String newPassword, GSResponseListener listener) {
        GSObject params = new GSObject();
        params.put("UID", account);
        params.put("password", password);
        params.put("newPassword", newPassword);

        gsAPI.sendRequest("accounts.setAccountInfo", params, true, listener, mactivity);
    }

    /**
     * Two separate edits, each applied asynchronously; the value stored as regToken is the UID
     * passed in by loginWithSocialService.
     */
    public void setPreferences(String regToken, String lastProvider) {
        settings.edit().putString(REG_TOKEN, regToken).apply();
        settings.edit().putString(LAST_PROVIDER, lastProvider).apply();
    }

    public String getProvider() {
        return settings.getString(LAST_PROVIDER, "");
    }

    /**
     * True when no provider is stored, as after logout clears the file, or when it is "site";
     * "facebook" gives false.
     */
    public boolean isFromSite() {
        return StringUtils.isEmpty(getProvider()) || getProvider().equals(Provider.SITE.getName());
    }

    /**
     * The place id is sent twice, as a string barID and an integer buttonID, with count 1.
     */
    public void incrementLikes(int placeId, GSResponseListener listener) {
        GSObject params = new GSObject();
        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            params.put("UID", regToken);
        }
        params.put("barID", Integer.toString(placeId));
        params.put("buttonID", placeId);
        params.put("count", 1);
        gsAPI.sendRequest("socialize.incrementReactionsCount", params, true, listener, mactivity);
    }

    public void decrementLikes(int placeId, GSResponseListener listener) {
        GSObject params = new GSObject();
        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            params.put("UID", regToken);
        }
        params.put("barID", Integer.toString(placeId));
        params.put("buttonID", placeId);
        // The same increment call with count -1 undoes one like.
        params.put("count", -1);
        gsAPI.sendRequest("socialize.incrementReactionsCount", params, true, listener, mactivity);
    }
}
