/*
 * Tests the news timeline from the app's start. They share and open news cards, answer
 * friend-request cards, and follow a loyalty news item to the loyalty card. card finds a card by a
 * text it shows and clicks a button inside that card. member calls the server's contact-request
 * endpoint directly as a given member, after fetching a token for that member. This lets a test
 * create server state before the app opens and restore it afterwards. Every test signs out after
 * it runs, through Content2Host.
 */
package com.pritalia.ui.fragment.actus;

import static com.pritalia.ui.fragment.Screens.home;
import static com.pritalia.ui.fragment.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.Content2Host;
import com.pritalia.ui.fragment.Screens;
import com.pritalia.ui.fragment.fidelite.FidMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @After
    public void signOut() {
        Content2Host.signOut();
    }

    /** The timeline's news card shared by a messaging app, then opened on its detail; a restaurant's news too. */
    @Test
    public void newsFromTheTimeline() {
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "com.android.mms";
        sms.activityInfo.name = "Compose";
        sms.nonLocalizedLabel = "Messages";
        // Registering one share target for plain text makes ACTION_SEND resolve, so the share
        // dialog lists that app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sms);
        AppHost host = home();
        card(host, "Marché de printemps", R.id.actu_item_button);
        // The dialog's content view holds the list of apps as its first child, and item 0 is the
        // only app registered.
        ListView apps = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        apps.performItemClick(null, 0, 0);
        host.settle();
        // host.outside records the share intent instead of running it, so its target package and
        // text can be checked.
        Intent sent = host.outside().get(0);
        assertEquals("com.android.mms", sent.getPackage());
        assertEquals("Marché de printemps\nProducteurs locaux sur la place centrale\nvia l'application Nova Lund",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        tap(host, "Marché de printemps");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Tout le week-end, fruits, fleurs et artisanat"));

        host.current().onBackPressed();
        host.settle();
        // back on the timeline, the cards keep their order: the car park's first
        screen = host.screen();
        // The check also fails when either text is missing: indexOf gives -1, and then neither
        // part of the condition holds.
        assertTrue(screen, screen.indexOf("places libres") >= 0 && screen.indexOf("places libres") < screen.indexOf("Marché de printemps"));
        RecyclerView timeline = host.current().findViewById(R.id.actus_listView);
        // The last card may not be laid out until the list reaches it. Scrolling there and
        // settling lets the text search find it.
        timeline.scrollToPosition(timeline.getAdapter().getItemCount() - 1);
        host.settle();
        tap(host, "Fika du dimanche");
        assertTrue(host.screen(), host.screen().contains("Une brioche offerte pour tout café acheté le dimanche."));
    }

    /** Sara's friend-request cards on her timeline: AnnaB's accepted, Oscar's refused. */
    @Test
    public void friendRequestCards() throws IOException {
        // The server records a request from member 4 to member 3 before the app opens, so member
        // 3's timeline shows a second request.
        member(4, "POST", "outgoing/3");
        AppHost host = Content2Host.open(3, "timeline");
        assertTrue(host.screen(), host.screen().contains("AnnaB souhaite vous ajouter à ses amis"));
        card(host, "AnnaB", R.id.actu_item_button_accept);
        card(host, "Oscar", R.id.actu_item_button_deny);
        // Once both cards are answered, no request text may remain on the timeline.
        assertFalse(host.screen(), host.screen().contains("souhaite vous ajouter"));
        // AnnaB's contact ended and her request sent again, as the server had it
        member(1, "PUT", "deny/3");
        member(1, "POST", "outgoing/3");
    }

    private static void card(AppHost host, String nickname, int button) {
        View v = Screens.find(host.current().getWindow().getDecorView(), nickname);
        // Climbs from the matching text up to the RecyclerView's child, which is the whole card.
        // If the text is missing, find gives null and this throws.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        // findViewById searches only inside that card, so the button clicked belongs to this card
        // and not to another one.
        v.findViewById(button).performClick();
        host.settle();
    }

    /** A member's loyalty news opens on its detail, which leads back to the loyalty card. */
    @Test
    public void loyaltyNews() {
        // Member 1 opens the app directly on the loyalty card through the deep link.
        AppHost host = Content2Host.open(1, "loyaltyCard");
        tap(host, "Points doublés chez Page et Plume");
        assertTrue(host.screen(), host.screen().contains("Présentez votre carte de fidélité en caisse pour doubler vos points."));
        tap(host, R.id.logged_actu_fid_button);
        assertTrue(((ContainerActivity) host.current()).getCurrentFragment() instanceof FidMainFragment);
    }

    /** The member's own contact-request call to the server, with a token of their own. */
    public static void member(int id, String method, String action) throws IOException {
        String base = "http://127.0.0.1:8089/fid/";
        // Asks for a token for member id. The reply is split on double quotes and the fourth piece
        // is taken, as in a one-field JSON object whose pieces are the brace, the key, the colon
        // and the value.
        String token = new Scanner(new URL(base + "tokens?customerId=" + id + "&gigya_token=t&secret=s").openStream())
                .useDelimiter("\"").tokens().skip(3).findFirst().get();
        HttpURLConnection c = (HttpURLConnection) new URL(base + "profiles/" + id + "/contact_requests/" + action).openConnection();
        c.setRequestMethod(method);
        // The token is sent unchanged after "Basic ".
        c.setRequestProperty("Authorization", "Basic " + token);
        // Any status other than 200 fails the test.
        assertTrue(c.getResponseCode() == 200);
    }
}
