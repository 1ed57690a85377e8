/*
 * Checks EAN13CodeBuilder on 12-digit inputs. The full code appends the EAN-13 check digit. The
 * bar string picks its left-half sets from the first digit. Non-numeric input gets neither.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EAN13CodeBuilderTest {

    @Test
    public void fullCodeEndsWithTheCheckDigit() {
        // Weights 1 and 3 alternate from the left: (4+0+3+1+3+9) + 3×(0+6+8+3+3+3) = 20 + 69 = 89,
        // and 10 − 9 gives check digit 1.
        assertEquals("4006381333931", new EAN13CodeBuilder("400638133393").getFullCode());
        assertEquals("0001000012345", new EAN13CodeBuilder("000100001234").getFullCode());
    }

    @Test
    public void barsFollowTheFirstDigitParity() {
        // first digit 4: sets A B A A B B on the left, set C on the right
        assertEquals("4AKGDSL*dddjdb+", new EAN13CodeBuilder("400638133393").getCode());
    }

    @Test
    public void aNonNumericCodeGetsNoCheckDigitSoItNeverValidates() {
        // A letter leaves the code at twelve characters with no check digit, and the bar string
        // comes out empty.
        assertEquals("12345678901a", new EAN13CodeBuilder("12345678901a").getFullCode());
        assertEquals("", new EAN13CodeBuilder("12345678901a").getCode());
    }
}
