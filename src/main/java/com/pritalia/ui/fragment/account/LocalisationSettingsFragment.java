/*
 * Shows location-related settings as switches: Meetme localisation and visibility, plus location
 * and park-entry emulation. Initial states come from the "preferences" SharedPreferences. When a
 * Meetme key is absent, the state is fetched from the server's user preferences and then cached.
 * Changes to localisation and visibility are sent to the server and cached only when the reply
 * carries no error message. On failure the switch is flipped back with its listener detached. The
 * emulation switches only write local flags, and the location one also disconnects Nao location.
 */
package com.pritalia.ui.fragment.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.polestar.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import java.util.ArrayList;
import java.util.List;

public class LocalisationSettingsFragment extends URContainerFragment {
	private static final Logger logger = Logger.getLogger(LocalisationSettingsFragment.class);
	@InjectView(R.id.settingsList)
	ListView listView;

	/**
	 * Local cache holding mmLocalisationAccepted, mmVisibilityAuto, locationEmulation and
	 * smartParkEmulation, shared by initToggles and every change handler.
	 */
	private SharedPreferences settings;
	private GigyaManager manager;
	private AccountSettingsAdapter adapter;
	private CompoundButton toggleLocation;
	private CompoundButton toggleMeetmeVisibility;
	private CompoundButton toggleEnterPark;
  private CompoundButton toggleEmulation;
	/**
	 * Each listener is kept in a field so server callbacks can detach it and attach it again
	 * around programmatic setChecked or toggle calls.
	 */
	private CompoundButton.OnCheckedChangeListener localisationListener;
	private CompoundButton.OnCheckedChangeListener visibilityListener;
	private CompoundButton.OnCheckedChangeListener emulationListener;
	private CompoundButton.OnCheckedChangeListener enterParkListener;

