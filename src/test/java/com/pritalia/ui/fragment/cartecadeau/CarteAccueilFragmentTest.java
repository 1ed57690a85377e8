/*
 * Checks the static purchase rule of the gift card home on pairs of quantity and amount strings: a
 * whole count of at least one together with an amount above zero, decimals allowed, passes. A
 * zero, fractional or empty count fails, and so does a zero or empty amount.
 */
package com.pritalia.ui.fragment.cartecadeau;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the gift card purchase page may be opened with. */
@RunWith(RobolectricTestRunner.class)
public class CarteAccueilFragmentTest {

    @Test
    public void purchaseNeedsAtLeastOneCardAndAPositiveAmount() {
        assertTrue(CarteAccueilFragment.isAchatValide("2", "50"));
        assertTrue(CarteAccueilFragment.isAchatValide("1", "12.50"));
        assertFalse(CarteAccueilFragment.isAchatValide("0", "50"));
        assertFalse(CarteAccueilFragment.isAchatValide("1.5", "50"));
        assertFalse(CarteAccueilFragment.isAchatValide("1", "0"));
        assertFalse(CarteAccueilFragment.isAchatValide("", "50"));
        assertFalse(CarteAccueilFragment.isAchatValide("1", ""));
    }
}
