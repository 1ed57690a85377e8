/*
 * Holds shared constants: string keys for passing values between screens and storing preferences,
 * tokens matched in in-app links, numeric type and error codes, and cache lifetimes in
 * milliseconds. Apart from the BuildType enum's text mapping, every member is a static field with
 * no behavior. Static final String and primitive fields with constant initializers are inlined
 * into the classes that read them, so changing a value needs those classes rebuilt. Several fields
 * share the same text or number, so code that compares them cannot tell them apart.
 */
package com.pritalia;

/**
 * Serves only as a holder for static members. It declares no constructor and no instance state, so
 * creating an instance gives nothing to read.
 */
public class Const {

    /** EMULATION - EMULATION GEOLOCATION & PARKING **/
    public static final String IN_SITE = "insite";
    public static final String IN_PARKING = "inparking";
    public static final String OUTSIDE = "outside";
    public static final String UNKNOWN = "unknown";
    /**
     * Carries the same string as UNKNOWN, so equals() treats the two alike and a reader cannot
     * tell which one produced a value.
     */
    public static final String PLACE_UNKNOWN = "unknown";
    public static final String LOCATION_EMULATION = "locationEmulation";
    public static final String LAST_NOTIFICATION_TIME = "lastNotificationTime";
    public static final String SMARTPARK_EMULATION = "smartParkEmulation";


    public static final String SMARTPARK_SAVED_POSITION = "smartparkSavedPosition";
    public static final String SMARTPARK_SUGGESTED_POSITION = "smartparkSuggestedPosition";

    public static final String PARKED_TIME = "parkedTime";
    public static final String OPEN_FROM_NOTIFICATION = "openFromNotification";

    public static final String COMING_FROM_MEETME = "comingFromMeetme";
    public static final String PREHOME_LOGIN = "prehomeLogin";
    public static final String PREHOME_REGISTER = "prehomeRegister";
    public static final String PREHOME_REASON = "prehomeReason";
    public static final String PARKING_LOTS = "parkingLots";
    public static final String FLOORS_WITH_PARKING = "floorsWithParking";
    public static final String PARKING_PLACE_NAME = "parkingName";
    public static final String PARKING_PLACE_FLOOR = "parkingFloor";
    public static final String LIST_LAYER_NAMES = "listLayerNames";

    /** URL Scheme **/
    public static final String URL_INAPP_SCHEME_DEFAULT = "pritalia";
    /**
     * These type tokens, along with the detail and parameter names below, are matched as literal
     * strings. Renaming one stops links that still carry the old text from matching.
     */
    public static final String URL_INAPP_TYPE_DETAIL = "detail";
    public static final String URL_INAPP_TYPE_MENU = "menu";
    public static final String URL_INAPP_TYPE_TEL = "tel";
    public static final String URL_INAPP_TYPE_LINK = "link";
    /**
     * Holds the same text as TYPE_OBJECT_RESTAURANT below, but the two are separate fields, so
     * editing one leaves the other unchanged.
     */
    public static final String URL_INAPP_DETAIL_RESTAURANT = "restaurant";
    /**
     * The link token is "store", while TYPE_OBJECT_BOUTIQUE and SEARCH_BOUTIQUE_TYPE use
     * "boutique". Link parsing and internal type checks therefore use different words for the same
     * kind of item.
     */
    public static final String URL_INAPP_DETAIL_BOUTIQUE = "store";
    public static final String URL_INAPP_DETAIL_FILM = "movie";
    public static final String URL_INAPP_DETAIL_INFOS_PRATIQUES = "practicalInformation";
    public static final String URL_INAPP_DETAIL_ACTU = "timeline";
    public static final String URL_INAPP_DETAIL_PLAN = "map";
    public static final String URL_INAPP_BOUTONS_CONSEILS_MODE_ET_CADEAUX = "boutonconseils";
    public static final String URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_FINDMYCAR = "findMyCar";
    public static final String URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_TRANSPORT = "transport";
    public static final String URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_INFO_TRAFIC = "infotrafic";
    public static final String URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_ITINERAIRE = "itinerary";
    public static final String URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_PARKING = "parking";
    public static final String URL_INAPP_ESPACE_SERVICES = "espaceservices";
    public static final String URL_INAPP_ESPACE_SERVICES_ID = "serviceid";
    public static final String URL_INAPP_PARAM_STORE_ID = "storeId";
    public static final String URL_INAPP_PARAM_PRODUCT_ID = "productId";
    public static final String URL_INAPP_PARAM_FILM_ID = "movieId";
    public static final String URL_INAPP_PARAM_ITEM = "item";
    public static final String URL_INAPP_PARAM_PLACE_ID = "placeId";
    public static final String URL_INAPP_INSTAPLY = "instaply";
    public static final String URL_INAPP_PARAM_TARGET = "target";
    public static final String URL_INAPP_PARAM_EVENT_ID = "eventId";


