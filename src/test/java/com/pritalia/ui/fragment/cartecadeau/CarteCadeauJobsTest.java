/*
 * Runs the gift card home for member 1. A card number is typed and the consult button clicked,
 * first for a number with no card and then for one with a balance and a history; last, a quantity
 * and an amount are sent to the purchase web view. The type helper only sets a field's text, and
 * every click is followed by settle, so the lookup's answer is on screen before anything is
 * asserted.
 */
package com.pritalia.ui.fragment.cartecadeau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gift card home refuses an unknown card, shows a card's balance and history, and opens the purchase page. */
@RunWith(RobolectricTestRunner.class)
public class CarteCadeauJobsTest {

    @After
    public void signOut() {
        Content2Host.signOut();
    }

    private static void type(AppHost host, int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
    }

    @Test
    public void balanceThenPurchase() {
        AppHost host = Content2Host.open(1, "giftCard");
        type(host, R.id.carte_numero, "6000000000099");
        host.current().findViewById(R.id.carte_consulter).performClick();
        host.settle();
        assertEquals("Carte introuvable.", ShadowToast.getTextOfLatestToast());
        // After the failed lookup the loader is hidden again, so the screen does not stay in a
        // loading state.
        assertEquals(View.GONE, host.current().findViewById(R.id.loader).getVisibility());

        type(host, R.id.carte_numero, "6000000000001");
        host.current().findViewById(R.id.carte_consulter).performClick();
        host.settle();
        // Both the balance line and a payment from the card's history must be shown for the known
        // card.
        assertTrue(host.screen(), host.screen().contains("Solde : 50.00") && host.screen().contains("Paiement Atelier Lina"));

        type(host, R.id.carte_quantite, "2");
        type(host, R.id.carte_montant, "30");
        host.current().findViewById(R.id.carte_acheter).performClick();
        host.settle();
        String url = shadowOf((WebView) host.current().findViewById(R.id.carte_webview)).getLastLoadedUrl();
        // The trailing ampersand in the expected fragment allows further query parameters after
        // the quantity and amount.
        assertTrue(url, url.contains("/panier/ajaxAddProduit.do?codeProduit=carteCadeau&qte=2&montant=30&"));
    }
}
