package com.pritalia.service.polestar;

import android.content.Context;
import android.content.SharedPreferences;

import com.polestar.naomicroservice.lib.NaoMicroService;
import com.polestar.naomicroservice.models.NaoAlert;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.service.GeolocationService;
import com.pritalia.ui.utils.FileUtils;

public class RecoveryNaoMicroService extends NaoMicroService {

	private static final Logger logger = Logger.getLogger(RecoveryNaoMicroService.class);

	/**
	 * getInstance returns this eagerly built object until the system creates the service and
	 * onCreate replaces it.
	 */
	private static RecoveryNaoMicroService instance = new RecoveryNaoMicroService();

	public RecoveryNaoMicroService() {
		logger.d("RecoveryNaoMicroService constructor");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// From here on getInstance returns the service instance the system is running.
		instance = this;
		logger.d("RecoveryNaoMicroService onCreate");
	}

	public static RecoveryNaoMicroService getInstance() {
		return instance;
	}

	@Override
	public void showNotification(NaoAlert alert) {
		logger.d("RecoveryNaoMicroService alert: " + alert.getName());

		// Smartpark detection
		if (getResources().getBoolean(R.bool.has_smartpark)) {
			// MODE_MULTI_PROCESS makes the preferences reload from disk, so a flag written by
			// another process is seen.
			SharedPreferences shared = getSharedPreferences("preferences", Context.MODE_MULTI_PROCESS);
			// Defaults to false, so ENTER_SITE alerts are ignored until the emulation flag is set;
			// ENTER_PARK always triggers.
			boolean emulateEnterPark = shared.getBoolean("smartParkEmulation", false);

			// On executer le smart park si le bouton est appuyé
			// on si l'utilisateur choisi de lancer le smartpark pour le site et pas seulement le parking
			if (NaoServiceProvider.Alert.ENTER_PARK.equals(alert.getName())
					|| (NaoServiceProvider.Alert.ENTER_SITE.equals(alert.getName()) && emulateEnterPark)) {

				FileUtils.saveSmartParkLog(this, "Recovery Nao alert " + alert.getName(), true);
				logger.d("RecoveryNaoMicroService: init Nao, start NaoLocation and SmartParkService");

				// start le polestar en forçant la connexion
				GeolocationService.getInstance().connectService(getApplicationContext(), true);
				// start le nao Location Service
				NaoServiceProvider.getInstance().registerToNaoLocationService();
				// start le smartPark
				NaoServiceProvider.getInstance().registerToSmartParkSerivce(getApplicationContext());

				// Memorise le temps d'entré du smartpark
				SharedPreferences smartparkShared = getSharedPreferences("smartpark", Context.MODE_MULTI_PROCESS);
				// Written with apply, so the entry time is stored asynchronously and not ready the
				// instant this returns.
				smartparkShared.edit().putLong("parkedTime", System.currentTimeMillis()).apply();
			}
		}
	}

}