    /** LISTES BOUTIQUES, PRODUITS et TENDANCES **/
    public static final String LISTE_CARTE_KEY = "GIFTCARDS";
    /**
     * Its text is COUPONING, which differs from COUPONING_KEY's text. The two keys do not collide
     * when both are written to one key-value store.
     */
    public static final String LISTE_COUPONING_KEY = "COUPONING";
    public static final String LISTE_WISH_KEY = "WISHLIST";
    public static final String CARD_KEY = "GIFTCARD";
    public static final String COUPONING_KEY = "COUPONING_KEY";
    public static final String COUPONING_INDEX_KEY = "COUPONING_INDEX_KEY";
    public static final String COUPONING_DATAS_KEY = "COUPONING_DATAS_KEY";
    public static final String CINE_LOCATION_KEY = "CINE_LOCATION_KEY";
    /**
     * Unlike the string keys around it, this is an int. Comparisons with it are numeric (==), not
     * equals().
     */
    public static final int BOUTIQUE_ID_CINEMA = 88434;

    public static final String PRODUIT_MEA_KEY = "PRODUIT_MEA";
    public static final String PRODUIT_KEY = "PRODUIT";
    public static final String TENDANCE_KEY = "TENDANCE";
    public static final String PRODUIT_TENDANCE_KEY = "TENDANCE_PRODUIT_MAP";

    /**
     * Codes 1 to 3 are distinct only among themselves. The LOGIN_* codes further down reuse the
     * same values 1 to 3, so a code means something only within its own context.
     */
    public static final int ADD_CONTACT = 1;
    public static final int DELETE_CONTACT = 2;
    public static final int MODIFY_SMARTPARK = 3;

    public static final String PRODUCT_KEY = "PRODUCT_KEY";
    public static final String PRODUCT_ID_KEY = "PRODUCT_ID_KEY";
    public static final String QUANTITY_KEY = "QUANTITY_KEY";
    public static final String CATEGORIE_KEY = "CATEGORIE";
    public static final String MENU_KEY = "MENU_KEY";
    public static final String PRICE_KEY = "PRICE_KEY";
    public static final String NOTE_KEY = "NOTE_KEY";
    public static final String VOTED_KEY = "VOTED_KEY";
    public static final String PHONE_KEY = "PHONE_KEY";
    public static final String SCHEDULE_KEY = "SCHEDULE_KEY";
    public static final String STACKED_KEY = "STACKED_KEY";
    public static final String TYPE_OBJECT_KEY = "TYPE_KEY";
    public static final String VIDEO_URL_KEY = "VIDEO_URL_KEY";
    public static final String OBJECT_ID_KEY = "OBJECT_ID_KEY";

    public static final String TYPE_OBJECT_RESTAURANT = "restaurant";
    public static final String TYPE_OBJECT_BOUTIQUE = "boutique";
    public static final String TYPE_OBJECT_FILM = "cinema";
    public static final String MOVIE_KEY = "MOVIE_KEY";
    public static final String MOVIEID_KEY = "MOVIEID_KEY";

