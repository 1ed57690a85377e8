/*
 * Provides the app's one shared entry point for remote data: menus, stores, restaurants, news,
 * transport, search, customer accounts, contacts, loyalty cards and likes. Most request methods
 * build a URL with WebserviceUrlBuilder or UrbanWebserviceUrlBuilder and then take one of two
 * paths. Plain reads go through URCache.getFlux with a parser. The other calls build a
 * DownloaderRequest with their own HTTP method, headers and body; its listener processes the
 * cached reply on success or not-modified, and on failure reports connectivity and the status
 * code. Many customer, contact and like calls also pass caller-supplied Authorization, GSecret and
 * GToken headers. The two SOAP card calls resolve their endpoint once, keep it on the singleton
 * and fill an XML template with the escaped card number.
 */
package com.pritalia.datas;

import android.content.Context;
import android.graphics.Bitmap;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.cache.AfterProcesser;
import com.pritalia.cache.URCache;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.Boutique;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.CardHistory;
import com.pritalia.datas.bean.CardInfo;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.CouponingDatas;
import com.pritalia.datas.bean.EspaceService;
import com.pritalia.datas.bean.FidCardInfoResponse;
import com.pritalia.datas.bean.FidCompanyListResponse;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.bean.InfoTraficZone;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.Parking;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Restaurants;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.datas.bean.SearchProductPaginateResult;
import com.pritalia.datas.bean.SearchResult;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.SearchSummaryResult;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.StylingDatas;
import com.pritalia.datas.bean.UserPositions;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.bean.Vote;
import com.pritalia.datas.callback.DataAndCacheCallback;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.datas.parser.ActusParser;
import com.pritalia.datas.parser.BoutiqueParser;
import com.pritalia.datas.parser.BoutiquesInfoParser;
import com.pritalia.datas.parser.BoutiquesParser;
import com.pritalia.datas.parser.CardHistoryParser;
import com.pritalia.datas.parser.CardInfoParser;
import com.pritalia.datas.parser.ContactParser;
import com.pritalia.datas.parser.ContactRequestParser;
import com.pritalia.datas.parser.CouponingDatasParser;
import com.pritalia.datas.parser.EspaceServiceParser;
import com.pritalia.datas.parser.FidCardInfoParser;
import com.pritalia.datas.parser.FidCompanyListParser;
import com.pritalia.datas.parser.FilmsParser;
import com.pritalia.datas.parser.FriendsParser;
import com.pritalia.datas.parser.InfoTraficParser;
import com.pritalia.datas.parser.MenuItemsParser;
import com.pritalia.datas.parser.ParkingParser;
import com.pritalia.datas.parser.PreferencesParser;
import com.pritalia.datas.parser.ProduitsParser;
import com.pritalia.datas.parser.RestaurantParser;
import com.pritalia.datas.parser.RestaurantsParser;
import com.pritalia.datas.parser.ScheduleParser;
import com.pritalia.datas.parser.SearchProductPaginateParser;
import com.pritalia.datas.parser.SearchResultParser;
import com.pritalia.datas.parser.SearchStoresResultParser;
import com.pritalia.datas.parser.SearchSummaryParser;
import com.pritalia.datas.parser.SearchUserParser;
import com.pritalia.datas.parser.ServiceParser;
import com.pritalia.datas.parser.StylingParser;
import com.pritalia.datas.parser.UserPositionParser;
import com.pritalia.datas.parser.UtilisateurParser;
import com.pritalia.datas.parser.VoteParser;
import com.pritalia.downloader.Downloader;
import com.pritalia.downloader.DownloaderRequest;
import com.pritalia.downloader.DownloaderRequest.DownloadStateListener;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.StringUtils;

import fr.fendelio.android.v2.datas.city.City;
import fr.fendelio.android.v2.datas.stops.ClosestStopList;
import fr.fendelio.android.v2.datas.stops.StopDetail;
import fr.fendelio.android.v2.datas.tripplanner.TripPlannerDetail;
import fr.fendelio.android.v2.datas.tripplanner.TripPlannerInfo;
import fr.fendelio.android.v2.ws.parsers.CityInfoParser;
import fr.fendelio.android.v2.ws.parsers.ClosestStopsParser;
import fr.fendelio.android.v2.ws.parsers.StopDetailParser;
import fr.fendelio.android.v2.ws.parsers.tripplanner.TripPlannerDetailParser;
import fr.fendelio.android.v2.ws.parsers.tripplanner.TripPlannerInfoParser;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton. The only state kept between calls is the pair of SOAP strings; each request
 * otherwise builds its own listener, processer and cache file name, so concurrent calls of
 * different methods share nothing else held here.
 */
public class Datas {

	private static final Logger logger = Logger.getLogger(Datas.class);

	/**
	 * Created during class initialisation, so getInstance needs no null check or lazy creation and
	 * always hands back this same object.
	 */
	private static Datas instance = new Datas();

	/**
	 * Each action name has two uses. It is appended to soapActionBase to form the SOAPAction
	 * header. It is also mixed into the cache file name with the endpoint and card id, so the info
	 * and history replies for one card are written to different files.
	 */
	private static String SOAP_ACTION_CARDINFO = "consultCardInfo";
	private static String SOAP_ACTION_CARDHISTORY = "consultHistory";

	/**
	 * Template for the card-info call. Its single __CARDNUMBER__ placeholder, nested inside two
	 * selectCard elements, is swapped for the escaped card number in loadSOAPCardInfo. The
	 * template itself is never modified.
	 */
	private static String SOAP_CARDINFO_ENVELOPE =
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pub=\"http://webserver.n3p.prosodie.com/PublicWebServices/\">"
					+ " <soapenv:Header/> <soapenv:Body> <pub:consultCardInfo> <selectCard> "
					+ "<selectCard> <cardNumber>__CARDNUMBER__</cardNumber> </selectCard> </selectCard> "
					+ "</pub:consultCardInfo> </soapenv:Body></soapenv:Envelope>";
	/**
	 * Template for the card-history call, with three placeholders. __CARDNUMBER__ receives the
	 * escaped card number. __BEGINDATE__ and __ENDDATE__ receive yyyy-MM-dd text, or empty text
	 * when the matching Date is null.
	 */
	private static String SOAP_CARDHISTORY_ENVELOPE =
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pub=\"http://webserver.n3p.prosodie.com/PublicWebServices/\"> <soapenv:Header/> <soapenv:Body> <pub:consultHistory> "
					+ "<selectCard> <selectCard> <cardNumber>__CARDNUMBER__</cardNumber> </selectCard>"
					+ " </selectCard> <filterDate> <beginDate>__BEGINDATE__</beginDate>"
					+ " <endDate>__ENDDATE__</endDate> </filterDate> </pub:consultHistory> "
					+ "</soapenv:Body></soapenv:Envelope>";

	/**
	 * Filled lazily by the SOAP loads, then kept for the life of the instance.
	 */
	private String soapEndpoint;
	/**
	 * Follows the same lazy rule as soapEndpoint: it is read once from WebserviceUrlBuilder by
	 * whichever SOAP load runs first. It then serves as the prefix of the SOAPAction header for
	 * both the card-info and card-history actions.
	 */
	private String soapActionBase;

