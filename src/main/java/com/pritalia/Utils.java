/*
 * Static helpers for the rest of the app: a connectivity check, analytics calls sent through
 * CapptainAgent, null-tolerant string and collection tests, a date-window test, version and
 * telephony queries, stream and file reading, and text sharing through SMS, mail or Twitter
 * intents. The analytics methods return at once on a null context, so callers may log from places
 * where no context is at hand. The sharing methods go through the private start, so a device with
 * no matching app only logs a warning. The public static bus is one shared instance for the whole
 * app.
 */
package com.pritalia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.pritalia.ui.utils.StringUtils;
import com.squareup.otto.Bus;
import com.ubikod.capptain.android.sdk.CapptainAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Shared helpers: connectivity, analytics (sent to Capptain), lists, dates, streams and sharing.
 */
public class Utils {

    private static final Logger logger = Logger.getLogger(Utils.class);
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    /** The app's event bus (main thread). */
    public static Bus bus = new Bus();

    public static boolean isInternetConnected(Context context) {
        // A missing ConnectivityManager or no active network both count as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // ---------------------------------------------------------------------------------------------
    // Analytics
    // ---------------------------------------------------------------------------------------------

    /**
     * Sends an event with its parameters given as key, value, key, value...
     */
    public static void logEvent(Context context, String eventName, String... keyValues) {
        // The varargs form only turns its pairs into a Bundle and delegates, so both overloads end
        // up in the same null check and sendEvent call.
        logEvent(context, eventName, toBundle(keyValues));
    }

    public static void logEvent(Context context, String eventName, Bundle extras) {
        if (context == null)
            return;
        CapptainAgent.getInstance(context).sendEvent(eventName, extras);
    }

    public static void logJobBegin(Context context, String jobName) {
        if (context == null)
            return;
        // Each job is started with an empty Bundle; logJobEnd must be called later with the same
        // name to close it.
        CapptainAgent.getInstance(context).startJob(jobName, new Bundle());
    }

    public static void logJobEnd(Context context, String jobName) {
        if (context == null)
            return;
        CapptainAgent.getInstance(context).endJob(jobName);
    }

    /**
     * Sends an error with its parameters given as key, value, key, value...
     */
    public static void logError(Context context, String errorName, String... keyValues) {
        if (context == null)
            return;
        // Errors take the same key, value pairs as logEvent but go through sendError.
        CapptainAgent.getInstance(context).sendError(errorName, toBundle(keyValues));
    }

    private static Bundle toBundle(String... keyValues) {
        Bundle bundle = new Bundle();
        if (keyValues != null) {
            // The loop stops before a key that has no value, so ("a", "1", "b") gives a Bundle
            // holding only a=1, and a null or empty array gives an empty Bundle.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                bundle.putString(keyValues[i], keyValues[i + 1]);
            }
        }
        return bundle;
    }

    // ---------------------------------------------------------------------------------------------
    // Values
    // ---------------------------------------------------------------------------------------------

    public static boolean isStringEmpty(String value) {
        // Text made only of whitespace counts as empty, as does null.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotEmptyList(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isEmptyList(Collection<?> list) {
        // Null and an empty collection both count as empty.
        return !isNotEmptyList(list);
    }

    /**
     * A null bound leaves that side open. An end given as a day (midnight, as the feeds' dd/MM/yyyy
     * dates are) includes that whole day.
     */
    public static boolean isNowBetweenDates(Date start, Date end) {
        Date now = new Date();
        // A null start never excludes the present moment.
        if (start != null && now.before(start))
            return false;
        if (end == null)
            return true;
        Calendar last = Calendar.getInstance();
        last.setTime(end);
        // Only an end at exactly midnight is pushed back a day: an end of 10/03 00:00:00.000
        // becomes 11/03 00:00, so a call at 10/03 23:59 still returns true, while an end of 10/03
        // 18:30 is kept as it is.
        if (last.get(Calendar.HOUR_OF_DAY) == 0 && last.get(Calendar.MINUTE) == 0 && last.get(Calendar.SECOND) == 0 && last.get(Calendar.MILLISECOND) == 0)
            last.add(Calendar.DAY_OF_MONTH, 1);
        // The comparison is strict, so the present moment is outside the window once it reaches
        // the adjusted end.
        return now.before(last.getTime());
    }

    /**
     * "Niveau X, zone", empty when neither is known.
     */
    public static String getLevelAndZoneLabel(Context context, String level, String area) {
        // All the formatting is done by StringUtils.getLocationString; this method only forwards
        // its arguments.
        return StringUtils.getLocationString(context, level, area);
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.e("version not found", e);
            // When the package manager can't find this package, the version name compiled into
            // BuildConfig is returned instead.
            return BuildConfig.VERSION_NAME;
        }
    }

    public static boolean deviceCanTelephone(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    // ---------------------------------------------------------------------------------------------
    // Streams
    // ---------------------------------------------------------------------------------------------

    /**
     * Reads the whole stream as UTF-8 and closes it; null when it can't be read.
     */
    public static String convertStreamToString(InputStream is) {
        if (is == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks and keeps them all in memory, so the whole content is held at
            // once before being decoded.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded as UTF-8 only after the whole stream is read, so a multi-byte
            // character split across two chunks is still decoded correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            logger.e("stream not read", e);
            return null;
        } finally {
            // The stream is closed on success and on failure alike; a failure to close is only
            // logged as a warning and does not change the returned value.
            try {
                is.close();
            } catch (IOException e) {
                logger.w("stream not closed: " + e);
            }
        }
    }

    public static String convertFileToString(String fileName) {
        try {
            // FileNotFoundException is an IOException and is caught below; once opened, the stream
            // is read and closed by convertStreamToString.
            return convertStreamToString(new FileInputStream(fileName));
        } catch (IOException e) {
            logger.e("file not read: " + fileName, e);
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Sharing
    // ---------------------------------------------------------------------------------------------

    public static void shareViaSms(Activity activity, String message) {
        // The "sms:" URI with no number leaves the recipient to the user; the text goes in the
        // "sms_body" extra.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        intent.putExtra("sms_body", message);
        start(activity, intent);
    }

    public static void shareViaMail(Activity activity, String message, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the match to apps that declare they handle mail messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser is titled with the subject and is passed to start, so having no matching app
        // is only logged.
        start(activity, Intent.createChooser(intent, subject));
    }

    /**
     * In the Twitter app when it is installed, else in any app that shares text.
     */
    public static void shareViaTwitter(Activity activity, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // Setting the package limits the intent to the Twitter app; startActivity throws
        // ActivityNotFoundException when it is absent.
        intent.setPackage(TWITTER_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Clearing the package lets any app that takes text/plain answer the fallback chooser,
            // which has no title.
            intent.setPackage(null);
            start(activity, Intent.createChooser(intent, null));
        }
    }

    /**
     * Every share except the first Twitter attempt ends here, so a missing target app becomes a
     * logged warning instead of an exception.
     */
    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.w("no application to share with: " + e);
        }
    }
}
