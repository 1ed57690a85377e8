/*
 * Pins the French texts of DateUtils, read from the plain Application's resources. Past times read
 * as just now, then a count of minutes, then yesterday, then a date. Birth dates convert between
 * the entered day/month/year form and the service's ISO form at midnight UTC. Times come from the
 * real clock, so each case sits well inside its range.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void timeInThePastReadsAsMinutesThenYesterdayThenADate() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();

        assertEquals("À l'instant", DateUtils.getTimeInThePast(context, now - 10 * 1000L));
        // One minute and one second ago reads as 1 minute, so the count is rounded down.
        assertEquals("Il y a 1 minute", DateUtils.getTimeInThePast(context, now - MINUTE - 1000L));
        assertEquals("Il y a 45 minutes", DateUtils.getTimeInThePast(context, now - 45 * MINUTE));
        // Exactly 24 hours back reads as yesterday, with a time after "Hier à ".
        assertTrue(DateUtils.getTimeInThePast(context, now - 24 * 60 * MINUTE).startsWith("Hier à "));
        // Three days back is past yesterday and reads as a date.
        assertTrue(DateUtils.getTimeInThePast(context, now - 3 * 24 * 60 * MINUTE).startsWith("Le "));
    }

    @Test
    public void birthDatesGoToTheServiceFormatAndBack() {
        Context context = RuntimeEnvironment.getApplication();

        // The day comes first and single digits are accepted. The output is midnight UTC with
        // milliseconds.
        assertEquals("1990-03-05T00:00:00.000Z", DateUtils.formatDate("5/3/1990", context));
        assertEquals("05/03/1990", DateUtils.reverseFormatDate("1990-03-05T00:00:00.000Z", context));
        // a member with no birth date keeps none
        assertEquals("", DateUtils.reverseFormatDate("", context));
        assertTrue(DateUtils.isValidDate("05/03/1990", context));
        // A well-formed date far in the future is rejected, as is unreadable text below.
        assertFalse(DateUtils.isValidDate("05/03/2990", context));
        assertFalse(DateUtils.isValidDate("not a date", context));
    }
}
