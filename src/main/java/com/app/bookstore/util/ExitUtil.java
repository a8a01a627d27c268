/*
 * Ends the app by finishing each activity in ActivityCallbacks.activities.
 */
package com.app.bookstore.util;

import android.app.Activity;

import com.app.bookstore.util.activitytask.ActivityCallbacks;

import java.util.ArrayList;

public class ExitUtil {

    private static final ExitUtil instance = new ExitUtil();

    public static ExitUtil getInstance() {
        return instance;
    }

    /**
     * Finishes every activity still alive, which ends the app.
     */
    public void exit() {
        // Iterates over a copy, so entries removed from the tracked list while finishing cannot
        // disturb the loop.
        for (Activity activity : new ArrayList<>(ActivityCallbacks.activities)) {
            activity.finish();
        }
    }
}
