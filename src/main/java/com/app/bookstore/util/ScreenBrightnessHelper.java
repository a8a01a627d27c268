/*
 * Static wrappers over Settings.System for the brightness level and the brightness mode.
 */
package com.app.bookstore.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The system screen brightness (0 to 255) and its automatic mode; writing needs WRITE_SETTINGS.
 */
public class ScreenBrightnessHelper {

    public static int getBrightness(Context context) {
        // Falls back to 255, full brightness, when the setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static void setBrightness(Context context, int brightness) {
        // The value is written as given; callers keep it within 0 to 255.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public static boolean isAutoBrightness(Context context) {
        // Any mode other than automatic, including a missing setting, reads as manual.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * In automatic mode the system keeps adjusting the level, so switching to manual lets a value
     * from setBrightness stay in effect.
     */
    public static void closeAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
}
