package com.pritalia.ui.fragment.urban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.Content2Host;
import com.pritalia.ui.fragment.recherche.SearchJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Urban transport from its link: nearby stops, the filter, a stop's detail, the trip planner. */
@RunWith(RobolectricTestRunner.class)
public class UrbanJobsTest {

    private AppHost host;

    private ContainerActivity open(String item) throws Exception {
        host = new AppHost();
        SearchJobsTest.signIn();
        host.launch("pritalia://detail?target=practicalInformation&item=" + item);
        return (ContainerActivity) host.current();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void nearbyStopsFilterAndStopDetail() throws Exception {
        ContainerActivity a = open("transport");
        assertTrue(host.screen(), host.screen().contains("Nova Lund\n") && host.screen().contains("Bus, Tramway"));

        // Bus unticked then Back leaves the filter as it was; unticked then OK keeps the tramway only.
        untickBus(a).onBackPressed();
        host.settle();
        untickBus(a).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.settle();
        assertTrue(host.screen(), host.screen().contains("Tramway ·") && !host.screen().contains("Bus ·"));

        // The nearest stop: its first line, with that line's direction and times.
        tap((ListView) a.findViewById(R.id.urban_stops_list), 0);
        host.settle();
        String detail = host.screen();
        assertTrue(detail, detail.contains("NOVA LUND") && detail.contains("Direction Gare de Lund"));
        assertTrue(detail, detail.matches("(?s).*\\d\\d:\\d\\d - \\d\\d:\\d\\d.*"));

        // "Y aller": the trip from the centre to the stop.
        a.findViewById(R.id.detail_go_button).performClick();
        host.settle();
        assertTrue(host.screen(), host.screen().contains("À pied · 1 min"));
    }

    private AlertDialog untickBus(ContainerActivity a) {
        a.findViewById(R.id.urban_filter_button).performClick();
        host.settle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> bus = new ArrayList<>();
        filter.getWindow().getDecorView().findViewsWithText(bus, "Bus", View.FIND_VIEWS_WITH_TEXT);
        bus.get(0).performClick();
        return filter;
    }

    /** A stop's line strip scrolled to the line at page, as a finger does. */
    private void showLine(int page) {
        HorizontalScrollView strip = host.current().findViewById(R.id.detail_lignes_sv);
        ViewGroup lines = (ViewGroup) strip.getChildAt(0);
        strip.scrollTo(page * (lines.getChildAt(2).getLeft() - lines.getChildAt(1).getLeft()), 0);
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        host.settle();
    }

    /** "Inverser" shows for a line with two directions, from one line to the next and back. */
    @Test
    public void stopDetailSwapsTwoWayLinesOnly() throws Exception {
        ContainerActivity a = open("transport");
        Content2Host.tap(host, "Centrumgatan");
        View swap = a.findViewById(R.id.detail_revert_directions_button);
        assertEquals(View.VISIBLE, swap.getVisibility());
        showLine(1);
        assertEquals(View.GONE, swap.getVisibility());
        showLine(0);
        assertEquals(View.VISIBLE, swap.getVisibility());
    }

    @Test
    public void tripPlannerFromAnAddress() throws Exception {
        ContainerActivity a = open("itinerary");
        a.findViewById(R.id.urban_itinerary_search).performClick();
        assertTrue(host.screen(), host.screen().contains("Saisissez une adresse."));

        ((TextView) a.findViewById(R.id.urban_itinerary_address)).setText("Gare de Lund");
        a.findViewById(R.id.urban_itinerary_search).performClick();
        host.settle();
        assertTrue(host.screen(), host.screen().contains("Ligne 1 · 11 min") && host.screen().contains("À pied · 34 min"));

        // A trip's steps come from the points the planner resolved.
        tap((ListView) a.findViewById(R.id.urban_itinerary_list), 0);
        host.settle();
        assertTrue(host.screen(), host.screen().contains("Ligne 1 de Gare de Lund à Nova Lund"));
        a.onBackPressed();
        host.settle();
        assertTrue(host.screen(), host.screen().contains("Ligne 1 · 11 min"));

        // an address that names nothing, sent whole: its '&' starts no other parameter
        ((TextView) a.findViewById(R.id.urban_itinerary_address)).setText("Lund&Atlantis");
        a.findViewById(R.id.urban_itinerary_search).performClick();
        host.settle();

        assertTrue(host.screen(), host.screen().contains("Aucun itinéraire trouvé."));
        assertTrue(host.screen(), host.screen().contains("[list of 0]"));
    }
}
