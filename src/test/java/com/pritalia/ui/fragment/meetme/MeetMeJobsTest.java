package com.pritalia.ui.fragment.meetme;

import static com.pritalia.ui.fragment.actus.NewsJobsTest.member;
import static com.pritalia.ui.fragment.plan.MapJobsTest.alert;
import static com.pritalia.ui.fragment.plan.MapJobsTest.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.polestar.MyNaoLocationService;
import com.pritalia.service.polestar.MyNaoMicroService;
import com.pritalia.ui.fragment.Screens;
import com.pritalia.ui.fragment.plan.MapJobsTest;
import com.pritalia.ui.fragment.prehome.SignInJobsTest;
import com.pritalia.ui.fragment.recherche.SearchJobsTest;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** MeetMe shows the friends on the map, sends my position through the server's positions channel, a friend request accepted adds a friend, and a member found by the search is sent one. */
@RunWith(RobolectricTestRunner.class)
public class MeetMeJobsTest {

    private AppHost host;
    private boolean accepted;
    private boolean requested;

    /** The positions channel of an earlier run closed, as after a sign-out. */
    @Before
    public void closeChannel() {
        GeolocationService.getInstance().disconnectWebSocket();
    }

    /** Ends the run; Oscar's request to Anna stands again and Erik's to Oscar is withdrawn, as the server had them. */
    @After
    public void endServices() throws IOException {
        host.end();
        GeolocationService.getInstance().disconnectWebSocket();
        if (accepted) {
            member(1, "PUT", "deny/4");
            member(4, "POST", "outgoing/1");
        }
        if (requested) {
            member(2, "PUT", "deny/4");
        }
    }

    @Test
    public void friendsShowMyPositionReachesThemAndAnAcceptedRequestAddsOne() throws Exception {
        host = new AppHost();
        host.bindable(MyNaoMicroService.class, MyNaoLocationService.class);
        MapJobsTest.signIn(1);
        host.launch("pritalia://menu?target=meetMe");
        Screens.tap(host, R.id.btn_contact);
        assertTrue(host.screen(), host.screen().matches("(?s).*Mes amis \\(1\\)\n +Erik\n +Il y a \\d+ minutes\n +0\n.*"));

        // Erik (member 2) hears of my position through the server's channel.
        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        IO.Options own = new IO.Options();
        own.forceNew = true;
        Socket erik = IO.socket("http://127.0.0.1:8090?customerId=2", own);
        erik.on("contact-positions", args -> heard.add(args[0].toString()));
        erik.connect();
        alert(host, "ENTER_SITE");
        position(host, 13.2240, 55.7190, 5);
        String positions = "";
        while (!positions.contains("13.224")) {
            positions = heard.poll(5, TimeUnit.SECONDS);
            assertTrue("no position of mine", positions != null);
        }
        erik.disconnect();
        assertTrue(positions, positions.contains("\"customerId\":\"1\""));

        Screens.menu(host, "timeline");
        View card = Screens.find(host.current().getWindow().getDecorView(), "Oscar souhaite vous ajouter à ses amis");
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.actu_item_button_accept).performClick();
        accepted = true;
        host.settle();
        Screens.menu(host, "meetMe");
        Screens.tap(host, R.id.btn_contact);
        assertTrue(host.screen(), host.screen().contains("Mes amis (2)\n              Erik\n              Oscar"));
    }

    /** A new member opens MeetMe: its terms open and close, and her acceptance, answered after she has left, is kept. */
    @Test
    public void theTermsCloseAndAnAcceptanceAnsweredAfterLeavingIsKept() throws Exception {
        host = new AppHost();
        MapJobsTest.signIn(Integer.parseInt(SignInJobsTest.deskMember("mia@example.com", "Mia", "Ros", "1992-04-02T00:00:00.000Z").getString("customerId")));
        host.launch("pritalia://menu?target=meetMe");
        View terms = host.current().findViewById(R.id.meetme_cgu_text);
        Screens.tap(host, R.id.meetme_cgu);
        assertTrue(terms.isShown());
        Screens.tap(host, R.id.meetme_close_cgu);
        assertFalse(terms.isShown());
        host.current().findViewById(R.id.meetme_accept).performClick();
        Screens.menu(host, "timeline");
        assertTrue(host.current().getSharedPreferences("preferences", 0).getBoolean("mmDisclaimerAccepted", false));
    }

    /** Erik finds Oscar in the search's members and asks him to be friends; the app opens away from MeetMe, so Erik's position on the server stays. */
    @Test
    public void aMemberFoundBySearchIsSentARequest() throws Exception {
        host = new AppHost();
        MapJobsTest.signIn(2);
        SearchJobsTest.openSearch(host);
        SearchJobsTest.search(host, "Oscar");
        Screens.tap(host, "Membres");
        View row = Screens.find(host.current().findViewById(R.id.search_result_container), "Oscar");
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.add_meetme_button).performClick();
        requested = true;
        host.settle();
        assertEquals(host.current().getString(R.string.meetme_add_confirmed, "Oscar"), ShadowToast.getTextOfLatestToast());
        assertTrue(!row.findViewById(R.id.add_meetme_button).hasOnClickListeners());
    }
}
