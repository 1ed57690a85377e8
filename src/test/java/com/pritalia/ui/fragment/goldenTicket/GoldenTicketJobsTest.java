/*
 * Checks the ticket screen for member 1 in two ways. Typed codes are validated: a wrong check
 * digit is refused before the terms box is considered, and only a valid code with the terms
 * accepted loads the game page. A scanned code goes through the camera button, which opens the
 * scanner; a preview frame built from a drawn bar code is fed to the scanner, and its result is
 * handed back to the ticket screen to fill the field.
 */
package com.pritalia.ui.fragment.goldenTicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A ticket code is checked (EAN-13, then the terms) before the game page opens. */
@RunWith(RobolectricTestRunner.class)
public class GoldenTicketJobsTest {

    @After
    public void signOut() {
        Content2Host.signOut();
    }

    /**
     * Sets the code, clicks validate and settles, so the toast or the web view reflects this code.
     */
    private static void validate(AppHost host, String code) {
        ((EditText) host.current().findViewById(R.id.input_golden_ticket)).setText(code);
        host.current().findViewById(R.id.btn_validate).performClick();
        host.settle();
    }

    @Test
    public void validTicketWithTermsOpensTheGame() {
        AppHost host = Content2Host.open(1, "goldenTicket");
        // This code ends in 5 where the EAN-13 check digit must be 4, so it is refused before the
        // terms are looked at. The next code passes the digit check and is stopped only by the
        // unchecked terms box.
        validate(host, "0001000000015");
        assertEquals("Numéro de ticket invalide.", ShadowToast.getTextOfLatestToast());
        validate(host, "0001000000014");
        assertEquals("Acceptez le règlement pour jouer.", ShadowToast.getTextOfLatestToast());

        ((CheckBox) host.current().findViewById(R.id.checkbox_golden_ticket)).setChecked(true);
        validate(host, "0001000000014");
        String url = shadowOf((WebView) host.current().findViewById(R.id.webview)).getLastLoadedUrl();
        // The game page is loaded with the validated code as the last query parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:8089/goldenticket?") && url.endsWith("&ean=0001000000014"));
    }

    @Test
    public void scannedTicketFillsTheCode() throws Exception {
        AppHost host = Content2Host.open(1, "goldenTicket");
        Activity main = host.current();
        host.current().findViewById(R.id.btn_camera).performClick();
        host.settle();
        Activity scanner = host.current();
        assertTrue(scanner instanceof GoldenTicketScannerActivity);
        // the camera's preview frame: a ticket's bar code filling the 640x480 luminance plane
        BitMatrix bars = new EAN13Writer().encode("000100000001", BarcodeFormat.EAN_13, 640, 480);
        // The array holds the 640x480 luminance plane plus half as many bytes again for colour, as
        // in a 4:2:0 preview frame; the colour part stays zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 640 * 480; i++) {
            // Pixel i sits at column i % 640 and row i / 640, so i = 641 reads column 1 of row 1;
            // a bar becomes black (0) and a gap white (255).
            frame[i] = (byte) (bars.get(i % 640, i / 640) ? 0 : 255);
        }
        host.cameraFrame(frame);
        // Decoding the frame finishes the scanner, and its result code and intent are then
        // delivered to the ticket screen as that activity's result.
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, GoldenTicketScannerActivity.class),
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("0001000000014", ((EditText) main.findViewById(R.id.input_golden_ticket)).getText().toString());
    }
}
