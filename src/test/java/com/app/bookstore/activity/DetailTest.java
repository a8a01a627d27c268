/*
 * Tests the book detail, catalogue and download screens under Robolectric against BookServer. Each
 * test builds the activity with its intent extras, then polls with until, which advances the main
 * looper and sleeps so OkHttp answers can land, before checking the views. row and rowText read
 * RecyclerView rows that may not be laid out yet and return null or an empty string, so until
 * keeps polling. Stored state is read and seeded through ObjectBox. Tests that need a failing
 * network call offline(true) and then offline(false) in a finally block.
 */
package com.app.bookstore.activity;

import static com.app.bookstore.fragment.BookShelfFragmentTest.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bookstore.R;
import com.app.bookstore.application.App;
import com.app.bookstore.bean.novelrecordbean.CatalogueBean;
import com.app.bookstore.bean.novelrecordbean.CatalogueBean_;
import com.app.bookstore.bean.novelrecordbean.NovelContentBean;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean;
import com.app.bookstore.service.DownloadService;
import com.app.bookstore.util.ObjectBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/** Book detail, catalogue and download against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailTest {

    @Before
    public void setUp() {
        BookServer.start();
        // A new user id for each test, taken from System.nanoTime, so data kept per user by other
        // tests does not match this one.
        App.UserInfo().setUserId("u" + System.nanoTime());
    }

    /**
     * Fails with "timed out" after 15 s. Each round advances the looper clock by 20 ms and sleeps
     * 20 ms of real time for OkHttp threads. An interruption is rethrown unchecked so the tests
     * need no throws clause.
     */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Null when the position has no view holder, for example before layout or when scrolled out of
     * view.
     */
    static View row(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    /**
     * Returns an empty string for a row that is not shown yet, so it can sit inside an until
     * condition.
     */
    static String rowText(RecyclerView list, int position, int id) {
        View view = row(list, position, id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /**
     * Counts the direct children of a container, used for the tag, recommendation and author-book
     * rows.
     */
    static int rows(Activity a, int id) {
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    /**
     * Waits until the title equals the requested name, which shows the detail answer has been
     * applied.
     */
    private NoveDetailActivity open(String id, String name) {
        NoveDetailActivity a = Robolectric.buildActivity(NoveDetailActivity.class,
                new Intent().putExtra("noveId", id).putExtra("novename", name)).setup().get();
        until(() -> text(a, R.id.tv_title).equals(name));
        return a;
    }

    @Test
    public void detailShowsBookAndReloadsWithAnAuthorsBook() {
        NoveDetailActivity a = open("1001", "青云剑途");
        // Book 1001 gives four tags, three recommendations and one other book by the author.
        assertEquals(4, rows(a, R.id.lay_novel_tags));
        assertEquals(3, rows(a, R.id.lay_recomm));
        assertEquals(1, rows(a, R.id.lay_author));
        assertTrue(text(a, R.id.tv_attribute).startsWith("玄幻 | "));
        ((ViewGroup) a.findViewById(R.id.lay_author)).getChildAt(0).performClick();
        until(() -> text(a, R.id.tv_title).equals("万古丹尊"));
        // The lists are rebuilt for the new book: three tags now, not added on to the old four.
        assertEquals(3, rows(a, R.id.lay_novel_tags));
        assertEquals(3, rows(a, R.id.lay_recomm));
        a.findViewById(R.id.tv_more_novel).performClick();
        // The more-novels link carries classify_id "1" and classify_type 1.
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(ClassIfyDetailActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("1", more.getStringExtra("classify_id"));
        assertEquals(1, more.getIntExtra("classify_type", -1));
        a.findViewById(R.id.toolbar_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "w200dp-h640dp")
    public void longDescriptionCollapsesToFourLinesAndExpands() {
        NoveDetailActivity a = open("1001", "青云剑途");
        TextView describe = a.findViewById(R.id.tv_describe);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_viewall).getVisibility());
        assertEquals(4, describe.getMaxLines());
        // Tapping the text expands it to 1000 lines, and the expand icon collapses it back to
        // four.
        describe.performClick();
        assertEquals(1000, describe.getMaxLines());
        a.findViewById(R.id.iv_viewall).performClick();
        assertEquals(4, describe.getMaxLines());
    }

    @Test
    public void detailArrivingBeforeTheFirstLayoutIsShown() {
        // Runs create, start and resume without visible, so the window is never attached and the
        // answer arrives before any layout.
        NoveDetailActivity a = Robolectric.buildActivity(NoveDetailActivity.class, new Intent()
                .putExtra("noveId", "1001").putExtra("novename", "青云剑途")).create().start().resume().get();
        until(() -> a.findViewById(R.id.loadding).getVisibility() == View.GONE);
        assertEquals("青云剑途", text(a, R.id.tv_title));
    }

    @Test
    public void retryAfterAFailedAddShowsEachListOnce() {
        NoveDetailActivity a = open("1001", "青云剑途");
        // The add request fails while offline; the finally block turns the network back on even if
        // the wait times out.
        offline(true);
        try {
            a.findViewById(R.id.lay_add_bookshelf).performClick();
            until(() -> a.findViewById(R.id.err_net).getVisibility() == View.VISIBLE);
        } finally {
            offline(false);
        }
        // Retrying reloads the page, and each list must hold the same count as on the first load,
        // not twice as many.
        a.findViewById(R.id.lay_err_net).performClick();
        until(() -> a.findViewById(R.id.lay_tool).getVisibility() == View.VISIBLE);
        assertEquals(4, rows(a, R.id.lay_novel_tags));
        assertEquals(3, rows(a, R.id.lay_recomm));
        assertEquals(1, rows(a, R.id.lay_author));
    }

    @Test
    public void addToShelfSavesCoverAndRowThenRefusesASecondAdd() {
        // Book 1002 is not on this user's shelf yet, so the label starts as the add label.
        NoveDetailActivity a = open("1002", "星海归墟");
        assertEquals("加书架", text(a, R.id.tv_add_bookshelf));
        a.findViewById(R.id.lay_add_bookshelf).performClick();
        // Waits for both the label and the single ObjectBox shelf row.
        until(() -> text(a, R.id.tv_add_bookshelf).equals("已加入")
                && ObjectBox.get().boxFor(UserShelfBean.class).count() == 1);
        UserShelfBean row = ObjectBox.get().boxFor(UserShelfBean.class).getAll().get(0);
        assertEquals("1002", row.novelId);
        // imageUrl holds a local file path, and the cover saved there is not empty.
        assertTrue(new File(row.imageUrl).length() > 0);
        // The toast is checked without waiting, so the refusal comes straight from the click.
        a.findViewById(R.id.lay_add_bookshelf).performClick();
        assertEquals("作品已加入书架，请勿重复添加！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readContinuesAtHistoryChapterOrOpensLatest() {
        NoveDetailActivity a = open("1004", "山河镇妖录");
        // Reading opens ReadingActivity at chapter 100401 of book 1004.
        a.findViewById(R.id.tv_read).performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1004", read.getStringExtra("ARG_FLIP_BOOK_ID"));
        assertEquals("100401", read.getStringExtra("ARG_FLIP_CHAPTER_ID"));
        // The latest-chapter button opens 100404 and sets ARG_CHAPTERID.
        a.findViewById(R.id.tv_new_chapter).performClick();
        Intent latest = shadowOf(a).getNextStartedActivity();
        assertEquals("100404", latest.getStringExtra("ARG_FLIP_CHAPTER_ID"));
        assertTrue(latest.getBooleanExtra("ARG_CHAPTERID", false));
    }

    @Test
    public void unknownBookShowsErrorPageAndRetryAsksAgain() {
        // Book 9999 has no detail, so the error page shows and the toolbar stays hidden.
        NoveDetailActivity a = Robolectric.buildActivity(NoveDetailActivity.class,
                new Intent().putExtra("noveId", "9999").putExtra("novename", "?")).setup().get();
        View error = a.findViewById(R.id.err_net);
        until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.lay_tool).getVisibility());
        a.findViewById(R.id.lay_err_net).performClick();
        // The loading view shows right after the retry click, before any looper run, and then the
        // request fails again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.loadding).getVisibility());
        until(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void catalogueMarksDownloadedPinsVolumeReversesAndOpensChapter() {
        // A stored catalogue row for this user marks chapter 100102 with downloading 2, the same
        // value the download test counts as downloaded.
        CatalogueBean done = new CatalogueBean();
        done.novelId = "1001";
        done.userId = App.UserInfo().getUserId();
        done.chapterId = "100102";
        done.downloading = 2;
        ObjectBox.get().boxFor(CatalogueBean.class).put(done);
        CatalogueActivity a = Robolectric.buildActivity(CatalogueActivity.class, new Intent()
                .putExtra("ARG_FLIP_BOOK_ID", "1001").putExtra("ARG_FLIP_TITLE", "青云剑途")).setup().get();
        RecyclerView list = a.findViewById(R.id.lv_chapter);
        int grey = a.getColor(R.color.text_color_other2);
        // Row 0 is the first volume's heading, so row 2 is chapter 100102, drawn grey once the
        // stored state is read; row 1 (chapter 100101) is not grey.
        until(() -> row(list, 2, R.id.tv_item_section_name) != null
                && ((TextView) row(list, 2, R.id.tv_item_section_name)).getCurrentTextColor() == grey);
        // Book 1001 is ongoing, with four chapters in two volumes of two.
        assertEquals("连载中   共4章", text(a, R.id.tv_total_title));
        assertTrue(grey != ((TextView) row(list, 1, R.id.tv_item_section_name)).getCurrentTextColor());
        list.smoothScrollToPosition(3);
        until(() -> a.findViewById(R.id.lay_chapter).getVisibility() == View.VISIBLE);
        assertEquals("第一卷 少年入山   2章", text(a, R.id.tv_chapterName));
        // After the pinned header is tapped, reversing the order puts the second volume's heading
        // first.
        a.findViewById(R.id.lay_chapter).performClick();
        a.findViewById(R.id.iv_orderby).performClick();
        until(() -> rowText(list, 0, R.id.tv_item_chapter_name).startsWith("第二卷"));
        // Tapping that heading brings chapter four to row 1, and opening it sends chapter 100104
        // with ARG_CHAPTERID set.
        row(list, 0, R.id.tv_item_chapter_name).performClick();
        until(() -> rowText(list, 1, R.id.tv_item_section_name).equals("第四章 初试锋芒"));
        row(list, 1, R.id.tv_item_section_name).performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals("100104", read.getStringExtra("ARG_FLIP_CHAPTER_ID"));
        assertTrue(read.getBooleanExtra("ARG_CHAPTERID", false));
    }

    @Test
    public void downloadVolumeThenAllStoresAndMarksChapters() {
        // Creates DownloadService and registers its binder, so the activity's bindService connects
        // to this instance.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class, new Intent()
                .putExtra("novelId", "1001").putExtra("novelName", "青云剑途").putExtra("readid", "100101")).setup().get();
        RecyclerView list = a.findViewById(R.id.lv_chapter);
        until(() -> row(list, 0, R.id.iv_download_select) != null);
        // Selecting the first volume's row picks its two chapters.
        row(list, 0, R.id.iv_download_select).performClick();
        assertEquals("2", text(a, R.id.tv_total_download));
        a.findViewById(R.id.tv_free_download).performClick();
        // Rows 1 and 2 are those two chapters. Both must show as downloaded, with two contents
        // stored and two catalogue rows at downloading 2.
        until(() -> rowText(list, 1, R.id.tv_download_select).equals("已下载")
                && rowText(list, 2, R.id.tv_download_select).equals("已下载"));
        assertEquals(2, ObjectBox.get().boxFor(NovelContentBean.class).count());
        assertEquals(2, ObjectBox.get().boxFor(CatalogueBean.class).query()
                .equal(CatalogueBean_.downloading, 2).build().count());
        // Select all now picks only the two chapters not yet downloaded, so the count is 2 again.
        a.findViewById(R.id.tv_select_all).performClick();
        assertEquals("2", text(a, R.id.tv_total_download));
        a.findViewById(R.id.tv_free_download).performClick();
        // Once every chapter is queued, a second select all is refused with a toast.
        a.findViewById(R.id.tv_select_all).performClick();
        assertEquals("已经全部在下载队列，无需全选了！", ShadowToast.getTextOfLatestToast());
        until(() -> ObjectBox.get().boxFor(NovelContentBean.class).count() == 4);
        a.findViewById(R.id.lay_back).performClick();
        // Going back returns result code 273, with the readid passed in returned as chapterid.
        assertEquals(273, shadowOf(a).getResultCode());
        assertEquals("100101", shadowOf(a).getResultIntent().getStringExtra("chapterid"));
    }

    @Test
    public void downloadShowsCatalogueFailuresAndIgnoresSelectAllUntilLoaded() {
        offline(true);
        try {
            DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class, new Intent()
                    .putExtra("novelId", "1001").putExtra("novelName", "青云剑途")).setup().get();
            // Offline, the catalogue load fails and the error view shows.
            until(() -> a.findViewById(R.id.err_net).getVisibility() == View.VISIBLE);
            // Select all before any catalogue has loaded leaves the label unchanged.
            a.findViewById(R.id.tv_select_all).performClick();
            assertEquals("全选", text(a, R.id.tv_select_all));
        } finally {
            offline(false);
        }
        // Book 9999 fails on the server side too and shows the same error view.
        DownloadActivity b = Robolectric.buildActivity(DownloadActivity.class, new Intent()
                .putExtra("novelId", "9999").putExtra("novelName", "?")).setup().get();
        until(() -> b.findViewById(R.id.err_net).getVisibility() == View.VISIBLE);
    }

    @Test
    public void downloadBeforeTheServiceConnectsKeepsTheSelection() {
        Application app = RuntimeEnvironment.getApplication();
        // The bind is refused, so the service never connects.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DownloadService.class));
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class, new Intent()
                .putExtra("novelId", "1001").putExtra("novelName", "青云剑途")).setup().get();
        RecyclerView list = a.findViewById(R.id.lv_chapter);
        until(() -> row(list, 0, R.id.iv_download_select) != null);
        row(list, 0, R.id.iv_download_select).performClick();
        a.findViewById(R.id.tv_free_download).performClick();
        // Without the service the queued toast is not shown, and the download bar and the
        // two-chapter selection stay.
        assertTrue(!"加入队列完成~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_download).getVisibility());
        assertEquals("2", text(a, R.id.tv_total_download));
    }
}
