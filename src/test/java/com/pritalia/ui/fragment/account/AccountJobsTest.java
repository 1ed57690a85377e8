/*
 * Runs account tasks end to end from the app's launch: the tests sign in by e-mail through the
 * tutorial, then work in the account, profile and settings screens. Each test starts from a new
 * AppHost with no signed-in user, and the same sign-out runs after it, so static user state does
 * not carry over between tests. The photo tests register a gallery activity and a media provider
 * with Robolectric. That way the image pick intent resolves, and the picked content URI maps to a
 * real PNG in the cache directory.
 */
package com.pritalia.ui.fragment.account;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.gigya.socialize.android.GSAPI;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.Screens;
import com.pritalia.ui.fragment.prehome.SignInJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Account jobs from the app's start: account screen, profile with photo, password, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The app under test, rebuilt before each test.
     */
    private AppHost host;

    @Before
    public void start() {
        // signOut is also the @After method. Calling it here first clears whatever an earlier test
        // left behind.
        signOut();
        host = new AppHost();
        host.launch(null);
    }

    @After
    public void signOut() {
        GSAPI.getInstance().logout();
        ContainerActivity.setUser(null);
    }

    /** Signs in by e-mail from the tutorial and opens the account from the drawer's header. */
    private void account(String email, String password, String numFid) {
        // Prepares the account for these credentials and this member number through
        // SignInJobsTest, before the login form is filled in.
        SignInJobsTest.gigyaAccount(email, password, numFid);
        Screens.tap(host, R.id.tuto_btn_login);
        type(R.id.form_email_login_input, email);
        type(R.id.form_password_login_input, password);
        Screens.tap(host, R.id.form_login_button);
        ListView drawer = host.current().findViewById(R.id.left_drawer);
        // The header is item 0. It is clicked with the drawer passed as the view and 0 as the id.
        drawer.performItemClick(drawer, 0, 0);
        host.settle();
    }

    /** A new member of the centre, signed in, on his settings. */
    private void settingsOfNewMember(String email) throws Exception {
        // deskMember's reply carries the customerId, which becomes the member number used by
        // account.
        String id = SignInJobsTest.deskMember(email, "Bo", "Alm", "1980-01-01T00:00:00.000Z").getString("customerId");
        // "secret9" is also the old password that changePasswordRefusesWrongOldOne later types as
        // the correct one.
        account(email, "secret9", id);
        Screens.tap(host, R.id.header_edit_account);
    }

    /** Taps the settings row with this label (the list may show only its first rows). */
    private void row(String label) {
        ListView list = host.current().findViewById(R.id.settingsList);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(((com.pritalia.ui.bean.AccountSettingsRowBean) list.getItemAtPosition(i)).getName())) {
                // No row view is passed: the list's listener gets null, with the position also
                // used as the id.
                list.performItemClick(null, i, i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private void type(int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
    }

    private void save() {
        // Saving goes through the activity's options-menu path, using a RoboMenuItem that carries
        // the edit-profile action id.
        host.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.actionbar_edit_profile));
        host.settle();
    }

    private void back() {
        host.current().onBackPressed();
        host.settle();
    }

    private void confirm() {
        // Clicks the positive button of the newest AlertDialog. If no dialog was shown,
        // getLatestAlertDialog gives null and this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** The phone's media store: the picture's file (its DATA column). */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Every query answers with one row whose DATA column holds the cache file's path,
            // whatever the URI or columns asked for, so a file lookup on the picked URI finds
            // photo.png.
            MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            row.addRow(new Object[] {new File(getContext().getCacheDir(), "photo.png").getPath()});
            return row;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes change nothing here: insert gives null, and delete and update report 0 rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** The phone's gallery app, which hands back this picture. */
    private Uri gallery() throws Exception {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.gallery";
        app.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setType("image/*"), app);
        final File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A real 60 by 40 PNG is written, so the app has an image it can decode and crop.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers Media under the "media" authority that the picked content URI names, so
        // queries on that URI reach Media.
        Robolectric.buildContentProvider(Media.class).create("media");
        return picked;
    }

    /** Picks the photo in the gallery from the edit-profile screen; answers the crop screen shown. */
    private Activity pickPhoto(Activity main) throws Exception {
        Uri photo = gallery();
        ((ContainerActivity) main).getCurrentFragment().getView().findViewById(R.id.header_image).performClick();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Entries are matched by label, and the loop keeps going to the end, clicking every
            // entry that matches.
            if ("Choisir dans la galerie".equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
            }
        }
        host.settle();
        // The last activity started outside the app is the gallery pick. Its intent is answered as
        // a gallery would, with RESULT_OK and the photo URI as data.
        Intent picking = host.outside().get(host.outside().size() - 1);
        shadowOf(main).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(photo));
        // settle returns the activity now in front, which at this point is the crop screen.
        return host.settle();
    }

    @Test
    public void accountShowsProfileContactsAndLikes() {
        account("erik@example.com", "secret2", "2");
        assertTrue(((ContainerActivity) host.current()).getCurrentFragment() instanceof AccountFragment);
        // The account screen must show the profile's name and a contact's nickname, and the likes
        // tab must then list a liked place.
        assertTrue(host.screen().contains("Erik"));
        assertTrue(host.screen().contains("AnnaB"));
        Screens.tap(host, R.id.header_account_likes);
        assertTrue(host.screen().contains("Boréal Sport"));
    }

    @Test
    public void editProfileWithCroppedPhoto() throws Exception {
        account("sara@example.com", "secret3", "3");
        Screens.tap(host, R.id.header_edit_account);
        row("Mes informations");
        Activity main = host.current();
        pickPhoto(main);
        Screens.tap(host, R.id.crop_validate_button);
        // Hands the result of the finished crop activity back to main.
        host.returnResult(main);
        type(R.id.form_pseudo, "Sara Ny");
        save();
        assertEquals("Profil mis à jour", ShadowToast.getTextOfLatestToast());
        // This test takes a stored profile picture URL that contains "_little" as the sign that
        // the cropped photo went through.
        assertTrue(ContainerActivity.getConnectedUser().getProfilePicture().getUrl().contains("_little"));
    }

    /** A crop left with Back still saves the picked photo (one upload), and the saving ends. */
    @Test
    public void cancelledCropSavesThePickedPhoto() throws Exception {
        account("erik@example.com", "secret2", "2");
        Screens.tap(host, R.id.header_edit_account);
        row("Mes informations");
        Activity main = host.current();
        // Finishing the crop screen without validating it plays the part of leaving with Back.
        pickPhoto(main).finish();
        host.returnResult(main);
        save();
        assertEquals("Profil mis à jour", ShadowToast.getTextOfLatestToast());
        // The original picture URL must name this member's file, here ending in "/2.png" for
        // member 2.
        assertTrue(ContainerActivity.getConnectedUser().getOriginalPicture().getUrl().contains("/2.png"));
    }

    @Test
    public void changePasswordRefusesWrongOldOne() throws Exception {
        settingsOfNewMember("alm.bo@example.com");
        row("Changer le mot de passe");
        // new passwords that differ are refused before anything is sent
        type(R.id.old_password, "wrong9");
        type(R.id.edit_password, "newsecret8");
        type(R.id.edit_password2, "newsecret9");
        save();
        // This refusal shows as an error text on the form.
        assertTrue(Screens.find(host.current().getWindow().getDecorView(), "Les mots de passe sont différents") != null);
        type(R.id.edit_password, "newsecret9");
        type(R.id.edit_password2, "newsecret9");
        save();
        // The matching new passwords pass, and the old password is then refused.
        assertTrue(Screens.find(host.current().getWindow().getDecorView(), "Ancien mot de passe incorrect") != null);
        type(R.id.old_password, "secret9");
        // "secret9" is the password set in settingsOfNewMember, so this save succeeds.
        save();
        assertEquals("Mot de passe modifié", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsContactLocalisationAboutLogout() throws Exception {
        settingsOfNewMember("bo@example.com");
        row("Options de contact");
        Screens.tap(host, R.id.toggle_email);
        assertTrue(ContainerActivity.getConnectedUser().isOptinEmail());
        // SMS without a phone in the profile is refused
        Screens.tap(host, R.id.toggle_sms);
        assertTrue(Screens.find(host.current().getWindow().getDecorView(), "Ajoutez un téléphone à votre profil pour recevoir des SMS") != null);
        // The SMS opt-in must stay off after the refusal.
        assertFalse(ContainerActivity.getConnectedUser().isOptinSMS());
        back();
        row("Localisation");
        Screens.tap(host, R.id.toggle_location);
        // Location consent is read from the "preferences" file under mmLocalisationAccepted, with
        // false as the default when it is missing.
        assertTrue(host.current().getSharedPreferences("preferences", 0).getBoolean("mmLocalisationAccepted", false));
        back();
        row("À propos");
        // The about screen must show the application string formatted with the app's name.
        assertTrue(host.screen().contains(host.current().getString(R.string.application, host.current().getString(R.string.pritalia_app_name))));
        back();
        row("Se déconnecter");
        // Confirming the sign-out must lead to PreHomeActivity and leave no GSAPI session.
        confirm();
        assertTrue(host.current() instanceof PreHomeActivity);
        assertNull(GSAPI.getInstance().getSession());
    }

    @Test
    public void deleteAccountEndsTheSession() throws Exception {
        settingsOfNewMember("alm@example.com");
        row("Supprimer mon compte");
        confirm();
        assertTrue(host.current() instanceof PreHomeActivity);
        assertNull(GSAPI.getInstance().getSession());
        // Launching again also lands on PreHomeActivity, so no session survives the deletion.
        assertTrue(host.launch(null) instanceof PreHomeActivity);
    }
}
