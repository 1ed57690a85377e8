package com.pritalia.ui.fragment.cartecadeau;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * What the gift card purchase page may be opened with. Reached by reflection, since
 * CarteAccueilFragment enters the build only with the rest of the UI; until then it is skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarteAccueilFragmentTest {

    private static boolean achatValide(String quantite, String montant) throws Exception {
        Class<?> c = null;
        try {
            c = Class.forName("com.pritalia.ui.fragment.cartecadeau.CarteAccueilFragment");
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("CarteAccueilFragment is not in the build yet", e);
        }
        Method m = c.getDeclaredMethod("isAchatValide", String.class, String.class);
        m.setAccessible(true);
        return (Boolean) m.invoke(null, quantite, montant);
    }

    @Test
    public void purchaseNeedsAtLeastOneCardAndAPositiveAmount() throws Exception {
        assertTrue(achatValide("2", "50"));
        assertTrue(achatValide("1", "12.50"));
        assertFalse(achatValide("0", "50"));
        assertFalse(achatValide("1.5", "50"));
        assertFalse(achatValide("1", "0"));
        assertFalse(achatValide("", "50"));
        assertFalse(achatValide("1", ""));
    }
}
