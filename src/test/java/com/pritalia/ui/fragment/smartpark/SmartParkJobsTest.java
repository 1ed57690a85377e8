/*
 * Plays a whole SmartPark run on a Robolectric host. The map is opened with the two positioning
 * services bindable, positioning alerts put the phone inside the site and the car park, and two
 * in-vehicle activity reports arrive. The main looper is then advanced until the parking
 * notification is posted. The notification's intent is sent, and the test walks the confirm and
 * find-my-car screens. The host is a field so the @After step can end the bound services even when
 * an assertion fails.
 */
package com.pritalia.ui.fragment.smartpark;

import static com.pritalia.ui.fragment.plan.MapJobsTest.alert;
import static com.pritalia.ui.fragment.plan.MapJobsTest.position;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.service.polestar.MyNaoLocationService;
import com.pritalia.service.polestar.MyNaoMicroService;
import com.pritalia.ui.fragment.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/** SmartPark detects the parking, notifies, saves the car's place and finds the car, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SmartParkJobsTest {

    /** Play services recognise what the phone is doing. */
    private static void activity(AppHost host, int type) {
        // Sends one detected activity of the given type, with confidence 90 and both times 0, then
        // settles the host so work posted by the delivery runs before the next step.
        ActivityRecognition.ActivityRecognitionApi.deliver(new ActivityRecognitionResult(Collections.singletonList(new DetectedActivity(type, 90)), 0, 0));
        host.settle();
    }

    private AppHost host;

    @After
    public void endServices() {
        host.end();
    }

    @Test
    public void parkingIsDetectedNotifiedSavedAndTheCarFound() throws Exception {
        host = Screens.home();
        // Made bindable before the map opens, so both services are in place when the map screen
        // starts.
        host.bindable(MyNaoMicroService.class, MyNaoLocationService.class);
        Screens.menu(host, "map");
        alert(host, "ENTER_SITE");
        alert(host, "ENTER_PARK");
        position(host, 13.20015, 55.70960, 0);
        activity(host, DetectedActivity.IN_VEHICLE);
        // Waits 5.1 s of real time, not looper time, before the second in-vehicle report.
        Thread.sleep(5100);
        activity(host, DetectedActivity.IN_VEHICLE);
        // Moves the main looper's clock on by 41 s, so delayed tasks posted by the detection run
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(R.id.smartpark_notification);
        String text = String.valueOf(shadowOf(notification).getBigText());
        // The big text must end with the detected place, level 0, spot P1 B.
        assertTrue(text, text.endsWith("Niveau 0 : P1 B"));
        // Sending the content intent acts as the user's tap on the notification, and the settle
        // lets the screen it opens come up.
        notification.contentIntent.send();
        host.settle();
        assertTrue(host.screen(), host.screen().contains("Est-ce bien votre place ?\n           Niveau 0 : P1 B"));
        Screens.tap(host, R.id.confirm);
        Screens.tap(host, "Retrouver ma voiture");
        assertTrue(host.screen(), host.screen().contains("Votre place de parking\n           Niveau 0 : P1 B"));
        // A second position, away from the first, is given before confirming, and the guidance
        // then tells the user to go down to level 0.
        position(host, 13.20100, 55.71000, 5);
        Screens.tap(host, R.id.confirm);
        assertTrue(host.screen(), host.screen().contains("Descendez au niveau 0"));
    }
}
