/*
 * Runs each parser through parse(String), the entry point the cache loader uses, on small inline
 * answers. The tests pin down two different reactions to a bad entry. Most list parsers drop an
 * entry that lacks a mandatory field and keep the rest. The films, restaurant detail, parking and
 * stop parsers throw JSONException and fail the whole answer. It also checks how prices, dates,
 * string booleans and mixed-type fields are read. A parser from another package and an XML SOAP
 * parser share the same Parser interface.
 */
package com.pritalia.datas.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.pritalia.datas.bean.CardInfo;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.bean.Parking;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Restaurants;
import com.pritalia.datas.bean.SearchResult;
import com.pritalia.datas.bean.Service;

import fr.fendelio.android.v2.datas.stops.StopDetail;
import fr.fendelio.android.v2.ws.parsers.StopDetailParser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The parsers on the JSON (or XML) they read, through parse(String) as the cache loader calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParsersTest {

    /**
     * A film template: %s becomes the filmId. Its two showtimes fall on the same day and are
     * listed with 20:30 before 14:15, so sorting can be checked.
     */
    private static final String FILM = "{'filmId':'F%s','title':'T','summary':'S','director':'D','actors':'A',"
            + "'duration':'120','category':'C','visual':'v.jpg','releaseDate':'01/01/2026','releaseYear':'2026',"
            + "'productionCountry':'FR','version':'VF','noteVote':'3.5','voted':false,"
            + "'schedule':[{'hour':'2030','date':'02/03/2099'},{'hour':'1415','date':'02/03/2099'}]}";

    @Test
    public void filmsSortTheirShowtimesAndAMissingMandatoryFieldFailsTheList() throws Exception {
        // Two copies with the same filmId collapse into one film.
        List<Film> films = new FilmsParser().parse("[" + String.format(FILM, 1) + "," + String.format(FILM, 1) + "]");
        assertEquals(1, films.size());
        assertEquals(3.5f, films.get(0).getNoteVote(), 0f);
        // Showtimes are grouped by day. The first day's list is sorted, so 14:15 comes first and
        // the hour reads 14.
        List<Date> day = films.get(0).getRegroupedSchedules().values().iterator().next();
        Calendar first = Calendar.getInstance();
        first.setTime(day.get(0));
        assertEquals(14, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(2, day.size());

        try {
            // Unlike most list parsers, a film missing its title does not get dropped alone: the
            // whole parse throws.
            new FilmsParser().parse("[" + String.format(FILM, 2).replace("'title':'T',", "") + "]");
            fail("a film without title must fail");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void servicesDropAnEntryWithoutItsMandatoryFields() throws Exception {
        // The schedule detail with day 9 and no opening times is dropped, leaving one.
        String sched = "[{'title':'Horaires','scheduleDetails':[{'day':1,'timeOpen':'10:00','timeClose':'20:00'},{'day':9}]}]";
        // The second service has no name and is dropped. The second price, non-numeric and without
        // typeService, is left out. The price 12,50 is read with a comma decimal separator as
        // 12.5.
        List<Service> services = new ServiceParser().parse("{'services':["
                + "{'id':1,'name':'Vestiaire','category':'c','schedule':" + sched
                + ",'priceServices':[{'price':'12,50','startDate':'a','endDate':'b','typeService':'loyalty'},"
                + "{'price':'Gratuit','startDate':'a','endDate':'b'}]},"
                + "{'id':2,'category':'c','schedule':[],'priceServices':[]}]}");
        assertEquals(1, services.size());
        assertEquals(1, services.get(0).getPriceServices().size());
        assertEquals(12.5, services.get(0).getPriceServices().get(0).getPrice(), 0);
        assertEquals(1, services.get(0).getSchedules().get(0).getScheduleDetails().size());
    }

    @Test
    public void restaurantsLinkTheirCategoriesAndTheDetailReadsItsMenu() throws Exception {
        // The category without an id and restaurant 8 without a name are dropped. Restaurant 7
        // lists category 5, so it is linked under that category.
        Restaurants list = new RestaurantsParser().parse("{'list':{'categories':[{'id':5,'name':'Italien'},{'name':'sans id'}],"
                + "'restaurants':[{'id':7,'name':'Pizza','budget':'1','noteVote':4,'categories':[5]},{'id':8}]}}");
        assertEquals(1, list.getCategories().size());
        assertEquals(1, list.getRestaurants().size());
        assertEquals("Pizza", list.getCategories().get(0).getRestaurants().get(0).getName());

        // The menu without a title is dropped. Menu prices stay text, so 9,50 is kept as written
        // rather than converted.
        Restaurant r = new RestaurantParser().parse("{'restaurant':{'id':7,'name':'Pizza','categorieMenus':"
                + "[{'label':'Plats','menus':[{'title':'Margherita','price':'9,50'},{'price':'1'}]}]}}");
        assertEquals(1, r.getCategorieMenus().get(0).getMenus().size());
        assertEquals("9,50", r.getCategorieMenus().get(0).getMenus().get(0).getPrice());
        try {
            // The detail parser throws on a missing name instead of returning a partial
            // restaurant.
            new RestaurantParser().parse("{'restaurant':{'id':7}}");
            fail("a restaurant without name must fail");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void loyaltyAnswersAndErrorAnswers() throws Exception {
        // The string 'true' is read as a boolean, like the real booleans next to it.
        Preferences prefs = new PreferencesParser().parse("{'mmDisclaimerAccepted':'true','mmLocalisationAccepted':false,'mmVisibilityAuto':true}");
        assertTrue(prefs.isMmDisclaimerAccepted());
        assertFalse(prefs.isMmLocalisationAccepted());
        assertNull(prefs.getErrorMessage());
        assertEquals("refusé", new PreferencesParser().parse("{'errorMessage':'refusé'}").getErrorMessage());

        // The request without a customerId is dropped. The nested profilePicture object is read
        // into its own bean.
        List<ContactRequest> requests = new ContactRequestParser().parse(
                "{'objects':[{'customerId':'c9','nickname':'Bo','since':1000,'profilePicture':{'url':'p.png'}},{'nickname':'x'}]}");
        assertEquals(1, requests.size());
        assertEquals("p.png", requests.get(0).getProfilePicture().getUrl());
    }

    @Test
    public void parkingAndSearchResults() throws Exception {
        // The zone without a zoneName is dropped. An answer with no parkings array throws rather
        // than returning an empty list.
        List<Parking> zones = new ParkingParser().parse("{'parkings':[{'zoneName':'P1','nbFree':'12','nbTaken':'3'},{'nbFree':'1'}]}");
        assertEquals(1, zones.size());
        try {
            new ParkingParser().parse("{'error':'indisponible'}");
            fail("an answer without parking must fail");
        } catch (JSONException expected) {
        }

        // times is either an array of day and time pairs or a plain string. The string form yields
        // an empty list rather than failing the item.
        SearchResult result = new SearchResultParser().parse("{'numFound':2,'items':[{'id':'1','nom_boutique':'B',"
                + "'times':[{'day':'02/03/2026','time':'14:30'}]},{'id':'2','times':'Séances à venir'}]}");
        assertEquals(2, result.getItems().size());
        assertEquals("B", result.getItems().get(0).getNomBoutique());
        assertEquals(1, result.getItems().get(0).getTimes().getDateTimes().size());
        assertTrue(result.getItems().get(1).getTimes().getDateTimes().isEmpty());
    }

    @Test
    public void fendelioAndSoapParsersJoinTheFamily() throws Exception {
        // A parser from another package is used through this package's Parser interface.
        com.pritalia.datas.parser.Parser<StopDetail> parser = new StopDetailParser();
        // The line with no directions is dropped. A terminus's next departures are joined with " -
        // " into one time text.
        StopDetail stop = parser.parse("{'name':'Gare','lineDetails':[{'image':'l1','directions':[{'name':'Nord',"
                + "'terminus':[{'name':'Parc','nextDepartures':['14:32','14:47']}]}]},{'image':'l2','directions':[]}]}");
        assertEquals(1, stop.getLineDetails().size());
        assertEquals("14:32 - 14:47", stop.getLineDetails().get(0).getDirections().get(0).getTerminus().get(0).getTime());
        try {
            parser.parse("{'lineDetails':[]}");
            fail("a stop without name must fail");
        } catch (JSONException expected) {
        }

        // A namespaced SOAP envelope is read from its Body. The balance is kept as text, so 15.00
        // keeps its trailing zeros.
        CardInfo card = new CardInfoParser().parse("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body>"
                + "<r><cardNumber>42</cardNumber><balance>15.00</balance></r></s:Body></s:Envelope>");
        assertEquals("15.00", card.getBalance());
        try {
            // An unprefixed envelope is read too. A Fault is turned into a JSONException whose
            // message is the faultstring.
            new CardInfoParser().parse("<Envelope><Body><Fault><faultstring>Carte inconnue</faultstring></Fault></Body></Envelope>");
            fail("a SOAP fault must fail");
        } catch (JSONException expected) {
            assertEquals("Carte inconnue", expected.getMessage());
        }
    }
}
