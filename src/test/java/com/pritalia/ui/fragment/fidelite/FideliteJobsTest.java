package com.pritalia.ui.fragment.fidelite;

import static org.junit.Assert.assertTrue;

import com.pritalia.AppHost;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25: a member's loyalty page shows the card's holder and number, and the loyalty services. */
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
    }
}
