/*
 * Walks the store directory twice: once as a signed-out visitor, through a store's detail, hours,
 * call button, product focus, directions to the map and like button; and once as member 1, through
 * the news and promo tabs and a related store. The Screens and Content2Host helpers tap by text or
 * id and wait for the app to settle, and press returns the intent a button fires. Each test ends
 * signed out, so one test's sign-in never leaks into the other, whichever order JUnit runs them
 * in.
 */
package com.pritalia.ui.fragment.boutiques;

import static com.pritalia.ui.fragment.Screens.find;
import static com.pritalia.ui.fragment.Screens.home;
import static com.pritalia.ui.fragment.Screens.menu;
import static com.pritalia.ui.fragment.Screens.press;
import static com.pritalia.ui.fragment.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.Content2Host;
import com.pritalia.ui.fragment.plan.PlanFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresJobsTest {

    @After
    public void signOut() {
        Content2Host.signOut();
    }

    /** A store from the A-Z list: hours, phone, a product, directions to the map; like asks to sign in. */
    @Test
    public void storeFromTheList() {
        // Declares telephony on the emulated package manager before the app starts, so the device
        // counts as able to dial when the call button is pressed later in this test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        AppHost host = home();
        menu(host, "stores");
        tap(host, "Atelier Lina");
        assertTrue(host.screen().contains("Prêt-à-porter femme et homme"));
        tap(host, R.id.btq_detail_btn_horaires);
        assertTrue(host.screen(), host.screen().contains("de 10h à 21h"));
        // The call button is expected to fire a dial intent that carries the store's number as a
        // tel: URI, rather than placing a call directly.
        Intent dial = press(host, R.id.btq_detail_btn_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+46 46 000 01 01", dial.getDataString());
        tap(host, "Chemise en lin");
        // The product's price, written with a decimal comma, is looked up anywhere in the window's
        // view tree; the focus view is then closed before the next button is used.
        assertNotNull(find(host.current().getWindow().getDecorView(), "49,90"));
        tap(host, R.id.btq_detail_focus_btn_close);

        tap(host, R.id.directionsbutton);
        ContainerActivity activity = (ContainerActivity) host.current();
        // Directions replace the current fragment with the map and hand it the store's place key
        // as an argument.
        assertTrue(activity.getCurrentFragment() instanceof PlanFragment);
        assertEquals("A001", activity.getCurrentFragment().getArguments().getString("MAP_PLACE_KEY"));
        // Back returns to the store detail, and settle lets the fragment change finish before the
        // next tap.
        activity.onBackPressed();
        host.settle();
        tap(host, R.id.wishlistbutton);
        // Liking while signed out leads to the pre-home activity instead of changing any
        // favourites.
        assertTrue(host.current() instanceof PreHomeActivity);
    }

    /** Signed in: the stores' news and promos tabs, then a related store liked and unliked. */
    @Test
    public void storeNewsPromosRelatedAndLike() {
        // Member 1 is signed in here, because the likes at the end of this test need a connected
        // user.
        AppHost host = Content2Host.open(1, "stores");
        tap(host, "Actus");
        tap(host, "Nouvelle collection lin");
        assertTrue(host.screen().contains("La collection d'été arrive en boutique."));
        host.current().onBackPressed();
        host.settle();
        tap(host, "Promos");
        tap(host, "Deux bougies achetées, la troisième offerte");
        assertTrue(host.screen().contains("Offre valable sur toute la gamme de bougies."));
        host.current().onBackPressed();
        ((ViewPager) host.current().findViewById(R.id.boutiques_list_pager)).setCurrentItem(0);
        host.settle();
        tap(host, "Atelier Lina");
        ((ViewGroup) ((ViewGroup) host.current().findViewById(R.id.btq_detail_stores_gl)).getChildAt(0)).getChildAt(0).performClick();
        host.settle();
        assertTrue(host.screen(), host.screen().contains("Éclat Beauté"));
        tap(host, R.id.wishlistbutton);
        // The related store's id, 104, joins the member's favourites; the wishlist button toggles
        // it, so the second tap leaves the favourites as they were before the test.
        assertTrue(ContainerActivity.getConnectedUser().getFavoriteRetailers().contains(104));
        tap(host, R.id.wishlistbutton);
        assertFalse(ContainerActivity.getConnectedUser().getFavoriteRetailers().contains(104));
    }
}
