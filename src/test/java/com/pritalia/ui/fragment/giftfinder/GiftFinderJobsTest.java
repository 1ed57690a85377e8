/*
 * Member 1 opens the gift finder's ideas, whose pager titles name the trends. The first grid cell
 * opens a product, the product's star adds it to the wishlist with a toast, and the wishlist then
 * lists it. The WISHLIST cache entry is removed afterwards, so the starred product does not appear
 * in later tests.
 */
package com.pritalia.ui.fragment.giftfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gift finder's trends, a product starred, the wishlist showing it. */
@RunWith(RobolectricTestRunner.class)
public class GiftFinderJobsTest {

    @After
    public void signOut() {
        URCache.removeObject("WISHLIST");
        Content2Host.signOut();
    }

    @Test
    public void starredProductShowsInTheWishlist() {
        AppHost host = Content2Host.open(1, "giftFinder");
        Content2Host.tap(host, "Idées cadeaux");
        // The pager's adapter supplies the trend titles, and the first two pages are checked in
        // order.
        PagerAdapter trends = ((ViewPager) host.current().findViewById(R.id.gift_pager)).getAdapter();
        assertEquals("Cocooning", trends.getPageTitle(0));
        assertEquals("En forme", trends.getPageTitle(1));

        Content2Host.tapRow(host, R.id.gift_grid, 0);
        assertTrue(host.screen(), host.screen().contains("Chaussures de course"));
        host.current().findViewById(R.id.starbutton).performClick();
        assertEquals("Ajouté à votre liste de souhaits", ShadowToast.getTextOfLatestToast());

        // Two backs leave the product and then the ideas page, returning to the screen where the
        // wishlist entry is shown.
        Content2Host.back(host);
        Content2Host.back(host);
        Content2Host.tap(host, "Ma liste de souhaits");
        assertTrue(host.screen(), host.screen().contains("Votre sélection") && host.screen().contains("Chaussures de course"));
    }
}
