/*
 * Process-wide uncaught-exception hook, kept as an eager singleton so the same object is installed
 * however often init is called.
 */
package com.app.bookstore.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then lets the default handler end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getCrashHander() {
        return instance;
    }

    public void init(Context context) {
        // The identity check stops a second init from saving this handler as its own default,
        // which would make uncaughtException call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("CrashHandler", "crash in " + t.getName(), e);
        // With no earlier handler the exception is only logged, and nothing else happens here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
