/*
 * Forwards messages at debug, info, warning and error level to android.util.Log under one tag,
 * which getLogger takes from a class's simple name; an instance never changes after construction,
 * so it can be held in a static field and shared.
 */
package com.pritalia;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, tagged with the simple name of the class that logs.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void d(String message) {
        // String.valueOf turns a null message into the text "null", so Log is never handed a null
        // message; the same holds for the other levels.
        Log.d(tag, String.valueOf(message));
    }

    public void i(String message) {
        Log.i(tag, String.valueOf(message));
    }

    public void w(String message) {
        Log.w(tag, String.valueOf(message));
    }

    public void e(String message) {
        Log.e(tag, String.valueOf(message));
    }

    public void e(String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
