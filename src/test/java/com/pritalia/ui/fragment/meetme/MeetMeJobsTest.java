package com.pritalia.ui.fragment.meetme;

import static com.pritalia.ui.fragment.plan.MapJobsTest.alert;
import static com.pritalia.ui.fragment.plan.MapJobsTest.position;
import static org.junit.Assert.assertTrue;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.service.polestar.MyNaoLocationService;
import com.pritalia.service.polestar.MyNaoMicroService;
import com.pritalia.ui.fragment.Screens;
import com.pritalia.ui.fragment.plan.MapJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** J38: MeetMe shows the friends on the map and sends my position, through the server's positions channel. */
@RunWith(RobolectricTestRunner.class)
public class MeetMeJobsTest {

    private AppHost host;

    @After
    public void endServices() {
        host.destroyServices();
    }

    @Test
    public void friendsShowOnTheMapAndMyPositionReachesThem() throws Exception {
        host = new AppHost();
        host.bindable(MyNaoMicroService.class, MyNaoLocationService.class);
        MapJobsTest.signIn(1);
        host.launch("pritalia://menu?target=meetMe");
        Screens.tap(host, R.id.btn_contact);
        assertTrue(host.screen(), host.screen().contains("Mes amis (1)\n              Erik\n              Il y a 2 minutes\n              0"));

        // Erik (member 2) hears of my position through the server's channel.
        final BlockingQueue<String> heard = new ArrayBlockingQueue<>(16);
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
    }
}
