/*
 * Opens the styling content screen of centre 1 and checks, in one dump of the screen text, that
 * both targets and a product of the first target appear. Signs out after each test.
 */
package com.pritalia.ui.fragment.styling;

import static org.junit.Assert.assertTrue;

import com.pritalia.AppHost;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The styling page shows its targets and the products of the first. */
@RunWith(RobolectricTestRunner.class)
public class StylingJobsTest {

    @After
    public void signOut() {
        Content2Host.signOut();
    }

    @Test
    public void targetsAndProductsShow() {
        AppHost host = Content2Host.open(1, "styling");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Femme") && screen.contains("Homme") && screen.contains("Robe d'été - Atelier Lina"));
    }
}
