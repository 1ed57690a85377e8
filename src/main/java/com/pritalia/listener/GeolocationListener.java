package com.pritalia.listener;

import android.location.Location;

/**
 * Implemented by observers registered through GeolocationService.registerListener. Each callback
 * is relayed to every registered listener in registration order, with the received value
 * unchanged.
 */
public interface GeolocationListener
{
	/**
	 * à appeler pour notifier que le status du service de geolocalisation a changé
	 * 
	 * @param statusCode le code status remonté par la librairie de geolocation
	 */
	public void onStatusChanged(final int statusCode);

	/**
	 * à appeler pour notifier l'utilisateur que le service de geolocalisation souhaite afficher une alerte particulière
	 * 
	 * @param alertCode le code alerte remonté par la librairie de geolocation
	 */
	public void onAlertChanged(final String alertCode);

	/**
	 * à appeler pour notifier que la localisation de l'utilisateur a changé
	 * 
	 * @param newLocation la nouvelle localisation de l'utilisateur
	 */
	public void onLocationChanged(Location newLocation);

}
