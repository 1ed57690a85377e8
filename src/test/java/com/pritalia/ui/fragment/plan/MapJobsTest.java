/*
 * Drives the map and its positioning from a fresh app, and provides helpers that the friends-map
 * tests reuse. signIn chains the account requests that leave a member signed in, and open starts
 * the app on a menu link after that sign-in. tap projects a named place through the map engine's
 * camera to screen pixels and sends a touch there. alert and position push events into the
 * positioning libraries, each followed by settle, so assertions see their effect. The tests cover
 * geolocation states, alert name matching, floors, the store dialog, category filtering and a
 * route across floors.
 */
package com.pritalia.ui.fragment.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.polestar.NaoLocationService;
import com.polestar.naomicroservice.lib.NaoMicroService;
import com.polestar.naomicroservice.models.NaoAlert;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.service.polestar.MyNaoLocationService;
import com.pritalia.service.polestar.NaoServiceProvider;
import com.pritalia.service.polestar.MyNaoMicroService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.Screens;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.libVisioMove;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The map, a route to a store, my location and the geolocation alerts, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /** Member numFid signs in through the Gigya stand-in, as on a phone where the user already did. */
    public static void signIn(int numFid) throws Exception {
        final GSAPI api = GSAPI.getInstance();
        final String[] token = new String[1];
        // The registration token comes back in the callback; a one-element array holds it because
        // the lambda can only capture an effectively final variable.
        api.sendRequest("accounts.initRegistration", new GSObject(), true, (m, r, c) -> token[0] = r.getString("regToken", null), null);
        // Idling the main looper runs the callback before the token is used below; the same pause
        // follows each later request, so every step sees the previous one done.
        ShadowLooper.idleMainLooper();
        GSObject registration = new GSObject();
        registration.put("regToken", token[0]);
        registration.put("email", "membre" + numFid + "@novalund.test");
        registration.put("password", "motdepasse");
        registration.put("finalizeRegistration", true);
        api.sendRequest("accounts.register", registration, true, (m, r, c) -> { }, null);
        ShadowLooper.idleMainLooper();
        GSObject login = new GSObject();
        // The login uses the same address built from numFid and the same password, so it signs in
        // the account just registered.
        login.put("loginID", "membre" + numFid + "@novalund.test");
        login.put("password", "motdepasse");
        api.sendRequest("accounts.login", login, true, (m, r, c) -> { }, null);
        ShadowLooper.idleMainLooper();
        GSObject info = new GSObject();
        // The member number goes into the account's data as JSON; for numFid 2 the data string is
        // {"numFid":"2"}.
        info.put("data", "{\"numFid\":\"" + numFid + "\"}");
        api.sendRequest("accounts.setAccountInfo", info, true, (m, r, c) -> { }, null);
        ShadowLooper.idleMainLooper();
    }

    /** The app opened on a menu entry by its link, for a signed-in member. */
    public static AppHost open(String menu, int numFid) throws Exception {
        AppHost host = new AppHost();
        // Signing in comes before launch, so the app starts with the member already signed in.
        signIn(numFid);
        host.launch("pritalia://menu?target=" + menu);
        return host;
    }

    public static PlanFragment plan(AppHost host) {
        // The cast throws a ClassCastException when the current activity's fragment is not the
        // map.
        return (PlanFragment) ((ContainerActivity) host.current()).getCurrentFragment();
    }

    /** A finger's tap on the screen where the place shows. */
    public static void tap(AppHost host, String place) {
        VgMySurfaceView view = plan(host).getSurfaceView();
        VgIApplication application = view.getApplication();
        VgPlaceDescriptor descriptor = new VgPlaceDescriptor();
        // The map module fills the descriptor for the named place, and the camera then projects
        // that place's viewpoint position.
        libVisioMove.castToIMapModule(application.editModuleManager().queryModule("Map")).queryPlaceDescriptor(place, descriptor);
        double[] x = new double[1], y = new double[1], z = new double[1];
        application.editEngine().editCamera().projectOnScreen(descriptor.getMViewpoint().getMPosition(), x, y, z);
        // The projected x and y are scaled by the view's width and height to get pixels.
        float px = (float) (x[0] * view.getWidth()), py = (float) (y[0] * view.getHeight());
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, px, py, 0));
        // Down and up at one point 50 ms apart make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, px, py, 0));
        host.settle();
    }

    public static void click(AppHost host, View view) {
        // Asserting visibility first makes a hidden button fail the test instead of being clicked
        // anyway, since performClick also runs on views that are not shown.
        assertTrue(view.isShown());
        view.performClick();
        host.settle();
    }

    /** The view under root that shows this text. */
    public static View withText(View root, String text) {
        // A match needs the whole text to be equal, so a label that only contains the text is
        // passed over.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Children are searched depth first in index order, so the first match found wins; a view
        // that is not a group has no children and ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing under root shows the text; passing that to click fails with a
        // NullPointerException.
        return null;
    }

    /** The positioning's micro service fires one of the site's alerts (ENTER_SITE, ENTER_PARK, EXIT_SITE). */
    public static void alert(AppHost host, String name) throws Exception {
        // Only the alert's name is set; the other fields are zero or null.
        NaoMicroService.fireAlert(new NaoAlert(0, name, null, null, null, null));
        host.settle();
    }

    /** The positioning finds the phone at this longitude, latitude and altitude. */
    public static void position(AppHost host, double longitude, double latitude, double altitude) throws Exception {
        Location location = new Location("nao");
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAltitude(altitude);
        // Availability is reported before the location is given.
        NaoLocationService.giveStatus(NaoLocationService.AVAILABLE);
        NaoLocationService.giveLocation(location);
        host.settle();
    }

    private AppHost bound;

    @After
    public void endServices() {
        if (bound != null) {
            bound.end();
        }
    }

    @Test
    public void myLocationFollowsTheSitesAlertsAndPositions() throws Exception {
        // Assigned to bound at once, so the services are ended after the test even when an
        // assertion fails.
        AppHost host = bound = Screens.home();
        host.bindable(MyNaoMicroService.class, MyNaoLocationService.class);
        Screens.menu(host, "map");
        alert(host, "ENTER_SITE");
        // The state reads 0 after entering the site with no position yet, 2 once a position
        // arrives and -2 after leaving; the locating text is shown only in the first of these.
        assertEquals(0, plan(host).geolocState);
        assertTrue(host.screen(), host.screen().contains("Localisation en cours…"));
        position(host, 13.2233, 55.7186, 5);
        assertEquals(2, plan(host).geolocState);
        assertFalse(host.screen(), host.screen().contains("Localisation en cours…"));
        // For this position, the floor selector switches to floor 1.
        assertEquals("1", ((TextView) host.current().findViewById(R.id.txt_floor_selector)).getText().toString());
        assertEquals("insite", ContainerActivity.getUserSituation());
        alert(host, "EXIT_SITE");
        assertEquals(-2, plan(host).geolocState);
        assertEquals("outside", ContainerActivity.getUserSituation());
        // With the user outside, centring on my position shows that no position is found.
        click(host, host.current().findViewById(R.id.btn_position_center));
        assertTrue(host.screen(), host.screen().contains("Position introuvable"));
    }

    /** The states rest on the alert's name: no alert yet, or a part of a name, is none of the site's alerts. */
    @Test
    public void alertsMatchTheirWholeNameOnly() {
        // Alert is compared with a plain string: only the exact name matches, so neither the empty
        // name used before any alert nor a partial name matches any alert.
        assertTrue(NaoServiceProvider.Alert.ENTER_PARK.equals("ENTER_PARK"));
        assertFalse(NaoServiceProvider.Alert.EXIT_SITE.equals(""));
        assertFalse(NaoServiceProvider.Alert.ENTER_SITE.equals("SITE"));
    }

    @Test
    public void mapShowsFloorsStoreDialogAndFilters() throws Exception {
        AppHost host = open("map", 1);
        click(host, host.current().findViewById(R.id.btn_floor_selector));
        // The floor button opens the floors footer, and the entry reading exactly 1 is clicked.
        click(host, withText(host.current().findViewById(R.id.map_footer_floors), "1"));
        assertEquals("1", ((TextView) host.current().findViewById(R.id.txt_floor_selector)).getText().toString());
        // B003 is tapped on the map itself; its dialog shows the level and side, and the details
        // button opens the store page.
        tap(host, "B003");
        assertTrue(host.screen(), host.screen().contains("Niveau 1, Sud"));
        click(host, host.current().findViewById(R.id.store_dialog_details));
        assertTrue(host.screen(), host.screen().contains("Boréal Sport"));
    }

    @Test
    public void filterSelectsTheCategorysStore() throws Exception {
        AppHost host = open("map", 1);
        click(host, host.current().findViewById(R.id.smartmap_filter_button));
        // The category's text view sits two levels below the row that takes the click, so its
        // grandparent is clicked.
        click(host, (View) withText(host.current().findViewById(R.id.categories_list), "Beauté").getParent().getParent());
        click(host, host.current().findViewById(R.id.filter_button));
        // Applying the filter selects exactly one place of that category and moves the floor
        // selector to that place's floor.
        assertEquals(1, plan(host).getSelectedEmplacementsIds().size());
        assertEquals("B010", plan(host).getSelectedEmplacementsIds().get(0));
        assertEquals("1", ((TextView) host.current().findViewById(R.id.txt_floor_selector)).getText().toString());
    }

    @Test
    public void routeToAStoreFromAnotherFloorShowsItsSteps() throws Exception {
        AppHost host = open("map", 1);
        tap(host, "A001");
        click(host, host.current().findViewById(R.id.store_dialog_itinary));
        click(host, host.current().findViewById(R.id.start));
        ((EditText) host.current().findViewById(R.id.start_position)).setText("Éclat");
        host.settle();
        ListView starts = host.current().findViewById(R.id.list_boutiques);
        // Clicking row 0 picks the first matching store as the start.
        starts.performItemClick(starts.getChildAt(0), 0, 0);
        host.settle();
        click(host, host.current().findViewById(R.id.go));
        // The route's first step tells the user to go down a floor, since the start is on another
        // level; two more steps reach the arrival.
        assertTrue(host.screen(), host.screen().contains("Descendez au niveau 0"));
        click(host, host.current().findViewById(R.id.next_step));
        click(host, host.current().findViewById(R.id.next_step));
        assertTrue(host.screen(), host.screen().contains("Vous êtes arrivé à destination"));
    }
}
