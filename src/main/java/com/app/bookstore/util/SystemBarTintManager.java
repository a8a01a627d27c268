/*
 * Three static helpers on a Window: one clears its focusability, one hides the navigation bar in
 * sticky immersive mode and one makes it focusable again. Each flag stays on the window until it
 * is changed, so the window stays not focusable until clearFocusNotAle runs.
 */
package com.app.bookstore.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows a dialog without bringing the navigation bar back.
 */
public class SystemBarTintManager {

    public static void focusNotAle(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void hideNavigationBar(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public static void clearFocusNotAle(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
