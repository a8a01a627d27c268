/*
 * Converts dp and sp sizes to pixels and reads screen and system-bar sizes. Most of these read the
 * App instance's resources, so that instance must exist before they are called. getRealHight
 * instead asks the window manager of the context it is given.
 */
package com.app.bookstore.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.app.bookstore.application.App;

public class ScreenUtils {

    public static int dpToPx(int dp) {
        // The cast truncates the float result, so a density of 2.75 turns 10 dp into 27.5 and then
        // into 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics() {
        return App.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * The whole screen's height, bars included.
     */
    public static int getRealHight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight() {
        return systemDimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return systemDimen("navigation_bar_height");
    }

    private static int systemDimen(String name) {
        Resources res = App.getInstance().getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // A zero id means the platform has no dimension of that name, and 0 pixels is returned
        // instead of failing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
