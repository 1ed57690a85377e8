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
import android.widget.RatingBar;

import com.pritalia.AppHost;
import com.pritalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilmsJobsTest {

    /** J21: a film from the list: its detail, a show added to the calendar, then a rating sent. */
    @Test
    public void filmFromTheList() {
        AppHost host = home();
        menu(host, "movies");
        tap(host, "Le Phare");
        assertTrue(host.screen().contains("1h38min - Aventure - 2026 France"));
        ((ViewGroup) host.current().findViewById(R.id.schedulesContainer)).getChildAt(0).performClick();
        host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Le Phare", event.getStringExtra("title"));
        assertEquals(98 * 60000L, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));
        host.settle();
        tap(host, R.id.rateLayout);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) shadowOf(rate).getView()).setRating(4);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Merci pour votre vote", ShadowToast.getTextOfLatestToast());
        tap(host, R.id.rateLayout);
        assertEquals("Vous avez déjà voté", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
