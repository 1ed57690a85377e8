package com.pritalia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class UtilsTest {

    private static Calendar today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    @Test
    public void aDayDatedPeriodRunsThroughItsLastDay() {
        Calendar yesterday = today();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar tomorrow = today();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        assertTrue(Utils.isNowBetweenDates(yesterday.getTime(), today().getTime()));
        assertTrue(Utils.isNowBetweenDates(null, null));
        assertFalse(Utils.isNowBetweenDates(null, yesterday.getTime()));
        assertFalse(Utils.isNowBetweenDates(tomorrow.getTime(), null));
    }
}
