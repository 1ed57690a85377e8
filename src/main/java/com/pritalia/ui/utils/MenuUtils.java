/*
 * Holds the string identifiers of the menu entries and of the detail-sheet types, plus one lazily
 * built map from each menu identifier to its MenuItem. getJsonMenuList walks the identifiers
 * listed in the resource array conf_centre_menu_items, looks each one up in that map, and writes
 * the matches as a hand-built JSON string. Entries appear in the array's order and are numbered by
 * that order. Identifiers with no map entry are left out. The map is created on the first call to
 * getMapMenuItem, or to getJsonMenuList, which calls it, and the same instance is reused
 * afterwards.
 */
package com.pritalia.ui.utils;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.datas.bean.MenuItem;

import java.util.HashMap;

public class MenuUtils {

    /**
     * The ID_MENU_ values are the keys of the menu map and the strings matched against
     * conf_centre_menu_items, so a resource entry must equal one of them exactly to appear in the
     * menu.
     */
    public static final String ID_MENU_ACTUS = "timeline";
    public static final String ID_MENU_CALCUL_SOLDE = "saleCalculator";
    public static final String ID_MENU_CARTE_CADEAUX = "giftCard";
    public static final String ID_MENU_CARTE_FIDELITE = "loyaltyCard";
    public static final String ID_MENU_CLICK_AND_SERVICES = "clickAndServices";
    public static final String ID_MENU_COUPONING = "couponing";
    public static final String ID_MENU_ESPACE_SERVICES = "servicesSpace";
    public static final String ID_MENU_GIFT_FINDER = "giftFinder";
    public static final String ID_MENU_GOLDEN_TICKET = "goldenTicket";
    public static final String ID_MENU_INFOS = "practicalInformation";
    public static final String ID_MENU_INSTAPLY = "instaply";
    public static final String ID_MENU_MEETME = "meetMe";
    public static final String ID_MENU_NOTIFICATIONS = "notifications";
    public static final String ID_MENU_BOUTIQUES = "stores";
    public static final String ID_MENU_ORDER_FOOD = "orderFood";
    public static final String ID_MENU_PLAN = "map";
    public static final String ID_MENU_RESTAURANTS = "restaurants";
    public static final String ID_MENU_SERVICES = "services";
    public static final String ID_MENU_SMARTPARK = "smartPark";
    public static final String ID_MENU_STYLING = "styling";
    public static final String ID_MENU_WEBCAMS = "webcams";
    public static final String ID_MENU_WEBVIEW = "webview";
    public static final String ID_MENU_CINEMA = "movies";

    public static final String FICHE_DETAIL_ACTUALITE = "evenement";
    public static final String FICHE_DETAIL_BOUTIQUE  = "boutique";
    public static final String FICHE_DETAIL_RESTAURANT = "restaurant";
    public static final String FICHE_DETAIL_SERVICE = "service";

    /**
     * Stays null until the first getMapMenuItem call and then keeps the same map for the life of
     * the process, shared by every caller.
     */
    private static HashMap<String, MenuItem> mapMenuItem = null;