	/**
	 * Private, so the static instance above stays the only Datas object in the process.
	 */
	private Datas() {}

	public static Datas getInstance() {
		return instance;
	}


	/**
	 * Construit le menu embarqué à partir de la configuration du centre (hors couponing, giftFinder et styling)
	 * 
	 * @param context
	 */
	public List<MenuItem> loadStaticMenu(Context context) {

		// MenuUtils supplies every menu item the app knows, keyed by id. The centre's
		// conf_centre_menu_items resource decides which of them appear and in what order. For
		// example, conf entries stores, couponing, unknownId, services give the two-item list
		// [stores, services]: couponing is excluded by the test below and unknownId has no map
		// entry. A duplicated conf id adds the same MenuItem object twice. The list returned can
		// be empty but is never null.
		HashMap<String, MenuItem> mapAvailableMenuItems = MenuUtils.getMapMenuItem();
		String[] centreMenuItems = context.getResources().getStringArray(R.array.conf_centre_menu_items);
		List<MenuItem> menuList = new ArrayList<>();

		for (String centreMenuItem : centreMenuItems) {
			// couponing, giftFinder and styling are left out of the embedded menu. Every other id
			// known to the MenuUtils map is added in the order of conf_centre_menu_items.
			if (centreMenuItem.equals("couponing") || centreMenuItem.equals("giftFinder") || centreMenuItem.equals("styling")) {
                continue;
            }

			MenuItem menuItem = mapAvailableMenuItems.get(centreMenuItem);

			// A conf id that the map does not know is dropped silently rather than adding a null
			// entry to the list.
			if (menuItem != null) menuList.add(menuItem);
		}

		return menuList;
	}

	/**
	 * Met à jour le menu en fonction du flux wsCardiweb. Si le flux n'envoie que des urls de webview, le menu
	 * est quand même rendu
	 * 
	 * @param ctx
	 */
	public void loadMenuDynamique(final Context ctx, final DataAndCacheCallback<List<MenuItem>> callback) {
		// Requests the remote menu, parsed by MenuItemsParser, and turns it into the list handed
		// to callback. An empty or null remote list falls back to loadStaticMenu. Otherwise each
		// remote item is filtered, given icons from the static map, marked visible, and the kept
		// items are sorted.
		logger.i("loadMenuDynamique");
		final HashMap<String, MenuItem> mapAvailableMenuItems = MenuUtils.getMapMenuItem();
		String url = WebserviceUrlBuilder.getInstance(ctx).getMenusUrl(ctx);
		// Created once per call and captured by the anonymous callback. Every item accepted inside
		// dataLoaded is appended to this one list, which is then sorted and passed on.
		final List<MenuItem> tmpList = new ArrayList<>();
		// reload is fixed to false here, so unlike most other loaders the caller cannot force a
		// fresh download of the menu. The cache miss case is forwarded to the caller through
		// notInCache.
		URCache.getFlux(ctx, url, 60000L, false, new DataAndCacheCallback<List<MenuItem>>() {

			@Override
			public void dataLoaded(List<MenuItem> wsMenuItems) {

				// Si aucun item dans le flux on charge le menu embarqué
				if (wsMenuItems == null || wsMenuItems.size() == 0) {
					// The fallback list is neither date-filtered nor sorted; it keeps the conf
					// order produced by loadStaticMenu. The return below leaves tmpList empty and
					// untouched.
					List<MenuItem> embededMenuItems = loadStaticMenu(ctx);
					logger.d("loadMenuDynamique : aucun item reçu du flux => chargement du menu embarqué ("
							+ embededMenuItems.size() + " items)");
					callback.dataLoaded(embededMenuItems);
					return;
				}

				logger.d("loadMenuDynamique : " + wsMenuItems.size() + " items menu reçus");

				// On parcourt tous les items du flux
				for (MenuItem wsMenuItem : wsMenuItems) {

					// Si l'item est actif à la date courante et qu'il a une étiquette :
					if (!Utils.isNowBetweenDates(wsMenuItem.getStartDate(), wsMenuItem.getEndDate())
							|| StringUtils.isNotEmpty(wsMenuItem.getLabel(ctx)) == false) {
						continue;
					}

					// On va chercher la MenuItem de référence (statique)
					MenuItem refMenuItem = mapAvailableMenuItems.get(wsMenuItem.getIdCardiweb());

					// A HashMap lookup with a null or unknown id yields null, which sends the item
					// down the dynamic branch. Only ids present in the MenuUtils map are treated
					// as static menus.
					if (refMenuItem != null) { // Cas Menu statique
						// On vérifie que ce centre a bien ce menu
						boolean isMenuAvailableForCenter = false;
						// Unlike loadStaticMenu, this branch does not exclude couponing,
						// giftFinder or styling. A remote item with one of those ids is kept
						// whenever the id appears both in conf_centre_menu_items and in the
						// MenuUtils map. The resource array is read again for each static item.
						String[] centreMenuItems = ctx.getResources().getStringArray(R.array.conf_centre_menu_items);
						for (String centreMenuItem : centreMenuItems) {
							if (wsMenuItem.getIdCardiweb().equals(centreMenuItem)) {
                                isMenuAvailableForCenter = true;
                                break;
                            }
						}

						if (isMenuAvailableForCenter == false) {
							continue;
						}

						// On recopie les images
						wsMenuItem.setImgOffRes(refMenuItem.getImgOffRes());
						wsMenuItem.setImgOnRes(refMenuItem.getImgOnRes());
						wsMenuItem.setIsVisible(true);
						tmpList.add(wsMenuItem);
					} else { // Cas Menu dynamique

						if (wsMenuItem.getUrlWebview() != null) { // Menu avec webview => le plus simple
							// On passe l'item à visible
							wsMenuItem.setIsVisible(true);
							// A non-null webview URL is enough for an unknown id. No icons are
							// copied, so the item keeps whatever images the parser set. The test
							// is only for null, so an empty URL string also qualifies.
							tmpList.add(wsMenuItem);
						} else if (wsMenuItem.getTypeObject() != null) { // Items typés => on hérite des icones des IDs
																			// statiques

							boolean foundTypeObject = false;
							// Known object types borrow the icons of a fixed static id: evenement
							// uses timeline, boutique uses stores, restaurant uses restaurants and
							// service uses services. Any other type leaves foundTypeObject false
							// and the item is dropped. An item with neither a webview URL nor a
							// type is dropped as well.
							String matchingId = null;
							if (wsMenuItem.getTypeObject().equals("evenement")) {
								foundTypeObject = true;
								matchingId = "timeline";
							} else if (wsMenuItem.getTypeObject().equals("boutique")) {
								foundTypeObject = true;
								matchingId = "stores";
							} else if (wsMenuItem.getTypeObject().equals("restaurant")) {
								foundTypeObject = true;
								matchingId = "restaurants";
							} else if (wsMenuItem.getTypeObject().equals("service")) {
								foundTypeObject = true;
								matchingId = "services";
							}

							if (foundTypeObject) {
								// On va chercher la MenuItem associée au typeObject
								MenuItem matchingRefMenuItem = mapAvailableMenuItems.get(matchingId);
								// If the borrowed static id is missing from the map, the typed
								// item is dropped too. The conf array is not consulted on this
								// path, so a typed item can appear even when the centre's conf
								// lacks the borrowed id.
								if (matchingRefMenuItem != null) {
									// On recopie les images
									wsMenuItem.setImgOffRes(matchingRefMenuItem.getImgOffRes());
									wsMenuItem.setImgOnRes(matchingRefMenuItem.getImgOnRes());
									wsMenuItem.setIsVisible(true);
									tmpList.add(wsMenuItem);
								}
							}
						}
					}
				}

				// The order comes from MenuItem's own comparison, so the order of items in the
				// remote flux is not kept. The embedded fallback path returns before reaching this
				// sort.
				Collections.sort(tmpList);

				callback.dataLoaded(tmpList);
			}

			@Override
			public void notInCache() {
				// No embedded menu is built on a cache miss. The signal goes to the caller
				// unchanged, and the caller decides what to show.
				callback.notInCache();
			}
		}, new MenuItemsParser());
	}

