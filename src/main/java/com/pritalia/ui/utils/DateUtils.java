/*
 * Converts dates between the "d/M/yyyy" or "dd/MM/yyyy" strings used on screen and "yyyy-MM-dd"
 * strings carrying a fixed midnight-UTC suffix, splits dates into day/month/year parts, checks
 * that dates lie in the past, and renders a past timestamp as a relative phrase.
 * formatDate(String, Context) and reverseFormatDate are inverses: the first appends the suffix and
 * the second strips it before parsing. The class has no fields, so calls share no state, and most
 * methods take their locale from URConfig through the Context. On a parse failure, each method
 * falls back in its own way: it returns the input unchanged, null, false or today's date.
 */
package com.pritalia.ui.utils;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.datas.URConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Converts a "d/M/yyyy" date into an ISO date at midnight UTC.
     */
    public static String formatDate(String dateStr, Context context) {
        // SimpleDateFormat is lenient by default, so out-of-range parts roll over rather than
        // fail; for example "5/3/2024" gives "2024-03-05T00:00:00.000Z".
        DateFormat sdfSrc = new SimpleDateFormat("d/M/yyyy", URConfig.getInstance(context).getAppLocale());
        DateFormat sdfDest = new SimpleDateFormat("yyyy-MM-dd", URConfig.getInstance(context).getAppLocale());
        Date date = null;
        try {
            date = sdfSrc.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            // On failure the raw input is returned, so a caller gets back a string in the wrong
            // shape rather than an error.
            return dateStr;
        }
        return sdfDest.format(date) + "T00:00:00.000Z";
    }

    /**
     * The month goes straight into Calendar.MONTH, so it is zero-based: (7, 0, 2024) gives
     * "07/01/2024". Only the date fields are set, and the time of day stays at the current time.
     */
    public static String formatDate(int dayOfMonth, int month, int year, Context context) {
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy", URConfig.getInstance(context).getAppLocale());

        Calendar purchaseDate = Calendar.getInstance();
        purchaseDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        purchaseDate.set(Calendar.MONTH, month);
        purchaseDate.set(Calendar.YEAR, year);

        Date date = purchaseDate.getTime();

        return format.format(date);
    }

    /**
     * Converts an ISO date at midnight UTC back into "dd/MM/yyyy".
     */
    public static String reverseFormatDate(String dateStr, Context context) {
        // Only the exact midnight suffix added by formatDate(String, Context) is removed.
        // parse(String) reads a leading date and ignores any trailing text, so
        // "2024-03-05T00:00:00.000Z" becomes "05/03/2024".
        String dateToParse = dateStr.replace("T00:00:00.000Z", "");
        DateFormat sdfDest = new SimpleDateFormat("dd/MM/yyyy", URConfig.getInstance(context).getAppLocale());
        DateFormat sdfSrc = new SimpleDateFormat("yyyy-MM-dd", URConfig.getInstance(context).getAppLocale());
        Date date = null;
        try {
            date = sdfSrc.parse(dateToParse);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateStr;
        }
        return sdfDest.format(date);
    }

    /**
     * Expects the time as four digits with no separator. For example, "05/03/2024" and "1430" give
     * 5 March 2024 at 14:30 in the default time zone, and null is returned if parsing fails.
     */
    public static Date parseDate(String date, String time) {
        String dateStr = date + " " + time;
        // No locale is passed here, so the device default locale is used instead of the URConfig
        // locale.
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HHmm");
        Date parsedDate = null;
        try {
            parsedDate = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;
    }

    public static String getTimeInThePast(Context context, long timeInMillis) {
        long currentTimeInMillis = System.currentTimeMillis();
        // Whole minutes, truncated: 90 seconds ago gives 1. A timestamp in the future gives a
        // negative value and falls into the "less than one minute" branch.
        long diffInMinute = (currentTimeInMillis - timeInMillis)/1000/60;

        String timeString = "";

        if (diffInMinute < 1) {
            timeString = context.getString(R.string.less_than_one_minute);
        } else if (diffInMinute >= 1 && diffInMinute < 60) {
            timeString = context.getString(R.string.past_time, (int) diffInMinute);
            // Singular form: drop the trailing plural letter
            if ((int) diffInMinute == 1) {
                // This relies on the past_time string ending in a single plural letter; a
                // translation without one would lose a real character.
                timeString = timeString.substring(0, timeString.length() - 1);
            }
        } else {
            // From 60 minutes on, the phrase depends on the calendar day: the same day gives
            // "HH:mm", the previous day gives the yesterday string, and any older date gives "dd
            // MMMM" plus the time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            Date time = calendar.getTime();

            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            // Subtracting through DAY_OF_YEAR lets the year roll over, so on 1 January "yesterday"
            // is 31 December of the previous year.
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
                    calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                    calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                DateFormat timeFormat = new SimpleDateFormat("HH:mm", URConfig.getInstance(context).getAppLocale());

                timeString = timeFormat.format(time);
            } else if (calendar.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH) &&
                    calendar.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH) &&
                    calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
                DateFormat timeFormat = new SimpleDateFormat("HH:mm", URConfig.getInstance(context).getAppLocale());

                timeString = context.getString(R.string.yesterday_time, timeFormat.format(time));
            } else {
                DateFormat dateFormat = new SimpleDateFormat("dd MMMM", URConfig.getInstance(context).getAppLocale());
                DateFormat timeFormat = new SimpleDateFormat("HH:mm", URConfig.getInstance(context).getAppLocale());

                // DateFormat.format(Object) accepts a Number as epoch milliseconds, so passing the
                // long directly formats the same instant as time.
                timeString = context.getString(R.string.past_time_detail, dateFormat.format(time), timeFormat.format(timeInMillis));
            }
        }

        return timeString;
    }

    /**
     * Returns {day, month, year} with a one-based month; "05/03/2024" gives {5, 3, 2024}. Callers
     * feeding these values into the Calendar-based methods must subtract 1 from the month.
     */
    public static int[] getDateValues(String date, Context context) {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", URConfig.getInstance(context).getAppLocale());

        Date d = null;
        try {
            d = dateFormat.parse(date);

            Calendar cal = Calendar.getInstance();
            cal.setTime(d);

            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);

            int[] values = new int[3];
            values[0] = day;
            values[1] = month;
            values[2] = year;

            return values;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only after a parse failure, and it falls back to today's date exactly as
        // getDateValuesToday does.
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        int[] values = new int[3];
        values[0] = day;
        values[1] = month;
        values[2] = year;

        return values;
    }

    public static int[] getDateValuesToday() {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        int[] values = new int[3];
        values[0] = day;
        values[1] = month;
        values[2] = year;

        return values;
    }

    /**
     * The month is zero-based, as in formatDate(int, int, int, Context). The date keeps the
     * current time of day, so only dates strictly before the moment of the check pass, and future
     * dates fail.
     */
    public static boolean isValidDate(int dayOfMonth, int month, int year) {
        Calendar purchaseDate = Calendar.getInstance();
        purchaseDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        purchaseDate.set(Calendar.MONTH, month);
        purchaseDate.set(Calendar.YEAR, year);

        Date pDate = purchaseDate.getTime();
        Date today = Calendar.getInstance().getTime();

        return pDate.before(today);
    }

    public static boolean isValidDate(String date, Context context) {
        String datePattern = "dd/MM/yyyy";
        DateFormat dateFormat = new SimpleDateFormat(datePattern, URConfig.getInstance(context).getAppLocale());

        Date pDate = null;
        try {
            // The parsed date is at midnight, so today's date is earlier than now and counts as
            // valid; unparseable text returns false.
            pDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        Date today = Calendar.getInstance().getTime();

        return pDate.before(today);
    }

    /**
     * The caller's formatter decides both the pattern and the time zone of the output.
     */
    public static String getReadableTime(long timeInMillis, DateFormat formatter) {
        Date date = new Date(timeInMillis);

        return formatter.format(date);
    }

    public static boolean isToday(long timeParam) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeParam);

        Calendar today = Calendar.getInstance();
        // Day, month and year are compared in the default time zone, so a timestamp just after
        // local midnight counts as today.
        if (calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
                calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return true;
        } else {
            return false;
        }
    }

}
