/*
 * Drives the app shell end to end through AppHost. launch, with an optional link, returns the
 * activity reached, and settle runs pending work and returns the current activity. current, screen
 * and outside give the foreground activity, its visible text and the intents sent out of the app.
 * Sign-in state lives in statics, namely the GSAPI session and ContainerActivity's user, so every
 * test starts and ends signed out. Helpers register accounts through GSAPI requests, add a sharing
 * app to the package manager and tap views found by their text. Together they cover splash
 * routing, the drawer, links, migration, back and exit, errors, share, sign-in prompts and the arc
 * menu.
 */
package com.pritalia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.ui.activity.splash.SplashActivity;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.actus.ActusFragment;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.fragment.common.ErrorFragment;
import com.pritalia.ui.fragment.todo.TodoFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.MenuUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The shell's jobs, run from the launcher against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * A fresh host per test, built before each one.
     */
    private AppHost host;

    @Before
    public void signedOut() {
        host = new AppHost();
        // Signing out before the test as well as after it clears any state left behind by earlier
        // tests.
        signOut();
    }

    /** Leaves nobody signed in for the tests that follow (the sandbox keeps the app's statics). */
    @After
    public void signOut() {
        GSAPI.getInstance().logout();
        ContainerActivity.setUser(null);
    }

    /** Nobody signed in goes to the pre-home, a signed-in member to the main screen with his name. */
    @Test
    public void splashLeadsToPreHomeThenToTheMainScreenOnceSignedIn() {
        // With no session, the launch stops on the pre-home.
        assertTrue(host.launch(null) instanceof PreHomeActivity);
        signIn("1");
        assertTrue(host.launch(null) instanceof ContainerActivity);
        // The member for loyalty number 1 is looked up on the server, and its nickname reaches
        // both the static user and the header view.
        assertEquals("AnnaB", ContainerActivity.getConnectedUser().getNickname());
        assertEquals("AnnaB", ((TextView) main().findViewById(R.id.header_name)).getText().toString());
        assertTrue(main().getCurrentFragment() instanceof ActusFragment);
    }

    /** launchApp's order: a session without a loyalty number, or one the server doesn't know, goes to the pre-home. */
    @Test
    public void sessionsWithoutAMemberGoToPreHome() {
        // This is a session whose account carries no loyalty number, and the launch still ends on
        // the pre-home.
        signIn(null);
        assertTrue(host.launch(null) instanceof PreHomeActivity);
        // Number 99 is unknown to the server, so no connected user is set.
        signIn("99");
        assertTrue(host.launch(null) instanceof PreHomeActivity);
        assertNull(ContainerActivity.getConnectedUser());
    }

    /** The drawer lists the menu (resources and server) and each of its ids opens a screen. */
    @Test
    public void drawerOpensEveryConfiguredIdSignedOut() {
        host.launch(null);
        // Leaves the pre-home for the main screen without signing in.
        tap("Plus tard");
        ListView drawer = (ListView) main().findViewById(R.id.left_drawer);
        StringBuilder ids = new StringBuilder();
        for (int position = 1; position < drawer.getCount(); position++) {
            MenuItem item = (MenuItem) drawer.getItemAtPosition(position);
            ids.append(item.getIdCardiweb()).append(' ');
            drawer.performItemClick(drawer, position, drawer.getItemIdAtPosition(position));
            host.settle();
            assertTrue(item.getIdCardiweb(), host.current() instanceof ContainerActivity);
            assertNotNull(item.getIdCardiweb(), main().getCurrentFragment());
            assertFalse(item.getIdCardiweb(), main().getCurrentFragment() instanceof TodoFragment);
        }
        // resources' ids, then the server's items (the outdated one left out); notifications needs a user
        assertTrue(ids.toString(), ids.toString().startsWith("timeline stores restaurants orderFood movies map meetMe services "));
        assertTrue(ids.toString(), ids.toString().endsWith("smartPark soldes bistro webview "));
        // The last four rows are smartPark, soldes, bistro and webview, so count minus 3 is the
        // soldes row, which shows its server label.
        assertTrue(rowText(drawer, drawer.getCount() - 3).contains("Soldes d'été"));
        // Position 1 is the timeline, so position 2 is the stores row, which shows its resource
        // label.
        assertTrue(rowText(drawer, 2).contains(main().getString(R.string.menu_stores)));
        // the header asks to sign in
        drawer.performItemClick(drawer, 0, 0);
        assertTrue(host.settle() instanceof PreHomeActivity);
    }

    /** Signed in: the header opens the account and the ids that need a user open their screens. */
    @Test
    public void drawerHeaderAndUserOnlyIdsSignedIn() {
        signIn("1");
        host.launch(null);
        ListView drawer = (ListView) main().findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer, 0, 0);
        host.settle();
        assertTrue(main().getCurrentFragment() instanceof AccountFragment);
        // Each pair maps a menu id that needs a user to the simple name of the fragment it must
        // open.
        String[][] screens = {{"notifications", "NotificationsListFragment"}, {"meetMe", "MeetMeFragment"}, {"instaply", "InstaplyFragment"}};
        for (String[] screen : screens) {
            main().clickAndSelectMenuItem(MenuUtils.getMapMenuItem().get(screen[0]));
            host.settle();
            assertEquals(screen[1], main().getCurrentFragment().getClass().getSimpleName());
        }
    }

    /** A launch link survives the pre-home; in-app links open store, film, news, map, menu, tel: and web. */
    @Test
    public void linksOpenTheirScreens() {
        // The link is given at launch and still applies once the pre-home is dismissed. Its
        // storeId reaches the fragment as the STORE_ID argument.
        host.launch("pritalia://detail?target=store&storeId=101&productId=201");
        tap("Plus tard");
        assertTrue(main().getCurrentFragment() instanceof BoutiqueDetailFragment);
        assertEquals(101, main().getCurrentFragment().getArguments().getInt("STORE_ID"));
        assertScreen("pritalia://detail?target=movie&movieId=F1", "FilmDetailFragment");
        // A second link scheme is accepted too.
        assertScreen("novalund://detail?target=timeline&eventId=2", "ActuDetailFragment");
        assertScreen("pritalia://detail?target=map&placeId=S001", "PlanFragment");
        assertScreen("pritalia://menu?target=movies", "FilmListFragment");
        assertScreen("pritalia://detail?target=practicalInformation&item=parking", "ParkingFragment");
        main().goToURL("http://127.0.0.1:8089/site/acces", "Accès");
        host.settle();
        assertTrue(main().getCurrentFragment() instanceof WebViewFragment);
        main().goToURL("tel:+46460000000");
        host.settle();
        // The last intent sent outside is the dial intent for the tel: link.
        Intent dial = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+46460000000", dial.getDataString());
    }

    /** The link parser's rules: bad or unknown links fall back to the timeline, none crashes. */
    @Test
    public void badLinksFallBackToTheTimeline() {
        // A link with no target opens the timeline.
        host.launch("pritalia://link");
        tap("Plus tard");
        assertTrue(main().getCurrentFragment() instanceof ActusFragment);
        for (String link : new String[]{"pritalia://detail?target=store&storeId=x", "pritalia://menu?target=nope",
                "pritalia://detail?target=nope", "pritalia://detail", "pritalia://other", "pritalia://detail?target=practicalInformation&item=infotrafic"}) {
            Object before = main().getCurrentFragment();
            assertScreen(link, "ActusFragment");
            // Each bad link replaces the screen with a new timeline fragment instead of leaving
            // the current one.
            assertTrue(link, before != main().getCurrentFragment());
        }
        Object before = main().getCurrentFragment();
        // With a bad serviceid, this link changes nothing: the same fragment stays.
        main().goToURL("pritalia://link?target=espaceservices&serviceid=x");
        host.settle();
        assertTrue(before == main().getCurrentFragment());
        // a menu id that the shell doesn't know opens the placeholder screen
        main().menuClicked(new MenuItem("nope", R.string.menu_timeline, true, 0, 0, "Nope", false));
        host.settle();
        assertTrue(main().getCurrentFragment() instanceof TodoFragment);
        // a menu link that needs a user, with no session, goes to the pre-home
        main().goToURL("pritalia://menu?target=meetMe");
        assertTrue(host.settle() instanceof PreHomeActivity);
    }

    /** launchApp's order: a migrated centre is shown the migration screen before any sign-in check. */
    @Test
    public void migratedCentreShowsTheMigrationScreen() {
        signIn("1");
        // The signed-in session is ignored: the migrated splash goes to the migration screen
        // before any sign-in check.
        Robolectric.buildActivity(MigratedSplash.class).setup();
        Activity migration = host.settle();
        assertTrue(migration instanceof MigrationActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only one dialog has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The positive button sends the centre_migre_url resource out of the app.
        assertEquals(migration.getString(R.string.centre_migre_url), host.outside().get(host.outside().size() - 1).getDataString());
    }

    /** Back at the root asks first, then exits; the error overlay's retry removes it and reloads. */
    @Test
    public void backAtRootConfirmsAndRetryReloads() {
        signIn("1");
        host.launch(null);
        // The film detail is stacked above the timeline, so the first back returns to the timeline
        // without a toast.
        main().goToURL("pritalia://detail?target=movie&movieId=F1", true);
        host.settle();
        main().onBackPressed();
        host.settle();
        assertTrue(main().getCurrentFragment() instanceof ActusFragment);
        assertNull(ShadowToast.getTextOfLatestToast());
        main().onBackPressed();
        // The second back only shows the exit_confirm toast, and the third finishes the activity.
        assertEquals(main().getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(main().isFinishing());
        main().onBackPressed();
        assertTrue(main().isFinishing());

        host.launch("pritalia://detail?target=store&storeId=101");
        main().showErrorView();
        host.settle();
        assertTrue(host.screen().contains(main().getString(R.string.error_message)));
        tap(main().getString(R.string.error_retry));
        // Retry removes the error fragment, found by its class-name tag, and the store content is
        // loaded again.
        assertNull(main().getSupportFragmentManager().findFragmentByTag(ErrorFragment.class.getName()));
        assertTrue(host.screen().contains("Atelier Lina"));
    }

    /** Share offers the phone's apps that send text, and sends the text to the one chosen. */
    @Test
    public void shareOffersTheAppsAndSendsToTheChosenOne() {
        // Adds a fake app that receives shared text, so the share dialog has one entry to pick.
        installApp("org.example.messages", "Messages");
        host.launch(null);
        tap("Plus tard");
        tap(main().getString(R.string.footer_share));
        host.settle();
        // The screen text is the failure message when the app's label is not found in the dialog.
        assertTrue(host.screen(), tapInDialog("Messages"));
        host.settle();
        Intent sent = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The sent intent is aimed at the chosen app's package and carries the text to share.
        assertEquals("org.example.messages", sent.getPackage());
        assertNotNull(sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Signed out, Instaply (by a launch link) and MeetMe show the sign-in prompt, whose register button opens the pre-home's form. */
    @Test
    public void instaplyAndMeetMeSignedOutPromptToSignIn() {
        host.launch("pritalia://link?target=instaply");
        tap("Plus tard");
        assertEquals(View.VISIBLE, main().findViewById(R.id.login_incitation).getVisibility());
        assertTrue(host.screen().contains(main().getString(R.string.instaply_incitation_title)));
        main().clickAndSelectMenuItem(MenuUtils.getMapMenuItem().get("meetMe"));
        host.settle();
        assertEquals(View.VISIBLE, main().findViewById(R.id.login_incitation).getVisibility());
        assertTrue(host.screen().contains(main().getString(R.string.meetme_incitation_title)));
        main().findViewById(R.id.login_incitation_register_button).performClick();
        assertTrue(host.settle() instanceof PreHomeActivity);
        // The pre-home is opened with prehomeReason set to prehomeRegister.
        assertEquals("prehomeRegister", host.current().getIntent().getStringExtra("prehomeReason"));
    }

    /** Signed in, the arc menu opens and its first button (outside the centre: stores) opens that screen. */
    @Test
    public void arcMenuOpensItsScreen() {
        signIn("1");
        host.launch(null);
        View control = main().findViewById(R.id.control_layout);
        // A touch down on the control layout opens the arc menu. The arguments are down time,
        // event time, action, x, y and meta state.
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ViewGroup items = (ViewGroup) ((ViewGroup) main().findViewById(R.id.arc_menu)).getChildAt(0);
        // The arc menu holds three buttons, and the first is visible once it opens.
        assertEquals(3, items.getChildCount());
        assertEquals(View.VISIBLE, items.getChildAt(0).getVisibility());
        items.getChildAt(0).performClick();
        host.settle();
        assertEquals("BoutiquesListFragment", main().getCurrentFragment().getClass().getSimpleName());
    }

    /** The splash as it is when the centre's bool centre_migre is set. */
    public static class MigratedSplash extends SplashActivity {
        /**
         * Resources built once, wrapping the base resources, and returned for every later call.
         */
        private Resources migrated;

        @Override
        public Resources getResources() {
            final Resources base = super.getResources();
            // Built on the first call, with base captured at that moment.
            if (migrated == null)
                migrated = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Reports true for centre_migre and delegates every other boolean id to
                        // the base resources.
                        return id == R.bool.centre_migre || base.getBoolean(id);
                    }
                };
            return migrated;
        }
    }

    private static String rowText(ListView drawer, int position) {
        // Builds a fresh row view from the adapter rather than reading the one on screen. Texts
        // are joined with '|'.
        View row = drawer.getAdapter().getView(position, null, drawer);
        StringBuilder text = new StringBuilder();
        collectText(row, text);
        return text.toString();
    }

    /**
     * Walks the view tree depth first, appending each TextView's text.
     */
    private static void collectText(View v, StringBuilder text) {
        if (v instanceof TextView)
            text.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectText(((ViewGroup) v).getChildAt(i), text);
    }

    private ContainerActivity main() {
        // The cast fails if the foreground activity is not the container.
        return (ContainerActivity) host.current();
    }

    private void assertScreen(String link, String fragment) {
        main().goToURL(link);
        host.settle();
        // The link is the failure message, so a wrong screen names the link that led there.
        assertEquals(link, fragment, main().getCurrentFragment().getClass().getSimpleName());
    }

    /** A member who signed in before (Gigya account holding his loyalty number). */
    private static void signIn(String numFid) {
        // A one-slot array, because the lambda can only capture an effectively final holder for
        // the token.
        final String[] regToken = new String[1];
        GSAPI api = GSAPI.getInstance();
        api.sendRequest("accounts.initRegistration", null, true, (m, r, c) -> regToken[0] = r.getData().toJson().optString("regToken"), null);
        // Runs the main looper so the initRegistration callback has stored the token before it is
        // used.
        ShadowLooper.idleMainLooper();
        GSObject account = new GSObject();
        account.put("regToken", regToken[0]);
        // The email combines numFid and the token, so repeated registrations in one run do not
        // collide. A null numFid is written as the text null.
        account.put("email", "membre" + numFid + "-" + regToken[0] + "@example.org");
        account.put("password", "secret");
        account.put("finalizeRegistration", true);
        // Registers and finalizes the account, which the next launch sees as a session.
        api.sendRequest("accounts.register", account, true, null, null);
        // With no numFid, the account is left without a loyalty number.
        if (numFid == null)
            return;
        GSObject data = new GSObject();
        // The account data is a JSON string holding the loyalty number.
        data.put("data", "{\"numFid\":\"" + numFid + "\"}");
        api.sendRequest("accounts.setAccountInfo", data, true, null, null);
    }

    /** An app of the phone that receives shared text. */
    private static void installApp(String packageName, String label) {
        // A resolve entry for one share activity of the package, labeled through
        // nonLocalizedLabel.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Registered for ACTION_SEND with text/plain, so package manager queries for that intent
        // return the fake app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
    }

    private void tap(String text) {
        // Fails with the text as its message when no visible view matches, then settles.
        assertTrue(text, tap(host.current().getWindow().getDecorView(), text));
        host.settle();
    }

    private static boolean tapInDialog(String text) {
        return tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean tap(View v, String text) {
        // Matches only a shown TextView whose text equals the target exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            // Climbs the parents until one handles the click.
            for (View clickable = v; clickable != null; clickable = (View) (clickable.getParent() instanceof View ? clickable.getParent() : null)) {
                if (clickable.performClick())
                    return true;
                // If a clicked-through view is a row of an AdapterView, an item click at the row's
                // position is done instead, and its result is returned.
                if (clickable.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) clickable.getParent();
                    int position = list.getPositionForView(clickable);
                    return list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
                }
            }
        }
        // Otherwise searches the children depth first and stops at the first tap that succeeds.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (tap(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