    public static final String ACTU_KEY = "ACTU_KEY";
    public static final String ACTUALITES = "actualites";
    public static final String CONTACTS = "contacts";
    public static final String ACTULIST_KEY = "ACTULIST_KEY";
    /**
     * Includes the opening double quote after href=, so text matched against it ends right where
     * the attribute value begins.
     */
    public static final String LINK_HREF = "href=\"";
    public static final String LINK_W = "/W";
    public static final String LINK_HTTP = "http://";
    /**
     * Equals LINK_HREF followed by LINK_HTTP, written out as one literal. It must be edited by
     * hand if either part changes.
     */
    public static final String LINK_HREF_HTTP = "href=\"http://";
    /**
     * Equals LINK_HREF followed by LINK_W, written out as one literal. The same by-hand upkeep as
     * LINK_HREF_HTTP applies.
     */
    public static final String LINK_HREF_W = "href=\"/W";

    /**
     * Names the preference file. The keys below share its prefix, and data saved under them is
     * found again only while these strings stay the same.
     */
    public static final String FID_SHARED_PREF = "com.pritalia.fidelite.SHARED_PREF";
    public static final String FID_SHARED_PREF_CARD_NUMBER = "com.pritalia.fidelite.SHARED_PREF_CARD_NUMBER";
    public static final String FID_SHARED_PREF_FIRST_NAME = "com.pritalia.fidelite.SHARED_PREF_FIRST_NAME";
    public static final String FID_SHARED_PREF_LAST_NAME = "com.pritalia.fidelite.SHARED_PREF_LAST_NAME";
    public static final String FID_SHARED_PREF_GENDER = "com.pritalia.fidelite.SHARED_PREF_GENDER";
    public static final String FID_SHARED_PREF_VIP = "com.pritalia.fidelite.SHARED_PREF_VIP";
    public static final String FID_HASNOACTU_KEY = "FID_HASACTU_KEY";

    /**
     * Type codes are held as Strings, so they are compared with equals(), not as numbers. Their
     * lengths vary: ACTU_TYPE_NEWS_BOUTIQUES has two digits, ACTU_TYPE_FID_BOUTIQUES has five, the
     * rest have four. No length or prefix rule holds across them.
     */
    public static final String ACTU_TYPE_CENTRE = "1050";
    public static final String ACTU_TYPE_PROMOS = "1100";
    public static final String ACTU_TYPE_CONTACT = "1156";
    public static final String ACTU_TYPE_PARKING = "1155";
    public static final String ACTU_TYPE_SPECIAL = "1154";
    public static final String ACTU_TYPE_FILM = "2051";
    public static final String ACTU_TYPE_RESTO = "2052";
    /**
     * Has the same value as ACTU_TYPE_RESTO, so string comparisons treat the two as one. They
     * cannot both appear as case labels in one switch, because duplicate labels do not compile.
     */
    public static final String ACTU_TYPE_NEWS_RESTAURANTS = "2052";
    public static final String ACTU_TYPE_SMARTPARK = "1157";
    public static final String ACTU_TYPE_FID_BOUTIQUES = "15050";
    public static final String ACTU_TYPE_NEWS_BOUTIQUES = "50";
    public static final int ACTU_NB_FILMS_DISPLAYED = 2;
    public static final int ACTU_NB_RESTAURANTS_DISPLAYED = 4;
    public static final String MAP_PLACE_KEY = "MAP_PLACE_KEY";
    public static final String MAP_PLACE_NAME = "MAP_PLACE_NAME";
    public static final String MAP_PLACE_PICTO = "MAP_PLACE_PICTO";

    public static final String SERVICE_BOUTIQUES = "boutiques";
    public static final String SERVICE_ID_KEY = "SERVICE_ID";
    public static final String STORE_ID_KEY = "STORE_ID";
    public static final String STORE_NAME_KEY = "STORE_NAME";
    public static final String STORE_INFO_KEY = "STORE_INFO_KEY";
    public static final String STORE_HIDE_LOCATION = "STORE_HIDE_LOCATION";
    public static final String ACTU_ID_KEY = "ACTU_ID_KEY";
    public static final String ACTU_ID_ISFROMBOUTIQUE = "ACTU_ID_ISFROMBOUTIQUE";
    public static final String OBJECT_DATE_KEY = "OBJECT_DATE_KEY";

