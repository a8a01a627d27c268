/*
 * Drives the bookshelf inside MainActivity and the reading-history screen through their real views
 * under Robolectric. Each test seeds data for a fresh user id, either with blocking HTTP calls to
 * the Constant endpoints or by writing UserShelfBean rows to ObjectBox. It then builds the
 * activity, simulates taps and drags, and polls with until while the asynchronous loads land on
 * the main looper. Results are read from adapters, toasts, dialogs and the intents the activities
 * start. DiscoverTest imports pull, until and offline. Because offline swaps the app's HTTP
 * client, every test that turns it on turns it back off in a finally block.
 */
package com.app.bookstore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bookstore.MainActivity;
import com.app.bookstore.R;
import com.app.bookstore.activity.NoveDetailActivity;
import com.app.bookstore.activity.NovelHistoryActivity;
import com.app.bookstore.activity.ReadingActivity;
import com.app.bookstore.application.App;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.ObjectBox;
import com.app.bookstore.util.SPUtils;
import com.app.bookstore.weight.popupWindow.PopMenuMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.json.JSONObject;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fixes a 360x640 dp screen at xhdpi, density 2, so the pixel distances and sizes used below are
 * predictable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookShelfFragmentTest {

    /**
     * Shelf owner for the current test; a new value each run keeps books and history seeded under
     * earlier ids out of this test's lists.
     */
    private String user;

    /**
     * Runs before every test: starts the book server, then writes the userinfo JSON with the new
     * id into SPUtils before any activity is built, since each test builds its screens afterwards.
     */
    @Before
    public void start() throws Exception {
        bookserver.BookServer.start();
        user = "shelf" + System.nanoTime();
        SPUtils.getInstance().put("userinfo", "{\"userId\":\"" + user + "\"}");
    }

    /**
     * Blocking GET on its own new OkHttpClient that returns the body as text; it does not go
     * through OkHTTPManger, so offline never affects the seeding and checking calls the tests
     * make.
     */
    static String call(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /**
     * One ADDNOVEL request per id, sent in the given order, each waiting for its reply before the
     * next is sent.
     */
    private void addBooks(String... ids) throws Exception {
        for (String id : ids) {
            call(Constant.ADDNOVEL + "?novelId=" + id + "&userId=" + user);
        }
    }

    /**
     * Polls cond up to 200 times, so it waits roughly five seconds of wall time in all. Each round
     * advances the main looper by 20 ms of virtual time and sleeps 25 ms of real time, so
     * background request threads can post their results. The final assertTrue evaluates cond once
     * more and fails the test if it still does not hold.
     */
    static void until(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
        assertTrue(cond.call());
    }

    /** A drag on the refresh layout: down pulls to refresh, up loads more. */
    static void pull(View layout, boolean down) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at the centre and ends 300 px below it for a pull down or 300 px above
        // for a pull up; on a layout 800 px tall y is 400, and a pull down moves to 550 and then
        // 700.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f, to = y + (down ? 300 : -300);
        // Down, two moves and up, 50 ms apart in event time, so the layout sees one continuous
        // drag before the release.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, to, 0));
    }

    /**
     * Builds MainActivity through setup, so it is created, started and resumed, then waits for the
     * expected count. For zero, the no-book view must be shown; otherwise the grid adapter must
     * exist and hold exactly that many items. That count is the first page only, three when four
     * books are stored.
     */
    private Activity openShelf(int books) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        until(() -> books == 0 ? main.findViewById(R.id.lay_no_book).isShown() : grid.getAdapter() != null && grid.getAdapter().getItemCount() == books);
        return main;
    }

    /**
     * Idles the main looper 50 ms so the grid lays out pending changes first;
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and this
     * call then throws.
     */
    static View item(Activity a, int pos, int id) {
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return grid.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /**
     * Opens the tool popup, takes the application's latest popup window and clicks row pos of its
     * list; in these tests row 0 leads to the history screen and row 1 turns on the shelf's manage
     * tools.
     */
    static void menu(Activity a, int pos) {
        a.findViewById(R.id.iv_tool).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_menu);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** Confirms the shelf's delete dialog (the update dialog may be showing too). */
    static void confirm() {
        // Walks a copy of the shown dialogs, since a click can dismiss or open dialogs, and clicks
        // the sure button on each showing dialog that has one; dialogs without it are left alone.
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && d.findViewById(R.id.dialog_sure) != null) {
                d.findViewById(R.id.dialog_sure).performClick();
            }
        }
    }

    /**
     * Four books at three per page. The first load shows three and fills the top banner with a
     * name and a read time of 0. One pull up loads the fourth. A second pull up leaves the
     * no-more-data text in the refresh layout's third child, the load-more footer. A pull down
     * then reloads the first page of three.
     */
    @Test
    public void shelfLoadsPagesBannerAndRefreshes() throws Exception {
        addBooks("1001", "1002", "1003", "1004");
        Activity main = openShelf(3);
        TextView banner = main.findViewById(R.id.tv_bookname);
        until(() -> banner.getText().length() > 0);
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_readtime)).getText().toString());
        View refresh = main.findViewById(R.id.refreshLayout);
        pull(refresh, false);
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        until(() -> grid.getAdapter().getItemCount() == 4);
        pull(refresh, false);
        until(() -> "没有更多数据了".equals(((TextView) ((ViewGroup) refresh).getChildAt(2)).getText().toString()));
        pull(refresh, true);
        until(() -> grid.getAdapter().getItemCount() == 3);
    }

    /**
     * Tapping the first cover starts ReadingActivity with the book id and chapter 100501, the book
     * id followed by 01 in this data. The banner must finish loading before it is tapped; its
     * NoveDetailActivity intent carries the banner's name as novename.
     */
    @Test
    public void bookOpensReaderAndBannerOpensDetail() throws Exception {
        addBooks("1005");
        Activity main = openShelf(1);
        item(main, 0, R.id.lay_bookpic).performClick();
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1005", read.getStringExtra("ARG_FLIP_BOOK_ID"));
        assertEquals("100501", read.getStringExtra("ARG_FLIP_CHAPTER_ID"));
        TextView banner = main.findViewById(R.id.tv_bookname);
        until(() -> banner.getText().length() > 0);
        main.findViewById(R.id.lay_shelft_top).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NoveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(banner.getText().toString(), detail.getStringExtra("novename"));
    }

    /**
     * Manage mode selects positions 0 and 2, books 1001 and 1003, and deletes them. The toast
     * count is read just before confirming, so exactly one new toast, the success message, is
     * required. Afterwards one book is left, the loading view is gone, the normal toolbar is back
     * and the server's shelf lists only 1002.
     */
    @Test
    public void manageSelectsAndDeletesTwoBooks() throws Exception {
        addBooks("1001", "1002", "1003");
        Activity main = openShelf(3);
        menu(main, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_bookshelf_tool).getVisibility());
        item(main, 0, R.id.lay_bookpic).performClick();
        item(main, 2, R.id.lay_bookpic).performClick();
        main.findViewById(R.id.lay_linear_delete).performClick();
        int toasts = ShadowToast.shownToastCount();
        confirm();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        until(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, main.findViewById(R.id.loadding).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_main_tool).getVisibility());
        assertTrue(call(Constant.MYBOOKSHELF + "?page=1&userId=" + user).contains("\"nId\":\"1002\""));
        assertEquals(1, new JSONObject(call(Constant.MYBOOKSHELF + "?page=1&userId=" + user)).getJSONObject("data").getJSONArray("ns").length());
    }

    /**
     * History is seeded with NOVEREAD calls, each chapter id being the book id plus 01, while the
     * shelf itself stays empty. Popup row 0 starts NovelHistoryActivity, which is built from the
     * started intent. It shows three rows, loads the fourth on a pull up and opens the reader at
     * the row's own chapter. Clearing shows its empty view and empties the server's history, and a
     * pull down on the empty list must still hide the header, child 0.
     */
    @Test
    public void historyListsPagesOpensAndClears() throws Exception {
        for (String id : new String[]{"1006", "1007", "1008", "1009"}) {
            call(Constant.NOVEREAD + "?novelId=" + id + "&chapterId=" + id + "01&userId=" + user);
        }
        Activity main = openShelf(0);
        menu(main, 0);
        Activity history = Robolectric.buildActivity(NovelHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        pull(history.findViewById(R.id.refreshLayout), false);
        until(() -> list.getAdapter().getItemCount() == 4);
        item(history, 0, R.id.lay_history).performClick();
        Intent read = shadowOf(history).getNextStartedActivity();
        assertEquals(read.getStringExtra("ARG_FLIP_BOOK_ID") + "01", read.getStringExtra("ARG_FLIP_CHAPTER_ID"));
        history.findViewById(R.id.tv_clear).performClick();
        until(() -> history.findViewById(R.id.lay_no_history).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(call(Constant.NOVEHISTORY + "?page=1&userId=" + user).contains("\"ns\":[]"));
        ViewGroup refresh = history.findViewById(R.id.refreshLayout);
        pull(refresh, true);
        until(() -> refresh.getChildAt(0).getVisibility() == View.GONE);
    }

    /** The app's requests fail as with no network (its client cannot connect), or work again. */
    public static void offline(boolean off) {
        if (off) {
            // The replacement client's interceptor throws on every request, so each app call fails
            // with an IOException as it would with no connection.
            ReflectionHelpers.setField(OkHTTPManger.getInstance(), "client", new OkHttpClient.Builder().addInterceptor(chain -> {
                throw new IOException("offline");
            }).build());
        } else {
            // Turning the network back on does not restore the replaced client; it clears the
            // static instance field.
            ReflectionHelpers.setStaticField(OkHTTPManger.class, "instance", null);
        }
    }

    /**
     * The history screen is built without MainActivity, so the user id is set on App.UserInfo
     * directly. A pull up while offline must show the network error and hide the footer, child 2.
     * Once back online, tapping the error view must reload the first three rows and hide the
     * error.
     */
    @Test
    public void historyPullEndsWhenTheNetworkFails() throws Exception {
        for (String id : new String[]{"1006", "1007", "1008", "1009"}) {
            call(Constant.NOVEREAD + "?novelId=" + id + "&chapterId=" + id + "01&userId=" + user);
        }
        App.UserInfo().setUserId(user);
        Activity history = Robolectric.buildActivity(NovelHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        ViewGroup refresh = history.findViewById(R.id.refreshLayout);
        offline(true);
        try {
            pull(refresh, false);
            until(() -> history.findViewById(R.id.err_net).isShown() && !refresh.getChildAt(2).isShown());
        } finally {
            offline(false);
        }
        history.findViewById(R.id.lay_err_net).performClick();
        until(() -> list.getAdapter().getItemCount() == 3 && !history.findViewById(R.id.err_net).isShown());
    }

    /**
     * A local shelf row for the current user whose shelf id and name are both the book id, with an
     * empty image URL and the given chapter and downloading values.
     */
    private UserShelfBean row(String novelId, String chapterId, int downloading) {
        UserShelfBean row = new UserShelfBean();
        row.userId = user;
        row.novelId = novelId;
        row.shelfId = novelId;
        row.novelName = novelId;
        row.imageUrl = "";
        row.chapterId = chapterId;
        row.downloading = downloading;
        return row;
    }

    /**
     * Stores three rows, two with downloading 2 and one with 0, and clears the active network so
     * the shelf runs offline; it must list two of them. The row with chapter 100103 opens the
     * reader at that chapter, and the row with an empty chapter shows the chapter-error toast
     * instead. A confirmed delete in manage mode shows the offline refusal toast, closes the
     * dialog and leaves all three rows in the box.
     */
    @Test
    public void offlineShelfShowsDownloadedRowsAndRefusesDelete() throws Exception {
        ObjectBox.get().boxFor(UserShelfBean.class).put(row("1001", "100103", 2), row("1002", "", 2), row("1003", "100301", 0));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity main = openShelf(2);
        item(main, 0, R.id.lay_bookpic).performClick();
        assertEquals("100103", shadowOf(main).getNextStartedActivity().getStringExtra("ARG_FLIP_CHAPTER_ID"));
        item(main, 1, R.id.lay_bookpic).performClick();
        assertEquals("此图书章节异常，暂停阅读！", ShadowToast.getTextOfLatestToast());
        menu(main, 1);
        item(main, 0, R.id.lay_bookpic).performClick();
        main.findViewById(R.id.lay_linear_delete).performClick();
        confirm();
        assertEquals("离线模式暂不支持删除操作！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, ObjectBox.get().boxFor(UserShelfBean.class).count());
    }

    /**
     * On an empty shelf a pull down must end with the header hidden, and pressing the edit button
     * in manage mode must bring the normal toolbar back. After a book is added on the server, a
     * pull down made in manage mode must show it with the tool and search icons and without the
     * edit button. The no-book link then makes FindFragment visible once the looper runs the
     * fragment transaction.
     */
    @Test
    public void emptyShelfPullAndManageEndAndLinkToFind() throws Exception {
        MainActivity main = (MainActivity) openShelf(0);
        ViewGroup refresh = main.findViewById(R.id.refreshLayout);
        pull(refresh, true);
        until(() -> refresh.getChildAt(0).getVisibility() == View.GONE);
        menu(main, 1);
        main.findViewById(R.id.tv_edit).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_main_tool).getVisibility());
        addBooks("1001");
        menu(main, 1);
        pull(refresh, true);
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tool).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_search).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_edit).getVisibility());
        main.findViewById(R.id.tv_no_book).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(FindFragment.class.getName()).isVisible());
    }

    /**
     * Selects book 0 in manage mode, then loads the fourth book and selects it. The delete dialog
     * must name only book 3, in its single-book form, so the load more must have dropped the
     * earlier selection.
     */
    @Test
    public void loadMoreInManageModeLeavesOneSelection() throws Exception {
        addBooks("1001", "1002", "1003", "1004");
        Activity main = openShelf(3);
        menu(main, 1);
        item(main, 0, R.id.lay_bookpic).performClick();
        ViewGroup refresh = main.findViewById(R.id.refreshLayout);
        pull(refresh, false);
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        until(() -> grid.getAdapter().getItemCount() == 4 && refresh.getChildAt(2).getVisibility() == View.GONE);
        item(main, 3, R.id.lay_bookpic).performClick();
        main.findViewById(R.id.lay_linear_delete).performClick();
        String name = ((TextView) item(main, 3, R.id.tv_bookname)).getText().toString();
        assertEquals("确定要删除《" + name + "》？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_show)).getText().toString());
    }

    /**
     * A pull down that fails offline must show the network error and also hide the header, child
     * 0; the finally block restores the network even when an assertion fails.
     */
    @Test
    public void failedPullEndsItsSpinner() throws Exception {
        addBooks("1001");
        Activity main = openShelf(1);
        offline(true);
        try {
            ViewGroup refresh = main.findViewById(R.id.refreshLayout);
            pull(refresh, true);
            until(() -> main.findViewById(R.id.err_net).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, refresh.getChildAt(0).getVisibility());
        } finally {
            offline(false);
        }
    }

    /**
     * Measures the popup list at most 1000 px wide, lays it out, then requests layout and measures
     * again, so the width must also hold on a second pass. measure(0, 0) measures the longer
     * second row unconstrained, because a spec of 0 is UNSPECIFIED with size 0. The list must come
     * out exactly that row's width.
     */
    @Test
    public void menuListTakesItsWidestRow() {
        PopMenuMoreListView list = new PopMenuMoreListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[]{"History", "Manage the bookshelf"}));
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        list.measure(spec, spec);
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        list.requestLayout();
        list.measure(spec, spec);
        View widest = list.getAdapter().getView(1, null, list);
        widest.measure(0, 0);
        assertEquals(widest.getMeasuredWidth(), list.getMeasuredWidth());
    }
}
