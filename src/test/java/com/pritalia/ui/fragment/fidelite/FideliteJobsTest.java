/*
 * Checks member 1's loyalty page: the services tab lists the card holder, the card number and a
 * loyalty service. Tapping the holder's name shows the card's front, and clicking the front flips
 * the card to its back, which carries the number.
 */
package com.pritalia.ui.fragment.fidelite;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A member's loyalty page shows the card's holder and number, and the loyalty services; the card turns to its bar code. */
@RunWith(RobolectricTestRunner.class)
public class FideliteJobsTest {

    @After
    public void signOut() {
        Content2Host.signOut();
    }

    @Test
    public void memberSeesCardAndLoyaltyServices() {
        AppHost host = Content2Host.open(1, "loyaltyCard");
        Content2Host.tap(host, "Services");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Anna Berg") && screen.contains("0001000000014") && screen.contains("Emballage cadeau"));

        Content2Host.tap(host, "Anna Berg");
        TextView recto = host.current().findViewById(R.id.cardRecto);
        // The front must be visible and show the holder's name with its title before it is
        // flipped.
        assertTrue(host.screen(), recto.isShown() && recto.getText().toString().equals("Mme Anna Berg"));
        recto.performClick();
        host.settle();
        TextView code = host.current().findViewById(R.id.cardVersoNumber);
        // The flip counts as done when the back's number view is shown and not empty while the
        // front is hidden.
        assertTrue(host.screen(), code.isShown() && code.length() > 0 && !recto.isShown());
    }
}
