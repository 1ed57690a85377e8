/*
 * Opens a film's detail from the movies menu, picks the second day in the day dialog, takes the
 * first show time and confirms adding it to the calendar, then rates the film and opens its
 * trailer. Dialogs are reached through the latest-dialog shadow, and intents through the
 * application's queue of started activities. Each step is followed by settle, so the screen is up
 * to date when it is read.
 */
package com.pritalia.ui.fragment.cinemas;

import static com.pritalia.ui.fragment.Screens.home;
import static com.pritalia.ui.fragment.Screens.menu;
import static com.pritalia.ui.fragment.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.activity.VideoFullscreenActivity;

import org.junit.Test;

import java.util.Calendar;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilmsJobsTest {

    /** A film from the list: its detail, tomorrow's show added to the calendar, a rating sent, the trailer. */
    @Test
    public void filmFromTheList() {
        AppHost host = home();
        menu(host, "movies");
        tap(host, "Le Phare");
        assertTrue(host.screen().contains("1h38min - Aventure - 2026 France"));
        tap(host, R.id.changeDayLayout);
        // The item at position 1 of the day list picks the second day shown, which the test then
        // expects to be tomorrow.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        host.settle();
        ViewGroup times = host.current().findViewById(R.id.schedulesContainer);
        // The chosen day has two show times, each one a child of the container.
        assertEquals(2, times.getChildCount());
        ((ViewGroup) host.current().findViewById(R.id.schedulesContainer)).getChildAt(0).performClick();
        host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that anything the confirm button posted has run before the
        // next started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Le Phare", event.getStringExtra("title"));
        Calendar show = Calendar.getInstance();
        show.add(Calendar.DAY_OF_YEAR, 1);
        show.set(Calendar.HOUR_OF_DAY, 14);
        show.set(Calendar.MINUTE, 0);
        // Both times are compared in whole minutes, because the expected calendar keeps the
        // current seconds and milliseconds; for example 14:00:37.512 and 14:00:00.000 fall in the
        // same minute after dividing by 60000.
        assertEquals(show.getTimeInMillis() / 60000, event.getLongExtra("beginTime", 0) / 60000);
        // The event lasts the film's 1h38min running time: 98 * 60000 = 5 880 000 ms between the
        // begin and end extras.
        assertEquals(98 * 60000L, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));
        host.settle();
        tap(host, R.id.rateLayout);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) shadowOf(rate).getView()).setRating(4);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Merci pour votre vote", ShadowToast.getTextOfLatestToast());
        tap(host, R.id.rateLayout);
        // A second rating attempt opens a dialog titled as already voted instead of the rating
        // bar; it is dismissed before the trailer is opened.
        assertEquals("Vous avez déjà voté", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tap(host, R.id.videoWebViewOverlay);
        assertTrue(host.current() instanceof VideoFullscreenActivity);
        // The full-screen activity's content root has the web view as its first child, and that
        // web view is loaded with the film's trailer page.
        assertEquals("http://127.0.0.1:8089/site/bandes-annonces/le-phare",
                shadowOf((WebView) ((ViewGroup) host.current().findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    }
}
