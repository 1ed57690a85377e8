package com.pritalia.ui.fragment.actus;

import com.pritalia.AppHost;
import com.pritalia.ui.fragment.Content2Host;
import com.pritalia.ui.fragment.Screens;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsProbeTest {
    @After
    public void out() { Content2Host.signOut(); }

    void p(AppHost host) {
        System.out.println("PROBE " + ((ContainerActivity) host.current()).getCurrentFragment());
        System.out.println("PROBE " + host.screen());
    }

    @Test
    public void probe() {
        AppHost host = Content2Host.open(1, "stores");
        p(host);
        Screens.tap(host, "Actus");
        p(host);
        Screens.tap(host, "Promos");
        p(host);
        Screens.tap(host, "-20 % sur les vestes");
        p(host);
    }
}
