/*
 * Static screen helpers: setting an activity's content view from its URScreenComponent layout id,
 * naming the display density bucket, and showing OK or OK/Cancel dialogs.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.util.DisplayMetrics;

import com.pritalia.ui.URScreenComponent;

public class ScreenUtils {

    /**
     * Shows the screen's main layout, so that its views can be looked up right after onCreate.
     */
    public static void initLayout(Activity activity) {
        // An activity that is not a URScreenComponent gets no content view here.
        if (activity instanceof URScreenComponent) {
            activity.setContentView(((URScreenComponent) activity).getMainLayoutId());
        }
    }

    /**
     * The density bucket name that the web services take as their "format" parameter.
     */
    public static String getScreenDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Each test is an upper bound that includes its value. 240 dpi gives "hdpi", 280 dpi falls
        // through to "xhdpi", and anything above DENSITY_XXHIGH gives "xxxhdpi".
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    public static void displayAlert(Context context, String title, String message) {
        // The null listener means the OK button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Either listener may be null; AlertDialog dismisses the dialog on both buttons whether or not
     * a listener runs.
     */
    public static void displayConfirm(Context context, String title, String message, OnClickListener okListener, OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }
}