    public static final String SHARE_TEXT_COMMUN = "SHARE_TEXT_COMMUN";
    public static final String SHARE_TEXT_FACEBOOK = "SHARE_TEXT_FACEBOOK";
    public static final String SHARE_IMG = "SHARE_IMG";
    public static final String SHARE_LINK = "SHARE_LINK";
    public static final String SHARE_APPS_LIST = "SHARE_APPS_LIST";
    public static final String SHARE_SUBJECT = "SHARE_SUBJECT";
    public static final String SHARE_ANALYTICS_PARAMS = "SHARE_ANALYTICS_PARAMS";

    /**
     * Maps each build kind to lowercase text. For this build, PROD's text equals
     * BuildConfig.BUILD_TYPE ("release").
     */
    public enum BuildType {
        PROD("release"),
        RECETTE("recette"),
        DEV("debug");

        /**
         * Assigned only in the constructor, so each constant keeps the text it was declared with.
         */
        private String text;

        BuildType(String text) {
            this.text = text;
        }

        /**
         * Returns the mapped text, not the constant name, so PROD prints as release. valueOf still
         * expects constant names: valueOf("PROD") works, while valueOf("release") throws
         * IllegalArgumentException.
         */
        public String toString() {
            return this.text;
        }
    };

    /**
     * Six hex digits in #RRGGBB form with no alpha part. Android's Color.parseColor reads it as
     * fully opaque, 0xFF00CD98.
     */
    public static final String APP_MAIN_COLOR = "#00cd98";

    /** CACHE MANAGEMENT */
    public static final long MS_IN_SEC = 1000;
    /**
     * Computed in long arithmetic because MS_IN_SEC is long: 60 * 1000 = 60,000 ms.
     */
    public static final long MS_IN_MIN = 60 * MS_IN_SEC;
    /**
     * 60 * 60,000 = 3,600,000 ms, which is one hour.
     */
    public static final long MS_IN_HOUR = 60 * MS_IN_MIN;

    /**
     * A zero lifetime. How a cache reader treats zero is decided where the value is used, not
     * here.
     */
    public static final long CACHE_NO_TIMEOUT = 0;
    public static final long CACHE_MENU_TIMEOUT = MS_IN_MIN;
    /**
     * 2 * 3,600,000 = 7,200,000 ms. It is the only lifetime here longer than the one-hour default.
     */
    public static final long CACHE_IMAGE_TIMEOUT = 2 * MS_IN_HOUR;
    public static final long CACHE_DEFAULT_TIMEOUT = MS_IN_HOUR;
    /**
     * Aliases CACHE_NO_TIMEOUT, so it follows any change to that value.
     */
    public static final long CACHE_INFO_TRAFIC_TIMEOUT = CACHE_NO_TIMEOUT;

    /**
     * This field and the twelve below it all alias CACHE_DEFAULT_TIMEOUT, so changing the default
     * moves all thirteen at once. To change just one, give it its own literal.
     */
    public static final long CACHE_FILMS_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    public static final long CACHE_STYLING_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    public static final long CACHE_NEWS_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    /**
     * Equal to 3,600,000 ms through CACHE_DEFAULT_TIMEOUT. CACHE_MENU_TIMEOUT, at 60,000 ms, is
     * sixty times shorter.
     */
    public static final long CACHE_COUPONING_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    public static final long CACHE_SERVICES_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    public static final long CACHE_LIST_BTQ_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    public static final long CACHE_ITEM_BTQ_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    public static final long CACHE_TIMELINE_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    public static final long CACHE_RESTOS_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    public static final long CACHE_ITEM_RESTO_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    public static final long CACHE_MEA_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    public static final long CACHE_URBAN_CLOSEST_STOPS_TIMEOUT = CACHE_DEFAULT_TIMEOUT;
    public static final long CACHE_INFOS_PRATIQUES_TIMEOUT = CACHE_DEFAULT_TIMEOUT;

