/*
 * Acts as a user on the app's screens in the content tests. home launches the app signed out and
 * past the tutorial, menu opens a drawer entry chosen by getIdCardiweb, and tap and press find a
 * view by its text or its id. Text taps try list rows first and fall back to the nearest clickable
 * view that holds the text. Every action except press ends in host.settle() before the caller
 * reads the screen.
 */
package com.pritalia.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gigya.socialize.android.GSAPI;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.ui.activity.ContainerActivity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

/** What a user does in the content jobs' tests: skip the tutorial, open a menu item, tap a text. */
public final class Screens {

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private Screens() {
    }

    /** Starts the app from the launcher, nobody signed in, and skips the tutorial ("Plus tard"). */
    public static AppHost home() {
        AppHost host = new AppHost();
        // Both the GSAPI session and the app's stored user are cleared, so the launch starts with
        // nobody signed in.
        GSAPI.getInstance().logout();
        ContainerActivity.setUser(null);
        host.launch(null);
        // Tapping "Plus tard" leaves the tutorial, and the assertion checks that ContainerActivity
        // is what comes up next.
        tap(host, "Plus tard");
        assertTrue(host.current() instanceof ContainerActivity);
        return host;
    }

    public static void menu(AppHost host, String id) {
        ListView drawer = host.current().findViewById(R.id.left_drawer);
        for (int position = 0; position < drawer.getCount(); position++) {
            Object item = drawer.getItemAtPosition(position);
            // Drawer items that are not MenuItem are skipped. Matching uses getIdCardiweb, not the
            // label shown.
            if (item instanceof MenuItem && id.equals(((MenuItem) item).getIdCardiweb())) {
                // The drawer list itself is passed as the clicked view, because no row view is
                // looked up here.
                drawer.performItemClick(drawer, position, drawer.getItemIdAtPosition(position));
                host.settle();
                return;
            }
        }
        fail("no menu " + id);
    }

    /** Taps the list row or the view that shows this text. */
    public static void tap(AppHost host, String text) {
        View root = host.current().getWindow().getDecorView();
        // Rows are tried first because a list row is chosen through the list's item click, which a
        // performClick on its text view would not trigger.
        if (!tapRow(root, text)) {
            View v = find(root, text);
            if (v == null) {
                // fail throws, so v is never null past this point.
                fail("no " + text + " in\n" + host.screen());
            }
            // Climbs to the nearest clickable ancestor. If there is none, the loop stops at the
            // top view and clicks that one.
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            v.performClick();
        }
        host.settle();
    }

    public static void tap(AppHost host, int id) {
        View v = host.current().findViewById(id);
        // isShown also requires every ancestor to be visible, so a view inside a hidden screen
        // counts as missing.
        if (v == null || !v.isShown()) {
            fail("no view " + id + " in\n" + host.screen());
        }
        v.performClick();
        host.settle();
    }

    /** Taps the view with this id and gives the activity it starts for another app (a dialer, a share sheet). */
    public static Intent press(AppHost host, int id) {
        View v = host.current().findViewById(id);
        if (v == null || !v.isShown()) {
            fail("no view " + id + " in\n" + host.screen());
        }
        v.performClick();
        // Robolectric records started activities instead of running them. This takes the earliest
        // start not yet taken, which is this click's when none was pending, or null if nothing was
        // started; press does not settle the host.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A depth-first search that returns the first visible TextView with exactly this text, or
     * null. It never looks inside a subtree that is not VISIBLE.
     */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean tapRow(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), text) != null) {
                    // Child i sits at adapter position first visible + i. For example, child 1 is
                    // position 5 when position 4 is the first one shown.
                    int position = list.getFirstVisiblePosition() + i;
                    // performItemClick returns true only when the list has an item click listener,
                    // and a false result sends tap to its fallback search.
                    return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                }
            }
        }
        // Recurses through all children so that lists anywhere in the tree are found. The first
        // list that handles the click ends the search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapRow(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
