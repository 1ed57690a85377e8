/*
 * Robolectric tests that drive the app's sign-in screens through an AppHost, which each test gets
 * from start() after a launch with no link. Each test opens on the tutorial with no Gigya session,
 * then uses click, type and shown on whatever activity is current. The static helpers set up
 * accounts outside the app: gigyaAccount at the Gigya sign-in service, deskMember at the stub
 * server. MeetMeJobsTest also calls deskMember. signOut ends the Gigya session and clears the
 * connected user, so each test starts signed out.
 */
package com.pritalia.ui.fragment.prehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StubServer;

/** Sign-in jobs from the app's start: tutorial, login, registration by form and by card, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * A new host is made before each test, so no activity or screen state carries over from one
     * test to the next.
     */
    private AppHost host;

    @Before
    public void start() {
        // The logout comes before the launch, so a session left by an earlier test cannot send the
        // app past its tutorial.
        GSAPI.getInstance().logout();
        host = new AppHost();
        host.launch(null);
    }

    @After
    public void signOut() {
        GSAPI.getInstance().logout();
        // The connected user is held through a static setter, not by the activity, so it is
        // cleared here by hand.
        ContainerActivity.setUser(null);
    }

    /** An account at the sign-in service for a member of the server, as one made on another phone. */
    public static void gigyaAccount(final String email, final String password, final String numFid) {
        final GSAPI api = GSAPI.getInstance();
        // Three calls run in sequence, each started from the callback of the one before: start a
        // registration, register with its token, then store the member number.
        api.sendRequest("accounts.initRegistration", null, true, new GSResponseListener() {
            @Override
            public void onGSResponse(String m, GSResponse r, Object c) {
                GSObject p = new GSObject();
                p.put("email", email);
                p.put("password", password);
                p.put("finalizeRegistration", true);
                // The token from initRegistration ties accounts.register to that registration;
                // finalizeRegistration finishes the account in this same call.
                p.put("regToken", r.getString("regToken", ""));
                api.sendRequest("accounts.register", p, true, new GSResponseListener() {
                    @Override
                    public void onGSResponse(String m, GSResponse r, Object c) {
                        GSObject d = new GSObject();
                        // The member number is stored as a JSON string in the account's data; for
                        // numFid "1" the value is {"numFid":"1"}.
                        d.put("data", "{\"numFid\":\"" + numFid + "\"}");
                        api.sendRequest("accounts.setAccountInfo", d, true, new GSResponseListener() {
                            @Override
                            public void onGSResponse(String m, GSResponse r, Object c) {
                                // The last step logs out, so only the account remains and the app
                                // still opens signed out.
                                api.logout();
                            }
                        }, null);
                    }
                }, null);
            }
        }, null);
        // Runs everything queued on the main looper, so the three calls are meant to have finished
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A member made at the centre's desk (a printed card, no app account yet); answers his record. */
    public static JSONObject deskMember(String email, String firstName, String lastName, String birthDate) throws Exception {
        // A POST of a JSON body to the stub server's /fid/externalDemand creates the member there
        // and has no app account behind it.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.HOST + "/fid/externalDemand").openConnection();
        c.setRequestMethod("POST");
        // Writing a request body needs setDoOutput(true) before getOutputStream is called.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(new JSONObject().put("email", email).put("firstName", firstName)
                .put("lastName", lastName).put("birthDate", birthDate).toString().getBytes(StandardCharsets.UTF_8));
        // Reading the response completes the exchange; the reply becomes the member's record, from
        // which callers take customerId or barCode.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    void click(int id) {
        View view = host.current().findViewById(id);
        // The test fails at a hidden, disabled or unclickable view here, rather than passing on a
        // click that did nothing.
        assertTrue(view.isShown() && view.isEnabled() && view.isClickable());
        view.performClick();
        // Settles after each click, so the next step sees the screen the click led to.
        host.settle();
    }

    /**
     * Only sets the text, with no settle: a later click picks up what was typed.
     */
    void type(int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
    }

    boolean shown(int id) {
        return host.current().findViewById(id).isShown();
    }

    @Test
    public void tutorialThenLater() {
        assertTrue(host.screen().contains("Restez connecté"));
        click(R.id.tuto_btn_later);
        assertTrue(host.current() instanceof ContainerActivity);
        assertNull(ContainerActivity.getConnectedUser());
    }

    @Test
    public void loginByEmailRefusesWrongPassword() {
        // Anna's account is linked to member 1; the last name checked below, Berg, comes from that
        // member's record.
        gigyaAccount("anna@example.com", "secret1", "1");
        click(R.id.tuto_btn_login);
        type(R.id.form_email_login_input, "anna@example.com");
        type(R.id.form_password_login_input, "wrong1");
        click(R.id.form_login_button);
        // A wrong password keeps the user on the pre-home activity and shows the sign-in error.
        assertTrue(host.current() instanceof PreHomeActivity);
        assertTrue(shown(R.id.form_id_error));

        // The same form is still open, so only the password is typed again before the second try.
        type(R.id.form_password_login_input, "secret1");
        click(R.id.form_login_button);
        assertTrue(host.current() instanceof ContainerActivity);
        assertEquals("Berg", ContainerActivity.getConnectedUser().getLastName());
    }

    @Test
    public void registerByFormAfterFieldErrors() {
        click(R.id.tuto_btn_register);
        type(R.id.form_email_register_input, "nils@example.com");
        click(R.id.form_email_button);
        click(R.id.accept_cgu);
        click(R.id.accept_confidentiality);
        type(R.id.prehome_form_birthday, "04/05/1992");
        type(R.id.prehome_form_postcode, "22100");
        type(R.id.prehome_form_password, "secret1");
        type(R.id.prehome_form_password2, "secret2");
        // This first submit has no pseudo, sex or names, and the two passwords differ, so both the
        // general error and the password error are expected.
        click(R.id.prehome_form_button);
        assertTrue(shown(R.id.form_general_error));
        assertTrue(shown(R.id.form_password_error));

        type(R.id.prehome_form_pseudo, "Nils");
        click(R.id.prehome_form_sexe_male);
        type(R.id.prehome_form_lastname, "Ek");
        type(R.id.prehome_form_firstname, "Nils");
        // The second submit has the missing fields filled and both passwords the same.
        type(R.id.prehome_form_password2, "secret1");
        click(R.id.prehome_form_button);
        assertTrue(host.screen().contains("Nils Ek"));
        click(R.id.prehome_confirm_button);
        assertTrue(host.current() instanceof ContainerActivity);
        assertEquals("nils@example.com", ContainerActivity.getConnectedUser().getEmail());
    }

    /** The card's owner confirmed by birth date and e-mail, a password set, and the welcome passed. */
    private void confirmCard(String date, String email, String password, String name) {
        type(R.id.prehome_codebar_validation_date, date);
        type(R.id.prehome_codebar_validation_email, email);
        // Date and e-mail are checked against the card's member before the password form appears.
        click(R.id.prehome_codebar_validation_button);
        type(R.id.prehome_form_password, password);
        type(R.id.prehome_form_password2, password);
        click(R.id.prehome_form_button);
        assertTrue(host.screen().contains(name));
        click(R.id.prehome_confirm_button);
        assertTrue(host.current() instanceof ContainerActivity);
    }

    /** From the tutorial, the card's number typed by hand. */
    private void typeCard(String card) {
        click(R.id.tuto_btn_register);
        click(R.id.form_card_button);
        // The same button is clicked twice, once before the number is typed and once after.
        click(R.id.prehome_codebar_form_button);
        type(R.id.prehome_codebar_form_codeBar, card);
        click(R.id.prehome_codebar_form_button);
    }

    @Test
    public void registerByScannedCard() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
        click(R.id.tuto_btn_register);
        click(R.id.form_card_button);
        // the camera's preview frame: Léa's card (member 5) filling the 640x480 luminance plane
        BitMatrix bars = new EAN13Writer().encode("000100000005", BarcodeFormat.EAN_13, 640, 480);
        // The buffer is sized like a 640x480 NV21 preview: 307200 luminance bytes, then 153600
        // colour bytes that are left at zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 640 * 480; i++) {
            // Pixel i sits at x = i % 640 and y = i / 640, so i = 641 is (1, 1); a bar gives 0
            // (black) and a space 255 (white).
            frame[i] = (byte) (bars.get(i % 640, i / 640) ? 0 : 255);
        }
        host.cameraFrame(frame);
        confirmCard("14/02/2000", "lea@example.com", "secret5", "Léa Strand");
        // Leading zeros are stripped before the compare, so "0005" and "5" both pass.
        assertEquals("5", ContainerActivity.getConnectedUser().getCustomerId().replaceFirst("^0+", ""));
    }

    @Test
    public void registerByTypedCardNumber() throws Exception {
        // The card number is the barCode from the record the stub server returned.
        String card = deskMember("ida@example.com", "Ida", "Sjö", "1999-06-01T00:00:00.000Z").getString("barCode");
        typeCard(card);
        confirmCard("01/06/1999", "ida@example.com", "secret6", "Ida Sjö");
        assertEquals("ida@example.com", ContainerActivity.getConnectedUser().getEmail());
    }

    /** The phone's settings change on the card's password screen: the app starts again from its tutorial, as on its other screens. */
    @Test
    public void aSettingsChangeOnTheCardScreensRestartsTheTutorial() throws Exception {
        String card = deskMember("eva@example.com", "Eva", "Holm", "1998-02-03T00:00:00.000Z").getString("barCode");
        typeCard(card);
        type(R.id.prehome_codebar_validation_date, "03/02/1998");
        type(R.id.prehome_codebar_validation_email, "eva@example.com");
        click(R.id.prehome_codebar_validation_button);
        // Checks that the card's password screen is open before the settings change, so the check
        // after it means something.
        assertTrue(host.current().findViewById(R.id.prehome_form_password) != null);
        // recreate stands for a settings change such as rotation; the app is then expected to show
        // its tutorial again.
        host.recreate();
        assertTrue(host.screen(), host.screen().contains("Restez connecté"));
    }

    @Test
    public void socialLoginRegistersThenSignsIn() {
        click(R.id.tuto_btn_login);
        // On the first social sign-in no member exists, so the registration form opens and the app
        // stays on the pre-home activity.
        click(R.id.form_twitter_button);
        assertTrue(host.current() instanceof PreHomeActivity);
        type(R.id.prehome_form_pseudo, "Tova");
        click(R.id.prehome_form_sexe_female);
        type(R.id.prehome_form_lastname, "Ahl");
        type(R.id.prehome_form_firstname, "Tova");
        type(R.id.prehome_form_birthday, "09/09/1991");
        type(R.id.prehome_form_email, "tova@example.com");
        type(R.id.prehome_form_postcode, "22100");
        click(R.id.accept_cgu);
        click(R.id.accept_confidentiality);
        click(R.id.prehome_form_button);
        click(R.id.prehome_confirm_button);
        assertTrue(host.current() instanceof ContainerActivity);
        assertEquals("tova@example.com", ContainerActivity.getConnectedUser().getEmail());
        // the next time, the same social account goes straight in
        signOut();
        host.launch(null);
        click(R.id.tuto_btn_login);
        click(R.id.form_twitter_button);
        // The second social sign-in finds the registered member and goes straight to the container
        // activity.
        assertTrue(host.current() instanceof ContainerActivity);
        assertEquals("Tova", ContainerActivity.getConnectedUser().getNickname());
    }

    @Test
    public void forgottenPassword() {
        gigyaAccount("sara@example.com", "secret3", "3");
        click(R.id.tuto_btn_login);
        click(R.id.form_password_forgotten);
        type(R.id.form_email_forgotten, "nobody@example.com");
        click(R.id.form_password_forgotten);
        // An e-mail with no account shows the error, and the form stays open for another try.
        assertTrue(shown(R.id.form_error_forgotten));
        type(R.id.form_email_forgotten, "sara@example.com");
        click(R.id.form_password_forgotten);
        // A known e-mail leads to a confirmation dialog; its text is not checked, only that it is
        // showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
