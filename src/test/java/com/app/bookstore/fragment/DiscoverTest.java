/*
 * Each test starts the book server and, through main, stores a new user id with a gender before
 * building MainActivity and tapping the find or select tab. Views are found by their text with
 * withText. The until, pull and offline helpers from BookShelfFragmentTest wait for loads, drag
 * the lists and cut the network. Paged lists are checked with rows and pages, which count items
 * only once no refresh or load-more view is showing. Started screens are read back from the next
 * started intent, which Robolectric hands out once. Search history persists for the user across
 * new SearchActivity instances.
 */
package com.app.bookstore.fragment;

import static com.app.bookstore.fragment.BookShelfFragmentTest.offline;
import static com.app.bookstore.fragment.BookShelfFragmentTest.pull;
import static com.app.bookstore.fragment.BookShelfFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.bookstore.MainActivity;
import com.app.bookstore.R;
import com.app.bookstore.activity.ClassIfyDetailActivity;
import com.app.bookstore.activity.NoveDetailActivity;
import com.app.bookstore.activity.SearchActivity;
import com.app.bookstore.activity.SelectMoreActivity;
import com.app.bookstore.util.SPUtils;
import com.app.bookstore.weight.FlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The find and select tabs, their paged lists and the search screen, as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscoverTest {

    @Before
    public void server() {
        bookserver.BookServer.start();
    }

    /**
     * The gender goes into userinfo beside a fresh id starting with d; the tab tap is followed by
     * a looper idle, so the fragment switch has run before the test looks for views.
     */
    private Activity main(int gender, int tab) throws Exception {
        SPUtils.getInstance().put("userinfo", "{\"userId\":\"d" + System.nanoTime() + "\",\"gender\":" + gender + "}");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The activity the last tap started, started the same way. */
    private static Activity next(Activity from, Class<? extends Activity> cls) {
        // getNextStartedActivity takes the intent off Robolectric's queue; building the new
        // activity from that same intent carries its extras over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Consumes the next started intent, requires it to target NoveDetailActivity and returns its
     * noveId extra, which is null when the extra is absent.
     */
    private static String opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NoveDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("noveId");
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose whole text equals
     * text, or null if none does; each call walks the full tree, and until repeats it on every
     * poll.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the list row holding this text once it shows. */
    private static void tapRow(View root, String text) throws Exception {
        // Once the text is shown, the view two levels above it is taken as the row and clicked.
        until(() -> withText(root, text) != null && withText(root, text).isShown());
        ((View) withText(root, text).getParent().getParent()).performClick();
    }

    /**
     * Null until the screen has set an adapter, so callers check for null before counting.
     */
    private static RecyclerView.Adapter<?> list(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** n rows in the list, and no refresh or load-more indicator showing. */
    private static boolean rows(Activity a, int n) {
        // Any shown child of the refresh layout other than the list, such as the header or footer,
        // makes this false, so a match means loading has ended with exactly n items.
        ViewGroup layout = a.findViewById(R.id.refreshLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getId() != R.id.recyclerView && layout.getChildAt(i).isShown()) {
                return false;
            }
        }
        return list(a) != null && list(a).getItemCount() == n;
    }

    /** A paged list: three rows a page, load more, refresh back to the first page; a row opens its book. */
    private static void pages(Activity list, int all) throws Exception {
        // For all = 4 the steps are three rows, four after a pull up and three after a pull down;
        // the first visible row is then clicked and must open a detail screen with a book id.
        until(() -> rows(list, 3));
        pull(list.findViewById(R.id.refreshLayout), false);
        until(() -> rows(list, all));
        pull(list.findViewById(R.id.refreshLayout), true);
        until(() -> rows(list, 3));
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        rv.getChildAt(0).performClick();
        assertTrue(opened(list) != null);
    }

    /**
     * With gender 1 the find tab shows two category names and the book count line, and its
     * category menu has five entries. Entry 1 shows a ranked list whose first row carries the rank
     * prefix and the author, category and word count, and it opens 1001. Entry 0 lists categories;
     * the first opens a paged ClassIfyDetailActivity of four books. Tapping the women label moves
     * the pager to page 1 and sets that label to 18 sp, 36 px at density 2.
     */
    @Test
    public void findShowsCategoriesWithPagedListsAndRankings() throws Exception {
        Activity main = main(1, R.id.lay_find);
        View root = main.getWindow().getDecorView();
        until(() -> withText(root, "玄幻") != null && withText(root, "古代言情") != null);
        assertTrue(withText(root, "共6册,本周新增3册").isShown());
        ListView menu = main.findViewById(R.id.lv_classify);
        assertEquals(5, menu.getAdapter().getCount());
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        tapRow(root, "1.青云剑途");
        assertTrue(withText(root, "陆行舟 | 玄幻 | 1045个字").isShown());
        assertEquals("1001", opened(main));

        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        tapRow(root, "玄幻");
        pages(next(main, ClassIfyDetailActivity.class), 4);

        main.findViewById(R.id.tv_women).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_page)).getCurrentItem());
        assertEquals(18 * 2f, ((TextView) main.findViewById(R.id.tv_women)).getTextSize(), 0.1f);
    }

    /**
     * The select tab builds three sections. The first section's title is checked, and its book
     * opens 1001. The banner's pager, child 0 of the banner view, has three pages, and its first
     * page opens 1001. The section's more link opens a ClassIfyDetailActivity under the same title
     * that pages through six books.
     */
    @Test
    public void selectShowsSectionsBannerAndMore() throws Exception {
        Activity main = main(1, R.id.lay_select);
        ViewGroup sections = main.findViewById(R.id.lay_select);
        until(() -> sections.getChildCount() == 3);
        assertEquals("主编力荐", ((TextView) sections.getChildAt(0).findViewById(R.id.tv_text1)).getText());
        sections.getChildAt(0).findViewById(R.id.lay_classify_detail).performClick();
        assertEquals("1001", opened(main));
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals("1001", opened(main));

        sections.getChildAt(0).findViewById(R.id.view_more).performClick();
        Activity more = next(main, ClassIfyDetailActivity.class);
        assertEquals("主编力荐", ((TextView) more.findViewById(R.id.toolbar_title)).getText());
        pages(more, 6);
    }

    /**
     * Typing the author's name finds two books, the first of which opens 1001. An unknown word
     * shows the no-result view with no rows. Tapping a hot word copies it into the box and finds
     * one book. A new SearchActivity for the same user lists the three searched words newest
     * first, so child 2 is the author's name again and finds two books. Clearing empties the
     * history view.
     */
    @Test
    public void searchFindsTypedTappedAndHistoryWordsAndClearsHistory() throws Exception {
        Activity main = main(1, R.id.lay_find);
        main.findViewById(R.id.iv_search).performClick();
        Activity search = next(main, SearchActivity.class);
        ViewGroup hot = search.findViewById(R.id.lay_hot_search);
        until(() -> hot.getChildCount() == 3);
        EditText box = search.findViewById(R.id.edt_search);
        box.setText("陆行舟");
        search.findViewById(R.id.iv_search).performClick();
        until(() -> list(search) != null && list(search).getItemCount() == 2);
        ((RecyclerView) search.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertEquals("1001", opened(search));
        box.setText("无此书");
        search.findViewById(R.id.iv_search).performClick();
        until(() -> search.findViewById(R.id.lay_no_search).isShown() && ((RecyclerView) search.findViewById(R.id.recyclerView)).getChildCount() == 0);
        withText(hot, "长安").performClick();
        assertEquals("长安", box.getText().toString());
        until(() -> list(search).getItemCount() == 1);

        Activity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup history = again.findViewById(R.id.lay_history_search);
        until(() -> history.getChildCount() == 3);
        assertEquals("长安", ((TextView) history.getChildAt(0)).getText());
        history.getChildAt(2).performClick();
        until(() -> list(again) != null && list(again).getItemCount() == 2);
        again.findViewById(R.id.tv_clear).performClick();
        until(() -> history.getChildCount() == 0);
    }

    /**
     * With gender 2, every find or select fragment present must open its pager on page 1 and show
     * the women marker.
     */
    @Test
    public void womenOpenOnTheSecondPage() throws Exception {
        Activity main = main(2, R.id.lay_find);
        main.findViewById(R.id.lay_select).performClick();
        until(() -> withText(main.getWindow().getDecorView(), "主编力荐") != null);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFragment || f instanceof SelectFragment) {
                assertEquals(1, ((ViewPager) f.getView().findViewById(R.id.vp_page)).getCurrentItem());
                assertEquals(View.VISIBLE, f.getView().findViewById(R.id.point_women).getVisibility());
            }
        }
    }

    /**
     * The hint is filled once the hot words load; pressing search with an empty box must end with
     * both the search panel and the loading view hidden.
     */
    @Test
    public void emptyBoxSearchesTheFirstHotWord() throws Exception {
        Activity main = main(1, R.id.lay_select);
        main.findViewById(R.id.iv_search).performClick();
        Activity search = next(main, SearchActivity.class);
        EditText box = search.findViewById(R.id.edt_search);
        until(() -> box.getHint() != null);
        search.findViewById(R.id.iv_search).performClick();
        until(() -> !search.findViewById(R.id.lay_search).isShown() && !search.findViewById(R.id.loadding).isShown());
        // the hint word is searched: the server now lists it in this user's history
        Activity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup history = again.findViewById(R.id.lay_history_search);
        until(() -> history.getChildCount() == 1);
        assertEquals(box.getHint().toString(), ((TextView) history.getChildAt(0)).getText());
    }

    /**
     * Both list screens open on the same classify extras and show three rows. For the pull up, a
     * failure keeps three rows with the error shown, and the retry loads to six. For the pull down
     * that follows, the failure keeps all six, and the retry goes back to the first three. Each
     * retry must also clear the error and loading views.
     */
    @Test
    public void pagedListsEndAFailedPullKeepTheirRowsAndRetry() throws Exception {
        for (Class<? extends Activity> cls : new Class[]{ClassIfyDetailActivity.class, SelectMoreActivity.class}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("classify_type", -2)
                    .putExtra("classify_id", "e1").putExtra("classify_eid", "e1").putExtra("classify_gender", "1");
            Activity list = Robolectric.buildActivity(cls, intent).setup().get();
            until(() -> rows(list, 3));
            for (boolean down : new boolean[]{false, true}) {
                offline(true);
                try {
                    pull(list.findViewById(R.id.refreshLayout), down);
                    until(() -> list.findViewById(R.id.err_net).isShown() && rows(list, down ? 6 : 3));
                } finally {
                    offline(false);
                }
                list.findViewById(R.id.lay_err_net).performClick();
                until(() -> rows(list, down ? 3 : 6) && !list.findViewById(R.id.err_net).isShown() && !list.findViewById(R.id.loadding).isShown());
            }
        }
    }

    /**
     * Clearing history while offline shows the network error; once the network is back, the retry
     * must show the search panel with exactly three hot words, not a second copy of them.
     */
    @Test
    public void searchRetryAfterAFailedClearLoadsTheWordsOnce() throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hot = search.findViewById(R.id.lay_hot_search);
        until(() -> hot.getChildCount() == 3);
        offline(true);
        try {
            search.findViewById(R.id.tv_clear).performClick();
            until(() -> search.findViewById(R.id.err_net).isShown());
        } finally {
            offline(false);
        }
        search.findViewById(R.id.lay_err_net).performClick();
        until(() -> search.findViewById(R.id.lay_search).isShown());
        assertEquals(3, hot.getChildCount());
    }

    /**
     * Padding leaves 280 of the 300 px for children, so two 100 px views fit on the first row and
     * the third wraps. Width is 200 plus 20 padding, 220, and height is two rows of 50, 100. The
     * second view ends at 10 + 100 + 100 = 210, and the third starts at top 50.
     */
    @Test
    public void historyFlowWrapsInsideItsPaddingAndTakesWordsAddedInCode() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        flow.setPadding(10, 0, 10, 0);
        for (int i = 0; i < 3; i++) {
            // addView gives each child default layout params, which are then resized in place.
            flow.addView(new View(flow.getContext()));
            flow.getChildAt(i).getLayoutParams().width = 100;
            flow.getChildAt(i).getLayoutParams().height = 50;
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        assertEquals(220, flow.getMeasuredWidth());
        assertEquals(100, flow.getMeasuredHeight());
        assertEquals(210, flow.getChildAt(1).getRight());
        assertEquals(50, flow.getChildAt(2).getTop());
    }
}
