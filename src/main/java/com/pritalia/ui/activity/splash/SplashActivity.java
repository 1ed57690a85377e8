/*
 * Starts the app: it sets up AppsFlyer tracking, Crashlytics and location analytics, then asks
 * Capptain for the device id. Once the id arrives, it is stored in the web-service URL builder and
 * several data loads begin. Product and coupon results are ignored here, while shops and services
 * are added to ContainerActivity's shared search list. Only the dynamic menu callback moves the
 * app on: it calls launchApp, which picks the next screen from resource flags and the Gigya
 * session state. Every route ends in startMyActivity, which closes the splash.
 */
package com.pritalia.ui.activity.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.ubikod.capptain.android.sdk.CapptainAgent;
import com.ubikod.capptain.android.sdk.activity.CapptainActivity;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.URConfig;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.CouponingDatas;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndCacheCallback;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.MigrationActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.bean.HoraireBean;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends CapptainActivity {

	private static final Logger logger = Logger.getLogger(SplashActivity.class);
	
	/**
	 * Created while the activity is built, so the delayed launch posted through it runs on that
	 * same thread.
	 */
	private Handler _handler = new Handler();
	/**
	 * Assigned in onCreate before the device-id request, because launchApp reads it from inside
	 * the menu callback.
	 */
	private GigyaManager gigyaManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		
		// Tracking is skipped entirely when the key resource is empty.
		if(this.getResources().getString(R.string.appsflyer_key).length() > 0) {
			AppsFlyerLib.setAppsFlyerKey(this.getResources().getString(R.string.appsflyer_key));
			AppsFlyerLib.sendTracking(this.getApplicationContext());
		}
		
				if (!"release".equals(Const.BuildType.DEV.toString())) {
					// Crashlytics
					Crashlytics.start(this);
				}
				AnalyticsLocationProvider.getInstance().init(this);

				// Récupérer la version de l'application
				final String version = Utils.getVersion(this);
				
				// Intialisation du gestionnaire GIGYA
				gigyaManager = GigyaManager.getInstance(this);

				// Enregistrement de l'application auprès du service capptain pour les pushs notifications
				// Récupération de l'identifiant de l'appareil ... utilisé pour toutes les requêtes WS
				CapptainAgent.getInstance(this).getDeviceId(new CapptainAgent.Callback<String>() {

					@Override
					public void onResult(String deviceId) {
						// Stored before any of the loads below start, so their requests are built
						// with it.
						WebserviceUrlBuilder.setDeviceId(deviceId);
						
						// Preload only: this callback and the coupon one below discard their
						// result.
						Datas.getInstance().loadProduitsMEA(SplashActivity.this, new DataCallback<ProduitsMEADatas>() {
							@Override
							public void dataLoaded(ProduitsMEADatas data) {
								
							}
						}, false);
						
						Datas.getInstance().loadCouponsDatas(SplashActivity.this, new DataCallback<CouponingDatas>() {
							@Override
							public void dataLoaded(CouponingDatas datas) {
								
							}
						}, false);
						
						Datas.getInstance().loadBoutiques(SplashActivity.this, new DataCallback<Boutiques>() {
							@Override
							public void dataLoaded(Boutiques data) {
								// Guards against a missing response or a missing shop map; only
								// the map's values go into the search list.
								if (data != null && data.getBoutiques() != null) {
									ContainerActivity.getSearchRowList().addBoutiques(data.getBoutiques().values());
								}
							}
						}, false);

            // Services go into the same search list as the shops, skipping a null result.
            Datas.getInstance().loadServices(SplashActivity.this, new DataCallback<List<Service>>() {
              @Override
              public void dataLoaded(List<Service> data) {
                if(data != null) {
                  ContainerActivity.getSearchRowList().addServices(data);
                }
              }
            }, false);

            logger.d("chargement du menu dans le splash screen ...");
						// This is the one load whose callback leads to launchApp, so navigation
						// waits for the menu.
						Datas.getInstance().loadMenuDynamique(SplashActivity.this, new DataAndCacheCallback<List<MenuItem>>() {						
							// Starts true and becomes false only if notInCache is called before
							// dataLoaded.
							private boolean menuEnCache = true;
							
							@Override
							public void dataLoaded(List<MenuItem> data) {
                logger.d("menu recu : " + data.size() + " items");
								// A cached menu, or no connection, launches after 1000 ms through
								// _handler; a menu fetched online launches at once.
								if (menuEnCache || !Utils.isInternetConnected(SplashActivity.this)) {
									_handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											launchApp();
										}
								  }, 1000);
								}
                else {
									launchApp();
								}
							}
							
							@Override
							public void notInCache() {
								menuEnCache = false;
							}
						});
					}
				});

				logger.i("________________________________________________");
				logger.i("Lancement de l'application " + getText(R.string.pritalia_app_name).toString() + " v." + version);
				logger.i("Device density : " + ScreenUtils.getScreenDensity(this));
				logger.i("Device os version  : " + Build.VERSION.RELEASE);
				logger.i("Langue du device  : " + URConfig.getInstance(this).getDeviceLocale().getLanguage());
				logger.i("Langue de l'application : " + URConfig.getInstance(this).getAppLocale().getLanguage());

				// The same app locale is given to both opening-hours helpers.
				Locale appLocale = URConfig.getInstance(this).getAppLocale();
				HoraireUtils.initWithLocale(appLocale);
				HoraireBean.initWithLocale(appLocale);
	}
			
	/**
	 * The first matching branch wins, so a migrated centre always goes to MigrationActivity, even
	 * when a valid Gigya session exists.
	 */
	private void launchApp() {
		if (getResources().getBoolean(R.bool.centre_migre)) {
			final Intent intent = new Intent(SplashActivity.this, MigrationActivity.class);
			startMyActivity(intent);
		}
		else if (StringUtils.isEmpty(getString(R.string.gigya_key)) && StringUtils.isEmpty(getString(R.string.gigya_key_production))) {
			final Intent intent = new Intent(SplashActivity.this, ContainerActivity.class);
			startMyActivity(intent);
		}
		else if (!gigyaManager.hasValidSession()) {
			logger.d("gigyaManager invalid session");
			startPreHome();
		}
		else if (getResources().getBoolean(R.bool.take_screenshot)) {
			logger.d("App launched to get screenshots");
			startPreHome();
		}
		else {
			logger.d("gigyaManager valid session => checkUserConnection");
			gigyaManager.checkUserConnection(new GSResponseListener() {					
				@Override
				public void onGSResponse(String method, GSResponse response, Object userData) {
					final int errorCode = response.getErrorCode();
					// Any non-zero error code falls back to PreHome.
					if (errorCode != 0) {
						logger.d("gigyaManager checkUserConnection : error " + errorCode);
						startPreHome();
					}
					else {
						try {
						  JSONObject jsonUser = new JSONObject(response.getData().toJsonString());
						  // The user fields may be wrapped in a "data" object; one level is
						  // unwrapped.
						  if (jsonUser.has("data")) {
						    jsonUser = jsonUser.getJSONObject("data");
						  }
							// Without numFid the profile cannot be loaded, so the user goes to
							// PreHome.
							if (jsonUser.has("numFid")) {
								final String numFid = jsonUser.optString("numFid");
								logger.d("gigyaManager checkUserConnection : ok (numFid=" + numFid +")");
								
								// The manager carries the loyalty number and the Gigya session
								// token and secret, for use by the profile request.
								final URAPIManager urapiManager = new URAPIManager(
								  SplashActivity.this, numFid, gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
								
                urapiManager.loadUser(new DataAndErrorCallback<Utilisateur>() {
                  public void dataLoaded(Utilisateur utilisateur) {
                    // The user is stored on ContainerActivity before that screen is started.
                    ContainerActivity.setUser(utilisateur);
                    final Intent intent = new Intent(SplashActivity.this, ContainerActivity.class);
                    startMyActivity(intent);
                  }
                	// A failure does not navigate from here; the response is left to errorBehavior
                	// with the get-profile error code.
                	public void dataLoadingFailed(boolean noInternet, String errorMessage) {
                    logger.e("GetProfile error : " + errorMessage);
                		urapiManager.errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_PROFILE);
                	}
                });
							}
							else {
								startPreHome();
							}
						}
						catch (JSONException e) {
							logger.e("error while checkUserConnection", e);
							startPreHome();
						}
					}
				}
			});
		}
	}

	public void startPreHome(){
    logger.d("startPreHome");
	    Intent intent = new Intent(SplashActivity.this, PreHomeActivity.class);
	    startMyActivity(intent);
	}
	
  /**
   * Passes any data URI from the launch intent to the next screen. The splash then finishes, so
   * Back does not return to it, and the screens of a run already open (a link opened while the app
   * runs) are cleared, so that no second main screen stacks on the first.
   */
  private void startMyActivity(Intent intent) {
		if (getIntent() != null && getIntent().getData() != null) {
      intent.setData(getIntent().getData());
    }
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