    /** COULEUR BOUTON REFRESH*/
    public static int[] REFRESH_LAYOUT_COLORS = new int[]
            {R.color.PRITALIA_GREEN, R.color.CYAN};

    /** CODE d'ERREUR **/
    public static final int UR_WEBSERVICE_ERROR = 100;
    /**
     * Error codes run consecutively from 100 (UR_WEBSERVICE_ERROR) to 110. A new code must avoid
     * these values so handlers that branch on the number stay distinct.
     */
    public static final int UR_WEBSERVICE_ERROR_GET_TOKEN = 101;
    public static final int UR_WEBSERVICE_ERROR_GET_PROFILE = 102;
    public static final int UR_WEBSERVICE_ERROR_GET_CUSTOMER = 103;
    public static final int UR_WEBSERVICE_ERROR_PATCH_CUSTOMER = 104;
    public static final int UR_WEBSERVICE_ERROR_GET_CARD_DETAILS = 105;
    public static final int UR_WEBSERVICE_ERROR_GET_CARD_BY_NUMBER = 106;
    public static final int UR_WEBSERVICE_ERROR_LIKE_RETAILER = 107;
    public static final int UR_WEBSERVICE_ERROR_UNLIKE_RETAILER = 108;
    public static final int UR_WEBSERVICE_ERROR_LIKE_PRODUCT = 109;
    public static final int UR_WEBSERVICE_ERROR_UNLIKE_PRODUCT = 110;

    /** MEETME LOGIN / SIGNIN **/
    public static final int LOGIN_INSTAPLY = 1;
    /**
     * Shares the values 1 to 3 with ADD_CONTACT, DELETE_CONTACT and MODIFY_SMARTPARK. These codes
     * are unambiguous only where just one of the two sets is in play.
     */
    public static final int LOGIN_MEET_MY_FRIENDS = 2;
    public static final int OPEN_MEETME = 3;

    /** Geolocation TYPE **/
    public static final String GEOLOCATION_TYPE_CLOSYCOM = "closycom";
    public static final String GEOLOCATION_TYPE_POLESTAR = "polestar";
    public static final String USER = "user";

    /** SETTINGS **/
    public static final int SETTINGS_HEADER = 0;
    /**
     * Pairs with SETTINGS_HEADER's 0. The two values overlap with ACCOUNT_CONTACTS and
     * ACCOUNT_LIKES_STORE, so they mean something only within their own group.
     */
    public static final int SETTINGS_CONTENT = 1;


    /** SEARCH **/
    public static final String SEARCH_FRAG_TAG = "SEARCH_FRAG_TAG";
    public static final String SEARCH_TEXT = "SEARCH_TEXT";
    /**
     * Same text as TYPE_OBJECT_BOUTIQUE, so equals() treats a search type and an object type of
     * this kind alike.
     */
    public static final String SEARCH_BOUTIQUE_TYPE = "boutique";
    public static final String SEARCH_PRODUIT_TYPE = "produit";
    public static final String SEARCH_SERVICE_TYPE = "service";

    /** ACCOUNT **/
    public static final int ACCOUNT_CONTACTS = 0;
    /**
     * The ACCOUNT_* codes run from 0 (ACCOUNT_CONTACTS) to 9 (ACCOUNT_LOADER) with no gaps or
     * repeats. A new kind added after ACCOUNT_LOADER would take 10.
     */
    public static final int ACCOUNT_LIKES_STORE = 1;
    public static final int ACCOUNT_INFO = 2;
    public static final int ACCOUNT_LIKES_PRODUCT = 3;
    public static final int ACCOUNT_CONTACTS_FOOTER = 4;
    public static final int ACCOUNT_NON_CONTACT = 5;
    public static final int ACCOUNT_SEARCH_HEADER = 6;
    public static final int ACCOUNT_OFFERS_HEADER = 7;
    public static final int ACCOUNT_OFFERS = 8;
    public static final int ACCOUNT_LOADER = 9;

}
