/*
 * Tests ReadingActivity under Robolectric. It opens chapters of book 1001, pages by touch, volume
 * key and buttons, and uses the settings popup, the shelf button and the stored reading position.
 * setUp starts BookServer, gives each test a new user and binds the ReadTimeService that the
 * activity asks for. open, leave, touch and click each end with idle, which pumps the looper until
 * the app's OkHttp dispatcher has no calls left. Private state such as the page loader, the
 * current chapter id and the settings popup is read by reflection, and at joins chapter and page
 * into one string for the asserts.
 */
package com.app.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bookstore.MainActivity;
import com.app.bookstore.R;
import com.app.bookstore.application.App;
import com.app.bookstore.bean.NoveReadBean;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.service.ReadTimeService;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.ObjectBox;
import com.app.bookstore.util.SPUtils;
import com.app.bookstore.util.ScreenBrightnessHelper;
import com.app.bookstore.weight.popupWindow.SettingPopup;
import com.app.bookstore.weight.readPage.page.PageLoader;
import com.app.bookstore.weight.readPage.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import bookserver.BookServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ReadingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so leave can pause, stop and destroy the same activity; every open replaces it.
     */
    private ActivityController<ReadingActivity> controller;
    private ReadingActivity activity;

    @Before
    public void setUp() {
        BookServer.start();
        // The same id goes into memory and into the stored userinfo, so the activity and the
        // service read one user.
        App.UserInfo().setUserId("reader" + System.nanoTime());
        SPUtils.getInstance().put("userinfo", "{\"userId\":\"" + App.UserInfo().getUserId() + "\"}");
        // Clears the static reading Config so settings saved by an earlier test are not reused
        // from memory.
        ReflectionHelpers.setStaticField(Config.class, "config", null);
        // the system's part: the started service answers the reader's bind
        ReadTimeService service = Robolectric.setupService(ReadTimeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReadTimeService.class), service.onBind(null));
    }

    /**
     * Book 1001 at the given chapter; stored progress can take precedence over this extra, as the
     * first test shows.
     */
    private void open(String chapterId) {
        controller = Robolectric.buildActivity(ReadingActivity.class, new Intent(app, ReadingActivity.class)
                .putExtra("ARG_FLIP_BOOK_ID", "1001").putExtra("ARG_FLIP_CHAPTER_ID", chapterId)
                .putExtra("ARG_FLIP_TITLE", "青云剑途")).setup();
        activity = controller.get();
        idle();
    }

    private void leave() {
        // Runs pause, stop and destroy in that order, then idles so any request they start can
        // finish before the next open.
        controller.pause().stop().destroy();
        idle();
    }

    /** Runs the looper (half a second at least) until no call to the stand-in server is left. */
    private void idle() {
        // Watches the dispatcher of the app's own client, read from OkHTTPManger by reflection.
        Dispatcher calls = ((OkHttpClient) ReflectionHelpers.getField(OkHTTPManger.getInstance(), "client")).dispatcher();
        // Runs at least 10 rounds and stops only once 3 rounds in a row saw no running or queued
        // call. Each round advances the looper 50 ms and sleeps 10 ms. Example: if calls end in
        // round 2, quiet reaches 3 by round 5, but the loop still runs to round 10, so the clock
        // moves at least 500 ms.
        for (int i = 0, quiet = 0; i < 10 || quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Any round with a call still running or queued resets quiet to 0.
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
        }
    }

    private PageLoader loader() {
        return ReflectionHelpers.getField(activity, "mPageLoader");
    }

    /** The chapter and page the reader shows, e.g. "100102:1". */
    private String at() {
        return ReflectionHelpers.getField(activity, "msChapterId") + ":" + loader().getPagePos();
    }

    /** A tap (one point) or a swipe through the given fractions of the page's width. */
    private void touch(float... xs) {
        View v = activity.findViewById(R.id.page_view);
        // Touches at 80% of the page's height; x is a fraction of its width, so 0.9 is near the
        // right edge and 0.1 near the left.
        float w = v.getWidth(), y = v.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        // DOWN at the first x, MOVEs 20 ms apart, UP at the last x; touch(0.9f, 0.6f, 0.3f) is a
        // swipe from right to left.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * xs[i], y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * xs.length, MotionEvent.ACTION_UP, w * xs[xs.length - 1], y, 0));
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private View popup(int id) {
        SettingPopup popup = ReflectionHelpers.getField(activity, "mSettingPopup");
        return popup.getContentView().findViewById(id);
    }

    private void goOffline() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Uses a new plain OkHttpClient, so this check is not counted by idle's dispatcher and does
     * not pass through the app's client.
     */
    private static String server(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void opensAtTheSavedChapterAndPage() {
        open("100101");
        assertEquals(PageLoader.STATUS_FINISH, loader().getPageStatus());
        assertEquals("100101:0", at());
        // Three taps on the right side go 100101:0, 100101:1, 100102:0, 100102:1, so chapter
        // 100101 has two pages.
        touch(0.9f);
        touch(0.9f);
        touch(0.9f);
        assertEquals("100102:1", at());
        leave();
        // Reopening with 100101 still lands on the stored 100102:1.
        open("100101");
        assertEquals("100102:1", at());
    }

    @Test
    public void movesThroughTheBook() {
        open("100101");
        touch(0.9f);
        touch(0.9f);
        // The right-to-left swipe turns forward from 100102:0 to 100102:1.
        touch(0.9f, 0.6f, 0.3f);
        assertEquals("100102:1", at());
        // a swipe let go backwards stays on its page
        touch(0.2f, 0.6f, 0.4f);
        assertEquals("100102:1", at());
        // A left-to-right swipe goes back to 100102:0, then a tap on the left crosses into the
        // previous chapter's last page.
        touch(0.1f, 0.4f, 0.6f);
        touch(0.1f);
        assertEquals("100101:1", at());
        touch(0.1f);
        assertEquals("100101:0", at());
        click(R.id.button_setting);
        ((View) popup(R.id.switch_voicepagemode)).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        assertEquals("100101:1", at());

        // Next chapter jumps to its first page, and iv_resume returns to where reading was before
        // the jump.
        click(R.id.tv_nextchapter);
        assertEquals("100102:0", at());
        click(R.id.iv_resume);
        assertEquals("100101:0", at());
        SeekBar seekBar = activity.findViewById(R.id.chapter_seekbar);
        // Seek bar progress is a 0-based chapter index, so 3 is the fourth chapter, 100104. The
        // tracking callbacks are called by reflection around the change, as a drag would call
        // them.
        ReflectionHelpers.callInstanceMethod(seekBar, "onStartTrackingTouch");
        seekBar.setProgress(3);
        ReflectionHelpers.callInstanceMethod(seekBar, "onStopTrackingTouch");
        idle();
        assertEquals("100104:0", at());
        // the book's end
        touch(0.9f);
        // Chapter 100104 has two pages, and a tap past the last one shows the no-next-chapter
        // toast and stays put.
        touch(0.9f);
        assertEquals("100104:1", at());
        assertEquals("已经没有下一章了", ShadowToast.getTextOfLatestToast());
        click(R.id.tv_prechapter);
        assertEquals("100103:0", at());

        // The reversed contents list starts with the second volume's heading.
        click(R.id.button_content);
        click(R.id.iv_orderby);
        RecyclerView list = activity.findViewById(R.id.lv_chapter);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_item_chapter_name)).getText().toString().startsWith("第二卷"));
    }

    @Test
    public void settingsAreKeptAndApplied() {
        open("100101");
        click(R.id.button_setting);
        // 20 sp up to the 32 sp limit, and once past it
        for (int i = 0; i < 13; i++) popup(R.id.iv_add).performClick();
        assertEquals("32", ((TextView) popup(R.id.tv_progress)).getText().toString());
        // scrolling (mode 4) keeps volume-key paging off
        popup(R.id.tv_pagemode_b).performClick();
        popup(R.id.switch_voicepagemode).performClick();
        assertFalse(((Switch) popup(R.id.switch_voicepagemode)).isChecked());
        // Page mode c, which is kept as mode 3, and the tool-side paging switch are turned on.
        popup(R.id.tv_pagemode_c).performClick();
        popup(R.id.switch_toolpagemode).performClick();
        click(R.id.button_compose);
        // Spacing c adds 40 to the base line spacing, checked after reopening.
        popup(R.id.iv_space_c).performClick();
        click(R.id.button_bg);
        // Each of the five backgrounds is sampled from the drawn page at x 2 and mid-height; five
        // distinct colours show that each theme repaints the page.
        Set<Integer> backgrounds = new HashSet<>();
        for (int id : new int[]{R.id.old_time_btn, R.id.usual_btn, R.id.eye_btn, R.id.night_btn, R.id.real_btn}) {
            popup(id).performClick();
            Bitmap page = ReflectionHelpers.getField(activity.findViewById(R.id.page_view), "mCurBitmap");
            backgrounds.add(page.getPixel(2, page.getHeight() / 2));
        }
        assertEquals(5, backgrounds.size());
        ((SeekBar) popup(R.id.light_seekbar)).setProgress(100);
        leave();

        // After reopening, the text size, spacing, the last background chosen (theme 4), the page
        // mode and the switch all come back from what was kept.
        open("100101");
        assertEquals(32, (int) ReflectionHelpers.getField(loader(), "mTextSize"));
        // getDimension returns float pixels, and the int cast truncates before 40 is added.
        assertEquals((int) app.getResources().getDimension(R.dimen.reading_line_spacing) + 40, (int) ReflectionHelpers.getField(loader(), "mTextInterval"));
        assertEquals(4, (int) ReflectionHelpers.getField(loader(), "mBgTheme"));
        assertEquals(3, (int) ReflectionHelpers.getField(loader(), "mPageMode"));
        assertTrue(((Switch) popup(R.id.switch_toolpagemode)).isChecked());
        SeekBar light = (SeekBar) popup(R.id.light_seekbar);
        assertEquals(100, light.getProgress());
        // Moving the light seek bar to 200 sets the screen brightness that ScreenBrightnessHelper
        // reads back.
        light.setProgress(200);
        assertEquals(200, ScreenBrightnessHelper.getBrightness(app));
    }

    @Test
    public void addsToAndRemovesFromTheShelfAndOpensDownloadAndDetail() throws Exception {
        open("100101");
        // This user's shelf on the server, read outside the app.
        String shelf = Constant.MYBOOKSHELF + "?userId=" + App.UserInfo().getUserId();
        // The first click adds the book: the server's shelf lists an sId and one row is stored
        // locally. The second click removes both.
        click(R.id.iv_addbook);
        assertTrue(server(shelf).contains("\"sId\""));
        assertEquals(1, ObjectBox.get().boxFor(UserShelfBean.class).count());
        click(R.id.iv_addbook);
        assertTrue(server(shelf).contains("\"ns\":[]"));
        assertEquals(0, ObjectBox.get().boxFor(UserShelfBean.class).count());

        click(R.id.iv_download);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("1001", download.getStringExtra("novelId"));
        // The download screen gets the book and the chapter being read.
        assertEquals("100101", download.getStringExtra("readid"));
        click(R.id.iv_viewdetail);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("noveId"));
    }

    @Test
    public void readsStoredChaptersOffline() {
        open("100101");
        // Two taps reach 100102:0 while online, loading both chapters.
        touch(0.9f);
        touch(0.9f);
        leave();
        goOffline();
        // Offline, the reader reopens at the kept position, and the previous chapter still opens
        // from what was stored.
        open("100101");
        assertEquals("100102:0", at());
        touch(0.1f);
        assertEquals("100101:1", at());
    }

    @Test
    public void opensOfflineWithNothingStoredAndGoesBack() {
        // Book 1005 was never opened, so offline there is nothing to show: the network-error toast
        // appears, the loading view is gone and back finishes.
        goOffline();
        controller = Robolectric.buildActivity(ReadingActivity.class, new Intent(app, ReadingActivity.class)
                .putExtra("ARG_FLIP_BOOK_ID", "1005").putExtra("ARG_FLIP_CHAPTER_ID", "100501")
                .putExtra("ARG_FLIP_TITLE", "老街修表匠")).setup();
        activity = controller.get();
        idle();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_loading).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        leave();
    }

    @Test
    public void reportsTheReadingTimeThatMineAndShelfShow() {
        open("100101");
        // Added to the shelf so the main screen's shelf lists this book with its reading time.
        click(R.id.iv_addbook);
        // Three minutes of looper time pass while reading; the shelf then shows 3 and the mine
        // tab's total reads 3 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        leave();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_readtime)).getText().toString());
        main.findViewById(R.id.lay_mine).performClick();
        idle();
        assertEquals("累计读3分钟 | ", ((TextView) main.findViewById(R.id.tv_tt)).getText().toString());
    }

    @Test
    public void keepsEachChaptersOwnPage() {
        open("100101");
        touch(0.9f);
        touch(0.9f);
        // Chapter 100101 is left at page 1.
        touch(0.1f);
        assertEquals("100101:1", at());
        leave();
        // With ARG_CHAPTERID, chapter 100102 opens at its own first page, not at the stored
        // progress.
        controller = Robolectric.buildActivity(ReadingActivity.class, new Intent(app, ReadingActivity.class)
                .putExtra("ARG_FLIP_BOOK_ID", "1001").putExtra("ARG_FLIP_CHAPTER_ID", "100102")
                .putExtra("ARG_FLIP_TITLE", "青云剑途").putExtra("ARG_CHAPTERID", true)).setup();
        activity = controller.get();
        idle();
        assertEquals("100102:0", at());
    }

    @Test
    public void keepsTheTextWhenThePageChanges() {
        open("100101");
        touch(0.9f);
        // a larger window takes the chapter in fewer pages
        View v = activity.findViewById(R.id.page_view);
        // Doubling the page view's size repaginates it; the chapter fits in fewer pages, so the
        // reader is now on page 0.
        v.layout(0, 0, v.getWidth() * 2, v.getHeight() * 2);
        assertEquals("100101:0", at());
        leave();

        open("100101");
        click(R.id.button_setting);
        popup(R.id.tv_pagemode_b).performClick();
        // scrolling: the last page takes the next chapter's start, the rest is carried to it
        for (int i = 0; i < 6; i++) popup(R.id.iv_minus).performClick();
        List<?> pages = ReflectionHelpers.getField(loader(), "mCurPageList");
        // The lines of the current chapter's last page.
        List<String> lines = ReflectionHelpers.getField(pages.get(pages.size() - 1), "lines");
        NoveReadBean next = null;
        for (NoveReadBean c : ReflectionHelpers.<List<NoveReadBean>>getField(loader(), "mChapterList")) {
            if (c.getCId().equals("100102")) next = c;
        }
        // The lines after the next chapter's title marker are the part of 100102 carried onto this
        // page; together with getRealContent they must rebuild the whole content, with whitespace
        // ignored.
        String shown = String.join("", lines.subList(lines.indexOf("xx_title_xx" + next.getCName() + "xx_title_xx") + 1, lines.size()));
        assertEquals(next.getContent().replaceAll("\\s", ""), (shown + next.getRealContent()).replaceAll("\\s", ""));
    }

    @Test
    public void worksBeforeAnyChapterHasLoaded() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the download check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        Intent intent = new Intent(app, ReadingActivity.class).putExtra("ARG_FLIP_BOOK_ID", "1005")
                .putExtra("ARG_FLIP_CHAPTER_ID", "100501").putExtra("ARG_FLIP_TITLE", "老街修表匠");
        // leaving at once, before the reading-time service has answered
        Robolectric.buildActivity(ReadingActivity.class, intent).create().destroy();
        // The second, normal open starts offline with nothing of book 1005 loaded.
        controller = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        activity = controller.get();
        idle();
        click(R.id.button_setting);
        // Changing settings while no chapter has loaded must still work.
        popup(R.id.tv_pagemode_c).performClick();
        click(R.id.button_compose);
        popup(R.id.iv_space_b).performClick();
        // The network is back before download, which opens DownloadActivity for book 1005.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(R.id.iv_download);
        assertEquals("1005", shadowOf(activity).getNextStartedActivity().getStringExtra("novelId"));
        leave();
        // Page mode c is kept in Config as mode 3.
        assertEquals(3, Config.getInstance().getPageMode());
    }
}
