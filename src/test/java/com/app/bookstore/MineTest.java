/*
 * Drives the mine tab of MainActivity under Robolectric. Each test sets the stored user through
 * SPUtils, opens the tab with openMine, then clicks entries and checks the screens, toasts and
 * stored user that follow. Robolectric does not launch the screens the tab starts; it records
 * their intents, so open reads the recorded intent and builds that activity itself with the extras
 * intact. Network answers come back on OkHttp threads, so await keeps running the main looper
 * until a condition holds. openMine fills the main and mine fields, and the other helpers read
 * them afterwards.
 */
package com.app.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.bookstore.activity.AboutActivity;
import com.app.bookstore.activity.FavoriteActivity;
import com.app.bookstore.activity.FeedBackActivity;
import com.app.bookstore.activity.LoginActivity;
import com.app.bookstore.activity.NovelHistoryActivity;
import com.app.bookstore.application.App;
import com.app.bookstore.fragment.BookShelfFragment;
import com.app.bookstore.fragment.MineFragment;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;
import okhttp3.OkHttpClient;

/** The mine tab and the screens it opens, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Set by openMine; open and the tests read the intents recorded against this activity.
     */
    private MainActivity main;
    /**
     * Root view of the MineFragment found after switching tabs; it stays null if none is attached,
     * and every lookup on it then fails.
     */
    private View mine;

    /**
     * Runs before every test so the app's requests have a server to answer them.
     */
    @Before
    public void startServer() {
        BookServer.start();
    }

    /**
     * Builds MainActivity with the given intent (null in most tests), switches to the mine tab and
     * waits until the reading-time label shows its prefix, which happens once the tab has filled
     * in its data.
     */
    private void openMine(Intent start) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        main.findViewById(R.id.lay_mine).performClick();
        idle();
        // If more than one MineFragment is attached, the last one in the list wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = f.getView();
        }
        await(() -> text(mine, R.id.tv_tt).startsWith("累计读"));
    }

    /**
     * Runs the tasks already due on the paused main looper, without waiting for new ones.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 60 s. Each round runs the main looper, then sleeps 20 ms so OkHttp threads
     * can post their answers. The condition is checked once more after the loop, and the failure
     * message is the latest toast text ("null" if there is none), which often carries the app's
     * own error report.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), done.getAsBoolean());
    }

    /**
     * Waits until the latest toast equals msg exactly; an identical toast shown earlier satisfies
     * it at once.
     */
    private static void awaitToast(String msg) throws InterruptedException {
        await(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Casts to TextView; a missing id gives a NullPointerException, not an empty string.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly instead of sending key events.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Clicks an entry on the mine tab, checks that the recorded intent targets cls, then builds
     * that activity from the same intent so its extras reach it.
     */
    private <T extends Activity> T open(int entry, Class<T> cls) {
        mine.findViewById(entry).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void mineTabShowsUserAndLogsOutToGuest() throws Exception {
        // Stored before the activity starts, so the tab loads this logged-in user.
        SPUtils.getInstance().put("userinfo", "{\"userId\":\"20001\",\"nickname\":\"小明\",\"phone\":\"13911112222\",\"gender\":1}");
        openMine(null);
        assertEquals("小明", text(mine, R.id.tv_username));
        assertEquals("ID：20001", text(mine, R.id.tv_id));
        // A logged-in user gets the logout label on tv_login.
        assertEquals(main.getString(R.string.cancelLogin), text(mine, R.id.tv_login));
        // tv_tt holds the total time plus the separator and tv_td holds today's time; both are
        // zero for this user.
        assertEquals("累计读0分钟 | 今日读0分钟", text(mine, R.id.tv_tt) + text(mine, R.id.tv_td));
        // screens[i] is the activity expected from entries[i], so the two arrays must stay in the
        // same order.
        Class<?>[] screens = {NovelHistoryActivity.class, FavoriteActivity.class, FeedBackActivity.class, AboutActivity.class};
        int[] entries = {R.id.lay_history, R.id.lay_favorite, R.id.lay_feedback, R.id.lay_about};
        for (int i = 0; i < entries.length; i++) {
            mine.findViewById(entries[i]).performClick();
            // Each click only records an intent, so the mine tab stays on screen for the next
            // entry.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Taken before logout so the check below can tell that the shelf fragment was replaced.
        Fragment shelf = main.getSupportFragmentManager().getFragments().get(0);
        // With a user logged in, the same button logs out; the wait ends when it shows the login
        // label again.
        mine.findViewById(R.id.tv_login).performClick();
        await(() -> text(mine, R.id.tv_login).equals(main.getString(R.string.mine_login)));
        assertEquals("tourist", text(mine, R.id.tv_username));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_id).getVisibility());
        // Logout swaps in a guest with a different id, and that id is written back to the stored
        // userinfo.
        assertFalse("20001".equals(App.UserInfo().getUserId()));
        assertTrue(SPUtils.getInstance().getString("userinfo").contains(App.UserInfo().getUserId()));
        Fragment newShelf = main.getSupportFragmentManager().findFragmentByTag(BookShelfFragment.class.getName());
        // The new shelf is added but hidden because the mine tab is still shown, and the old
        // instance is no longer added.
        assertTrue(newShelf != shelf && newShelf.isAdded() && !shelf.isAdded() && newShelf.isHidden());
    }

    @Test
    public void guestRegistersThenLogsBackInWithThatPhone() throws Exception {
        // Thread-safe list, because the interceptor adds to it on OkHttp threads while the test
        // thread reads it.
        List<String> urls = new CopyOnWriteArrayList<>();
        // Reads the private client and swaps in a copy with a recording interceptor; newBuilder
        // keeps the original's settings, and the original is put back at the end.
        OkHttpClient client = ReflectionHelpers.getField(OkHTTPManger.getInstance(), "client");
        ReflectionHelpers.setField(OkHTTPManger.getInstance(), "client", client.newBuilder().addInterceptor(c -> {
            urls.add(c.request().url().toString());
            return c.proceed(c.request());
        }).build());
        // A guest record; the registration below must keep its id 30001.
        SPUtils.getInstance().put("userinfo", "{\"userId\":\"30001\",\"nickname\":\"tourist\"}");
        openMine(null);
        LoginActivity login = open(R.id.tv_login, LoginActivity.class);
        login.findViewById(R.id.tv_login_resiger).performClick();
        // Spaces, &, + and # in the name and password need escaping in a request; the later checks
        // show that these values reach the server and come back unchanged.
        type(login, R.id.edt_resiger_username, "读 者&书友");
        type(login, R.id.edt_resiger_phone, "13512345678");
        type(login, R.id.edt_resiger_password, "p w&1+#");
        type(login, R.id.edt_resiger_password2, "p w&1+#");
        login.findViewById(R.id.tv_resiger).performClick();
        // Registration finishes LoginActivity, and the intent it started (the main screen) is
        // opened next through openMine.
        await(login::isFinishing);
        openMine(shadowOf(login).getNextStartedActivity());
        assertEquals("读 者&书友", text(mine, R.id.tv_username));
        // The id is still 30001, so registering turned the guest into this account instead of
        // making a new id.
        assertEquals("ID：30001", text(mine, R.id.tv_id));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_id).getVisibility());
        assertTrue(SPUtils.getInstance().getString("userinfo").contains("13512345678"));

        // Log out again so the login screen can be reached from the tab with the new phone.
        mine.findViewById(R.id.tv_login).performClick();
        await(() -> text(mine, R.id.tv_login).equals(main.getString(R.string.mine_login)));
        assertFalse("30001".equals(App.UserInfo().getUserId()));
        login = open(R.id.tv_login, LoginActivity.class);
        type(login, R.id.edt_userphone, "13512345678");
        type(login, R.id.edt_userpassword, "wrong");
        login.findViewById(R.id.tv_login).performClick();
        // A wrong password is refused with this toast and LoginActivity stays open.
        awaitToast("账号或密码错误，请重试！");
        type(login, R.id.edt_userpassword, "p w&1+#");
        login.findViewById(R.id.tv_login).performClick();
        await(login::isFinishing);
        assertEquals("30001", App.UserInfo().getUserId());
        assertEquals("13512345678", App.UserInfo().getPhone());
        // No recorded URL may contain the text "password", so the password is not sent as a query
        // parameter of that name.
        assertFalse(urls.toString(), urls.toString().contains("password"));
        ReflectionHelpers.setField(OkHTTPManger.getInstance(), "client", client);
    }

    @Test
    public void loginChecksItsFieldsBeforeSending() throws Exception {
        // Built directly; the checks run before any request, so nothing here waits on the network.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        // With every field empty, login reports the phone first.
        assertEquals(login.getString(R.string.trip_phone), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tv_login_resiger).performClick();
        // Each row holds name, phone, password, confirm and the expected toast. A 10-digit phone
        // fails the phone check, an empty confirm fails next, and two different passwords fail
        // last.
        String[][] cases = {
                {"读者", "1351234567", "a", "a", login.getString(R.string.trip_real_phone)},
                {"读者", "13512345678", "a", "", login.getString(R.string.trip_password2)},
                {"读者", "13512345678", "a", "b", login.getString(R.string.trip_check_password)}};
        for (String[] c : cases) {
            type(login, R.id.edt_resiger_username, c[0]);
            type(login, R.id.edt_resiger_phone, c[1]);
            type(login, R.id.edt_resiger_password, c[2]);
            type(login, R.id.edt_resiger_password2, c[3]);
            login.findViewById(R.id.tv_resiger).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No dialog was shown during any of these refused attempts.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void feedbackIsCheckedAndSent() throws Exception {
        openMine(null);
        FeedBackActivity feedback = open(R.id.lay_feedback, FeedBackActivity.class);
        feedback.findViewById(R.id.tv_sumbit).performClick();
        assertEquals("请描先述您的问题, 再进行提交！", ShadowToast.getTextOfLatestToast());
        // An array of 1025 '\0' chars becomes a string whose chars are each replaced, giving 1025
        // 'a's, which is refused as too long.
        type(feedback, R.id.edt_feedback, new String(new char[1025]).replace('\0', 'a'));
        feedback.findViewById(R.id.tv_sumbit).performClick();
        assertEquals("您输的文字太多，请不要超过256个~", ShadowToast.getTextOfLatestToast());
        // A short text containing & is accepted, and after the success toast the field is cleared.
        type(feedback, R.id.edt_feedback, "书架 & 阅读页");
        feedback.findViewById(R.id.tv_sumbit).performClick();
        awaitToast("提交成功！");
        assertEquals("", text(feedback.getWindow().getDecorView(), R.id.edt_feedback));
    }

    @Test
    public void readingPreferenceIsSentAndKept() throws Exception {
        openMine(null);
        // On entry the man label is enabled and the woman label is not.
        FavoriteActivity favorite = open(R.id.lay_favorite, FavoriteActivity.class);
        assertTrue(favorite.findViewById(R.id.tv_man).isEnabled());
        assertFalse(favorite.findViewById(R.id.tv_women).isEnabled());
        favorite.findViewById(R.id.iv_women).performClick();
        // Waits on the stored JSON, not only the in-memory user, so the choice is both sent and
        // kept.
        await(() -> SPUtils.getInstance().getString("userinfo").contains("\"gender\":2"));
        assertEquals(2, App.UserInfo().getGender());
        favorite.findViewById(R.id.iv_man).performClick();
        await(() -> App.UserInfo().getGender() == 1);
        assertTrue(favorite.findViewById(R.id.tv_man).isEnabled());
    }

    @Test
    public void aboutShowsVersionAndOffersTheUpdate() throws Exception {
        openMine(null);
        AboutActivity about = open(R.id.lay_about, AboutActivity.class);
        View root = about.getWindow().getDecorView();
        assertEquals("看小说，就用" + about.getString(R.string.app_name), text(root, R.id.tv_novel_text));
        assertEquals("当前版本 1.5", text(root, R.id.tv_version));
        // The check-version view appears once the server's update answer arrives, and an update
        // dialog is shown with it.
        await(() -> root.findViewById(R.id.tv_check_version).getVisibility() == View.VISIBLE);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(text(dlg.getWindow().getDecorView(), R.id.tv_update_content).contains("翻页方式"));
        // Updating now closes the dialog and starts a market intent for the app's store page.
        dlg.findViewById(R.id.tv_immed_update).performClick();
        assertFalse(dlg.isShowing());
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals("market://details?id=mf.xs.bqg", market.getDataString());
    }

    @Test
    public void cacheIsClearedAfterConfirmAndRateOpensMarket() throws Exception {
        // Grows an empty cache file to 3 * 1024 * 1024 = 3,145,728 bytes, which the tab shows as
        // "3.0MB" when it opens.
        try (RandomAccessFile f = new RandomAccessFile(new File(App.getInstance().getCacheDir(), "c.tmp"), "rw")) {
            f.setLength(3 * 1024 * 1024);
        }
        openMine(null);
        assertEquals("3.0MB", text(mine, R.id.tv_clear_size));
        mine.findViewById(R.id.lay_clear).performClick();
        // Clearing only happens after the confirm button in the dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        awaitToast("清除成功！");
        // After clearing, the size reads "0MB" and the file is gone.
        assertEquals("0MB", text(mine, R.id.tv_clear_size));
        assertFalse(new File(App.getInstance().getCacheDir(), "c.tmp").exists());

        // Rating starts the same market intent from the main activity.
        mine.findViewById(R.id.lay_star).performClick();
        assertEquals("market://details?id=mf.xs.bqg", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
