/*
 * Singleton that links the indoor-location provider (NaoServiceProvider) to the app. It registers
 * itself as the provider's listener and caches the last status, alert and location. It passes each
 * event to the registered GeolocationListener objects, and re-broadcasts alerts and locations
 * inside the app package under BROADCAST. connectService drives setup: it checks the CPU ABI, runs
 * initialize once to load settings and keys, starts the provider and opens a Socket.IO connection.
 * Each new location is also emitted over that socket, and contact positions that arrive are handed
 * to a MeetMeFragment shown in the ContainerActivity held as context.
 */
package com.pritalia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.polestar.naomicroservice.models.NaoAlert;
import com.polestar.naomicroservice.models.NaoZone;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.polestar.INaoServiceProvider;
import com.pritalia.service.polestar.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GeolocationService implements INaoServiceProvider
{

	private static final String	TAG							= "GeolocationService";

	private static final Logger	logger						= Logger.getLogger(GeolocationService.class);

	public static final String	BROADCAST					= "com.pritalia.service.GEOLOCATION_SERVICE_DATA";
	public static final String	LOCATION					= "location";
	public static final String	ALERT						= "alert";

	/**
	 * Created on the first getInstance call and held in a static field from then on.
	 */
	private static GeolocationService	instance					= null;

	private SharedPreferences	settings;

	private Context				context;

	/**
	 * Starts empty and only takes alerts accepted by NaoServiceProvider.Alert.contains, so it
	 * keeps the last recognised alert.
	 */
	private String				lastAlert					= "";
	private Location			lastLocation;
	private int					lastStatus;
	/**
	 * Set at the end of initialize; connectService reads it so that initialize runs only once.
	 */
	private boolean				initialized;
	private BroadcastReceiver	receiver;
	private String				locationServiceApiKey;
	private String				microServiceApiKey;

	/**
	 * Différentes codes de support d'architecture processeur
	 */
	private static enum SupportedArchitecture
	{
		/**
		 * Only these two ABI names pass the check in connectService; any other Build.CPU_ABI, such
		 * as "arm64-v8a", makes connectService return false without connecting.
		 */
		ARMEABI("armeabi"), ARMEABI_V7A("armeabi-v7a");

		private String	name;

		SupportedArchitecture(final String pName)
		{
			this.name = pName;
		}

		private String getName()
		{
			return this.name;
		}

		/**
		 * 
		 * @param pArchitectureName
		 * @return vrai si l'architecture est supportée
		 */
		public static boolean contains(final String pArchitectureName)
		{
			// Linear scan over the constants; a null name gives false, because equals is called on
			// the constant's own name.
			boolean vIsArchitectureSupported = false;

			for(final SupportedArchitecture vSupportedArchitecture : SupportedArchitecture.values())
			{
				if(vSupportedArchitecture.getName().equals(pArchitectureName))
				{
					vIsArchitectureSupported = true;
					break;
				}
			}

			return vIsArchitectureSupported;
		}
	}

	private List<GeolocationListener>	listeners;

	/**
	 * constructeur privé (singleton)
	 */
	private GeolocationService()
	{

	}

	/**
	 * The constructor sets nothing, so initialize or connectService must run before any method
	 * that uses context or settings.
	 */
	public static GeolocationService getInstance()
	{
		if(instance == null)
		{
			instance = new GeolocationService();
		}
		return instance;
	}

	/**
	 * initialisation du service : on recupere la clef de geoloc dans les fichiers de config
	 */
	public void initialize(final Context pContext)
	{
		this.context = pContext;
		// These "preferences" settings are read later by initWebSocket and sendUserPosition for
		// the MeetMe consent and visibility flags.
		this.settings = this.context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

		// When either build-type check matches, the "locationEmulation" preference decides, with a
		// default of false; otherwise emulation is off.
		final boolean vLocationEmulated = "release".equals(Const.BuildType.DEV.toString())
				|| "release".equals(Const.BuildType.RECETTE.toString()) ? this.context.getSharedPreferences(
				"preferences", Context.MODE_PRIVATE).getBoolean("locationEmulation", false) : false;
		// In emulation the KML asset is copied to external storage before the "emulator" key is
		// chosen.
		if(vLocationEmulated)
		{
			// mode emulation : cas particulier ou on a besoin d'une clef speciale et qui utilise un fichier KML sur la sdcard
			copyKmlFileToExternalStorage();
			this.locationServiceApiKey = "emulator";
		} else
		{
			// always find location key in xml
			this.locationServiceApiKey = this.context.getString(R.string.conf_centre_geoloc_polestar_api_key);
		}

		// always find micro-service api key in xml
		this.microServiceApiKey = this.context.getString(R.string.conf_centre_geoloc_polestar_api_key);

		// on enregistre le service par défaut dans la librairie de geoloc
		NaoServiceProvider.getInstance().registerServiceListener(this);

		// Set last, so connectService skips initialize only after the keys and the provider
		// registration are in place.
		this.initialized = true;

		logger.d("instanciated with location key and nao micro key");
	}

	/**
	 * methode d'enregistrement de listener intégré dans le service de geoloc, permet d'ecouter les modifications de status, alertes
	 * et localisation dans le composant de geoloc...
	 * method to register listeners in the geoloc component
	 * 
	 * @param pListener
	 */
	public void registerListener(final GeolocationListener pListener)
	{
		// The list is created on the first registration and stays null until then; the notify
		// methods check for that. Duplicates are allowed, so a listener added twice is notified
		// twice.
		if(this.listeners == null)
		{
			this.listeners = new ArrayList<GeolocationListener>();
		}
		this.listeners.add(pListener);
	}

	/**
	 * methode pour desenregistrer un listener sur le service de geolocalisation
	 * 
	 * @param pListener
	 */
	public void unregisterListener(final GeolocationListener pListener)
	{
		// remove drops only the first occurrence, so a listener added twice stays registered once.
		if((this.listeners != null) && (this.listeners.contains(pListener)))
		{
			this.listeners.remove(pListener);
		}
	}

	/**
	 * Connexion du service de gélocalisation
	 */
	public boolean connectService(final Context pContext, final boolean pIsFromRecoveryService)
	{
		// vérification de compatibilité du service de géolocalisation par rapport au device utilisé
		final boolean vIsSdkDeviceCompatible = SupportedArchitecture.contains(Build.CPU_ABI);

		// On an unsupported ABI nothing is initialised or connected, and false is returned.
		if(vIsSdkDeviceCompatible)
		{
			// si le service n'a pas encore été initialisé, on l'initialise
			if(!this.initialized)
			{
				this.initialize(pContext);
			}

			logger.d("connect service GeolocationService");
			// The recovery path calls init on the provider and the normal path calls connect. Both
			// get the same context and keys, and both are followed by initWebSocket.
			if(pIsFromRecoveryService)
			{
				NaoServiceProvider.getInstance().init(this.context, this.locationServiceApiKey, this.microServiceApiKey);
			} else
			{
				NaoServiceProvider.getInstance().connect(this.context, this.locationServiceApiKey, this.microServiceApiKey);
			}
			// Inisialize Websocket
			this.initWebSocket();
		}

		return vIsSdkDeviceCompatible;
	}

	/**
	 * Déconnexion du service de géolocalisation
	 */
	public void disconnectService()
	{
		logger.d("Disconnect service GeolocationService");
		// Stops only the provider; the web socket stays open until disconnectWebSocket is called.
		NaoServiceProvider.getInstance().disconnectBothServices();
	}

	/**
	 * vérifie si le device est compatible avec la géolocalisation
	 * 
	 * @return vrai s'il est compatible, fakse sinon
	 */
	public boolean isGeolocIndoorDeviceCompatible()
	{
		return NaoServiceProvider.getInstance().isDeviceCompatible();
	}

	public SharedPreferences getSharedPreferences()
	{
		// Uses a separate preferences file named after TAG, not the "preferences" file behind
		// settings. It needs context, which initialize sets.
		return this.context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	/**
	 * Copies the asset "nao/nao.kml" to "<external storage>/.nao/nao.kml" in 1024-byte chunks,
	 * replacing any existing file. An IOException is logged and not rethrown, so initialize still
	 * goes on with the "emulator" key.
	 */
	private void copyKmlFileToExternalStorage()
	{
		final String vPackage = "nao/";
		final String vFolder = ".nao/";
		final String vFileName = "nao.kml";
		final String vExternalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		final String vPathName = vExternalStorage + "/" + vFolder;
		final String vPathNameWithFile = vPathName + vFileName;
		final File vPath = new File(vPathName);
		final File vPathWithFile = new File(vPathNameWithFile);

		OutputStream vOutput = null;
		try
		{
			if(!vPath.exists())
			{
				vPath.mkdirs();
			}
			if(vPathWithFile.exists())
			{
				vPathWithFile.delete();
			}

			final InputStream vInputStream = this.context.getAssets().open(new StringBuilder().append(vPackage).append(vFileName).toString());

			vOutput = new FileOutputStream(vPathWithFile);
			int vCount = 0;
			final byte data[] = new byte[1024];
			// read returns -1 at end of stream, and the loop stops on any value of 0 or less.
			while ((vCount = vInputStream.read(data)) > 0)
			{
				vOutput.write(data, 0, vCount);
			}

			logger.d(new StringBuilder().append("fichier kml copié sur la sd ").append(vPathNameWithFile).toString());
		} catch (final IOException e)
		{
			logger.e("erreur lors de la copie du fichier kml de la geoloc", e);
		} finally
		{
			// Errors while closing are logged as well and never reach the caller.
			try
			{
				if(vOutput != null)
				{
					vOutput.close();
				}
			} catch (final IOException e)
			{
				logger.e("erreur lors de la copie du fichier kml de la geoloc", e);
			}
		}

	}

	/**
	 * Maps 0, 1 and 2 to labels for the log; any other code gives an empty string.
	 */
	public String getStatusLabel(final int status)
	{
		String label = "";
		if(status == 0)
		{
			label = "OUT OF SERVICE";
		} else if(status == 1)
		{
			label = "TEMPORARILY UNAVAILABLE";
		} else if(status == 2)
		{
			label = "AVAILABLE";
		}
		return label;
	}

	/**
	 * @return the lastLocation
	 */
	public Location getLastLocation()
	{
		return this.lastLocation;
	}

	/**
	 * @param lastLocation
	 *            the lastLocation to set
	 */
	public void setLastLocation(Location lastLocation)
	{
		this.lastLocation = lastLocation;
	}

	/**
	 * @return the lastStatus
	 */
	public int getLastStatus()
	{
		return this.lastStatus;
	}

	/**
	 * @return the lastAlert
	 */
	public String getLastAlert()
	{
		return this.lastAlert;
	}

	@Override
	public void onStatusChanged(final int pStatus)
	{
		logger.d("onStatusChanged :" + getStatusLabel(pStatus));

		// The status is cached before notifying, so a listener calling getLastStatus sees the new
		// value.
		this.lastStatus = pStatus;

		if((this.listeners != null) && (this.listeners.size() > 0))
		{
			// notification aux observers du changement
			for(final GeolocationListener vListener : this.listeners)
			{
				vListener.onStatusChanged(pStatus);
			}
		} else
		{
			logger.d("no listener registered to get the status update");
		}
	}

	@Override
	public void onAlertChanged(final String pAlert)
	{
		logger.i("onAlertChanged : " + pAlert);
		
		// check if the alert is about a real alert or not
		if (NaoServiceProvider.Alert.contains(pAlert)) {
			this.lastAlert = pAlert;
		}

		// notification aux observers du changement
		if((this.listeners != null) && (this.listeners.size() > 0))
		{
			for(final GeolocationListener vListener : this.listeners)
			{
				vListener.onAlertChanged(pAlert);
			}
		} else
		{
			logger.w("no listener registered to get the alert update");
		}
		// The broadcast goes out whether or not listeners exist; it uses context, so initialize
		// must have run.
		final Intent localIntent = new Intent(BROADCAST);
		localIntent.putExtra(ALERT, pAlert);
		localIntent.setPackage(this.context.getPackageName());
		this.context.sendBroadcast(localIntent);
	}

	@Override
	public void onLocationChanged(final Location pLocation)
	{
		// Stored first because sendUserPosition reads this field, not the parameter.
		this.userCurrentLocation = pLocation;

		this.sendUserPosition();

		// notification aux observers du changement
		if((this.listeners != null) && (this.listeners.size() > 0))
		{
			for(final GeolocationListener vListener : this.listeners)
			{
				vListener.onLocationChanged(pLocation);
			}
		} else
		{
			logger.w("no listener registered to get the location update");
		}
		// Location is Parcelable, so the whole object travels as the LOCATION extra.
		final Intent vLocalIntent = new Intent(BROADCAST);
		vLocalIntent.putExtra(LOCATION, pLocation);
		vLocalIntent.setPackage(this.context.getPackageName());
		this.context.sendBroadcast(vLocalIntent);
	}

	@Override
	public void onGpsOff()
	{
		logger.d("onGpsOff");
	}

	@Override
	public void onLocOsOff()
	{
		logger.d("onLocOsOff");
	}

	@Override
	public void onDisplayHeadingCalibration()
	{
		logger.w("onDisplayHeadingCalibration : need to display alert about heading calbration...");
	}

	@Override
	public void onServiceStarted()
	{
		logger.d("onServiceStarted");
	}

	@Override
	public void onServiceStopped()
	{
		logger.d("onServiceStopped");
	}

	@Override
	public void onServiceFailed(final String pError)
	{
		logger.d("onServiceStopped");

	}

	/**
	 * NAO alerts and zone proximity events are accepted and ignored.
	 */
	@Override
	public void onFireNaoAlert(final NaoAlert pNaoAlert)
	{
	}

	@Override
	public void onProximityChangeWithZone(final NaoZone pNaoZone)
	{
	}

	// Web Socket stuff
	private Handler mHandler;

	/**
	 * null means no socket. initWebSocket creates it, and disconnectWebSocket sets it back to null
	 * so the next initWebSocket builds a new one.
	 */
	private Socket mSocket;

	/**
	 * Set by onConnect and cleared by the connect error and timeout listeners; sendUserPosition
	 * requires it as well as mSocket.connected().
	 */
	private boolean isSocketConnected = false;

	/**
	 * Registered for both connect error and connect timeout. args[0] is logged as an exception
	 * only when it is one, and the logging runs on a new thread.
	 */
	private Emitter.Listener onConnectError = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			isSocketConnected = false;
			// Exception
			Thread t = new Thread() {
				@Override
				public void run() {
					if (args[0] instanceof Exception) {
						logger.e("onConnectError", (Exception) args[0]);
					} else {
						logger.e("onConnectError");
					}
				}
			};
			t.start();
		}
	};

	private Emitter.Listener onConnect = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			isSocketConnected = true;
		}
	};

	/**
	 * args[0] is cast to JSONObject, and the work is posted to mHandler, so the fragment is
	 * touched on the thread that created the handler in initWebSocket. Positions are dropped
	 * unless the current fragment is a MeetMeFragment.
	 */
	private Emitter.Listener onContactsPositionReceived = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {

			Thread t = new Thread() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Retrieve position
							JSONObject data = (JSONObject) args[0];

							if (((ContainerActivity) context).getCurrentFragment() instanceof MeetMeFragment) {
								MeetMeFragment currentFragment = ((MeetMeFragment) ((ContainerActivity) context).getCurrentFragment());
								currentFragment.onContactsPositionReceived(data);
							}
						}
					});
				}
			};
			t.start();

		}
	};

	/**
	 * Builds a socket only when none exists and the user is logged in with both MeetMe consents;
	 * without them it does nothing. An existing socket that is disconnected is reconnected
	 * instead. new Handler() binds to the calling thread's Looper, so that thread needs one.
	 */
	public void initWebSocket() {
		if (mSocket == null) {
			if ((ContainerActivity.isUserConnected() && settings.getBoolean("mmDisclaimerAccepted", false) && settings.getBoolean("mmLocalisationAccepted", false)))
			{
				mHandler = new Handler();
				try {
					logger.i("Init web socket");
					IO.Options opts = new IO.Options();

					// Only the websocket transport is allowed, with no polling fallback.
					opts.transports = new String[] { "websocket" };

					String webSocketUrl = WebserviceUrlBuilder.getInstance(context).getWebSocketUrl(ContainerActivity.getConnectedUser().getCustomerId());

					logger.i("webSocketUrl -> " + webSocketUrl);
					// For https URLs, the TLS context is initialised with the default key
					// managers, trust managers and random source (all null arguments), and the
					// secure flag is set.
					if (webSocketUrl != null && webSocketUrl.startsWith("https")) {
						logger.i("configure https");
						SSLContext sc = SSLContext.getInstance("TLS");
						sc.init(null, null, null);
						opts.secure = true;
						opts.sslContext = sc;
					}
					mSocket = IO.socket(webSocketUrl, opts);
					mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
					mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
					mSocket.on(Socket.EVENT_CONNECT, onConnect);
					mSocket.on("contact-positions", onContactsPositionReceived);
					// A failure in URL building, TLS setup or socket creation is logged. If
					// IO.socket failed, mSocket stays null and the next call tries again.
					mSocket.connect();
				} catch (Exception e) {
					logger.e("impossible d'initialiser la websocket", e);
				}

			}
		} else if (mSocket != null && !mSocket.connected())
			mSocket.connect();
	}

	/**
	 * Disconnects, then removes the four listeners and clears mSocket, so the next initWebSocket
	 * starts with a fresh socket.
	 */
	public void disconnectWebSocket() {
		logger.d("Disconnect web socket");
		if (mSocket != null) {
			mSocket.disconnect();

			mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
			mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
			mSocket.off(Socket.EVENT_CONNECT, onConnect);
			mSocket.off("contact-positions", onContactsPositionReceived);

			mSocket = null;
		}
	}

	private Location userCurrentLocation;

	private void sendUserPosition() {

		try {
			// Sends only with a known location and a connected user, when both the flag and the
			// client report a connection. Any exception here, including a failed cast of context,
			// is logged and swallowed.
			if (userCurrentLocation != null && ContainerActivity.isUserConnected() && isSocketConnected && mSocket.connected()) {

				boolean visibilityAuto = false;
				if (settings != null) {
					visibilityAuto = settings.getBoolean("mmVisibilityAuto", false);
				}
				// onSocialMap is true only while a MeetMeFragment is shown.
				boolean sendToSocialMap = ((ContainerActivity) context).getCurrentFragment() instanceof MeetMeFragment ? true : false;

				JSONObject json = new JSONObject();
				// x takes the longitude and y the latitude, so a fix at latitude 48.85 and
				// longitude 2.35 emits x 2.35 and y 48.85. precision is the location's accuracy.
				json.put("x", userCurrentLocation.getLongitude());
				json.put("y", userCurrentLocation.getLatitude());
				json.put("z", userCurrentLocation.getAltitude());
				json.put("precision", userCurrentLocation.getAccuracy());
				json.put("active", visibilityAuto);
				json.put("onSocialMap", sendToSocialMap);

				mSocket.emit("position", json);
				// After each position sent, a PlanFragment that is showing gets
				// toggleUserActiveStatus(true).
				logger.i("emit position : " + json);

				// mode visibilité auto
				if (((ContainerActivity) context).getCurrentFragment() instanceof PlanFragment) {
					((PlanFragment) ((ContainerActivity) context).getCurrentFragment()).toggleUserActiveStatus(true);
				}
			}
		} catch (Exception e) {
			logger.e("error on emit position : ", e);
		}

	}

}
