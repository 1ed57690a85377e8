package com.pritalia.ui.fragment.restaurants;

import static com.pritalia.ui.fragment.Screens.home;
import static com.pritalia.ui.fragment.Screens.menu;
import static com.pritalia.ui.fragment.Screens.tap;
import static org.junit.Assert.assertTrue;

import com.pritalia.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestaurantsJobsTest {

    /** J20: a restaurant from the A-Z list opens on its menu. */
    @Test
    public void restaurantFromTheList() {
        AppHost host = home();
        menu(host, "restaurants");
        tap(host, "Bistro Fjäril");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Soupe de pois") && screen.contains("8,50"));
    }
}
