/*
 * Robolectric tests that start MainActivity through setup and let pending work run with
 * RunApp.idle, then check the user, the shown fragment, the update dialog, the tab colours and the
 * back key. The update dialog is expected on every start, and both of its answers are checked. One
 * test holds all network calls back until the activity has closed, to check that a late answer
 * opens no update dialog.
 */
package com.app.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.bookstore.activity.AboutActivity;
import com.app.bookstore.application.App;
import com.app.bookstore.fragment.BookShelfFragment;
import com.app.bookstore.fragment.FindFragment;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.service.DownloadService;
import com.app.bookstore.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void server() {
        // Runs before each test, ahead of any activity start.
        bookserver.BookServer.start();
    }

    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives asynchronous work started during setup time to finish before the assertions run.
        RunApp.idle(1500);
        return activity;
    }

    @Test
    public void startRestoresSavedLoginAndShowsShelf() throws Exception {
        // A saved login in JSON. Its user id 77 and gender 2 must come back through App.UserInfo.
        SPUtils.getInstance().put("userinfo", "{\"userId\":\"77\",\"nickname\":\"n\",\"phone\":\"135\",\"gender\":2}");
        MainActivity activity = start();
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals("77", App.UserInfo().getUserId());
        assertEquals(2, App.UserInfo().getGender());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.lay_body);
        assertTrue(shown instanceof BookShelfFragment && shown.isVisible());
        // Starting the activity also starts DownloadService.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void startWithoutLoginGetsGuestAccount() throws Exception {
        start();
        // Without a saved login, a numeric guest id is created and written back into the saved
        // userinfo.
        assertTrue(App.UserInfo().getUserId().matches("\\d+"));
        assertTrue(SPUtils.getInstance().getString("userinfo").contains(App.UserInfo().getUserId()));
    }

    @Test
    public void updateDialogSendsToMarketOrCloses() throws Exception {
        MainActivity activity = start();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        // The immediate-update button closes the dialog and opens the market page for the app's
        // own package.
        dlg.findViewById(R.id.tv_immed_update).performClick();
        assertFalse(dlg.isShowing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        // A second start shows the dialog again. Its stop button closes the dialog without
        // starting any activity.
        activity = start();
        dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.tv_stopupdate).performClick();
        assertFalse(dlg.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateAnswerAfterCloseShowsNoDialog() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        // The manager's private client is swapped for one whose interceptor blocks every request
        // until the latch opens, so answers arrive only after the activity is gone.
        OkHttpClient client = ReflectionHelpers.getField(OkHTTPManger.getInstance(), "client");
        ReflectionHelpers.setField(OkHTTPManger.getInstance(), "client", client.newBuilder().addInterceptor(c -> {
            try {
                closed.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return c.proceed(c.request());
        }).build());
        try {
            // MainActivity is finished at once, and an AboutActivity is opened and left through
            // its back view, all before any answer comes.
            Robolectric.buildActivity(MainActivity.class).setup().get().finish();
            Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.lay_back).performClick();
            // Opening the latch lets the held calls go on, and the loop waits until none is still
            // running.
            closed.countDown();
            while (client.dispatcher().runningCallsCount() > 0) Thread.sleep(10);
            RunApp.idle(500);
            // No dialog that was shown may contain the update button.
            for (Dialog dlg : ShadowDialog.getShownDialogs()) {
                assertEquals(null, dlg.findViewById(R.id.tv_immed_update));
            }
        } finally {
            // The original client is put back even when an assertion fails, so later tests use it.
            ReflectionHelpers.setField(OkHTTPManger.getInstance(), "client", client);
        }
    }

    @Test
    public void tabsSwitchWithHighlight() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.lay_find).performClick();
        RunApp.idle(300);
        // The chosen tab's text takes themeTextColor, and the other tabs take nav_color.
        int theme = activity.getColor(R.color.themeTextColor);
        assertEquals(theme, ((TextView) activity.findViewById(R.id.tv_find)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.nav_color), ((TextView) activity.findViewById(R.id.tv_bookshelf)).getCurrentTextColor());
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only the chosen tab's fragment is visible.
            assertEquals(f instanceof FindFragment, f.isVisible());
        }
        // Going through mine and back to bookshelf checks that the highlight moves again.
        activity.findViewById(R.id.lay_mine).performClick();
        activity.findViewById(R.id.lay_bookshelf).performClick();
        RunApp.idle(300);
        assertEquals(theme, ((TextView) activity.findViewById(R.id.tv_bookshelf)).getCurrentTextColor());
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertEquals(f instanceof BookShelfFragment, f.isVisible());
        }
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity activity = start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows a toast and keeps the activity.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press right after the first finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