	/**
	 * Cached flux read: URCache.getFlux fetches the URL, parses the reply with the given parser
	 * and reports to callback, with the caller's reload flag passed through. Most loaders down to
	 * the search methods share this shape and differ only in URL, parser and the long value
	 * passed.
	 */
	public void loadServices(Context ctx, DataCallback<List<Service>> callback, boolean reload) {
		String url = WebserviceUrlBuilder.getInstance(ctx).getServicesUrl();
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new ServiceParser());
	}

	/**
	 * Uses the Downloader directly instead of URCache.getFlux, so a failure reaches
	 * dataLoadingFailed with a connectivity flag and the status code. The reply is written to the
	 * cache path derived from the URL. Both the downloaded and the not-modified events parse that
	 * cached file, so a not-modified reply reuses the body stored by an earlier download.
	 */
	public void loadEspaceServices(Context context, final DataAndErrorCallback<EspaceService> callback) {

		String url = WebserviceUrlBuilder.getInstance(context).getEspaceServicesUrl();

		logger.d("loadEspaceServices");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<EspaceService> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new EspaceServiceParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				// Both success events run the same processing. The parser therefore cannot tell a
				// fresh body from a cached one; it sees only the file content.
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("loadEspaceServices elementFailed : " + statusCode);
				// Connectivity is checked when the failure arrives, not when the request was sent.
				// The status code is passed on as its decimal text, so 404 becomes "404".
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		// A plain GET with no extra headers; this request carries no credentials.
		dReq.setMethod("GET");
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	/**
	 * The vote data travels only in the URL. reload is forced to true, unlike the catalogue loads
	 * that take it from the caller, and VoteParser turns the reply into a Vote.
	 */
	public void sendVote(Context ctx, String idObject, String objectType, String note,
			DataCallback<Vote> callback) {
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getVoteUrl(idObject, objectType, note);
		URCache.getFlux(ctx, url, 0L, true, callback, new VoteParser());
	}

	/**
	 * The full store list, parsed by BoutiquesParser into a single Boutiques object rather than a
	 * bare list.
	 */
	public void loadBoutiques(Context ctx, DataCallback<Boutiques> callback, boolean reload) {
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getListBoutiquesUrl();
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new BoutiquesParser());
	}

	/**
	 * The storeId is placed in the URL, so each store is requested from its own address and parsed
	 * by BoutiqueParser.
	 */
	public void loadBoutique(Context ctx, int storeId, DataCallback<Boutique> callback, boolean reload) {
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getBoutiqueUrl(storeId);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new BoutiqueParser());
	}

	/**
	 * @param context
	 * @param storesId
	 * @param callback
	 */
	public void loadBoutiquesInfo(Context context, List<Integer> storesId, final DataAndErrorCallback<List<Boutique>> callback) {
		// Requests several stores at once. getBoutiquesInfoUrl turns the whole id list into one
		// URL, and BoutiquesInfoParser turns the reply into a List<Boutique>. Failures are
		// reported through dataLoadingFailed, as in loadEspaceServices.
		String url =
				WebserviceUrlBuilder.getInstance(context).getBoutiquesInfoUrl(storesId);

		logger.d("loadBoutiquesInfo");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<List<Boutique>> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new BoutiquesInfoParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("loadBoutiquesInfo elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		dReq.setMethod("GET");
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	/**
	 * Reuses BoutiqueParser, so the cinema details arrive as a Boutique; only the URL differs from
	 * loadBoutique.
	 */
	public void loadCinema(Context ctx, DataCallback<Boutique> callback, boolean reload) {
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getCinemaDetailsUrl();
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new BoutiqueParser());
	}

	/**
	 * The home URL is parsed with ActusParser, the same parser loadActualites uses, so both
	 * methods deliver Actualites read from different endpoints.
	 */
	public void loadTimeline(Context ctx, DataCallback<Actualites> callback, boolean reload) {
		String url = WebserviceUrlBuilder.getInstance(ctx).getHomeUrl();
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new ActusParser());
	}

	/**
	 * Takes no reload flag: it passes 0L and reload true on every call. loadInfoTrafic also passes
	 * 0L but keeps the caller's flag.
	 */
	public void loadParking(Context ctx, final DataCallback<List<Parking>> callback) {
		String url = WebserviceUrlBuilder.getInstance(ctx).getParkingUrl();
		URCache.getFlux(ctx, url, 0L, true, callback, new ParkingParser());
	}

	/**
	 * The couponing URL builder takes the context, as the styling and menu builders do; most other
	 * builders need none.
	 */
	public void loadCouponsDatas(Context ctx, DataCallback<CouponingDatas> callback, boolean reload) {
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getCouponingUrl(ctx);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new CouponingDatasParser());
	}

	/**
	 * News feed from getNewsUrl, parsed by ActusParser into Actualites, the same type loadTimeline
	 * produces.
	 */
	public void loadActualites(Context ctx, DataCallback<Actualites> callback, boolean reload) {
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getNewsUrl();
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new ActusParser());
	}

	/**
	 * Film list, parsed by FilmsParser into a List<Film>.
	 */
	public void loadFilms(Context ctx, DataCallback<List<Film>> callback, boolean reload) {
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getListFilmUrl();
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new FilmsParser());
	}

	/**
	 * Restaurant list, parsed into a single Restaurants object, mirroring loadBoutiques.
	 */
	public void loadRestaurants(Context ctx, DataCallback<Restaurants> callback, boolean reload) {
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getListRestaurantUrl();
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new RestaurantsParser());
	}

	/**
	 * One restaurant by id, mirroring loadBoutique; the id goes into the URL.
	 */
	public void loadRestaurant(Context ctx, int storeId, DataCallback<Restaurant> callback, boolean reload) {
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getRestaurantUrl(storeId);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new RestaurantParser());
	}

	/**
	 * Practical information is delivered as a List<Schedule> by ScheduleParser.
	 */
	public void loadInfosPratiques(Context ctx, DataCallback<List<Schedule>> callback, boolean reload) {
		String url = WebserviceUrlBuilder.getInstance(ctx).getListInfosPratiquesUrl();
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new ScheduleParser());
	}

	/**
	 * Passes 0L like loadParking, but the reload decision stays with the caller.
	 */
	public void loadInfoTrafic(Context ctx, DataCallback<List<InfoTraficZone>> callback, boolean reload) {
		String url = WebserviceUrlBuilder.getInstance(ctx).getInfoTraficUrl();
		URCache.getFlux(ctx, url, 0L, reload, callback, new InfoTraficParser());
	}

	/**
	 * Products reply parsed by ProduitsParser into ProduitsMEADatas.
	 */
	public void loadProduitsMEA(Context ctx, DataCallback<ProduitsMEADatas> callback, boolean reload) {
		String url = WebserviceUrlBuilder.getInstance(ctx).getProduitsMEAUrl();
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new ProduitsParser());
	}

	/**
	 * The styling URL depends on the context; StylingParser produces StylingDatas.
	 */
	public void loadStylingDatas(Context ctx, DataCallback<StylingDatas> callback, boolean reload) {
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getStylingUrl(ctx);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new StylingParser());
	}

	/**
	 * An absolute http or https path is fetched as given. Any other non-null path is taken as
	 * relative to the web-service base and joined with exactly one slash: "img/a.png" and
	 * "/img/a.png" both become base + "/img/a.png". A null path returns without touching the
	 * callback, so the caller receives no answer at all.
	 */
	public void loadImage(Context ctx, String path, DataCallback<Bitmap> callback) {
		String url = path;

		if (url != null) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				// Images pass 7200000L, while loadFile passes 3600000L for the same kind of URL.
				URCache.getImage(ctx, url, 7200000L, callback);
			} else {
				String wsUrl = WebserviceUrlBuilder.getInstance(ctx).getWSBaseUrl();
				// The ternary adds a slash only when the path lacks one, so a leading slash is
				// never doubled by this join.
				url = wsUrl + (url.startsWith("/") ? url : "/" + url);
				URCache.getImage(ctx, url, 7200000L, callback);
			}
		}
	}

	/**
	 * Uses the same URL resolution as loadImage but delivers the raw bytes through
	 * URCache.getFile. A null path likewise returns without any callback.
	 */
	public void loadFile(Context ctx, String path, DataCallback<byte[]> callback) {
		String url = path;

		if (url != null) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				URCache.getFile(ctx, url, 3600000L, callback);
			} else {
				String wsUrl = WebserviceUrlBuilder.getInstance(ctx).getWSBaseUrl();
				url = wsUrl + (url.startsWith("/") ? url : "/" + url);
				URCache.getFile(ctx, url, 3600000L, callback);
			}
		}
	}

	/**
	 * Uses the same URL resolution as the two-argument loadImage; width is passed to
	 * URCache.getImage together with the URL.
	 */
	public void loadImage(Context ctx, String path, int width, DataCallback<Bitmap> callback) {
		String url = path;

		if (url != null) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				URCache.getImage(ctx, url, width, 7200000L, callback);
			} else {
				String wsUrl = WebserviceUrlBuilder.getInstance(ctx).getWSBaseUrl();
				url = wsUrl + (url.startsWith("/") ? url : "/" + url);
				URCache.getImage(ctx, url, width, 7200000L, callback);
			}
		}
	}

	/**
	 * The five transport loads build their URLs with UrbanWebserviceUrlBuilder instead of
	 * WebserviceUrlBuilder, and use parsers from a separate package.
	 */
	public void loadCityInfos(Context ctx, String cityCode, DataCallback<City> callback, boolean reload) {
		String url =
				UrbanWebserviceUrlBuilder.getInstance(ctx).getCityInfo(cityCode);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new CityInfoParser(true));
	}

	/**
	 * modeId is used twice: it is part of the URL, and it is handed to ClosestStopsParser when the
	 * reply is parsed.
	 */
	public void loadClosestStop(Context ctx, String modeId, DataCallback<ClosestStopList> callback,
			boolean reload) {
		String url =
				UrbanWebserviceUrlBuilder.getInstance(ctx).getClosestPointsUrl(modeId);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new ClosestStopsParser(modeId));
	}

	/**
	 * stopKey selects the stop in the URL; StopDetailParser builds one StopDetail from the reply.
	 */
	public void loadStopDetails(Context ctx, String stopKey, DataCallback<StopDetail> callback,
			boolean reload) {
		String url =
				UrbanWebserviceUrlBuilder.getInstance(ctx).getStopDetailsUrl(stopKey);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new StopDetailParser());
	}

	/**
	 * Demande le calcul d'un itinéraire entre une adresse et des coordonnées
	 * géographiques.
	 * La latitude est contrainte par la position en Y et la longitude par la
	 * position en X
	 * lat = y et lon = x
	 * 
	 * @param ctx
	 * @param searchedAddress
	 *            Adresse à chercher
	 * @param isSearchedFirst
	 *            S'agit-il d'un départ ?
	 * @param lat
	 *            latitude de debut (départ ou destination)
	 * @param lon
	 *            longitude de debut (départ ou destination)
	 * @param startTimestamp
	 * @param callback
	 * @param reload
	 */
	public void loadTripPlannerCoordinates(Context ctx, String searchedAddress,
			boolean isSearchedFirst, double lat, double lon, long startTimestamp,
			DataCallback<TripPlannerInfo> callback, boolean reload) {
		// All inputs, including startTimestamp and isSearchedFirst, are passed to the URL builder,
		// so changing any one of them produces a different request URL.
		String url =
				UrbanWebserviceUrlBuilder.getInstance(ctx).getTripPlannerCoordinatesUrl(searchedAddress,
						isSearchedFirst, lat, lon, startTimestamp);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new TripPlannerInfoParser());
	}

	/**
	 * Demande le calcul d'un itinéraire entre deux ensembles de coordonnées
	 * géographiques
	 * 
	 * @param ctx
	 * @param fromLat
	 * @param toLat
	 * @param fromLon
	 * @param toLon
	 * @param startTimestamp
	 * @param callback
	 * @param reload
	 */
	public void loadTripPlannerInfo(Context ctx, double fromLat, double fromLon, double toLat,
			double toLon, long startTimestamp, DataCallback<TripPlannerInfo> callback, boolean reload) {
		// The values are forwarded in the order fromLat, fromLon, toLat, toLon, startTimestamp,
		// which matches the signature. TripPlannerInfoParser is shared with
		// loadTripPlannerCoordinates, so both methods deliver a TripPlannerInfo.
		String url =
				UrbanWebserviceUrlBuilder.getInstance(ctx).getTripPlannerInfoUrl(fromLat, fromLon, toLat,
						toLon, startTimestamp);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new TripPlannerInfoParser());
	}

	public void loadTripPlannerDetails(Context ctx, String id, double fromLat, double fromLon,
			double toLat, double toLon, long startTimestamp, DataCallback<TripPlannerDetail> callback,
			boolean reload) {
		// Adds id to the same coordinates and start time and parses the reply into one
		// TripPlannerDetail.
		String url =
				UrbanWebserviceUrlBuilder.getInstance(ctx).getTripPlannerDetail(id, fromLat, fromLon,
						toLat, toLon, startTimestamp);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new TripPlannerDetailParser());
	}

	/*------------------*/
	/** SEARCH **/
	/*------------------*/
	public void loadSearchSummary(Context ctx, String pattern,
			DataCallback<SearchSummaryResult> callback, boolean reload) {
		// Search methods put the pattern into the URL through WebserviceUrlBuilder; each uses its
		// own parser and result type.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getSearchSummaryUrl(pattern);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new SearchSummaryParser());
	}

	public void loadSearch(Context ctx, String pattern, SearchType type,
			DataCallback<SearchResult> callback, boolean reload) {
		// The SearchType chooses which kind of result the URL asks for; the reply becomes a
		// SearchResult.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getSearchUrl(pattern, type);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new SearchResultParser());
	}

	public void loadSearchProduits(Context ctx, String pattern, List<String> storesIdArray,
			DataCallback<SearchStoresResult> callback, boolean reload) {
		// Restricts the product search to the given store ids, which the builder puts into the
		// URL.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getSearchProductUrl(pattern, storesIdArray);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new SearchStoresResultParser());
	}

	public void loadSearchProduitsPaginate(Context ctx, String pattern, List<String> storesIdArray,
			int start, int row, DataCallback<SearchProductPaginateResult> callback, boolean reload) {
		// start and row go into the URL for paging. The reply is parsed into
		// SearchProductPaginateResult, unlike the unpaged SearchStoresResult.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getSearchProductPaginateUrl(pattern, storesIdArray,
						start, row);
		URCache.getFlux(ctx, url, 3600000L, reload, callback, new SearchProductPaginateParser());
	}

	public void submitGetToken(Context ctx, String params, final DataAndErrorCallback<JSONObject> callback) {
		// The reply goes through JSONObjectAfterProcesser, so the callback receives the raw
		// JSONObject with no bean parser.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getTokenUrl();
		// params is appended verbatim with no separator or encoding, so the caller supplies any
		// leading "?" and the escaping. Example: token URL u with params "?a=1" gives u + "?a=1".
		// Different params produce different cache file names.
		url += params;

		logger.d("submitGetToken");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitGetToken elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		dReq.setMethod("GET");
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void submitGetCustomer(Context ctx, String customerId, String auth, String gToken,
			String gSecret, final DataAndErrorCallback<Utilisateur> callback) {

		// Fetches the customer record with the three credential headers. submitPatchCustomer and
		// deleteCustomer use the same URL, and the cache file name depends only on the URL, so the
		// replies of all three calls are written to one file name.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getFidSubscriptionUrl(customerId);

		logger.d("submitGetCustomer");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<Utilisateur> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitGetCustomer elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		// The three header values are stored as given; a HashMap accepts null values, so this map
		// itself does not reject missing credentials.
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);

		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void submitPatchCustomer(Context ctx, Utilisateur user, String customerId,
			String auth, String gToken, String gSecret, final DataAndErrorCallback<Utilisateur> callback) {

		// Serialises the user into JSON, sends it with PATCH to the customer URL, and parses the
		// reply back into a Utilisateur.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getFidSubscriptionUrl(customerId);

		logger.d("submitPatchCustomer");


		// A null user skips every put, so the body sent is "{}".
		JSONObject jsonData = new JSONObject();
		if (user != null) {
			try {
				// Android's org.json removes the key when put receives a null object value. A null
				// field such as a missing city code is therefore left out of the body rather than
				// sent as JSON null.
				jsonData.put("cityCode", user.getCityCode());
				jsonData.put("lastName", user.getLastName());
				jsonData.put("birthDate", user.getBirthDate());
				jsonData.put("firstName", user.getFirstName());
				jsonData.put("centerID", user.getCenterID());
				jsonData.put("isVIP", user.isVIP());
				// The company fields are sent only for VIP users; for anyone else both keys are
				// absent from the body.
				if (user.isVIP()) {
					jsonData.put("hasOtherCompany", user.isHasOtherCompany());
					jsonData.put("companyName", user.getCompanyName());
				}
				jsonData.put("registrationNumber", user.getRegistrationNumber());
				jsonData.put("customerId", user.getCustomerId());
				jsonData.put("email", user.getEmail());
				jsonData.put("createdFrom", user.getCreatedFrom());
				jsonData.put("gigyaId", user.getGigyaId());
				jsonData.put("phone", user.getPhone());
				jsonData.put("gender", user.getGender());
				jsonData.put("optinSMS", user.isOptinSMS());
				jsonData.put("optinEmail", user.isOptinEmail());

				// pushId and pushPlatform are sent together or not at all: pushPlatform is fixed
				// to android and is added only when a push id is present.
				if (StringUtils.isNotEmpty(user.getPushId())) {
					jsonData.put("pushId", user.getPushId());
					jsonData.put("pushPlatform", "android");
				}

				// An empty nickname falls back to the full name, so the nickname key is present
				// unless getFullName also returns null.
				if (StringUtils.isNotEmpty(user.getNickname())) {
					jsonData.put("nickname", user.getNickname());
				} else {
					jsonData.put("nickname", user.getFullName());
				}

				// Missing pictures are sent as empty JSON objects rather than omitted, so both
				// picture keys are always present in a non-null user's body.
				if (user.getOriginalPicture() != null) {
					logger.d("User has original image");
					jsonData.put("originalPicture", user.getOriginalPicture().toJson());
				} else {
					jsonData.put("originalPicture", new JSONObject());
				}

				if (user.getProfilePicture() != null) {
					logger.d("User has profile image");
					jsonData.put("profilePicture", user.getProfilePicture().toJson());
				} else {
					jsonData.put("profilePicture", new JSONObject());
				}
			} catch (JSONException e) {
				// On a JSONException, the keys put before the failure remain in the body and the
				// request is still sent.
				e.printStackTrace();
			}
		}

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<Utilisateur> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitPatchCustomer elementFailed : " + statusCode);
				// Only this failure path checks for a null callback. The success paths pass the
				// callback to the processer without such a check.
				if (fCallBack != null) fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		// Content-Type marks the body set below as JSON; the GET variants of this call omit it.
		reqHeader.put("Content-Type", "application/json");

		dReq.setMethod("PATCH");
		dReq.setExtraHeaders(reqHeader);
		// The body is the JSON text built above, or "{}" when user was null.
		dReq.setPostData(jsonData.toString());
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void submitGetProfile(Context ctx, String customerId, String auth, String gToken,
			String gSecret, final DataAndErrorCallback<Utilisateur> callback) {

		// Reads the profile from getProfilesUrl. submitGetUserContacts extends this base with
		// "/contacts?", and submitGetContactInfo extends it with a query string.
		String url = WebserviceUrlBuilder.getInstance(ctx).getProfilesUrl(customerId);

		logger.d("submitGetProfile");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<Utilisateur> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitGetProfile elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);

		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void submitGetUserContacts(Context context, String customerId, String limitStrParam,
			String auth, String gToken, String gSecret, final DataAndErrorCallback<List<Utilisateur>> callback) {

		// limitStrParam is appended after "/contacts?" without encoding. Example: profile URL p
		// and "limit=20" give p + "/contacts?limit=20". ContactParser also receives customerId
		// when it parses the reply into the contact list.
		String url = WebserviceUrlBuilder.getInstance(context).getProfilesUrl(customerId);
		url += "/contacts?" + limitStrParam;

		logger.d("submitGetUserContacts");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<List<Utilisateur>> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new ContactParser(customerId));
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitGetProfile elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");

		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void submitGetUserFriends(Context context, String customerId, String limitStrParam,
			String auth, String gToken, String gSecret, final DataAndErrorCallback<List<Utilisateur>> callback) {

		// The caller's query text follows a single "?". FriendsParser turns the reply into a
		// List<Utilisateur>.
		String url = WebserviceUrlBuilder.getInstance(context).getUserFriendsUrl(customerId);
		url += "?" + limitStrParam;

		logger.d("submitGetUserFriends");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<List<Utilisateur>> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new FriendsParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitGetUserFriends elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);

		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void deleteContact(Context context, String customerId, String contactId, String jsonData,
			String auth, String gToken, String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// Removal is a PUT carrying a caller-built JSON body to getContactActionUrl with 2 as the
		// third argument. addContact uses the same builder with 1 and sends a POST. The reply is
		// delivered as a raw JSONObject.
		String url = WebserviceUrlBuilder.getInstance(context).getContactActionUrl(customerId,
				contactId, 2);

		logger.d("deleteContact");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("deleteContact elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("PUT");
		dReq.setExtraHeaders(reqHeader);
		dReq.setPostData(jsonData);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void addContact(Context context, String customerId, String contactId, String jsonData,
			String auth, String gToken, String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// Same shape as deleteContact apart from the builder's third argument, 1, and the POST
		// method; jsonData is sent unchanged.
		String url = WebserviceUrlBuilder.getInstance(context).getContactActionUrl(customerId,
				contactId, 1);

		logger.d("addContact");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("addContact elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("POST");
		dReq.setExtraHeaders(reqHeader);
		dReq.setPostData(jsonData);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void submitGetContactInfo(Context context, String contactId, String params, String auth,
			String gToken, String gSecret, final DataAndErrorCallback<Utilisateur> callback) {

		// Fetches another person's profile by contactId, with caller-supplied query text after
		// "?". UtilisateurParser is given a fresh Utilisateur here, as in deleteCustomer, whereas
		// the own-profile calls use its no-argument form.
		String url =
				WebserviceUrlBuilder.getInstance(context).getProfilesUrl(contactId);

		url += "?" + params;
		logger.d("submitGetContactInfo");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<Utilisateur> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser(new Utilisateur()));
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitGetContactInfo elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");

		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}




	public void submitGetUserFriendRequests(Context context, String customerId, String auth,
			String gToken, String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// Friend requests for the customer, delivered as an unparsed JSONObject.
		String url = WebserviceUrlBuilder.getInstance(context).getFriendRequestUrl(customerId);

		logger.d("submitGetUserFriendRequests");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitGetUserFriendRequests elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);

		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void submitGetMyFriendRequests(Context context, String customerId, String auth,
			String gToken, String gSecret, final DataAndErrorCallback<List<ContactRequest>> callback) {

		// Same credentials as submitGetUserFriendRequests but a different URL;
		// ContactRequestParser turns this reply into a List<ContactRequest>.
		String url = WebserviceUrlBuilder.getInstance(context).getMyFriendRequestUrl(customerId);

		logger.d("submitGetMyFriendRequests");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<List<ContactRequest>> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new ContactRequestParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitGetMyFriendRequests elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);

		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void submitAcceptUserFriendRequests(Context context, String customerId,
			String initiatorCustomerId, String auth, String gToken, String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// Both customer ids are in the URL and no body is set, so the PUT carries only the
		// headers, including a JSON Content-Type.
		String url = WebserviceUrlBuilder.getInstance(context).getAcceptFriendRequestUrl(customerId, initiatorCustomerId);

		logger.d("submitAcceptUserFriendRequests");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitAcceptUserFriendRequests elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");

		dReq.setMethod("PUT");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void submitDenyUserFriendRequests(Context context, String customerId,
			String initiatorCustomerId, String auth, String gToken, String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// Mirrors the accept call, with the URL from getDenyFriendRequestUrl; it is also a
		// bodiless PUT.
		String url = WebserviceUrlBuilder.getInstance(context).getDenyFriendRequestUrl(customerId, initiatorCustomerId);

		logger.d("submitDenyUserFriendRequests");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitDenyUserFriendRequests elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");

		dReq.setMethod("PUT");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void submitGetUserFriendshipHistory(Context context, String customerId, String auth,
			String gToken, String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// Friendship history, delivered as an unparsed JSONObject.
		String url = WebserviceUrlBuilder.getInstance(context).getFriendshipHistoryUrl(customerId);

		logger.d("submitGetUserFriendshipHistory");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitGetUserFriendshipHistory elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);

		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void submitSubscription(Context ctx, String jsonData,
			final DataAndErrorCallback<Utilisateur> callback) {

		// Account creation sends no Authorization, GSecret or GToken headers. jsonData is posted
		// as is, and the reply is parsed into a Utilisateur.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getSubscriptionUrl();

		logger.d("submitSubscription");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<Utilisateur> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitSubscription elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("POST");
		dReq.setPostData(jsonData);
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void submitFidSubscription(Context ctx, String jsonData,
			final DataAndErrorCallback<Utilisateur> callback) {

		// Same as submitSubscription but posts to the no-argument form of getFidSubscriptionUrl.
		// The customer calls use the form that takes a customer id.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getFidSubscriptionUrl();

		logger.d("submitFidSubscription");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<Utilisateur> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitFidSubscription elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("POST");
		dReq.setPostData(jsonData);
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void submitCustomerUnique(Context ctx, String cardId,
			final DataAndErrorCallback<Utilisateur> callback) {

		// cardId is sent unchanged as the POST body under a JSON content type. The cache file name
		// depends only on the URL, so successive calls with different card ids reuse one file
		// name.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getCustomerUniqueUrl();

		logger.d("submitCustomerUnique");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<Utilisateur> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitCustomerUnique elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("POST");
		dReq.setPostData(cardId);
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	/**
	 * Vérification de l'existance du numero de carte
	 * @param context
	 * @param cardNumber
	 * @param callback
	 */
	public void getCardByNumber(Context context, String cardNumber, final DataAndErrorCallback<String> callback) {

		// The reply is plain text, not JSON. It is read back from the cache and compared with
		// "true": exactly that text yields "true", and anything else, such as "TRUE" or "yes",
		// yields "false". The boolean is handed over as a String.
		String url = WebserviceUrlBuilder.getInstance(context).getCardByNumber(cardNumber);
		final DataAndErrorCallback<String> fCallBack = callback;

		logger.d("getCardByNumber");

		// Préparation du listener
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				try {

					// Unlike the other calls, the cache path comes from
					// getCachePathForFilename(url) without convertUrlToPath. The lookup uses the
					// listener's url parameter, which shadows the outer variable.
					InputStream inputStream = URCache.getElementFromCache(url);
					// Reading the stream on success and on not-modified gives the same check, so a
					// not-modified reply reuses the stored body.
					String isValid = String.valueOf(Utils.convertStreamToString(inputStream).equals("true"));


					fCallBack.dataLoaded(isValid);
				} catch (FileNotFoundException e) {
					// When the cached body is missing, only an error is logged. Neither dataLoaded
					// nor dataLoadingFailed runs, so the caller receives no answer.
					logger.e("File not found !!");
				}

			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				try {
					InputStream inputStream = URCache.getElementFromCache(url);
					String isValid = String.valueOf(Utils.convertStreamToString(inputStream).equals("true"));
					fCallBack.dataLoaded(isValid);

				} catch (FileNotFoundException e) {
					logger.e("File not found !!");
				}

			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("getCardByNumber elementFailed : " + statusCode);
				// Connectivity is checked with the method's own context parameter, captured
				// directly by the listener.
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(url), -1, listener);
		dReq.setMethod("GET");
		Downloader.callRemoteDownloader(context, dReq);


	}

	public void getCardDetails(Context ctx, String cardId, String fingerPrint,
			final DataAndErrorCallback<Utilisateur> callback) {

		// Posts fingerPrint as the body to the card detail URL, without credential headers, and
		// parses the reply into a Utilisateur.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getCardDetail(cardId);

		logger.d("getCardDetails");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<Utilisateur> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("getCardDetails elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("POST");
		dReq.setPostData(fingerPrint);
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	/**
	 * Récupère les informations d'une carte de fidélité.
	 * 
	 * @param ctx
	 *            le Context actuel
	 * @param cardNumber
	 *            le numéro de carte
	 * @param callback
	 *            un callback
	 */
	public void submitFidCardInfo(Context ctx, String cardNumber, final DataAndErrorCallback<FidCardInfoResponse> callback) {

		// A GET with no extra headers; cardNumber goes into the URL, and FidCardInfoParser builds
		// a FidCardInfoResponse from the reply.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getFidCardInfoUrl(cardNumber);

		logger.d("submitFidCardInfo : " + url);

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<FidCardInfoResponse> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new FidCardInfoParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("submitFidCardInfo elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		dReq.setMethod("GET");
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	/**
	 * Récupère la liste des sociétés de la fidélité.
	 * 
	 * @param ctx
	 *            le Context actuel
	 * @param callback
	 *            un callback
	 */
	public void getFidCompanyList(Context ctx, final DataAndErrorCallback<FidCompanyListResponse> callback) {

		// The company list URL depends on the context. This is a GET without credentials, parsed
		// by FidCompanyListParser.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getFidCompanyUrl(ctx);

		logger.d("submitFidCardInfo : " + url);

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<FidCompanyListResponse> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new FidCompanyListParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("getFidCompanyList elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		dReq.setMethod("GET");
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void getPreferences(Context ctx, String customerId, String auth, String gToken,
			String gSecret, final DataAndErrorCallback<Preferences> callback) {

		// Uses the same URL as changePreferences, so the GET reply and the PUT reply share one
		// cache file name. Both are parsed by PreferencesParser.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getPreferencesUrl(customerId);

		logger.d("getPreferences");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<Preferences> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new PreferencesParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("getPreferences elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");

		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void changePreferences(Context ctx, String customerId, String jsonData, String auth,
			String gToken, String gSecret, final DataAndErrorCallback<Preferences> callback) {

		// Replaces the preferences with jsonData through a PUT; the server's reply is parsed back
		// into Preferences.
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getPreferencesUrl(customerId);

		logger.d("changePreferences");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<Preferences> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new PreferencesParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("changePreferences elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");

		dReq.setMethod("PUT");
		dReq.setExtraHeaders(reqHeader);
		dReq.setPostData(jsonData);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void getActivePositions(Context ctx, String customerId, String jsonData, String auth,
			String gToken, String gSecret, final DataAndErrorCallback<UserPositions> callback) {

		// Despite its name, jsonData becomes query text after "/active?" and no body is sent; the
		// request is a GET. Example: position URL p and "a=1" give p + "/active?a=1".
		String url =
				WebserviceUrlBuilder.getInstance(ctx).getPositionUrl(customerId);

		url += "/active?" + jsonData;

		logger.d("getActivePositions");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context context = ctx;
		final DataAndErrorCallback<UserPositions> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new UserPositionParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("getActivePositions elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(context), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");

		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void searchUser(Context context, String centerId, String searchString, String auth,
			String gToken, String gSecret, final DataAndErrorCallback<List<Utilisateur>> callback) {

		// centerId and searchString are both put into the URL by the builder. SearchUserParser
		// returns the matching users as a List<Utilisateur>.
		String url = WebserviceUrlBuilder.getInstance(context).getSearchUserUrl(centerId, searchString);

		logger.d("searchUser");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<List<Utilisateur>> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new SearchUserParser());
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("searchUser elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");

		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void deleteCustomer(Context context, String customerId, String auth,
			String gToken, String gSecret, final DataAndErrorCallback<Utilisateur> callback) {

		// Sends a DELETE to the same customer URL used by submitGetCustomer and
		// submitPatchCustomer. Any reply body is parsed with UtilisateurParser seeded with a fresh
		// Utilisateur.
		String url =
				WebserviceUrlBuilder.getInstance(context).getFidSubscriptionUrl(customerId);

		logger.d("deleteUser");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<Utilisateur> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new UtilisateurParser(new Utilisateur()));
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("deleteUser elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);

		// No body and no Content-Type; only the three credential headers go with the DELETE.
		dReq.setMethod("DELETE");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	/**
	 * Posts the card-info envelope to the SOAP endpoint and parses the cached reply with
	 * CardInfoParser through the same JSONAfterProcesser the JSON calls use. The request URL is
	 * the bare endpoint for every card, so the cache name is built from endpoint, action and id
	 * instead, giving each card its own file.
	 */
	public void loadSOAPCardInfo(Context ctx, String id, DataCallback<CardInfo> callback) {

		// Looked up only while still null. After the first SOAP call, later calls reuse the stored
		// values even when given a different context.
		if (soapEndpoint == null) {
			soapEndpoint = WebserviceUrlBuilder.getInstance(ctx).getCarteCadeauSOAPEndPoint();
		}

		if (soapActionBase == null) {
			soapActionBase = WebserviceUrlBuilder.getInstance(ctx).getCarteCadeauSOAPBaseAction();
		}

		// Préparation du filename
		String filename = URCache.convertUrlToPath(soapEndpoint + SOAP_ACTION_CARDINFO + id);

		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new CardInfoParser());

		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				// Failure is not reported separately. The processer still runs on the cache file,
				// so the callback receives what an earlier reply left there, or whatever the
				// processer reports when the file is absent.
				processer.doProcessing(filename);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(soapEndpoint, URCache.getCachePathForFilename(filename), -1,
						listener);

		// Strings are immutable, so replace returns a new envelope and the shared template stays
		// intact for later calls.
		String soapEnvelope = SOAP_CARDINFO_ENVELOPE;
		// The card number is escaped before substitution, so characters such as & or < cannot
		// break the envelope. Example: "12<3" becomes "12&lt;3". String.replace swaps every
		// occurrence of the placeholder.
		soapEnvelope = soapEnvelope.replace("__CARDNUMBER__", escapeXml(id));

		Map<String, String> soapHeader = new HashMap<>();
		// The action header is built from the lazily loaded base. Content-Length is taken from
		// String.length(), which counts chars of the envelope.
		soapHeader.put("SOAPAction", soapActionBase + SOAP_ACTION_CARDINFO);
		soapHeader.put("Content-Type", "text/xml;charset=UTF-8");
		soapHeader.put("Content-Length", "" + soapEnvelope.length());

		dReq.setMethod("POST");
		dReq.setPostData(soapEnvelope);
		dReq.setExtraHeaders(soapHeader);
		// Both SOAP loads send through doSoapRequest instead of calling the Downloader themselves.
		doSoapRequest(ctx, dReq);
	}

	public void loadSOAPCardHistory(Context ctx, String id, Date dateDebut, Date dateFin,
			final DataCallback<List<CardHistory>> callback) {

		// Same lazy lookup as in loadSOAPCardInfo; either SOAP load may be the first to run.
		if (soapEndpoint == null) soapEndpoint = WebserviceUrlBuilder.getInstance(ctx).getCarteCadeauSOAPEndPoint();
		if (soapActionBase == null) soapActionBase = WebserviceUrlBuilder.getInstance(ctx).getCarteCadeauSOAPBaseAction();

		// Préparation du filename
		String filename = URCache.convertUrlToPath(soapEndpoint + SOAP_ACTION_CARDHISTORY + id);

		// CardHistoryParser turns the reply into the List<CardHistory> expected by callback.
		final AfterProcesser processer =
				new AfterProcesser.JSONAfterProcesser(callback, new CardHistoryParser());

		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				processer.doProcessing(filename);
			}
		};

		// No time zone is set on the formatter, so each Date is rendered as year-month-day in the
		// device's default zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateDebutStr = "";
		String dateFinStr = "";

		// A null date leaves empty text for its placeholder, so the envelope carries an empty
		// beginDate or endDate element.
		if (dateDebut != null) {
			dateDebutStr = sdf.format(dateDebut);
		}
		if (dateFin != null) {
			dateFinStr = sdf.format(dateFin);
		}

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(soapEndpoint, URCache.getCachePathForFilename(filename), -1,
						listener);

		// Only the card number is escaped. The date strings come from the formatter and contain no
		// XML special characters.
		String soapEnvelope = SOAP_CARDHISTORY_ENVELOPE;
		soapEnvelope = soapEnvelope.replace("__CARDNUMBER__", escapeXml(id)).replace("__BEGINDATE__", dateDebutStr)
				.replace("__ENDDATE__", dateFinStr);

		Map<String, String> soapHeader = new HashMap<>();
		// The SOAPAction header is the action base followed by "consultHistory".
		soapHeader.put("SOAPAction", soapActionBase + SOAP_ACTION_CARDHISTORY);
		soapHeader.put("Content-Type", "text/xml;charset=UTF-8");
		// The length is measured after all three replacements, so it matches the final envelope
		// text.
		soapHeader.put("Content-Length", "" + soapEnvelope.length());

		dReq.setMethod("POST");
		dReq.setPostData(soapEnvelope);
		dReq.setExtraHeaders(soapHeader);
		doSoapRequest(ctx, dReq);
	}

	// Échappe les caractères spéciaux XML d'une valeur insérée dans l'enveloppe SOAP
	private static String escapeXml(String value) {
		// A null value comes back as null and an empty string comes back empty. Quotes and
		// apostrophes are escaped as well, although element text strictly needs only & and <
		// escaped.
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first. Doing it later would turn the & of an already inserted
		// "&lt;" into "&amp;lt;". Example: "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Forwards the request unchanged to Downloader.callRemoteDownloader; both SOAP loads send
	 * through here.
	 */
	private void doSoapRequest(Context ctx, DownloaderRequest dReq) {
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void addRetailerLike(Context context, int retailerId, String auth, String gToken,
			String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// A POST with a JSON content type but no body; the retailer id travels only in the URL,
		// and the reply arrives as a raw JSONObject.
		String url = WebserviceUrlBuilder.getInstance(context).getLikeRetailerUrl(retailerId);

		logger.d("addRetailerLike");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("addRetailerLike elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("POST");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void removeRetailerLike(Context context, int retailerId, String auth, String gToken,
			String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// Unliking is also a bodiless POST. It differs from addRetailerLike only in the URL
		// returned by getUnlikeRetailerUrl.
		String url = WebserviceUrlBuilder.getInstance(context).getUnlikeRetailerUrl(retailerId);

		logger.d("removeRetailerLike");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("removeRetailerLike elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("POST");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void addProductLike(Context context, int retailerId, int productId, String auth,
			String gToken, String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// Both the retailer id and the product id go into the URL; like the retailer calls, this
		// is a POST without a body.
		String url = WebserviceUrlBuilder.getInstance(context).getLikeProductUrl(retailerId, productId);

		logger.d("addProductLike");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("addProductLike elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("POST");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void removeProductLike(Context context, int retailerId, int productId, String auth,
			String gToken, String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// Mirrors addProductLike, with the URL from getUnlikeProductrUrl; the method and headers
		// are identical.
		String url = WebserviceUrlBuilder.getInstance(context).getUnlikeProductrUrl(retailerId, productId);

		logger.d("removeProductLike");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("removeProductLike elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("POST");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void getRetailerLikes(Context context, String customerId, String auth, String gToken,
			String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// The customer's retailer likes, returned as a raw JSONObject. This GET still sets a JSON
		// Content-Type.
		String url = WebserviceUrlBuilder.getInstance(context).getRetailerLikesUrl(customerId);

		logger.d("getRetailerLikes");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("getRetailerLikes elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}


	public void getProductLikes(Context context, String customerId, String auth, String gToken,
			String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// Product likes, fetched exactly like getRetailerLikes apart from the URL.
		String url = WebserviceUrlBuilder.getInstance(context).getProductLikesUrl(customerId);

		logger.d("getProductLikes");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("getProductLikes elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

	public void getAllLikes(Context context, String customerId, String auth, String gToken,
			String gSecret, final DataAndErrorCallback<JSONObject> callback) {

		// All likes of the customer in one reply, handed to the callback as an unparsed
		// JSONObject.
		String url = WebserviceUrlBuilder.getInstance(context).getAllLikesUrl(customerId);

		logger.d("getAllLikes");

		// Préparation du filename & callBack
		String filename = URCache.convertUrlToPath(url);

		final Context ctx = context;
		final DataAndErrorCallback<JSONObject> fCallBack = callback;

		// Préparation du processer & listener
		final AfterProcesser processer = new AfterProcesser.JSONObjectAfterProcesser(callback);
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				processer.doProcessing(filename);
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("getAllLikes elementFailed : " + statusCode);
				fCallBack.dataLoadingFailed(Utils.isInternetConnected(ctx), "" + statusCode);
			}
		};

		// On lance la requête
		DownloaderRequest dReq =
				new DownloaderRequest(url, URCache.getCachePathForFilename(filename), -1, listener);
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("Authorization", auth);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		reqHeader.put("Content-Type", "application/json");
		dReq.setMethod("GET");
		dReq.setExtraHeaders(reqHeader);
		Downloader.callRemoteDownloader(ctx, dReq);
	}

}
