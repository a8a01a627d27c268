/*
 * Opens one activity under Robolectric on a fixed 360x640 dp xhdpi screen and lets its network
 * answers arrive. It then prints the visible view tree to stdout and draws the window into a PNG.
 * run chooses the activity and calls the other helpers in that order; idle and screenshot are
 * public static.
 */
package com.app.bookstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does (or -Dactivity=<class>) against the stand-in book server, prints the
 * view tree and saves target/screenshots/<Activity>.png. Not a test: Surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        bookserver.BookServer.start();
        // An unset or empty activity property falls back to the package's launch intent; otherwise
        // the named class is started with an explicit intent.
        String name = System.getProperty("activity");
        Intent intent = name == null || name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        // The class name comes from the intent's component, and asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Two seconds of looper pumping so the first screen's requests can return before anything
        // is dumped.
        idle(2000);
        print(activity.getWindow().getDecorView(), "");
        screenshot(activity, cls.getSimpleName());
    }

    /** Runs the main looper while the server answers on OkHttp's threads. */
    public static void idle(long ms) throws InterruptedException {
        // Each round runs the due main-looper tasks and sleeps 50 ms; a final idle after the
        // deadline picks up anything posted during the last sleep.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the decor view at its laid-out size into an ARGB_8888 bitmap; with this class's
     * qualifiers that is a 360x640 dp screen at 2 px per dp. PNG is lossless, so the quality
     * argument of 100 has no effect. The path target/screenshots is relative to the working
     * directory.
     */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream os = new FileOutputStream("target/screenshots/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /**
     * Prints one line per visible view: the indent, the simple class name, #entry when the id
     * resolves, and the quoted text for TextViews. A view that is not VISIBLE is skipped along
     * with its whole subtree, and each level adds two spaces.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // Ids of 0 or less, such as View.NO_ID, get no name.
            id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (android.content.res.Resources.NotFoundException e) {
            // a generated id
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
