package com.pritalia.datas.parser;

import com.pritalia.Logger;
import com.pritalia.datas.bean.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser des menus de navigation <br/>
 * 
 *
 */
public class MenuItemsParser extends Parser<List<MenuItem>> {
	/**
	 * Logger interne. {@link Logger}
	 */
	private static Logger logger = Logger.getLogger(MenuItemsParser.class);
	
	@Override
	public List<MenuItem> parse(Object object) throws JSONException {
		// A null input returns null. Otherwise a list is always returned, and it is empty when
		// menusNavigationV3 is absent.
		List<MenuItem> retour = null;

		// Récup du json
		if (object != null) {
			retour = new ArrayList<MenuItem>();
			JSONObject jso = (JSONObject) object;

			// Parse des menus de navigation
			if (jso.has("menusNavigationV3")) {
				try {

					JSONArray jMenus = jso.getJSONArray("menusNavigationV3");

					for (int i = 0; i < jMenus.length(); i++) {
						// Each entry has its own catch, so one malformed menu is logged and
						// skipped while the menus already added are kept.
						try {
							JSONObject j = (JSONObject) jMenus.get(i);
							MenuItem menu = new MenuItem();
							
							// Si item de type WebView
							if(j.has("urlWebView"))
							{
								// -- Pour un item de type WebView, on ne vérifie pas les menus déjà enregistrés
								menu.setId(getInt(j, "id", false, -1));
								// Every WebView item gets the same idCardiweb value, "webview".
								menu.setIdCardiweb("webview");
								menu.setTitle(getString(j, "title", false, null));
								menu.setDisplayOrder(getInt(j, "displayOrder", false, 0));
								menu.setUrlWebview(getString(j, "urlWebView", false, null));
								menu.setUrlWebviewImgOn(getString(j, "imageWebViewOn", false, null));
								menu.setUrlWebviewImgOff(getString(j, "imageWebViewOff", false, null));
								menu.setTypeObject(getString(j, "typeObject", false, null));
								menu.setIdObject(getString(j, "idObject", false, null));
								
								String startDate = getString(j, "startDate", false, null);
								// An absent or empty startDate leaves the start date unset. An
								// unparseable one is set to null by parseDate.
								if (startDate != null && startDate.length() != 0) {
									menu.setStartDate(parseDate(startDate));
								}
								
								String endDate = getString(j, "endDate", false, null);
								if (endDate != null && endDate.length() != 0) {
									menu.setEndDate(parseDate(endDate));
								}
								
								retour.add(menu);
							}
							else if(!isIdAlreadySaved(getString(j, "idCardiweb", false, null), retour))
							{
								menu.setId(getInt(j, "id", false, -1));
								menu.setIdCardiweb(getString(j, "idCardiweb", false, null));
								menu.setTitle(getString(j, "title", false, null));
								menu.setDisplayOrder(getInt(j, "displayOrder", false, 0));
								menu.setTypeObject(getString(j, "typeObject", false, null));
								menu.setIdObject(getString(j, "idObject", false, null));
								
								String startDate = getString(j, "startDate", false, null);
								if (startDate != null && startDate.length() != 0) {
									menu.setStartDate(parseDate(startDate));
								}
								
								String endDate = getString(j, "endDate", false, null);
								if (endDate != null && endDate.length() != 0) {
									menu.setEndDate(parseDate(endDate));
								}
								
								retour.add(menu);
							}
						} catch (Throwable ignored) {
							// Si 1 menu est mal formaté, on passe le suivant
							logger.e(null, ignored);
						}
					}
				} catch (Throwable th) {
					// Reached only when reading the array itself fails. Any menus added before the
					// failure are still returned.
					logger.e("Erreur lors de l'import des menus.", th);
				}
			}

		}

		return retour;
	}

	/**
	 * Parse une date au format dd/MM/yyyy du MenuItem
	 * @param date chaîne à parser
	 * @return la date, ou null si vide ou invalide
	 */
    private Date parseDate(String date) {
    	
    	SimpleDateFormat format = null;
    	Date retour = null;
    	
		if (date != null && date.length() != 0) {
    	
			// A new format is built on each call. SimpleDateFormat is lenient by default, so
			// out-of-range fields roll over; for example, day 32 of January becomes 1 February.
			format = new SimpleDateFormat("dd/MM/yyyy");
	
			try {
				retour = format.parse(date);
			} catch (Exception ignored) {
				// Date invalide : on retourne null
			}
		}
    	
		return retour;
	}
	
	/**
	 * Indique si un menu de la liste a déjà cet identifiant.
	 * @param id identifiant recherché
	 * @param list menus déjà enregistrés
	 * @return true si l'identifiant est déjà présent
	 */
	private boolean isIdAlreadySaved(String id, List<MenuItem> list)
	{
		boolean retour = false;
		
		// Linear scan over the menus kept so far; it stops at the first match.
		for(MenuItem menu : list)
		{
			if(id.equals(menu.getIdCardiweb()))
				return true;
		}
		
		return retour;
	}
}