    /**
     * Map des items de menu, indexee par identifiant (initialisee au premier appel).
     *
     * @return la map des items de menu.
     */
    public static HashMap<String, MenuItem> getMapMenuItem() {
        // The null check makes the fill below run once; any later caller that modifies the
        // returned map changes it for every other caller too.
        if (mapMenuItem == null) {
            mapMenuItem = new HashMap<>();

            //Remplissage de la map
            mapMenuItem.put(ID_MENU_INSTAPLY,
                    new MenuItem(ID_MENU_INSTAPLY, R.string.menu_instaply, true, R.drawable.menu_ico_instaply_off, R.drawable.menu_ico_instaply_on, "Instaply", true));
            // Constructor arguments, as passed here: id, label string resource, a flag that is
            // true for every entry, off and on icons, default title, and a last flag that is true
            // only for the instaply, notifications and meetMe entries.
            mapMenuItem.put(ID_MENU_NOTIFICATIONS,
                    new MenuItem(ID_MENU_NOTIFICATIONS, R.string.menu_notifications, true, R.drawable.menu_ico_notifications_off,
                            R.drawable.menu_ico_notifications_on, "Notifications", true));
            mapMenuItem.put(ID_MENU_ACTUS,
                    new MenuItem(ID_MENU_ACTUS, R.string.menu_timeline, true, R.drawable.menu_ico_actus_off, R.drawable.menu_ico_actus_on, "Timeline", false));
            mapMenuItem.put(ID_MENU_BOUTIQUES,
                    new MenuItem(ID_MENU_BOUTIQUES, R.string.menu_stores, true, R.drawable.menu_ico_boutiques_off, R.drawable.menu_ico_boutiques_on, "Stores", false));
            mapMenuItem.put(ID_MENU_CINEMA,
                    new MenuItem(ID_MENU_CINEMA, R.string.menu_movies, true, R.drawable.menu_ico_cinema_off, R.drawable.menu_ico_cinema_on, "Movies", false));
            mapMenuItem.put(ID_MENU_RESTAURANTS,
                    new MenuItem(ID_MENU_RESTAURANTS, R.string.menu_restaurants, true, R.drawable.menu_ico_restaurants_off, R.drawable.menu_ico_restaurants_on, "Restaurants", false));
            // orderFood shares the restaurant icons and the "Restaurants" default title, so only
            // its label resource tells it apart from the restaurants entry.
            mapMenuItem.put(ID_MENU_ORDER_FOOD,
                    new MenuItem(ID_MENU_ORDER_FOOD, R.string.menu_orderFood, true, R.drawable.menu_ico_restaurants_off, R.drawable.menu_ico_restaurants_on, "Restaurants", false));
            mapMenuItem.put(ID_MENU_SERVICES,
                    new MenuItem(ID_MENU_SERVICES, R.string.menu_services, true, R.drawable.menu_ico_services_off, R.drawable.menu_ico_services_on, "Services", false));
            mapMenuItem.put(ID_MENU_ESPACE_SERVICES,
                    new MenuItem(ID_MENU_ESPACE_SERVICES, R.string.menu_services_space, true, R.drawable.menu_ico_services_off, R.drawable.menu_ico_services_on, "Services space", false));
            // clickAndServices uses the same label resource and icons as servicesSpace; only its
            // id and default title differ.
            mapMenuItem.put(ID_MENU_CLICK_AND_SERVICES,
                    new MenuItem(ID_MENU_CLICK_AND_SERVICES, R.string.menu_services_space, true, R.drawable.menu_ico_services_off, R.drawable.menu_ico_services_on, "Click & Services", false));
            mapMenuItem.put(ID_MENU_INFOS,
                    new MenuItem(ID_MENU_INFOS, R.string.menu_practicalInformation, true, R.drawable.menu_ico_infos_off, R.drawable.menu_ico_infos_on, "Practical Informations", false));
            mapMenuItem.put(ID_MENU_PLAN,
                    new MenuItem(ID_MENU_PLAN, R.string.menu_map, true, R.drawable.menu_ico_plan_off, R.drawable.menu_ico_plan_on, "Center Map", false));
            mapMenuItem.put(ID_MENU_MEETME,
                    new MenuItem(ID_MENU_MEETME, R.string.menu_meetme, true, R.drawable.menu_ico_meetme_off, R.drawable.menu_ico_meetme_on, "MeetMe", true));
            mapMenuItem.put(ID_MENU_CARTE_CADEAUX,
                    new MenuItem(ID_MENU_CARTE_CADEAUX, R.string.menu_giftCard, true, R.drawable.menu_ico_cartecadeaux_off, R.drawable.menu_ico_cartecadeaux_on, "Gift card", false));
            mapMenuItem.put(ID_MENU_CALCUL_SOLDE,
                    new MenuItem(ID_MENU_CALCUL_SOLDE, R.string.menu_saleCalculator, true, R.drawable.menu_ico_calculsolde_off, R.drawable.menu_ico_calculsolde_on, "Sale calculator", false));
            mapMenuItem.put(ID_MENU_GIFT_FINDER,
                    new MenuItem(ID_MENU_GIFT_FINDER, R.string.menu_giftFinder, true, R.drawable.menu_ico_giftfinder_off, R.drawable.menu_ico_giftfinder_on, "Gift finder", false));
            mapMenuItem.put(ID_MENU_COUPONING,
                    new MenuItem(ID_MENU_COUPONING, R.string.menu_couponing, true, R.drawable.menu_ico_couponing_off, R.drawable.menu_ico_couponing_on, "Couponing", false));
            mapMenuItem.put(ID_MENU_WEBCAMS,
                    new MenuItem(ID_MENU_WEBCAMS, R.string.menu_webcam, true, R.drawable.menu_ico_webcams_off, R.drawable.menu_ico_webcams_on, "Webcam", false));
            mapMenuItem.put(ID_MENU_CARTE_FIDELITE,
                    new MenuItem(ID_MENU_CARTE_FIDELITE, R.string.menu_loyaltyCard, true, R.drawable.menu_ico_cartefidelite_off, R.drawable.menu_ico_cartefidelite_on, "Loyalty Card", false));
            mapMenuItem.put(ID_MENU_STYLING,
                    new MenuItem(ID_MENU_STYLING, R.string.menu_styling, true, R.drawable.menu_ico_styling_off, R.drawable.menu_ico_styling_on, "Styling", false));
            mapMenuItem.put(ID_MENU_GOLDEN_TICKET,
                    new MenuItem(ID_MENU_GOLDEN_TICKET, R.string.menu_goldenTicket, true, R.drawable.menu_ico_goldenticket_off, R.drawable.menu_ico_goldenticket_on, "Golden Ticket", false));
            mapMenuItem.put(ID_MENU_SMARTPARK,
                    new MenuItem(ID_MENU_SMARTPARK, R.string.menu_smartpark, true, R.drawable.menu_ico_smartpark_off, R.drawable.menu_ico_smartpark_on, "Smart park", false));
        }
        return mapMenuItem;
    }

