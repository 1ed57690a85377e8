/*
 * Drives the services screens end to end through Content2Host, which opens a content screen of
 * centre 1 by its menu key, and checks the text, intents and fragments that taps produce. Each
 * test opens its own AppHost. The sign-in is undone after every test, so the next one starts
 * signed out.
 */
package com.pritalia.ui.fragment.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.Content2Host;
import com.pritalia.ui.fragment.Screens;
import com.pritalia.ui.fragment.plan.PlanFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The services list with its pane, and the services space with its pages. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    @After
    public void signOut() {
        Content2Host.signOut();
    }

    /**
     * Reads the title of the current screen, so call it only after a tap has settled on the screen
     * being checked.
     */
    private static String title(AppHost host) {
        return ((TextView) host.current().findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void pickingAServiceShowsItsPane() {
        AppHost host = Content2Host.open(1, "services");
        // Index 1 is the second row of the list, which the test expects to be the gift-wrapping
        // service.
        Content2Host.tapRow(host, R.id.menu_listView, 1);
        assertTrue(title(host), title(host).equals("Emballage cadeau"));
        assertTrue(host.screen(), host.screen().contains("Niveau 1, Sud"));

        // press hands back the intent the call button fires, so its tel: data can be checked
        // without dialling.
        Intent dial = Screens.press(host, R.id.callButton);
        assertEquals("tel:0465401001", dial.getDataString());
        // The go button must put a PlanFragment in the container, which shows the service on the
        // map.
        Screens.tap(host, R.id.goButton);
        assertTrue(((ContainerActivity) host.current()).getCurrentFragment() instanceof PlanFragment);
    }

    @Test
    public void servicesSpacePageLinksToAService() {
        AppHost host = Content2Host.open(1, "clickAndServices");
        Content2Host.tap(host, "Services à la carte");
        Content2Host.tap(host, "Emballage cadeau");
        // Tapping a service on the services-space page leads to a screen that also lists other
        // services, such as the stroller loan.
        assertTrue(host.screen(), host.screen().contains("Prêt de poussettes"));
    }

    @Test
    public void servicesSpacePageShowsItsPlaceOnTheMap() {
        AppHost host = Content2Host.open(1, "clickAndServices");
        Content2Host.tap(host, "Accueil");
        Content2Host.tap(host, "Voir sur le plan");
        PlanFragment plan = (PlanFragment) ((ContainerActivity) host.current()).getCurrentFragment();
        // Exactly one place is selected on the map, and it is the one with id S001, for the
        // reception page.
        assertEquals(1, plan.getSelectedEmplacementsIds().size());
        assertEquals("S001", plan.getSelectedEmplacementsIds().get(0));
    }
}
