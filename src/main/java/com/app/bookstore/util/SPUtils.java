/*
 * Singleton wrapper around the "bookstore" SharedPreferences file. Writes use apply, so they show
 * up in memory at once and reach disk in the background.
 */
package com.app.bookstore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.bookstore.application.App;

/**
 * The app's one preferences file.
 */
public class SPUtils {

    private static SPUtils instance;
    private final App app = App.getInstance();
    private final SharedPreferences sp = app.getSharedPreferences("bookstore", Context.MODE_PRIVATE);

    public static synchronized SPUtils getInstance() {
        // Rebuilt when App.getInstance() returns a different object than the one captured, so the
        // preferences are opened against the current application object.
        if (instance == null || instance.app != App.getInstance()) {
            instance = new SPUtils();
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as an empty string rather than null.
        return sp.getString(key, "");
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
