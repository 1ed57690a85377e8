package com.pritalia.ui.fragment.infosPratiques;

import static org.junit.Assert.assertTrue;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: practical information, its traffic and parking pages, and the traffic link. */
@RunWith(RobolectricTestRunner.class)
public class InfosPratiquesJobsTest {

    @After
    public void signOut() {
        Content2Host.signOut();
    }

    @Test
    public void hoursThenTrafficThenParking() {
        AppHost host = Content2Host.open(1, "practicalInformation");
        assertTrue(host.screen(), host.screen().contains("de 10h à 20h"));

        Content2Host.tapRow(host, R.id.infos_pratiques_lv, 2);
        assertTrue(host.screen(), host.screen().contains("Autoroute E22"));

        Content2Host.back(host);
        Content2Host.tapRow(host, R.id.infos_pratiques_lv, 3);
        assertTrue(host.screen(), host.screen().contains("P2 Sud"));
    }
}
