/*
 * Opens the coupons for member 1, checks that an expired offer is not listed, and opens one
 * coupon's detail with its conditions. The coupon is then added to the wishlist, and the wishlist
 * is opened to find it there. The cached COUPONING object is dropped after the test along with the
 * sign-in, so the wishlist state it gained is not read by a later test.
 */
package com.pritalia.ui.fragment.couponing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The running coupons are listed; one opens on its detail with its conditions, goes in the wishlist and shows there. */
@RunWith(RobolectricTestRunner.class)
public class CouponingJobsTest {

    @After
    public void signOut() {
        URCache.removeObject("COUPONING");
        Content2Host.signOut();
    }

    @Test
    public void couponOpensOnItsDetail() {
        AppHost host = Content2Host.open(1, "couponing");
        assertFalse(host.screen(), host.screen().contains("Offre expirée"));
        Content2Host.tap(host, "Café offert");
        assertTrue(host.screen(), host.screen().contains("Pour une pâtisserie achetée."));

        // The state layout is clicked before the wishlist button, so the coupon is already in the
        // wishlist when the list opens.
        host.current().findViewById(R.id.wishlistStateLayout).performClick();
        host.current().findViewById(R.id.wishlistbutton).performClick();
        host.settle();
        assertTrue(host.screen(), host.current().findViewById(R.id.wishlistListView).isShown() && host.screen().contains("Café offert"));
    }
}
