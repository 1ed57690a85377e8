package com.pritalia.ui.fragment.plan;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Service;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.polestar.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyInstructionView;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyRemoteMapManagerImpl;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgStoreDialogView;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyRemoteMapManager;
import com.pritalia.ui.fragment.plan.visiocore.Utils.InstallHelper;
import com.pritalia.ui.fragment.plan.visiocore.VgMyConfigPreferences;
import com.pritalia.ui.fragment.plan.visiocore.VgMyPoiListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.libVisioMove.VgPointRefPtr;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener,
        GeolocationListener, SensorEventListener {

	private static final Logger logger;

	protected HashMap<VgPointRefPtr, VgMyPoiListener> mAvatarListeners;

	private ArrayList<BoutiqueSummary> boutiques = new ArrayList<BoutiqueSummary>();
	private List<Service> services = new ArrayList<Service>();

	protected VgMySurfaceView mSurfaceView = null;

	protected View contentView;
	private SharedPreferences settings;

	private boolean initiated;
	private boolean isEmplacementPicto;

	protected BluetoothAdapter madapter;
	protected int geolocState;
	protected Location userCurrentLocation;

	@InjectView(R.id.btn_visible)
	protected ImageView mvisibleBtn;
	@InjectView(R.id.btn_position_center)
	protected ImageView mcenterBtn;
	@InjectView(R.id.map_footer_floors)
	protected LinearLayout mapFooterFloors;

	private Animation toTop;
	private Animation toBottom;

	private View smartMapFilterView;
	private View smartMapNavigationView;

	private VgStoreDialogView mStoreDialogView = null;

	/**
	 * Indicateur : on vient de la fiche détail ?
	 */
	private boolean comeFromFicheDetail;

	/**
	 * Indicateur : on vient de Smart Park ?
	 */
	private boolean comeToSmartPark;

	protected int currentFloor = -1;
	private VgMyConfigPreferences mConfigPreferences;

	/**
	 * Code de l'emplacement à sélectionner sur le plan
	 */
	protected String emplacementToSelect = null;

	/**
	 * Code de l'emplacement d'arrivée, retrouvé à partir du libellé reçu
	 */
	protected String emplacementArrivee = null;

	/**
	 * Libellé de l'emplacement d'arrivée envoyé par la fiche détail
	 */
	private String emplacementToSelectLabel = null;

	protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager = null;

	private boolean forceCenteringOnUserPosition = true;

	private boolean isNavigationMode;

	private VgMyInstructionView lInstructionView;

	private boolean emulated = false;


	public void checkGeolocAvailable(boolean showLocalizingNotification) {
		// The emulation branch only swaps the icon and may show the notification; it never sets
		// geolocState, and the Bluetooth check below still runs and can overwrite the icon.
		if (settings.getBoolean("locationEmulation", false) && userCurrentLocation == null) {
			mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
			if (showLocalizingNotification && !comeFromFicheDetail) {
				showNotificationGeolocInProgress();
			}
		}
		// Emulation skips the Bluetooth check. When emulated is false, madapter must be non-null
		// here.
		if (emulated || madapter.isEnabled()) {
			String lastAlert = GeolocationService.getInstance().getLastAlert();

			// Leaving the site clears the state: error icon, the user's own marker removed and the
			// user marked inactive, location cleared, and any open instruction view closed.
			if (NaoServiceProvider.Alert.EXIT_SITE.equals(lastAlert)) {
				setGeolocState(-2);
				hideNotificationGeolocInProgress();

				if (ContainerActivity.getUser_2() != null) {
					deleteMarker(ContainerActivity.getUser_2().getCustomerId());
					toggleUserActiveStatus(false);
				}

				userCurrentLocation = null;

				if (lInstructionView != null) {
					lInstructionView.closeView();
				}
			} else if (NaoServiceProvider.Alert.ENTER_SITE.equals(lastAlert) ||
					NaoServiceProvider.Alert.ENTER_PARK.equals(lastAlert)) {
				// A user who already has a position keeps the current state. Only a user with no
				// position yet drops to 0 ("in progress").
				if (userCurrentLocation == null) {
					setGeolocState(0);
					if (showLocalizingNotification && !comeFromFicheDetail) {
						showNotificationGeolocInProgress();
					}
				}
			} else {
				// Any other alert, including none received yet, counts as an error and clears the
				// known location.
				setGeolocState(-2);
				hideNotificationGeolocInProgress();
				userCurrentLocation = null;
			}
		} else {
			// Bluetooth off only sets state -1 and hides the notification. The last known location
			// is kept.
			setGeolocState(-1);
			hideNotificationGeolocInProgress();
		}

	}

	protected void updateVisibleButton() {
		// A preference that was never set switches auto-visibility off, but only in
		// MeetMeFragment. Other subclasses keep their current eye icon.
		if (!settings.contains("mmVisibilityAuto")) {
			if (this instanceof MeetMeFragment) {
				((MeetMeFragment) this).setVisibilityAutoOn(false);
			}
		} else {
			if (settings.getBoolean("mmVisibilityAuto", false)) {
				mvisibleBtn.setImageResource(R.drawable.ico_eye_on);
			} else {
				mvisibleBtn.setImageResource(R.drawable.ico_eye_off);
			}
		}
	}

	public void toggleUserActiveStatus(boolean isActive) {
		if (ContainerActivity.getUser_2() != null) {
			if (isActive) {
				// Activation needs the visibility preference to exist and be true. Deactivation
				// always applies.
				if (settings.contains("mmVisibilityAuto") &&
						settings.getBoolean("mmVisibilityAuto", false)) {
					ContainerActivity.getUser_2().setActive(true);
				}
			} else {
				ContainerActivity.getUser_2().setActive(false);
			}
			// The header refresh goes through the UI thread so the method works from any thread.
			// The activity may be gone by the time the runnable runs, hence the null check.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						((ContainerActivity) getActivity()).updateMenuHeader();
					}
				}
			});
		}
	}


	/**
	 * Désactive le centrage automatique du plan sur la position de l'utilisateur
	 */
	protected void disableMapCenteringOnUserLocation() {
		// Without a known location the state and icon are left alone; only the centering flag
		// changes.
		if (userCurrentLocation != null) {
			setGeolocState(1);
		}
		forceCenteringOnUserPosition = false;
	}

	/**
	 * Réactive le centrage automatique du plan sur la position de l'utilisateur
	 */
	protected void enableMapCenteringOnUserLocation() {
		if (userCurrentLocation != null) {
			setGeolocState(2);
		}
		forceCenteringOnUserPosition = true;
	}

	/**
	 * Réactive le centrage automatique du plan sur la position de l'utilisateur, en suivant son orientation
	 */
	protected void enableMapCenteringOnUserLocationWithOrientation() {
		if (userCurrentLocation != null) {
			setGeolocState(3);
		}
		forceCenteringOnUserPosition = true;
	}

	/**
	 * Met à jour l'état de géolocalisation et l'icône du bouton de centrage :
	 * -2 erreur, -1 bluetooth désactivé, 0 en cours, 1 manuel, 2 suivi, 3 suivi avec orientation
	 */
	protected void setGeolocState(final int state) {
		// geolocState is written inside the posted runnable, so reading it right after this call
		// can still return the old value. Values outside -2..3 change neither the state nor the
		// icon.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (state) {
					case -1:
						geolocState = -1;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_error_bluetooth);
						break;
					case -2:
						geolocState = -2;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_error);
						break;
					case 1:
						geolocState = 1;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_on);
						break;
					case 2:
						geolocState = 2;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_follow);
						break;
					case 3:
						geolocState = 3;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_orientation);
						break;
					case 0:
						geolocState = 0;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
						break;
				}
			}
		});
	}

	protected void hideMeetMeBubble() {
		for (VgPointRefPtr vgPointRefPtr : mAvatarListeners.keySet()) {

			VgMyPoiListener vgMyPoiListener = mAvatarListeners.get(vgPointRefPtr);
			if (vgMyPoiListener != null && vgMyPoiListener.getBubbleView() != null) {
				vgMyPoiListener.getBubbleView().hide();
			}
		}

	}

	@Override
	public boolean overrideBackPressed() {
		boolean override = false;

		if (smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE) {
			closeSmartMapFilterView();
			override = true;
		}

		if (smartMapNavigationView != null && smartMapNavigationView.getVisibility() == View.VISIBLE) {
			closeSmartMapNavigationView();
			override = true;
		}


		if (mStoreDialogView != null && mStoreDialogView.isVisible()) {
			mStoreDialogView.hide();
			override = true;
		}

		if (mapFooterFloors.getVisibility() == View.VISIBLE) {
			animateFloorButtons(false, currentFloor);
			override = true;
		}
		return override;
	}

	@Override
	protected String getCapptainActivityName() {
		return "Maps";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept for the fragment's lifetime. Injection and afterSetContentView
		// run only on the first call.
		if (contentView == null) {
			contentView = inflater.inflate(getMainLayoutId(), container, false);
			ButterKnife.inject(this, contentView);
			afterSetContentView();
		} else if (contentView != null && contentView.getParent() != null) {
			// The retained view is still attached to its former parent, so it is detached before being reused.
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	@Override
	public View findViewById(int id) {
		// Returns null until onCreateView has inflated the layout.
		return (contentView == null ? null : contentView.findViewById(id));
	}

	@Override
	protected void afterSetContentView() {
		if (hasPolestar()) {
			if (getUtilisateur() != null && getUtilisateur().getProfilePicture() != null) {
				String url = getUtilisateur().getProfilePicture().getUrl();
				if (url != null) {
					addContactImage(getUtilisateur().getCustomerId(), url);
				}
			}

		} else {
			mcenterBtn.setVisibility(View.GONE);
		}

		mSurfaceView = (VgMySurfaceView) findViewById(R.id.visio_mapview);

		// Any non-empty arguments mark the screen as opened from a detail sheet, even when the
		// place keys are missing. In that case emplacementToSelect can be null.
		if (getArguments() != null && getArguments().size() > 0) {
			emplacementToSelect = getArguments().getString("MAP_PLACE_KEY");
			emplacementToSelectLabel = getArguments().getString("MAP_PLACE_NAME");
			isEmplacementPicto = getArguments().getBoolean("MAP_PLACE_PICTO", false);
			comeFromFicheDetail = true;
			disableMapCenteringOnUserLocation();
		}

		// SmartPark replaces any place from the arguments. A notification opening selects the
		// suggested position; otherwise the saved position is selected, but only if one was
		// stored.
		if (this instanceof SmartParkFragment) {
			comeToSmartPark = true;
			SharedPreferences smartParkPreferences = getActivity().getSharedPreferences("smartpark", getActivity().MODE_MULTI_PROCESS);
			if (getArguments() != null && getArguments().containsKey("openFromNotification")) {
				emplacementToSelect = smartParkPreferences.getString("smartparkSuggestedPosition", null);
			} else if (smartParkPreferences.contains("smartparkSavedPosition")) {
				emplacementToSelect = smartParkPreferences.getString("smartparkSavedPosition", null);
			}
			disableMapCenteringOnUserLocation();
		}

		// The state starts at 1 and initiated is reset before initGeoloc is called.
		if (hasPolestar()) {
			setGeolocState(1);
			initiated = false;
			initGeoloc();
		} else {
			mcenterBtn.setVisibility(View.GONE);
		}

		if (!(this instanceof SmartParkFragment) && !(this instanceof MeetMeFragment)) {
			// chargement des données
			loadBoutiques();
			loadServices();
			loadActusBoutiques();
		} else {
			// chargement du plan
			chargementPlanRenlevex();
		}

		toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
		// Fill-after keeps the panel at its end position once the slide finishes.
		toTop.setFillAfter(true);
		toTop.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				((ContainerActivity) getActivity()).hideToolbar();
				// Interaction stays blocked while either slide animation runs and is released in
				// onAnimationEnd.
				ContainerActivity.blockInterraction = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ContainerActivity.blockInterraction = false;
			}
		});

		toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
		toBottom.setFillAfter(true);
		toBottom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				ContainerActivity.blockInterraction = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation is cleared before hiding the view, because fill-after would
				// otherwise leave the view in its translated position.
				if (smartMapFilterView != null) {
					smartMapFilterView.clearAnimation();
					smartMapFilterView.setVisibility(View.GONE);
				}
				if (smartMapNavigationView != null) {
					smartMapNavigationView.clearAnimation();
					smartMapNavigationView.setVisibility(View.GONE);
				}
				// In navigation mode the toolbar stays hidden after the panels close.
				if (!isNavigationMode) {
					((ContainerActivity) getActivity()).restoreToolBar();
				}
				ContainerActivity.blockInterraction = false;
			}
		});

	}

	/**
	 * Charge le plan Renlevex (local puis, si possible, mise à jour réseau)
	 */
	protected void chargementPlanRenlevex() {
		String lMapName = getString(R.string.conf_centre_map_visio_name);
		// On vérifie que la config semble valide au niveau des préférences générales
		if (StringUtils.isEmpty(lMapName)) {
			logger.e("Le centre ne semble pas paramétré pour utiliser les plans au format Visio SDK 2.0....");
			displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);
		} else {
			// on crée un objet de configuration à partir des ressources embarquées
			VgMyConfigPreferences lEmbeddedMapConfig = new VgMyConfigPreferences();
			lEmbeddedMapConfig.mSecret = getResources().getInteger(R.integer.conf_centre_map_renlevex_secret);
			lEmbeddedMapConfig.mConfigurationFile = "";
			lEmbeddedMapConfig.mVersion = getString(R.string.conf_centre_map_visio_version);

			// on charge les préférences locales
			mConfigPreferences = VgMyConfigPreferences.getFromPreferences(getActivity());
			// The embedded config always has an empty configuration file name. Falling back to it
			// therefore makes loadLocalMap run a fresh install.
			if (mConfigPreferences == null || isMapVersionOlderThanVersion(mConfigPreferences.mVersion, lEmbeddedMapConfig.mVersion)) {
				// cas où on n'a pas encore de préférences locales ou lorsqu'on en a qui sont plus vieilles que celles embarquées
				mConfigPreferences = lEmbeddedMapConfig;
			}

			// lancement du chargement du plan existant en local
			loadLocalMap(mConfigPreferences);
			// et lancement de la méthode qui va vérifier s'il y a une nouvelle mise à jour coté network
			if (Utils.isInternetConnected(getActivity())) {
				// The update check runs off the UI thread, after the local load has been started.
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadMapFromNetwork();
					}
				}).start();
			}

			// recherche de l'emplacement d'arrivée à partir du libellé reçu en paramètre
            if (emplacementToSelectLabel != null) {
                // The match ignores case and the first match wins. Services are searched only when
                // no boutique matched, and only the lists as filled at this moment are searched.
                for (BoutiqueSummary boutique: boutiques) {
                    if (boutique.getName().toUpperCase()
                            .equals(emplacementToSelectLabel.toUpperCase())) {
                        emplacementArrivee = boutique.getLocation();
                        break;
                    }
                }
                if (StringUtils.isEmpty(emplacementArrivee)) {
                    for (Service service: services) {
                        if (service.getName().toUpperCase()
                                .equals(emplacementToSelectLabel.toUpperCase())) {
                            emplacementArrivee = service.getLocation();
                            break;
                        }
                    }
                }
            }
		}
	}

	/**
	 * Appeler le manager de la mise à jour de la map pour réaliser un list
	 */
	public void loadMapFromNetwork() {
		logger.d("recherche de mise à jour de la map");

		// The manager is created once and reused on later update checks.
		if (mVgMyRemoteMapManager == null) {
			VgMyRemoteMapManager.VgMyRemoteMapManagerConfig lConfig = new VgMyRemoteMapManager.VgMyRemoteMapManagerConfig();
			String lMapName = getString(R.string.conf_centre_map_visio_name);
			lConfig.mUsername = getString(R.string.conf_renlevex_update_username);
			lConfig.mPassword = getString(R.string.conf_renlevex_update_password);
			lConfig.mServerURL = getString(R.string.conf_renlevex_update_host);
			lConfig.mCallback = new VgMyControllerRemoteMapManagerCallback(lMapName);

			String lStoragePath = getPathStorage();
			String lTempPath = getPathTemp();

			mVgMyRemoteMapManager = new VgMyRemoteMapManagerImpl(PlanFragment.this, mSurfaceView.getApplication(),
					lConfig, lStoragePath, lTempPath);
		}
		// A false return means the list request could not be issued. The user sees both a toast
		// and the configuration error.
		if (!mVgMyRemoteMapManager.list()) {
			logger.e("erreur lors de la recherche de mise à jour de la map : pb de conf pour l'appel ws de liste");
			// this method runs on a worker thread, the toast has to be shown on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), getString(R.string.map_list_error_generic), Toast.LENGTH_LONG).show();
				}
			});
			displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);
		}
	}

	/**
	 * Charger la map locale ou l'installer si elle ne l'est pas encore
	 *
	 * @param pConfig la configuration à utiliser pour charger ou installer la map
	 */
	public void loadLocalMap(VgMyConfigPreferences pConfig) {
		// on regarde si les fichiers sont déjà installés
		if (pConfig.mConfigurationFile.length() > 0) {
			// les fichiers semblent disponibles, on les charge
			loadMap(pConfig);
		} else {
			// installer la map pour la premiére fois
			Intent lIntent = new Intent(getActivity(), InstallHelper.class);
			// This name must match the preferences file read back in installFinished.
			lIntent.putExtra("preferenceID", "preferenceFile");
			logger.d("premiere installation de la map....");
			// SmartPark shows no loader, yet removeLoader is still called when the install
			// finishes.
			if (!(this instanceof SmartParkFragment)) {
				showLoader();
			}
			InstallHelper installHelper = new InstallHelper(getActivity(), new InstallHelper.MapInstallListener() {
				@Override
				public void installFinished(int resultCode, Intent data) {
					removeLoader();
					if (resultCode == Activity.RESULT_OK) {
						logger.d("installation terminée");
						// If the installer stored no config name, "vg_config.xml" is used.
						SharedPreferences lPrefs = getActivity().getSharedPreferences("preferenceFile", Activity.MODE_PRIVATE);
						// la map a été installée, on récupère le fichier de configuration installé
						mConfigPreferences.mConfigurationFile = lPrefs.getString("vg_config_xml", "vg_config.xml");
						// on vérifie qu'on a bien touts les fichiers de la version
						if (verifyMyMap(mConfigPreferences)) {
							// la map a été vérifiée, on sauve la map dans les préférences
							mConfigPreferences.save(getActivity());
							// et on continue le chargement
							loadMap(mConfigPreferences);
						}
					} else {
						logger.e("erreur lors de l'installation");
						displayErrorMessage_OnUiThread(R.string.map_error_unzip);
					}
				}
			});
			// The install runs asynchronously. Loading continues only from installFinished, and
			// only after verifyMyMap succeeds.
			installHelper.startInstall(lIntent);

		}
	}

}
