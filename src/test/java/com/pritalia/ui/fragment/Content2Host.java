/*
 * Helpers for tests that start with a member already signed in and the app opened on a menu deep
 * link. open first registers a fresh account through GSAPI, with each reply kept in a static field
 * that the next step reads. It then writes the member number into the account's data and launches
 * AppHost on the link. tap, tapRow and back act on the current activity and settle the host after
 * each action, and signOut undoes the sign-in for later tests.
 */
package com.pritalia.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.GSAPI;
import com.pritalia.AppHost;
import com.pritalia.ui.activity.ContainerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The content2 job tests' start: a member who signed in earlier (an account of the Gigya stand-in
 * tied to a member of stubs/server) opens the app with a menu link, as from a notification.
 */
public class Content2Host {

    /**
     * Holds the reply of the latest call. It has to be a field because the GSAPI callback is a
     * lambda, and a lambda cannot assign a local variable.
     */
    private static GSResponse last;

    /** Member numFid signed in, the app launched on pritalia://menu?target=target. */
    public static AppHost open(int numFid, String target) {
        // Sign-in runs first, so the session already exists when the app starts.
        signIn(numFid);
        AppHost host = new AppHost();
        host.launch("pritalia://menu?target=" + target);
        return host;
    }

    private static void signIn(int numFid) {
        // Logging out first drops any session an earlier test left, so the registration below
        // starts with no session.
        GSAPI.getInstance().logout();
        call("accounts.initRegistration", new GSObject());
        GSObject p = new GSObject();
        // The registration token is read from initRegistration's reply; if the reply has no such
        // key, null is sent instead.
        p.put("regToken", last.getString("regToken", null));
        // A random address for each call keeps these registrations from colliding with accounts
        // created by earlier tests.
        p.put("email", UUID.randomUUID() + "@example.com");
        p.put("password", "secret1");
        p.put("finalizeRegistration", true);
        call("accounts.register", p);
        GSObject data = new GSObject();
        // The member number is written as a quoted JSON string, so 3 gives {"numFid":"3"} and not
        // a bare number.
        data.put("data", "{\"numFid\":\"" + numFid + "\"}");
        call("accounts.setAccountInfo", data);
    }

    /** Signs the member out of the stand-in and the app, for the next tests. */
    public static void signOut() {
        GSAPI.getInstance().logout();
        // The app keeps its own user and token in ContainerActivity, and both are cleared here in
        // addition to the GSAPI logout.
        ContainerActivity.setUser(null);
        ContainerActivity.setToken(null);
    }

    private static void call(String method, GSObject params) {
        // Idling the main looper runs whatever the request queued on it. The next step relies on
        // that to find last already set when it reads it.
        GSAPI.getInstance().sendRequest(method, params, true, (m, response, u) -> last = response, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first visible view showing text that a click reaches (itself, a parent or its list row). */
    public static void tap(AppHost host, String text) {
        List<View> found = new ArrayList<>();
        // Collects every visible TextView whose text matches exactly, in tree order, so the first
        // match that leads to a click is the one used.
        find(host.current().getWindow().getDecorView(), text, found);
        for (View view : found) {
            // Walks up from each match until the parent is no longer a View. The first view with a
            // click listener gets clicked; failing that, a view that sits directly in an
            // AdapterView gets an item click on its row.
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    host.settle();
                    return;
                }
                // A list row gets its click through the list's item click, not through a listener
                // of its own, so its position and item id are looked up and passed to the list.
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    host.settle();
                    return;
                }
            }
        }
        // The dump of the current screen is added to the message, so a failure shows what was
        // visible.
        throw new AssertionError("no \"" + text + "\" to tap in\n" + host.screen());
    }

    /** Taps row position of the list listId and settles. */
    public static void tapRow(AppHost host, int listId, int position) {
        AdapterView<?> list = host.current().findViewById(listId);
        // Children are indexed from the first visible position, so position 5 in a list that shows
        // 3 onward is child 2. A row that is off screen gives null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            // For a row that is off screen, the adapter builds a view, so performItemClick still
            // receives a row.
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();
    }

    /** Goes back as the Back key does and settles. */
    public static void back(AppHost host) {
        host.current().onBackPressed();
        host.settle();
    }

    private static void find(View root, String text, List<View> found) {
        // A view that is not VISIBLE is skipped together with all its children, so only text on
        // the visible tree can be tapped.
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        // contentEquals compares the characters of the CharSequence, so styled text still matches
        // when its characters are the same.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), text, found);
            }
        }
    }
}
