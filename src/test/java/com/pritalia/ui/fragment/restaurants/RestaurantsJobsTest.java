/*
 * Walks the restaurant screens from home through the menu with the Screens helpers. One test opens
 * a restaurant from the list and checks its menu. The other moves the list's ViewPager to its
 * pages by index (1 categories, 2 budget, 3 news) and checks what each shows.
 */
package com.pritalia.ui.fragment.restaurants;

import static com.pritalia.ui.fragment.Screens.home;
import static com.pritalia.ui.fragment.Screens.menu;
import static com.pritalia.ui.fragment.Screens.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.pritalia.AppHost;
import com.pritalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestaurantsJobsTest {

    /** A restaurant from the A-Z list opens on its menu. */
    @Test
    public void restaurantFromTheList() {
        AppHost host = home();
        menu(host, "restaurants");
        tap(host, "Bistro Fjäril");
        String screen = host.screen();
        // The menu page must show a dish together with its price, which uses a decimal comma.
        assertTrue(screen, screen.contains("Soupe de pois") && screen.contains("8,50"));
    }

    /** The restaurants of a category, of one budget, and the restaurants' news. */
    @Test
    public void restaurantsByCategoryBudgetAndNews() {
        AppHost host = home();
        menu(host, "restaurants");
        ViewPager tabs = host.current().findViewById(R.id.restos_list_pager);
        tabs.setCurrentItem(1);
        host.settle();
        tap(host, "Cafés");
        assertTrue(host.screen(), host.screen().contains("Café Linné") && !host.screen().contains("Sushi Kaze"));
        host.current().onBackPressed();
        host.settle();

        // The pager is looked up again after going back, since the earlier reference may no longer
        // be on screen.
        tabs = host.current().findViewById(R.id.restos_list_pager);
        tabs.setCurrentItem(2);
        host.settle();
        // Ticks two budget boxes; the result count must then report one restaurant.
        tap(host, R.id.resto_cheap_cb);
        tap(host, R.id.resto_expensive_cb);
        assertTrue(host.screen(), host.screen().contains("1 restaurant trouvé"));

        tabs.setCurrentItem(3);
        host.settle();
        tap(host, "Fika du dimanche");
        assertTrue(host.screen(), host.screen().contains("Une brioche offerte pour tout café acheté le dimanche."));
    }
}
