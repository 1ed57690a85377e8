package com.pritalia.ui.fragment.actus;

import static com.pritalia.ui.fragment.Screens.home;
import static com.pritalia.ui.fragment.Screens.tap;
import static org.junit.Assert.assertTrue;

import com.pritalia.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /** J18: the timeline's news card opens its detail. */
    @Test
    public void newsFromTheTimeline() {
        AppHost host = home();
        tap(host, "Marché de printemps");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Tout le week-end, fruits, fleurs et artisanat"));
    }
}
