/*
 * Builds the request URLs for the app's remote services: a CMS web service, the "cardi" service
 * and its image folders, a loyalty service and its web socket, a traffic-info host and a gift card
 * host. The constructor reads every base address from Android string resources once, and
 * getInstance caches one builder, rebuilding it when URConfig hands back another object. CMS calls
 * go through getUrl, which joins the service name onto the CMS path, adds the common parameters
 * from addCommonParams and percent-encodes the result; getCompleteUrl does the same on a full URL
 * but skips encoding. The device id is static and set apart through setDeviceId, so it must be set
 * before URLs are built or they carry "deviceId=null".
 */
package com.pritalia.datas;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class WebserviceUrlBuilder {
	private static final Logger logger = Logger.getLogger(WebserviceUrlBuilder.class);

    /**
     * Static and shared by all instances; getInstance compares it by reference with
     * URConfig.getInstance to decide whether the cached builder still matches.
     */
    protected static URConfig config = null;

    // The renlevex hostname
    private String renlevexHost;

    /**
     * Base and path URLs, each set once by the constructor; the ws and visuel variants are the
     * cardi host with a resource path appended, so they all change together when conf_cardi_host
     * changes.
     */
    private String wsCardiBaseUrl;
	private String wsCardiWsUrl;
	private String wsCardiVisuelUrl;
	private String wsCardiVisuelCouponingUrl;
	private String wsCardiVisuelStylingUrl;
	private String wsCMSBaseUrl;
	private String wsCMSWsUrl;
    /**
     * Points to the new loyalty host or the old one, chosen in the constructor from the gigya key
     * resources.
     */
    private String wsFidBaseUrl;
    private String wsFidWebSocketUrl;
    private String wsInfoTraficBaseUrl;

    private String carteCadeauBaseUrl;
    private String carteCadeauSOAPEndPoint;
    private String carteCadeauSOAPBaseAction;

    /**
     * Static, so every constructor call overwrites the density shared by all builders, including
     * any built earlier.
     */
    private static String screenFormat = null;
	private static String deviceId = null;
	private static WebserviceUrlBuilder instance = null;

	/**
	 * Leaves every host field null and does not touch the static config, screenFormat or deviceId.
	 */
	private WebserviceUrlBuilder() {
    }

	/**
	 * config is assigned first, so the static reference that getInstance later compares is the one
	 * this builder read its centre from.
	 */
	protected WebserviceUrlBuilder(Context ctx) {
		config = URConfig.getInstance(ctx);
		screenFormat = ScreenUtils.getScreenDensity(ctx);
        // CARDI
		wsCardiBaseUrl = ctx.getResources().getString(R.string.conf_cardi_host);
		wsCardiWsUrl = wsCardiBaseUrl + ctx.getResources().getString(R.string.conf_cardi_path_ws);
		wsCardiVisuelUrl = wsCardiBaseUrl + ctx.getResources().getString(R.string.conf_cardi_path_visuels_default);
		wsCardiVisuelCouponingUrl = wsCardiBaseUrl + ctx.getResources().getString(R.string.conf_cardi_path_visuels_couponing);
		wsCardiVisuelStylingUrl = wsCardiBaseUrl + ctx.getResources().getString(R.string.conf_cardi_path_visuels_styling);
		// CMS
		wsCMSBaseUrl = ctx.getResources().getString(R.string.conf_pritalia_cms_host);
		wsCMSWsUrl = wsCMSBaseUrl + ctx.getResources().getString(R.string.conf_pritalia_cms_path_ws);
		// Fidelite
        if(StringUtils.isNotEmpty(ctx.getString(R.string.gigya_key)) || StringUtils.isNotEmpty(ctx.getString(R.string.gigya_key_production))){
            wsFidBaseUrl = ctx.getResources().getString(R.string.conf_pritalia_loyalty_host);
        }else{
            wsFidBaseUrl = ctx.getResources().getString(R.string.conf_pritalia_old_loyalty_host);
        }
		wsFidWebSocketUrl = ctx.getResources().getString(R.string.conf_pritalia_websocket_host);
		// Infotrafic
		wsInfoTraficBaseUrl = ctx.getResources().getString(R.string.conf_infotrafic_host);
        // Carte cadeau
        carteCadeauBaseUrl = ctx.getResources().getString(R.string.conf_giftcard_host);
        carteCadeauSOAPEndPoint = ctx.getResources().getString(R.string.conf_giftcard_soap_endpoint);
        carteCadeauSOAPBaseAction = ctx.getResources().getString(R.string.conf_giftcard_soap_base_action);

	}

	/**
	 * Rebuilds when there is no instance or config, or when URConfig.getInstance(ctx) returns
	 * another object than the stored one; the test is identity (!=), not equals, so an equal but
	 * distinct config still triggers a rebuild.
	 */
	public static WebserviceUrlBuilder getInstance(Context ctx) {
		if (instance == null
				|| config == null
				|| config != URConfig.getInstance(ctx)
				) {
			instance = new WebserviceUrlBuilder(ctx);
		}
		return instance;
	}

	/**
	 * A null map is accepted by addCommonParams, so only the four common parameters are sent.
	 */
	public String getUrl(String service) {
        return this.getUrl(service, null);
    }
	
	/**
	 * The service name is joined with no separator, e.g. "home" goes straight after wsCMSWsUrl, so
	 * that resource path decides whether a slash appears.
	 */
	protected String getWSUrl(String service) {
		return wsCMSWsUrl + service;
	}
	
	/**
	 * Copies the caller's map so it is left unchanged; the common keys are put after the copy, so
	 * a caller value for "platform", "format", "deviceId" or "siteId" is replaced.
	 * config.getCentre() must return a centre here.
	 */
	protected HashMap<String,String> addCommonParams(HashMap<String, String> params) {
		HashMap<String,String> newParams = new HashMap<String, String>();
		if(null != params) {
			newParams.putAll(params);
		}
		newParams.put("platform", "android");
		newParams.put("format", screenFormat);
		newParams.put("deviceId", deviceId);
		newParams.put("siteId", config.getCentre().getId());

		return newParams;
	}

	public String getUrl(String service, HashMap<String, String> params) {
		String res = this.getWSUrl(service);

        // With the addCommonParams shown the map is always a new object, so the null check always
        // passes.
        HashMap<String,String> map = this.addCommonParams(params);
		if(null != map) {
			int idx = 0;
			String key;
			for(Iterator<String> ite = map.keySet().iterator(); ite.hasNext(); ) {
				key = ite.next();
				// Values are appended raw and only the whole string is encoded afterwards, which
				// keeps '&', '=', '#' and '%': a value that may hold them, such as a typed search,
				// is encoded by its caller first. HashMap gives no fixed key order, so parameter
				// order in the URL varies; only the first parameter gets "?".
				res += (idx == 0 ? "?" : "&") + key + "=" + map.get(key);
				++idx;
			}
		}

		// Uri.encode escapes every character outside the allowed set, e.g. "a b" becomes "a%20b",
		// while '%' is kept so values callers already encoded are not encoded twice.
		return this.getUrlEncode(res);
	}

    /**
     * Same query building as getUrl but on a full URL and with no final encoding; the first
     * parameter always gets "?", so url must not already hold a query string.
     */
    public String getCompleteUrl(String url, HashMap<String, String> params) {
        String res = url;

        HashMap<String,String> map = this.addCommonParams(params);
        if(null != map) {
            int idx = 0;
            String key;
            for(Iterator<String> ite = map.keySet().iterator(); ite.hasNext(); ) {
                key = ite.next();
                res += (idx == 0 ? "?" : "&") + key + "=" + map.get(key);
                ++idx;
            }
        }

        return res;
    }

    // URL et actions de la carte cadeau
    public String getCarteCadeauBaseUrl(){

        return carteCadeauBaseUrl;

    }

    public String getCarteCadeauSOAPEndPoint(){

        return carteCadeauSOAPEndPoint;

    }

    public String getCarteCadeauSOAPBaseAction(){

        return carteCadeauSOAPBaseAction;

    }

    public String getCarteCadeauWebviewUrl(String quantite, String montant, String libelleProduit){

        // quantite and montant are appended as given and codeUrssaf is sent empty.
        String url = carteCadeauBaseUrl + "/panier/ajaxAddProduit.do?" + "codeProduit=carteCadeau&"
                + "qte=" + quantite + "&" + "montant=" + montant + "&" + "codeUrssaf=";

        // Only the product label is encoded; the one-argument URLEncoder.encode uses the platform
        // default charset and turns spaces into '+'.
        url += "&" + "libelleProduit=" + URLEncoder.encode(libelleProduit);

        return url;

    }

    //Générer les liens des Webview du GoldenTicket
    public String getGoldenTicketWebViewURL(Context context,String ean13) {
        // Reads the centre from a fresh URConfig.getInstance(context) instead of the cached
        // config.
        Centre centre= URConfig.getInstance(context).getCentre();
        String gid=centre.getGoldenTicketGameId();
        String lang=centre.getLanguage();
        String deviceId=getDeviceId();
        // The resource is a format string filled in order with game id, language, device id and
        // EAN-13 code.
        return context.getString(R.string.conf_goldenticket_webview,gid,lang,deviceId,ean13);
    }

	public String getMenusUrl(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();

		String jsonMenuList = MenuUtils.getJsonMenuList(context);
        try {
		    // Encoding first keeps '&' and '=' in the JSON from splitting the query, and getUrl's
		    // final pass keeps the resulting '%' escapes; if encoding throws, the raw JSON is sent
		    // because the exception is swallowed.
		    jsonMenuList = URLEncoder.encode(jsonMenuList, "UTF-8");
        } catch (Exception e) {
        }
		params.put("menusList"	, jsonMenuList);
		// "test" is "false" only when the string form of Const.BuildType.PROD equals "release".
		params.put("test"		, Const.BuildType.PROD.toString().equals("release") ? "false" : "true");

		return this.getUrl("menusNavigationV3", params);
	}
	
	public String getListBoutiquesUrl() {
		return this.getUrl("boutiques");
	}
	
	public String getHomeUrl() {
		return this.getUrl("home");
	}

	public String getCouponingUrl(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("reqCode", 	"getOffresChequier");
		// Goes to the cardi ws URL with reqCode plus the common parameters, without the final
		// encoding.
		return getCompleteUrl(wsCardiWsUrl, params);
	}

	public String getBoutiqueUrl(int boutiqueId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("storeId", String.valueOf(boutiqueId));

		return this.getUrl("boutiques", params);
	}

	public String getBoutiquesInfoUrl(List<Integer> shopIdList) {
		HashMap<String, String> params = new HashMap<String, String>();

		String shopsIdValue = "";

		// Each id is followed by a dash, e.g. [3, 7] gives "3-7-"; an empty list gives "" and a
		// null list throws a NullPointerException.
		for (Integer shopId : shopIdList) {
			shopsIdValue = shopsIdValue + shopId +"-";
		}
		params.put("storeId", shopsIdValue);

		return this.getUrl("boutiques", params);
	}

	public String getListFilmUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fluxUrl", config.getCentre().getFluxCinema());
		params.put("lieuId", config.getCentre().getLieuId());

		return this.getUrl("cinemaV3", params);
	}

	public String getCinemaDetailsUrl() {
		// Cinema details reuse the boutique endpoint, keyed by the centre's cinema id.
		return this.getBoutiqueUrl(config.getCentre().getCinemaId());
	}

	public String getVoteUrl(String objectID, String objectType, String note) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", objectID);
		params.put("type", objectType);
		params.put("note", note);

		return this.getUrl("vote", params);
	}


    public String getListInfosPratiquesUrl() {
        return this.getUrl("centreInfos");
    }

    public String getInfoTraficUrl() {
        HashMap<String, String> params = new HashMap<String, String>();

        String siteId = config.getCentre().getId();
        // The Id is the site id with a "UNI" prefix, e.g. site "12" gives "UNI12"; getCompleteUrl
        // also adds siteId and the other common parameters.
        params.put("Id" 	, "UNI" + siteId);
        params.put("Mdp"	, "INFOTRAFIC_PASSWORD");
        params.put("Rubrique", "ANDROID");

        return this.getCompleteUrl(this.wsInfoTraficBaseUrl + "/source.php", params);
    }
	
	public String getWSBaseUrl() {
		return wsCMSBaseUrl;
	}

	public String getListRestaurantUrl() {
		return this.getUrl("restaurant");
	}

	public String getRestaurantUrl(int restaurantId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("storeId", String.valueOf(restaurantId));
		return this.getUrl("restaurant", params);
	}
	
	public String getParkingUrl() {
		return this.getUrl("parking");
	}
	
	public String getNewsUrl() {
		return this.getUrl("news");
	}

	public String getServicesUrl() {
		return this.getUrl("services");
	}
	
	public String getEspaceServicesUrl() {
		// A fixed cardi path with no parameters and no encoding.
		return wsCardiBaseUrl + "/espaceService/services_v2";
	}
	
	public String getProduitsMEAUrl() {
		// Query built by hand: only siteId and reqCode are sent, without the common parameters or
		// encoding.
		return wsCardiWsUrl + "?siteId=" + config.getCentre().getId() + "&reqCode=iphoneGetMEAProduits";
	}

	public String getStylingUrl(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("reqCode", 	"getStyling");
		// Same request as getCouponingUrl, with another reqCode.
		return getCompleteUrl(wsCardiWsUrl, params);
	}

	/**
	 * An absolute http or https address is returned unchanged; a relative one is joined with
	 * exactly one slash, so "img/a.jpg" and "/img/a.jpg" both give wsCardiVisuelUrl +
	 * "/img/a.jpg"; null stays null.
	 */
	public String getProduitVisuelUrl(String product) {
		String res = product;
		if(null != res) {
			if( (!res.startsWith("http://")) && (!res.startsWith("https://")) ) {
				if(res.startsWith("/")) {
					res = wsCardiVisuelUrl + res;
				} else {
					res = wsCardiVisuelUrl + "/" + res;
				}
			} 
		} else {
			res = null;
		}
		
		return res;
	}

	/**
	 * Same joining rule as getProduitVisuelUrl, on the couponing image folder.
	 */
	public String getCouponVisuelUrl(String product) {
		String res = product;
		if(null != res) {
			if( (!res.startsWith("http://")) && (!res.startsWith("https://")) ) {
				if(res.startsWith("/")) {
					res = wsCardiVisuelCouponingUrl + res;
				} else {
					res = wsCardiVisuelCouponingUrl + "/" + res;
				}
			}
		} else {
			res = null;
		}

		return res;
	}

	/**
	 * Same joining rule again, on the styling image folder.
	 */
	public String getStylingVisuelUrl(String url) {
		String res = url;
		if(null != res) {
			if( (!res.startsWith("http://")) && (!res.startsWith("https://")) ) {
				if(res.startsWith("/")) {
					res = wsCardiVisuelStylingUrl + res;
				} else {
					res = wsCardiVisuelStylingUrl + "/" + res;
				}
			}
		} else {
			res = null;
		}

		return res;
	}

	// search webservices
	public String getSearchUrl(String searchValue, SearchType searchType) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The typed text is encoded here because getUrl's final pass keeps '&', '=' and '%';
		// searchType must not be null or toString throws.
		params.put("text", Uri.encode(searchValue));
		params.put("type", searchType.toString());
		params.put("version", "1");
		
		return this.getUrl("search", params);
	}
	
	public String getSearchProductUrl(String searchValue, List<String> brandsId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("text", Uri.encode(searchValue));
		params.put("type", "produit");
		params.put("version", "1");

		// The brands filter is sent only for a non-empty list; its commas stay literal since ','
		// is in getUrlEncode's allowed set.
		if (Utils.isNotEmptyList(brandsId)) {
			params.put("boutiques", TextUtils.join(",", brandsId));
		}
		
		return this.getUrl("search", params);
	}
	
	public String getSearchProductPaginateUrl(String searchValue, List<String> brandsId, int start, int row) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("text", Uri.encode(searchValue));
		params.put("type", "produit");
		params.put("version", "1");
		// start and rows page the product results; all other parameters match getSearchProductUrl.
		params.put("start", String.valueOf(start));
		params.put("rows", String.valueOf(row));
		
		if (Utils.isNotEmptyList(brandsId)) {
			params.put("boutiques", TextUtils.join(",", brandsId));
		}
		
		return this.getUrl("search", params);
	}
	
	public String getSearchSummaryUrl(String searchValue) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the text is added here; the common parameters come from getUrl.
		params.put("text", Uri.encode(searchValue));
		
		return this.getUrl("searchSummary", params);
	}
	
	
	// Fidelity webservices
	public String getTokenUrl() {
		// Ends with "?" so the caller can append its own query string.
		return wsFidBaseUrl + "/tokens?";
	}

	public String getProfilesUrl(String customerId) {
		return wsFidBaseUrl + "/profiles/" + customerId;
	}

	public String getSearchUserUrl(String centerId, String firstName) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("centerId", centerId));
		params.add(new BasicNameValuePair("search", firstName));

		// URLEncodedUtils.format form-encodes names and values as UTF-8 and keeps the list order,
		// so centerId comes first; no common parameters are added.
		String paramString = URLEncodedUtils.format(params, "utf-8");

		return wsFidBaseUrl + "/profiles?" + paramString;
	}

	public String getSearchUserUrl(String centerId, String firstName, HashMap<String, String> params) {
		List<BasicNameValuePair> basicParams = new LinkedList<BasicNameValuePair>();
		basicParams.add(new BasicNameValuePair("centerId", centerId));
		basicParams.add(new BasicNameValuePair("search", firstName));

		// Extra parameters follow centerId and search in the map's iteration order; a null map
		// throws a NullPointerException.
		for (String paramName :  params.keySet()) {
			basicParams.add(new BasicNameValuePair(paramName, params.get(paramName)));
		}

		String paramString = URLEncodedUtils.format(basicParams, "utf-8");

		return wsFidBaseUrl + "/profiles?" + paramString;
	}

	public String getUserFriendsUrl(String customerId) {
		return wsFidBaseUrl + "/friends/" + customerId;
	}

	public String getFriendRequestUrl(String customerId) {
		// The customer id appears twice, once in the path and once as the identifiant query value.
		return wsFidBaseUrl + "/profiles/" + customerId + "/contact_requests/incoming/?identifiant=" + customerId;
	}

	public String getMyFriendRequestUrl(String customerId) {
		return wsFidBaseUrl + "/profiles/" + customerId + "/contact_requests/outgoing/";
	}

	public String getAcceptFriendRequestUrl(String customerId, String contactId) {
		return wsFidBaseUrl + "/profiles/" + customerId + "/contact_requests/accept/" + contactId;
	}

	public String getDenyFriendRequestUrl(String customerId, String contactId) {
		return wsFidBaseUrl + "/profiles/" + customerId + "/contact_requests/deny/" + contactId;
	}

	public String getFriendshipHistoryUrl(String customerId) {
		return wsFidBaseUrl + "/profiles/" + customerId + "/notifs/?identifiant=" + customerId;
	}

	public String getSubscriptionUrl() {
		return wsFidBaseUrl + "/ws/customer";
	}

	public String getFidSubscriptionUrl() {
		return wsFidBaseUrl + "/externalDemand";
	}

	public String getFidSubscriptionUrl(String customerId) {
		return wsFidBaseUrl + "/ws/customer/" + customerId;
	}

	public String getCustomerUniqueUrl() {
		return wsFidBaseUrl + "/ws/customer/searchUnique";
	}

	public String getCardByNumber(String numero) {
		return wsFidBaseUrl + "/ws/card/" + numero + "/check?";
	}

	public String getCardDetail(String customerId) {
		return wsFidBaseUrl + "/ws/card/details/" + customerId;
	}

	public String getFidCardInfoUrl(String identifiant) {
		return wsFidBaseUrl + "/ws/card/basics/" + identifiant;
	}

	public String getFidCompanyUrl(Context context) {
		// Always uses the old loyalty host, whatever wsFidBaseUrl was set to, and takes the centre
		// id from a resource instead of config.
		String url = context.getResources().getString(R.string.conf_pritalia_old_loyalty_host);
		url = url + "/companies?";
		url += "centerId=" + context.getResources().getString(R.string.fid_xebia_centre_id);
		return url;
	}

	public String getPreferencesUrl(String cartId) {
		return wsFidBaseUrl + "/preferences/" + cartId;
	}

	public String getContactActionUrl(String requestorId, String requestedId, int action) {
		String url = this.getProfilesUrl(requestorId) + "/contact_requests/";

		// 1: send a request, 2: decline a request
		switch (action) {
			// Any other action adds nothing, e.g. action 3 returns the URL ending in
			// "/contact_requests/".
			case 2:
				url += "deny/" + requestedId;
				break;
			case 1:
				url += "outgoing/" + requestedId;
				break;
			default:
				break;
		}

		return url;
	}

	public String getPositionUrl(String identifiant) {
		return wsFidBaseUrl + "/positions/" + identifiant;
	}

	public String getWebSocketUrl(String userId) {
		// The user id is appended as given, without encoding.
		return wsFidWebSocketUrl + "?customerId=" + userId;
	}

	public String getImageUrl(String imageUrl) {
		String result = null;

		if (null != imageUrl) {
			// A relative path is joined onto the CMS base URL, not the ws path, with one slash
			// between them.
			if( (!imageUrl.startsWith("http://")) && (!imageUrl.startsWith("https://")) ) {
				String wsUrl = getWSBaseUrl();
				wsUrl += imageUrl.startsWith("/") ? imageUrl : "/" + imageUrl;
				result = wsUrl;
			} else {
				result = imageUrl;
			}
		}

		// Android's Uri.encode returns null for null, so a null imageUrl yields null.
		return this.getUrlEncode(result);
	}

	/**
	 * Static and shared by all instances, so one setDeviceId call applies to every builder,
	 * including ones already built.
	 */
	public static String getDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(String deviceId) {
		WebserviceUrlBuilder.deviceId = deviceId;
	}

	public String getWSUrl() {
		return wsCMSWsUrl;
	}

    /**
     * Like addCommonParams plus version=1, returned as a new map the caller may change.
     */
    public HashMap<String,String> getCommonParams() {
        HashMap<String,String> newParams = new HashMap<String, String>();
        newParams.put("platform", "android");
        newParams.put("format", screenFormat);
        newParams.put("deviceId", deviceId);
        newParams.put("siteId", config.getCentre().getId());
        newParams.put("version", "1");

        return newParams;
    }

    private String getUrlEncode(String value){
        // These characters are left as they are, so the URL's structure ('/', '?', '&', '=') and
        // existing '%' escapes survive encoding.
        String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
        return Uri.encode(value, ALLOWED_URI_CHARS);
    }

    //All likes
    //User likes a retailer
    public String getLikeRetailerUrl(int retailerId){
        return wsFidBaseUrl + "/retailers/" + retailerId + "/like";
    }

    //User unlikes a retailer
    public String getUnlikeRetailerUrl(int retailerId){
        return wsFidBaseUrl + "/retailers/" + retailerId + "/unlike";
    }

    //Get retailer likes by customer identifier
    public String getRetailerLikesUrl( String customerId){
        // The type query selects retailer likes only; getProductLikesUrl uses ProductLike on the
        // same path.
        return wsFidBaseUrl + "/profiles/" + customerId + "/likes?type=RetailerLike";
    }

    //User likes a product
    public String getLikeProductUrl(int retailerId, int productId){
        return wsFidBaseUrl + "/retailers/" + retailerId + "/products/" + productId + "/like";
    }

    //User unlikes a Product
    public String getUnlikeProductrUrl(int retailerId, int productId){
        return wsFidBaseUrl + "/retailers/" + retailerId + "/products/" + productId + "/unlike";
    }

    //Get product likes by customer identifier
    public String getProductLikesUrl(String customerId){
        return wsFidBaseUrl + "/profiles/" + customerId + "/likes?type=ProductLike";
    }

    //Get all likes by customer identifier
    public String getAllLikesUrl(String customerId){
        // No type filter, so likes of every kind are requested.
        return wsFidBaseUrl + "/profiles/" + customerId + "/likes";
    }
}