    /**
     * Getter sur la liste des idCardiweb du menu.
     */
    public static String getJsonMenuList(Context context) {
        // The JSON is built by string concatenation, not by a JSON library, so every value is
        // written exactly as its getter returns it.
        StringBuffer retour = new StringBuffer();
        MenuItem menuItem = null;
        // The order of this resource array decides both which entries are listed and their
        // displayOrder.
        String[] idsOnglets = context.getResources().getStringArray(R.array.conf_centre_menu_items);
        // i counts only the entries actually written, so it serves as both the comma guard and
        // displayOrder; for an array [timeline, unknownId, stores], timeline gets 0, unknownId is
        // skipped, and stores gets 1 with one comma before it.
        int i = 0;
        // Debut de la liste
        retour.append("{\"menusList\":[");
        // Construction de la liste
        for (String idOnglet : idsOnglets) {
            menuItem = getMapMenuItem().get(idOnglet);
            if (menuItem != null) {
                if (i != 0) {
                    retour.append(",");
                }
                retour.append("{\"idCardiweb\":\"");
                retour.append(menuItem.getIdCardiweb());
                retour.append("\",\"defaultTitle\":\"");
                retour.append(menuItem.getDefaultTitle());
                retour.append("\",\"title\":\"");
                // When the label resolved through the context is empty by StringUtils.isEmpty, the
                // English default title is written instead.
                String title = menuItem.getLabel(context);
                if (StringUtils.isEmpty(title)) {
                    title = menuItem.getDefaultTitle();
                }
                retour.append(title);
                retour.append("\",\"displayOrder\":");
                retour.append(i);
                retour.append("}");
                i++;
            }
        }
        // Fin de la liste
        retour.append("]}");
        return retour.toString();
    }

}