	@Override
	protected void afterSetContentView() {
		View view = getMainLayout();
		ButterKnife.inject(this, view);

		// Mode 0 is Context.MODE_PRIVATE.
		settings = getActivity().getSharedPreferences(
				"preferences", 0);
		manager = GigyaManager.getInstance(getActivity());

		toggleLocation = new Switch(getActivity());
		((Switch) toggleLocation).setTextOn(getString(R.string.prehome_dialog_yes));
		((Switch) toggleLocation).setTextOff(getString(R.string.prehome_dialog_no));
		toggleLocation.setId(R.id.toggle_location);
		toggleMeetmeVisibility = new Switch(getActivity());
		((Switch) toggleMeetmeVisibility).setTextOn(getString(R.string.prehome_dialog_yes));
		((Switch) toggleMeetmeVisibility).setTextOff(getString(R.string.prehome_dialog_no));
		toggleMeetmeVisibility.setId(R.id.toggle_meetme_visibility_auto);

    // The emulation switches are created and get listeners in every build, even when they are left
    // out of the list below.
    toggleEmulation = new Switch(getActivity());
    ((Switch) toggleEmulation).setTextOn(getString(R.string.prehome_dialog_yes));
    ((Switch) toggleEmulation).setTextOff(getString(R.string.prehome_dialog_no));
    toggleEmulation.setId(R.id.toggle_emulation);

    toggleEnterPark = new Switch(getActivity());
    ((Switch) toggleEnterPark).setTextOn(getString(R.string.prehome_dialog_yes));
    ((Switch) toggleEnterPark).setTextOff(getString(R.string.prehome_dialog_no));
    toggleEnterPark.setId(R.id.toggle_enter_park);

		List<AccountSettingsRowBean> rowesList = new ArrayList<>();
		rowesList.add(new AccountSettingsRowBean(Const.SETTINGS_HEADER, getString(R.string.localisation_options)));
		rowesList.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.meetme_localisation), toggleLocation));
		rowesList.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.meetme_visibility), toggleMeetmeVisibility));
		// emulation toggles are only listed for dev and recette builds
		if ( BuildConfig.BUILD_TYPE.equals(Const.BuildType.DEV.toString()) || BuildConfig.BUILD_TYPE.equals(Const.BuildType.RECETTE.toString())) {
      rowesList.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.toggle_emulation), toggleEmulation));
      rowesList.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.toggle_enter_park), toggleEnterPark));
		}

		adapter = new AccountSettingsAdapter(getActivity(), rowesList);
		listView.setAdapter(adapter);

		// Runs before the listeners are attached, so values read from the cache send no server
		// update; values from the server are set with the listeners detached.
		initToggles();

		// LOCATION
		localisationListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
				changeMeetmeLocalisation(isChecked);
			}
		};
		toggleLocation.setOnCheckedChangeListener(localisationListener);

		// VISIBILITY
		visibilityListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
				changeMeetmeVisibility(isChecked);
			}
		};
		toggleMeetmeVisibility.setOnCheckedChangeListener(visibilityListener);

		// EMULATED LOCATION
		emulationListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
				changeEmulation(isChecked);
			}
		};
		toggleEmulation.setOnCheckedChangeListener(emulationListener);

    // ENTER PARK EMULATION
    enterParkListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        changeEnterParkEmulation(isChecked);
      }
    };
    toggleEnterPark.setOnCheckedChangeListener(enterParkListener);
	}

  @Override
  public int getMainLayoutId() {
    return R.layout.fragment_localisation_settings;
  }

  @Override
  public String getTitle(Context context) {
	  return getString(R.string.localisation_page);
  }

	/**
	 * Resolves each Meetme switch independently. When both keys are missing, two separate
	 * getUserPreferences requests are sent, and each caches only its own key.
	 */
	private void initToggles() {
		// contains() separates a key that was never stored from one stored as false, so a cached
		// false does not trigger a server fetch.
		if ( settings.contains("mmLocalisationAccepted")) {
			// localisation preferences already saved in settings
			toggleLocation.setChecked(settings.getBoolean("mmLocalisationAccepted", false));
		} else {
			// get stored preferences on server
			URAPIManager apiManager = new URAPIManager(getActivity(), ContainerActivity.getConnectedUser().getCustomerId(), manager.getSessionToken(), manager.getSessionSecret());
			// On failure only a log is written. The switch keeps its default unchecked state and
			// nothing is cached, so the next opening asks the server again.
			apiManager.getUserPreferences(new DataAndErrorCallback<Preferences>() {
				@Override
				public void dataLoadingFailed(boolean internetConnection, String message) {
					if (isAdded()) {
						logger.e(getString(R.string.prehome_codebar_validation_error_title) + message);
					}
				}

				@Override
				public void dataLoaded(Preferences bean) {
					SharedPreferences.Editor editor = settings.edit();
					toggleLocation.setOnCheckedChangeListener(null);
					// Set while detached, so the server value is shown without being sent back as
					// a change.
					toggleLocation.setChecked(bean.isMmLocalisationAccepted());
					toggleLocation.setOnCheckedChangeListener(localisationListener);
					editor.putBoolean("mmLocalisationAccepted", bean.isMmLocalisationAccepted());
					// commit() writes synchronously. From then on the cached branch above is taken
					// and no request is made.
					editor.commit();
				}
			});
		}

		if ( settings.contains("mmVisibilityAuto")) {
			// visibility preferences already saved in settings
			toggleMeetmeVisibility.setChecked(settings.getBoolean("mmVisibilityAuto", false));
		} else {
			// get stored preferences on server
			URAPIManager apiManager = new URAPIManager(getActivity(), ContainerActivity.getConnectedUser().getCustomerId(), manager.getSessionToken(), manager.getSessionSecret());
			apiManager.getUserPreferences(new DataAndErrorCallback<Preferences>() {
				@Override
				public void dataLoadingFailed(boolean internetConnection, String message) {
					if (isAdded()) {
						logger.e(getString(R.string.prehome_codebar_validation_error_title) + message);
					}
				}

				@Override
				public void dataLoaded(Preferences bean) {
					// The reply can arrive after the fragment has left its activity. In that case
					// nothing is shown or cached.
					if (isAdded()) {
						SharedPreferences.Editor editor = settings.edit();
						toggleMeetmeVisibility.setOnCheckedChangeListener(null);
						toggleMeetmeVisibility.setChecked(bean.isMmVisibilityAuto());
						toggleMeetmeVisibility.setOnCheckedChangeListener(visibilityListener);
						editor.putBoolean("mmVisibilityAuto", bean.isMmVisibilityAuto());
						editor.commit();
					}
				}
			});
		}

    // location emulation
    toggleEmulation.setChecked(settings.getBoolean("locationEmulation", false));

    // enter park emulation
    toggleEnterPark.setChecked(settings.getBoolean("smartParkEmulation", false));
	}

	/**
	 * Disconnects the geolocation web socket and service before the request, whatever the outcome.
	 * It then sends the new choice and caches it only on a clean reply.
	 */
	private void changeMeetmeLocalisation(final boolean accept) {

    // disconnect the geolocation web socket and service
    GeolocationService.getInstance().disconnectWebSocket();

    GeolocationService.getInstance().disconnectService();

		URAPIManager apiManager = new URAPIManager(getActivity(), ContainerActivity.getConnectedUser().getCustomerId(), manager.getSessionToken(), manager.getSessionSecret());
		apiManager.changeUserLocalisationPreferences(accept, new DataAndErrorCallback<Preferences>() {
			@Override
			public void dataLoadingFailed(boolean internetConnection, String message) {
				if (isAdded()) {
					logger.e(getString(R.string.prehome_codebar_validation_error_title) + message);
					Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
					toggleLocation.setOnCheckedChangeListener(null);
					// Returns the switch to its previous state. Detaching the listener first keeps
					// this revert from sending a second request.
					toggleLocation.toggle();
					toggleLocation.setOnCheckedChangeListener(localisationListener);
				}
			}

			@Override
			public void dataLoaded(Preferences bean) {
				if (isAdded()) {
					// The call path alone does not mean success: a reply with a non-empty error
					// message is handled like a failure.
					if (StringUtils.isEmpty(bean.getErrorMessage())) {
						SharedPreferences.Editor editor = settings.edit();
						// The requested value accept is cached rather than a value read from the
						// reply.
						editor.putBoolean("mmLocalisationAccepted", accept);
						editor.commit();
					} else {
						logger.e(getString(R.string.prehome_codebar_validation_error_title) + bean.getErrorMessage());
						Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
						toggleLocation.setOnCheckedChangeListener(null);
						toggleLocation.toggle();
						toggleLocation.setOnCheckedChangeListener(localisationListener);
					}
				}
			}
		});
	}

	/**
	 * Same pattern as changeMeetmeLocalisation, without the disconnect. The cache is still
	 * written after detach.
	 */
	private void changeMeetmeVisibility(final boolean visible) {
		URAPIManager apiManager = new URAPIManager(getActivity(), ContainerActivity.getConnectedUser().getCustomerId(), manager.getSessionToken(), manager.getSessionSecret());
		apiManager.changeUserVisibilityPreferences(visible, new DataAndErrorCallback<Preferences>() {
			@Override
			public void dataLoadingFailed(boolean internetConnection, String message) {
				if (isAdded()) {
					logger.e(getString(R.string.prehome_codebar_validation_error_title) + message);
					Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
					toggleMeetmeVisibility.setOnCheckedChangeListener(null);
					toggleMeetmeVisibility.toggle();
					toggleMeetmeVisibility.setOnCheckedChangeListener(visibilityListener);
				}
			}

			@Override
			public void dataLoaded(Preferences bean) {
				if (StringUtils.isEmpty(bean.getErrorMessage())) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("mmVisibilityAuto", visible);
					editor.commit();
				} else if (isAdded()) {
					logger.e(getString(R.string.prehome_codebar_validation_error_title) + bean.getErrorMessage());
					Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
					toggleMeetmeVisibility.setOnCheckedChangeListener(null);
					toggleMeetmeVisibility.toggle();
					toggleMeetmeVisibility.setOnCheckedChangeListener(visibilityListener);
				}
			}
		});
	}

  /**
   * Stores the location emulation flag and disconnects Nao location on every change, whether the
   * flag was turned on or off.
   */
  private void changeEmulation(boolean emulated) {
    // apply() writes asynchronously, unlike the commit() calls used for the Meetme keys.
    settings.edit().putBoolean("locationEmulation", emulated).apply();
	  NaoServiceProvider.getInstance().disconnectNaoLocation();
  }

  /**
   * Only stores the park-entry emulation flag. No request or disconnect happens here.
   */
  private void changeEnterParkEmulation(boolean emulated) {
    settings.edit().putBoolean("smartParkEmulation", emulated).apply();
  }
}
