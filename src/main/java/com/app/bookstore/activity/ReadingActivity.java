/*
 * Shows one chapter of a book at a time in a paging reader and keeps a catalogue drawer, a chapter
 * seek bar and offline ObjectBox copies in step with it. setData picks the starting chapter.
 * Online, it loads the catalogue from the store or the server, and the chapter text from the store
 * or the server. Offline, it reads both from the store only. Every loader ends by sending a code
 * to mHandler: 1 shows the chapter in the page loader, 5 binds the catalogue and seek bar, 2 hides
 * the loading indicators, and 3 and 4 reflect shelf changes. msChapterId, mCourseInfo, arrSeekBean
 * and the two miNav indices are shared state that each navigation handler rewrites before it
 * starts a load.
 */
package com.app.bookstore.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bookstore.R;
import com.app.bookstore.adapter.ChapterAdapter;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseActivity;
import com.app.bookstore.bean.NoveReadBean;
import com.app.bookstore.bean.SeekBean;
import com.app.bookstore.bean.novelNav.ChapterInfo;
import com.app.bookstore.bean.novelNav.CourseInfo;
import com.app.bookstore.bean.novelNav.SectionInfo;
import com.app.bookstore.bean.novelrecordbean.CatalogueBean;
import com.app.bookstore.bean.novelrecordbean.CatalogueBean_;
import com.app.bookstore.bean.novelrecordbean.DownloadQueueBean;
import com.app.bookstore.bean.novelrecordbean.DownloadQueueBean_;
import com.app.bookstore.bean.novelrecordbean.NovelContentBean;
import com.app.bookstore.bean.novelrecordbean.NovelContentBean_;
import com.app.bookstore.bean.novelrecordbean.UserNovelHistoryBean;
import com.app.bookstore.bean.novelrecordbean.UserNovelHistoryBean_;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean_;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.service.ReadTimeService;
import com.app.bookstore.util.CloneUtils;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.DpUtil;
import com.app.bookstore.util.FileUtils;
import com.app.bookstore.util.NetworkUtils;
import com.app.bookstore.util.NotchScreenTool;
import com.app.bookstore.util.ObjectBox;
import com.app.bookstore.util.SPUtils;
import com.app.bookstore.util.ToastUtils;
import com.app.bookstore.util.Utils;
import com.app.bookstore.weight.popupWindow.SettingPopup;
import com.app.bookstore.weight.readPage.page.PageLoader;
import com.app.bookstore.weight.readPage.page.PageView;
import com.app.bookstore.weight.readPage.util.Config;
import com.google.gson.Gson;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadingActivity extends BaseActivity {
    private final int BIND_SERVICE_FLAGS = 34;
    /**
     * Used both as the request code when DownloadActivity is started and as the result code
     * onActivityResult expects back. The book and chapter ids are replaced only when both match.
     */
    private final int DOWNLOAD_REQUEST_CODE = 273;

    //状态
    private boolean isAddedBookShelf;
    private boolean isNext;

    //参数
    private int miDefultProgress = -1;
    /**
     * miTopHeight takes the status bar height, and only on notched full-screen devices, where
     * initEvents uses it to grow the top bar.
     */
    private int miBottomHeight, miTopHeight;
    /**
     * Set in setData from the default display's size.
     */
    private int miScreenWidth, miScreenHeight;
    /**
     * Volume index and chapter-within-volume index of msChapterId in the catalogue. Both are -1
     * until a catalogue load or refreshNavIndex finds the chapter. The drawer scrolls to their
     * sum, so volume 2, chapter 5 scrolls to list position 7 (plus 4 in refreshChapter).
     */
    private int miNavCurrentIndex = -1, miNavCurrentSecionIndex = -1;
    /**
     * msChapterId is the chapter being shown or being loaded. msPreChapterId holds the chapter
     * that was open before the last next, previous or seek-bar jump. The resume button goes back
     * to it and clears it, and an empty value means there is nothing to go back to.
     */
    private String msTitle, msBookId, msChapterId, msPreChapterId = "";

    //数据
    private List<SeekBean> arrSeekBean;
    /**
     * The chapter last handed to the page loader. Every local or network load replaces it, and so
     * does onChapterChange when the reader pages into another chapter.
     */
    private NoveReadBean mNoveReadBean;
    /**
     * The server's catalogue "data" object. getNavData(String) keeps it so recordData can copy its
     * volumes and chapters into the store.
     */
    private JSONObject jsonNavObject;
    /**
     * Catalogue tree: a list of volumes (ChapterInfo), each holding its chapters (SectionInfo). It
     * is handed to ChapterAdapter, and the order toggle rewrites it in place.
     */
    private CourseInfo mCourseInfo;

    //其他
    private NumberFormat numberFormat;
    /**
     * Created only when message 5 is handled, so every user outside that path checks it for null.
     */
    private ChapterAdapter chapterAdapter;
    private LinearLayoutManager recyclewLm;
    private SettingPopup mSettingPopup;
    private Context mContext;
    /**
     * Null until onServiceConnected runs. onDestroy uses it to report the reading time.
     */
    private ReadTimeService.TimeBinder readTimeBinder;
    private Animation mTopInAnim, mBottomInAnim, mTopOutAnim, mBottomOutAnim;
    /**
     * Static cache for isAllScreenDevice. It is shared by every instance of this activity, so the
     * screen ratio is measured only once.
     */
    private static volatile boolean mHasCheckAllScreen;
    private static volatile boolean mIsAllScreenDevice;

    //控件
    private TextView tvTitle, tvNavTitle, tvPreChapter, tvNextChapter, tvProgress, tvProgressName, tvChapterName, tvLoading;
    private RelativeLayout readtoolLay;
    private LinearLayout mBottomBar, mTopBar, mlayBottom, layChapter, mLayProgressChapter, mLayProgress, mlayFinish, mLayResume;
    /**
     * Bottom toolbar buttons in the order content, setting, download, compose, background.
     * initEvents registers the activity as the click listener of each.
     */
    private RelativeLayout[] mBottomBtns;
    private PageView mPageView;
    private DrawerLayout mDrawerLayout;
    private ImageView ivBack, ivAddBook, ivOrderBy, ivDownload, ivViewDetail, ivResume;
    private AppCompatSeekBar seekBar;
    private RecyclerView recyclerNavData;
    private FrameLayout frameLayout;

    /**
     * setData sets this before it calls initEvents, which reads it to decide whether the top bar
     * must clear a notch.
     */
    private boolean mbFullScreen;//全面屏手机

    /**
     * Starts true, and setData calls toggleBar once, so the bars begin hidden and the flag ends up
     * false.
     */
    private boolean isBarShow = true;
    private boolean isFirstOpen = true;
    /**
     * Flipped by each press of the order button, so it is true after an odd number of presses.
     */
    private boolean mbOrderBy = false;
    /**
     * Null until message 1 is handled for the first time. Callbacks that can run before then test
     * it first.
     */
    private PageLoader mPageLoader;

    @Override
    protected void setView() {
        // Each lookup must succeed before initEvents registers listeners on these views.
        mlayFinish = findViewById(R.id.lay_finsih);
        recyclerNavData = findViewById(R.id.lv_chapter);
        ivBack = findViewById(R.id.toolbar_back);
        mlayBottom = findViewById(R.id.lay_btn);
        mBottomBar = findViewById(R.id.bottom_bar_layout);
        tvTitle = findViewById(R.id.tv_title);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        tvNavTitle = findViewById(R.id.tv_nav_title);
        ivOrderBy = findViewById(R.id.iv_orderby);
        layChapter = findViewById(R.id.lay_chapter);
        mLayProgressChapter = findViewById(R.id.lay_progress_chapter);
        seekBar = findViewById(R.id.chapter_seekbar);
        tvProgress = findViewById(R.id.tv_progress);
        tvProgressName = findViewById(R.id.tv_chapter_title);
        tvNextChapter = findViewById(R.id.tv_nextchapter);
        tvPreChapter = findViewById(R.id.tv_prechapter);
        ivDownload = findViewById(R.id.iv_download);
        mPageView = findViewById(R.id.page_view);
        mBottomBtns = new RelativeLayout[]{
                findViewById(R.id.button_content),
                findViewById(R.id.button_setting),
                findViewById(R.id.button_download),
                findViewById(R.id.button_compose),
                findViewById(R.id.button_bg)
        };
        mTopBar = findViewById(R.id.top_bar_layout);
        ivAddBook = findViewById(R.id.iv_addbook);
        ivViewDetail = findViewById(R.id.iv_viewdetail);
        ivResume = findViewById(R.id.iv_resume);
        tvLoading = findViewById(R.id.tv_loading);
        frameLayout = findViewById(R.id.frame_read_bg);
        readtoolLay = findViewById(R.id.read_tool_trip);
        tvChapterName = findViewById(R.id.tv_chapterName);
        mLayProgress = findViewById(R.id.lay_progress);
        mLayResume = findViewById(R.id.lay_resume);
    }

    /**
     * Must run after setData has created mSettingPopup and set mbFullScreen, because it registers
     * a listener on the popup and reads the flag. Calling it earlier would dereference a null
     * popup.
     */
    private void initEvents() {
        ivAddBook.setOnClickListener(this);
        ivOrderBy.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivViewDetail.setOnClickListener(this);
        readtoolLay.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        mlayFinish.setOnClickListener(this);
        layChapter.setOnClickListener(this);
        ivResume.setOnClickListener(this);
        tvNextChapter.setOnClickListener(this);
        tvPreChapter.setOnClickListener(this);
        for (int i = 0; i < mBottomBtns.length; i++) {
            mBottomBtns[i].setOnClickListener(this);
        }
        // Hides the status bar so the page view covers the whole screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On a notched full-screen device, the top bar is made status-bar height plus 45 dp tall,
        // so its 45 dp of toolbar content sits below the cut-out.
        if (mbFullScreen && NotchScreenTool.isNotch(mContext)) {
            miTopHeight = Utils.getStatusBarHeight(this);
            RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) mTopBar.getLayoutParams();
            topLp.height = miTopHeight + DpUtil.dip2px(mContext, 45);
            mTopBar.setLayoutParams(topLp);
        }
        ivAddBook.setVisibility(View.VISIBLE);
        // The tip layer is shown only while the stored "isFirstReadOpen" flag is not "1". Storing
        // "1" right away means it appears on the first open only.
        if (!"1".equals(SPUtils.getInstance().getString("isFirstReadOpen", "0"))) {
            readtoolLay.setVisibility(View.VISIBLE);
            SPUtils.getInstance().put("isFirstReadOpen", "1");
        }
        // A tap in the centre toggles the bars. Turning a page hides them if they are showing, so
        // reading resumes full screen.
        mPageView.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean onTouch() {
                return true;
            }

            @Override
            public void center() {
                toggleBar();
            }

            @Override
            public boolean prePage() {
                if (isBarShow) {
                    toggleBar();
                }
                return true;
            }

            @Override
            public boolean
            nextPage() {
                if (isBarShow) {
                    toggleBar();
                }
                return true;
            }

            @Override
            public void cancel() {

            }
        });
        // The popup can be opened before the first chapter arrives, when mPageLoader is still
        // null, so each callback checks it first.
        mSettingPopup.setOnSettingChangedListener(new SettingPopup.OnSettingChangedListener() {
            @Override
            public void onSizeChanged(int size) {
                if (mPageLoader != null) {
                    // The loader is updated first and the size is then saved to Config, so later
                    // loaders start with it.
                    mPageLoader.setTextSize(size);
                    Config.getInstance().setFontSize(size);
                }
            }

            @Override
            public void onThemeChanged(int theme) {
                if (mPageLoader != null) {
                    // setLoadingBg then repaints the loading view and the frame from Config's
                    // background type, so the area around the page matches the theme.
                    mPageLoader.setBgTheme(theme);
                    setLoadingBg();
                }
            }

            @Override
            public void onFlipStyleChanged(int flipStyle) {
                // Maps popup flip styles 0, 1 and 2 to page modes 2, 4 and 3. Other values leave
                // the mode unchanged. Before the first chapter, the loader takes the stored mode.
                if (mPageLoader == null) return;
                if (flipStyle == 0) {
                    mPageLoader.setPageMode(2);
                } else if (flipStyle == 1) {
                    mPageLoader.setPageMode(4);
                } else if (flipStyle == 2) {
                    mPageLoader.setPageMode(3);
                }
            }

            @Override
            public void onLineSpaceChanged(float space) {
                if (mPageLoader != null) mPageLoader.setLineSpce(1);
            }
        });
    }

    /**
     * Startup path. It creates the shared Config, reads the intent, resolves the starting chapter,
     * measures the screen, hides the bars and then starts the catalogue and chapter loads. Each
     * load reports back to mHandler.
     */
    @Override
    protected void setData() {
        // Must come first, because setLoadingBg, the popup and the page loader all read
        // Config.getInstance().
        Config.createConfig(this);
        mContext = this;
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        // A chapter id given in the intent is kept only when "ARG_CHAPTERID" is true. Otherwise
        // the last chapter read, found by GetRecordBook, wins when one exists. For example, with
        // an intent chapter c10, a recorded chapter c42 and no flag, reading opens at c42.
        msBookId = getIntent().getStringExtra("ARG_FLIP_BOOK_ID");
        msChapterId = getIntent().getStringExtra("ARG_FLIP_CHAPTER_ID");
        msTitle = getIntent().getStringExtra("ARG_FLIP_TITLE");
        boolean keepIntentChapter = getIntent().getBooleanExtra("ARG_CHAPTERID", false);
        String localChapterId = GetRecordBook(msBookId);
        if (!keepIntentChapter && !TextUtils.isEmpty(localChapterId)) {
            msChapterId = localChapterId;
        }
        tvTitle.setText(msTitle);
        tvNavTitle.setText(msTitle);
        recyclewLm = new LinearLayoutManager(mContext);
        // Must be set before initEvents, which uses it for the notch layout.
        mbFullScreen = isAllScreenDevice(mContext);
        recyclerNavData.setLayoutManager(recyclewLm);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        miScreenWidth = size.x;
        miScreenHeight = size.y;
        // Keeps the screen awake while reading.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLoadingBg();
        // The drawer cannot be swiped open and opens only through the content button.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mSettingPopup = new SettingPopup(mContext, 1);
        initEvents();
        // Hides the bars, because isBarShow starts true.
        toggleBar();
        // Online, getNavData() prefers the stored catalogue and getContentData prefers the stored
        // chapter, so the network is used only for what is missing. Offline, both come from the
        // store.
        if (NetworkUtils.isAvailable()) {
            getNavData();
            //网络获取章节内容
            getContentData(msBookId, msChapterId);
        } else {
            getLocalNavData();
            getLocalBookData();
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_reading;
    }

    /**
     * Maps Config's background type to a color for the loading view and the frame. Types 1 and 4
     * share read_bg_5, and 0 and any unknown type use read_bg_1.
     */
    private void setLoadingBg() {
        int type = Config.getInstance().getBookBgType();
        switch (type) {
            case 0:
                tvLoading.setBackgroundColor(mContext.getColor(R.color.read_bg_1));
                frameLayout.setBackgroundColor(mContext.getColor(R.color.read_bg_1));
                break;
            case 1:
                tvLoading.setBackgroundColor(mContext.getColor(R.color.read_bg_5));
                frameLayout.setBackgroundColor(mContext.getColor(R.color.read_bg_5));
                break;
            case 2:
                tvLoading.setBackgroundColor(mContext.getColor(R.color.read_bg_3));
                frameLayout.setBackgroundColor(mContext.getColor(R.color.read_bg_3));
                break;
            case 3:
                tvLoading.setBackgroundColor(mContext.getColor(R.color.read_bg_4));
                frameLayout.setBackgroundColor(mContext.getColor(R.color.read_bg_4));
                break;
            case 4:
                tvLoading.setBackgroundColor(mContext.getColor(R.color.read_bg_5));
                frameLayout.setBackgroundColor(mContext.getColor(R.color.read_bg_5));
                break;
            default:
                tvLoading.setBackgroundColor(mContext.getColor(R.color.read_bg_1));
                frameLayout.setBackgroundColor(mContext.getColor(R.color.read_bg_1));
        }
    }

    /**
     * 初始化菜单动画
     */
    private void initMenuAnim() {
        // Loads the four slide animations once. Later calls return at once because mTopInAnim is
        // already set. Each bar method calls this first, so the animations always exist when they
        // are started.
        if (mTopInAnim != null) return;
        mTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        mTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        mBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        mBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
        // One linear interpolator is shared by all four animations, so the bars slide at a
        // constant speed.
        LinearInterpolator interpolator = new LinearInterpolator();
        mBottomInAnim.setInterpolator(interpolator);
        mTopInAnim.setInterpolator(interpolator);
        mTopOutAnim.setInterpolator(interpolator);
        mBottomOutAnim.setInterpolator(interpolator);
    }

    /**
     * 获取离线本地目录数据
     */
    private void getLocalNavData() {
        // Builds the catalogue tree and the seek list from stored CatalogueBean rows of this user
        // and book, in the order find returns them, with no network call.
        Query<CatalogueBean> mQueryNavData;
        List<CatalogueBean> mResult;
        mQueryNavData = ObjectBox.get().boxFor(CatalogueBean.class).query().equal(CatalogueBean_.userId, App.UserInfo().getUserId()).and().equal(CatalogueBean_.novelId, msBookId).build();
        mResult = mQueryNavData.find();
        arrSeekBean = new ArrayList<>();
        mCourseInfo = new CourseInfo();
        ChapterInfo chapterInfo = null;
        String mVolunName = "";
        // A new volume starts whenever a row's voluName differs from the row before it. Rows named
        // A, A, B give two volumes, with two chapters and one chapter. The first volume's name
        // must differ from the empty start value for a ChapterInfo to exist.
        for (int i = 0; i < mResult.size(); i++) {
            if (!mVolunName.equals(mResult.get(i).voluName)) {
                mVolunName = mResult.get(i).voluName;
                chapterInfo = new ChapterInfo();
                chapterInfo.name = mResult.get(i).voluName;
                chapterInfo.chapterIndex = mResult.get(i).voluIndex;
                chapterInfo.haveSelect = false;
                chapterInfo.havedownload = false;
                mCourseInfo.chapterInfos.add(chapterInfo);
            }
            // Each chapter is also appended to arrSeekBean, so a seek-bar position is the
            // chapter's index in the flattened catalogue.
            SectionInfo sectionBean = new SectionInfo();
            sectionBean.name = mResult.get(i).chapterName;
            sectionBean.chapterIndex = mResult.get(i).voluIndex;
            sectionBean.sectionIndex = mResult.get(i).chapterIndex;
            sectionBean.sectionId = mResult.get(i).chapterId;
            sectionBean.haveSelect = false;
            sectionBean.havedownload = mResult.get(i).downloading;
            SeekBean seekBean = new SeekBean();
            seekBean.setChapterId(sectionBean.sectionId);
            seekBean.setChapterName(sectionBean.name);
            arrSeekBean.add(seekBean);
            chapterInfo.sectionInfos.add(sectionBean);
            // miDefultProgress takes the list size just after the append, which is the current
            // chapter's 1-based position. The third chapter gives 3, and message 5 turns that into
            // seek index 2.
            if (msChapterId.equals(sectionBean.sectionId)) {
                miNavCurrentIndex = sectionBean.chapterIndex;
                miNavCurrentSecionIndex = mResult.get(i).chapterIndex;
                miDefultProgress = arrSeekBean.size();
            }
        }
        // Message 5 binds the seek bar and drawer on the handler's thread.
        mHandler.sendEmptyMessage(5);
    }

    /**
     * 获取本地离线章节内容数据
     */
    private boolean getLocalBookData() {
        // Shows the stored text of msChapterId, using the first matching row. A stored chapter
        // implies the book is on the shelf. When nothing is stored, the page loader shows a
        // chapter error titled with the current progress label (before the first chapter, with no
        // loader yet, a toast tells of the network), and the method returns false.
        Query<NovelContentBean> mQueryBookData;
        List<NovelContentBean> mResult;
        mQueryBookData = ObjectBox.get().boxFor(NovelContentBean.class).query().equal(NovelContentBean_.novelId, msBookId)
                .and().equal(NovelContentBean_.chapterId, msChapterId).build();
        mResult = mQueryBookData.find();
        if (mResult.size() != 0) {
            mNoveReadBean = new NoveReadBean();
            isAddedBookShelf = true;
            mNoveReadBean.setCId(mResult.get(0).chapterId);
            mNoveReadBean.setCName(mResult.get(0).chapterName);
            mNoveReadBean.setContent(mResult.get(0).content);
            mNoveReadBean.setNextCId(mResult.get(0).nextChapterID);
            mNoveReadBean.setPrevCId(mResult.get(0).preChapterId);
            mNoveReadBean.setNName(msTitle);
            mNoveReadBean.setNId(mResult.get(0).novelId);
            mHandler.sendEmptyMessage(1);
        } else if (mPageLoader != null) {
            mPageLoader.chapterError(tvProgressName.getText().toString());
            // Dismisses the loading dialog that the navigation handlers open before they call
            // this.
            dlgLoadding.dlgDimss();
            return false;
        } else {
            ToastUtils.showToast(getString(R.string.network_error));
            mHandler.sendEmptyMessage(2);
            return false;
        }
        return true;
    }

    /**
     * 判断离线章节是否有阅读内容
     */
    private boolean getLocalHavaBookData(String readid) {
        // True only when this user's catalogue row for the given chapter has downloading 2.
        // recordData writes that value once a chapter's text is stored. Navigation uses this to
        // read the store instead of the network while online.
        Query<CatalogueBean> mQueryBookData;
        List<CatalogueBean> mResult;
        mQueryBookData = ObjectBox.get().boxFor(CatalogueBean.class).query().equal(CatalogueBean_.userId, App.UserInfo().getUserId())
                .and().equal(CatalogueBean_.novelId, msBookId).and().equal(CatalogueBean_.chapterId, readid).and().equal(CatalogueBean_.downloading, 2L).build();
        mResult = mQueryBookData.find();
        return mResult.size() != 0;
    }

    /**
     * 获取历史最近一次阅读章节
     */
    private String GetRecordBook(String novelId) {
        // Returns the recorded chapter only when exactly one history row matches this book and
        // user. With zero or several rows it returns null, and setData keeps the chapter from the
        // intent.
        Query<UserNovelHistoryBean> mQueryHistory;
        List<UserNovelHistoryBean> mResult;
        mQueryHistory = ObjectBox.get().boxFor(UserNovelHistoryBean.class).query().equal(UserNovelHistoryBean_.novelId, novelId)
                .and().equal(UserNovelHistoryBean_.userId, App.UserInfo().getUserId()).build();
        mResult = mQueryHistory.find();
        return mResult.size() == 1 ? mResult.get(0).chapterId : null;
    }

    /**
     * Handles every view registered in initEvents, dispatching on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the download screen with the current book and chapter, for a result. A
            // matching result replaces the book and chapter ids in onActivityResult.
            case R.id.iv_download:
                if (NetworkUtils.isAvailable()) {
                    startActivityForResult(new Intent(mContext, DownloadActivity.class)
                            .putExtra("novelId", msBookId)
                            .putExtra("novelName", msTitle)
                            .putExtra("readid", msChapterId), DOWNLOAD_REQUEST_CODE);
                } else {
                    ToastUtils.showToast("当前网络状态异常,下载功能暂不可用");
                }
                break;
            // The finish layer, the back arrow and the title all close the reader.
            case R.id.lay_finsih:
                finish();
                break;
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.tv_title:
                finish();
                break;
            // Adds the book to the shelf or removes it, depending on isAddedBookShelf. The dialog
            // shown here is dismissed by handler message 3, 4 or 2.
            case R.id.iv_addbook:
                if (NetworkUtils.isAvailable()) {
                    dlgLoadding.DlgLoadding("");
                    if (!isAddedBookShelf) {
                        getNetData(1, msBookId, App.UserInfo().getUserId());
                    } else {
                        getNetData(2, msBookId, App.UserInfo().getUserId());
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.network_error));
                }
                break;
            case R.id.iv_viewdetail:
                if (NetworkUtils.isAvailable()) {
                    startActivity(new Intent(this, NoveDetailActivity.class)
                            .putExtra("noveId", msBookId)
                            .putExtra("novename", msTitle));
                } else {
                    ToastUtils.showToast(getString(R.string.network_error));
                }
                break;
            // Scrolls the drawer towards the current chapter before opening it. Before the
            // catalogue has loaded, mCourseInfo is null and the drawer just opens.
            case R.id.button_content:
                if (mCourseInfo != null) {
                    recyclerNavData.smoothScrollToPosition(miNavCurrentIndex + miNavCurrentSecionIndex);
                }
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            // The setting, compose and background buttons share one popup and differ only in
            // setType 1, 2 or 3. The popup is anchored to the bottom bar and shifted up by its own
            // 124 dp height, so it covers the bar. Dismissing it hides the bottom bar, the bottom
            // nav and the progress strip. Setting isBarShow to false means the next centre tap
            // shows the bars again.
            case R.id.button_setting:
                isBarShow = false;
                hideTopBar();
                mSettingPopup.setType(1);
                mSettingPopup.setAnimationStyle(R.style.pop_window_anim_style);
                mSettingPopup.setHeight(DpUtil.dip2px(mContext, 124));
                mSettingPopup.showAsDropDown(mBottomBar, 0, -mSettingPopup.getHeight());
                mSettingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        hideBootmBar();
                        hideBottomNav();
                        mLayProgress.setVisibility(View.GONE);
                    }
                });
                break;
            // Same as the toolbar download icon: the download screen needs the network.
            case R.id.button_download:
                if (NetworkUtils.isAvailable()) {
                    startActivityForResult(new Intent(mContext, DownloadActivity.class)
                            .putExtra("novelId", msBookId)
                            .putExtra("novelName", msTitle)
                            .putExtra("readid", msChapterId), DOWNLOAD_REQUEST_CODE);
                } else {
                    ToastUtils.showToast("当前网络状态异常,下载功能暂不可用");
                }
                break;
            case R.id.button_compose:
                isBarShow = false;
                hideTopBar();
                mSettingPopup.setType(2);
                mSettingPopup.setAnimationStyle(R.style.pop_window_anim_style);
                mSettingPopup.setHeight(DpUtil.dip2px(mContext, 124));
                mSettingPopup.showAsDropDown(mBottomBar, 0, -mSettingPopup.getHeight());
                mSettingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        hideBootmBar();
                        hideBottomNav();
                        mLayProgress.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.button_bg:
                isBarShow = false;
                hideTopBar();
                mSettingPopup.setType(3);
                mSettingPopup.setAnimationStyle(R.style.pop_window_anim_style);
                mSettingPopup.setHeight(DpUtil.dip2px(mContext, 124));
                mSettingPopup.showAsDropDown(mBottomBar, 0, -mSettingPopup.getHeight());
                mSettingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        hideBootmBar();
                        hideBottomNav();
                        mLayProgress.setVisibility(View.GONE);
                    }
                });
                break;
            // Reverses the catalogue order. Every volume is collapsed first, so no expanded state
            // points at a moved index. The tree is cloned and then written back so that volume i
            // takes the fields of volume n-1-i. Within each volume, chapter j takes the fields of
            // chapter m-1-j, and the indexes are renumbered to the new positions. For example,
            // [V0(a,b), V1(c)] becomes [V1(c), V0(b,a)]. Applying it twice restores the first
            // order.
            case R.id.iv_orderby:
                if (mCourseInfo != null) {
                    if (chapterAdapter != null) {
                        for (int i = 0; i < mCourseInfo.chapterInfos.size(); i++) {
                            chapterAdapter.narrow(mCourseInfo.chapterInfos.get(i).chapterIndex);
                        }
                        if (mbOrderBy) {
                            mbOrderBy = false;
                        } else {
                            mbOrderBy = true;
                        }
                        CourseInfo courseinfo = CloneUtils.cloneTo(mCourseInfo);
                        for (int i = 0; i < courseinfo.chapterInfos.size(); i++) {
                            int chapterIndex = courseinfo.chapterInfos.size() - 1 - i;
                            ChapterInfo chapterinfo = courseinfo.chapterInfos.get(chapterIndex);
                            mCourseInfo.chapterInfos.get(i).haveSelect = chapterinfo.haveSelect;
                            mCourseInfo.chapterInfos.get(i).name = chapterinfo.name;
                            mCourseInfo.chapterInfos.get(i).havedownload = chapterinfo.havedownload;
                            mCourseInfo.chapterInfos.get(i).chapterIndex = i;
                            // Gives the target volume a fresh list with as many sections as the
                            // source volume, so the per-section writes below stay in range even
                            // when volume sizes differ.
                            mCourseInfo.chapterInfos.get(i).sectionInfos = deepCopySections(chapterinfo.sectionInfos);
                            for (int j = 0; j < courseinfo.chapterInfos.get(chapterIndex).sectionInfos.size(); j++) {
                                SectionInfo secinfo = courseinfo.chapterInfos.get(chapterIndex).sectionInfos.get(courseinfo.chapterInfos.get(chapterIndex).sectionInfos.size() - 1 - j);
                                mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).name = secinfo.name;
                                mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).sectionId = secinfo.sectionId;
                                mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).havedownload = secinfo.havedownload;
                                mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).haveSelect = secinfo.haveSelect;
                                mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).chapterIndex = i;
                                mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).sectionIndex = j;
                            }
                        }
                        chapterAdapter.notifyDataSetChanged();
                        recyclerNavData.smoothScrollToPosition(4);
                    }
                }
                break;
            // Collapses the volume whose name is pinned at the top of the drawer and hides the
            // pinned header.
            case R.id.lay_chapter:
                //收缩当前列表
                chapterAdapter.narrow(chapterAdapter.getCurrentChapterIndex());
                layChapter.setVisibility(View.GONE);
                break;
            // Returns to the chapter that was open before the last jump. Clearing msPreChapterId
            // makes a second press do nothing. Online, it reads the store when the chapter is
            // marked downloaded and the network otherwise. Offline, it reads only the store.
            case R.id.iv_resume:
                if (!TextUtils.isEmpty(msPreChapterId)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    dlgLoadding.DlgLoadding("");
                    msChapterId = msPreChapterId;
                    msPreChapterId = "";
                    isNext = true;
                    if (NetworkUtils.isAvailable()) {
                        if (getLocalHavaBookData(msChapterId)) {
                            getLocalBookData();
                        } else {
                            getNetBookData(msBookId, msChapterId, App.UserInfo().getUserId());
                        }
                    } else {
                        getLocalBookData();
                    }
                }
                break;
            // Remembers the current chapter and seek position for the resume button, then asks the
            // page loader for the next chapter's id. An empty id means there is none, and nothing
            // else happens. The resume and progress strips are shown so the reader can go back.
            case R.id.tv_nextchapter:
                //下一章
                msPreChapterId = msChapterId;
                miDefultProgress = seekBar.getProgress();
                isNext = true;
                msChapterId = mPageLoader.getNextChapterId();
                if (!TextUtils.isEmpty(msChapterId)) {
                    if (NetworkUtils.isAvailable()) {
                        if (getLocalHavaBookData(msChapterId)) {
                            getLocalBookData();
                        } else {
                            getContentData(msBookId, msChapterId);
                        }
                    } else {
                        getLocalBookData();
                    }
                    if (chapterAdapter != null) {
                        chapterAdapter.notifyDataSetChanged();
                    }
                    mLayResume.setVisibility(View.VISIBLE);
                    mLayProgress.setVisibility(View.VISIBLE);
                }
                break;
            // Mirror of the next-chapter case, using the previous chapter's id from the page
            // loader.
            case R.id.tv_prechapter:
                //上一章
                msPreChapterId = msChapterId;
                miDefultProgress = seekBar.getProgress();
                msChapterId = mPageLoader.getPreChapterId();
                if (!TextUtils.isEmpty(msChapterId)) {
                    if (NetworkUtils.isAvailable()) {
                        if (getLocalHavaBookData(msChapterId)) {
                            getLocalBookData();
                        } else {
                            getContentData(msBookId, msChapterId);
                        }
                    } else {
                        getLocalBookData();
                    }
                    if (chapterAdapter != null) {
                        chapterAdapter.notifyDataSetChanged();
                    }
                    mLayProgress.setVisibility(View.VISIBLE);
                    mLayResume.setVisibility(View.VISIBLE);
                    isNext = true;
                }
                break;
            // Dismisses the first-open tip layer.
            case R.id.read_tool_trip:
                readtoolLay.setVisibility(View.GONE);
                break;


            default:
                break;
        }
    }


    /**
     * 获取在线图书章节内容
     */
    private void getNetBookData(final String novelid, String chapterid, String userid) {
        // Statuses 0 to 3 are all treated as success. data.c is parsed into mNoveReadBean. A
        // failed request, any other status, an empty body or bad JSON hides the indicators and
        // reports a connection error.
        tvLoading.setVisibility(View.VISIBLE);
        dlgLoadding.DlgLoadding("");
        // The ids travel as query parameters, and the POST body is null.
        String mChapterUrl = Constant.NOVEREAD + "?novelId=" + novelid
                + "&userId=" + userid + "&chapterId=" + chapterid;
        OkHTTPManger.getInstance().postAsynBackString(mChapterUrl, null, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mHandler.sendEmptyMessage(2);
                connectError();
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void requestSuccess(Object result) {
                String restr = result.toString();
                if (!TextUtils.isEmpty(restr)) {
                    try {
                        JSONObject job = new JSONObject(restr);
                        int status = job.getInt("status");
                        if (status == 0 || status == 1 || status == 2 || status == 3) {
                            JSONObject dataobj = job.getJSONObject("data");
                            JSONObject content = dataobj.getJSONObject("c");
                            // data.c is mapped onto NoveReadBean by Gson field names. The shelf
                            // state and the book title are taken from the server's answer. Message
                            // 1 shows the chapter, and recordData then stores the text for offline
                            // reading and marks it downloaded.
                            mNoveReadBean = new Gson().fromJson(content.toString(), NoveReadBean.class);
                            isAddedBookShelf = mNoveReadBean.getInShelf();
                            msTitle = mNoveReadBean.getNName();
                            mHandler.sendEmptyMessage(1);
                            recordData(2, mNoveReadBean, null);
                        } else {
                            mHandler.sendEmptyMessage(2);
                            connectError();
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(2);
                        connectError();
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                    connectError();
                }

            }
        });
    }

    /**
     * 获取章节目录
     */
    private void getNavData(final String novelId) {
        // Fetches the catalogue from the server when the store has no more than one row for this
        // book. Only status 0 builds the tree, and then message 5 binds it and recordData copies
        // it into the store.
        String mNavdataUrl = Constant.NOVELCHAPTER + "?novelId=" + novelId + "&userId=" + App.UserInfo().getUserId();
        OkHTTPManger.getInstance().postAsynBackString(mNavdataUrl, null, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mHandler.sendEmptyMessage(2);
                connectError();
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void requestSuccess(Object result) {
                String restr = result.toString();
                if (!TextUtils.isEmpty(restr)) {
                    try {
                        JSONObject job = new JSONObject(restr);
                        if (job.getInt("status") == 0) {
                            mCourseInfo = new CourseInfo();
                            arrSeekBean = new ArrayList<>();
                            jsonNavObject = job.getJSONObject("data");
                            JSONArray volumes = jsonNavObject.getJSONArray("vs");
                            for (int i = 0; i < volumes.length(); i++) {
                                JSONObject voljsonObject = volumes.getJSONObject(i);
                                ChapterInfo chapterBean = new ChapterInfo();
                                // Volumes and chapters are numbered by their JSON array positions.
                                // These are the same i and j that recordData stores as voluIndex
                                // and chapterIndex, so an offline rebuild gives the same indexes.
                                chapterBean.chapterIndex = i;
                                JSONArray chapters = voljsonObject.getJSONArray("cs");
                                // The drawer's volume title gets the chapter count appended. A
                                // volume of 12 chapters named V shows as "V   12章".
                                chapterBean.name = voljsonObject.getString("name") + "   " + chapters.length() + "章";
                                int downloadedCount = 0;
                                boolean localExist;
                                for (int j = 0; j < chapters.length(); j++) {
                                    SectionInfo sectionBean = new SectionInfo();
                                    sectionBean.chapterIndex = i;
                                    sectionBean.sectionIndex = j;
                                    sectionBean.sectionId = chapters.getJSONObject(j).getString("cid");
                                    sectionBean.haveSelect = false;
                                    sectionBean.havedownload = 0;
                                    if (sectionBean.havedownload == 2) {
                                        downloadedCount++;
                                    }
                                    sectionBean.name = chapters.getJSONObject(j).getString("name");
                                    SeekBean seekBean = new SeekBean();
                                    seekBean.setChapterId(sectionBean.sectionId);
                                    seekBean.setChapterName(sectionBean.name);
                                    arrSeekBean.add(seekBean);
                                    chapterBean.sectionInfos.add(sectionBean);
                                    // As in the local builders, miDefultProgress is the 1-based
                                    // flat position of the current chapter, counted when it is
                                    // appended.
                                    if (msChapterId.equals(sectionBean.sectionId)) {
                                        miNavCurrentIndex = i;
                                        miNavCurrentSecionIndex = j;
                                        miDefultProgress = arrSeekBean.size();
                                    }
                                }
                                chapterBean.haveSelect = false;
                                localExist = chapters.length() == downloadedCount;
                                chapterBean.havedownload = localExist;
                                mCourseInfo.chapterInfos.add(chapterBean);
                            }
                            mHandler.sendEmptyMessage(5);
                            recordData(1, null, jsonNavObject);
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(2);
                        connectError();
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                    connectError();
                }

            }
        });
    }

    /**
     * Flag 1 adds the book with the ADDNOVEL endpoint, using the book and user ids. Flag 2 removes
     * it with DELBOOKSHELF, using the shelf id held in mNoveReadBean, so removing needs a chapter
     * that is already loaded.
     */
    private void getNetData(final int flag, String bookid, String userid) {
        String mShelfUrl = "";
        if (flag == 1) {
            mShelfUrl = Constant.ADDNOVEL
                    + "?novelId=" + bookid + "&userId=" + userid;
        } else if (flag == 2) {
            mShelfUrl = Constant.DELBOOKSHELF
                    + "?id=" + mNoveReadBean.getSId();
        }
        OkHTTPManger.getInstance().postAsynBackString(mShelfUrl, null, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mHandler.sendEmptyMessage(2);
                connectError();
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void requestSuccess(Object result) {
                String restr = result.toString();
                if (!TextUtils.isEmpty(restr)) {
                    try {
                        JSONObject jb = new JSONObject(restr);
                        int status = jb.getInt("status");
                        // On an add, the returned shelf id is saved into mNoveReadBean so a later
                        // remove can use it, and the cover is fetched before message 3. On a
                        // remove, message 4 runs and the local shelf row is deleted.
                        if (status == 0 || status == 1 || status == 2 || status == 3) {
                            if (flag == 1) {
                                JSONObject dataobj = jb.getJSONObject("data");
                                String mSid = dataobj.getString("sid");
                                String mPicUrl = dataobj.getString("pic");
                                String mSdcardPath = FileUtils.getInnerSDCardPath();
                                mNoveReadBean.setSId(mSid);
                                downloadNovelPic(mPicUrl, mSid, mSdcardPath);
                                mHandler.sendEmptyMessage(3);
                            } else if (flag == 2) {
                                mHandler.sendEmptyMessage(4);
                                ManagerLocalShelf(false, "", "");
                            }
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(2);
                        connectError();
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                    connectError();
                }

            }
        });
    }


    /**
     * Shows or hides both bars with slide animations. Hiding also hides the progress strip and the
     * bottom nav. Showing also reveals the bottom button row. The resume strip is hidden either
     * way. isBarShow is flipped at the end, so afterwards it tells whether the bars are visible.
     */
    private void toggleBar() {
        initMenuAnim();
        mLayResume.setVisibility(View.GONE);
        if (isBarShow) {
            mLayProgress.setVisibility(View.GONE);
            mBottomBar.startAnimation(mBottomOutAnim);
            mTopBar.startAnimation(mTopOutAnim);
            mTopBar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
            hideBottomNav();
        } else {
            showBottomNav();
            mBottomBar.setVisibility(View.VISIBLE);
            mTopBar.setVisibility(View.VISIBLE);
            mlayBottom.setVisibility(View.VISIBLE);
            mTopBar.startAnimation(mTopInAnim);
            mBottomBar.startAnimation(mBottomInAnim);
        }
        isBarShow = !isBarShow;
    }

    /**
     * Hides only the top bar and leaves isBarShow alone. The popup callers set the flag
     * themselves.
     */
    private void hideTopBar() {
        initMenuAnim();
        mTopBar.startAnimation(mTopOutAnim);
        mTopBar.setVisibility(View.GONE);
    }

    /**
     * Hides the button row and the bottom bar. The 200 ms duration is set on the shared
     * mBottomOutAnim, so toggleBar's later hides use it too.
     */
    private void hideBootmBar() {
        initMenuAnim();
        mlayBottom.setVisibility(View.GONE);
        mBottomBar.startAnimation(mBottomOutAnim);
        mBottomBar.setVisibility(View.GONE);
        mBottomOutAnim.setDuration(200);

    }

    /**
     * Syncs the drawer and the seek bar to msChapterId. When the current volume index changes, the
     * new volume is collapsed and then expanded, and the drawer jumps near the chapter. The seek
     * bar is set by a linear search of arrSeekBean.
     */
    private void refreshChapter() {
        if (chapterAdapter != null) {
            int mIndex = miNavCurrentIndex;
            this.refreshNavIndex(msChapterId);
            if (mIndex != miNavCurrentIndex) {
                chapterAdapter.narrow(miNavCurrentIndex);
                chapterAdapter.expand(miNavCurrentIndex);
            }
            recyclerNavData.scrollToPosition(miNavCurrentIndex + miNavCurrentSecionIndex + 4);
            chapterAdapter.setChapterItemId(msChapterId);
            chapterAdapter.notifyDataSetChanged();
        }
        if (arrSeekBean != null && arrSeekBean.size() > 0) {
            for (int i = 0; i < arrSeekBean.size(); i++) {
                if (arrSeekBean.get(i).getChapterId().equals(msChapterId)) {
                    seekBar.setProgress(i);
                    tvProgressName.setText(arrSeekBean.get(i).getChapterName());
                    // The percentage is index over seek max. With 201 chapters the max is 200, so
                    // index 50 shows 25%.
                    tvProgress.setText((numberFormat.format((float) i / (float) seekBar.getMax() * 100)) + "%");
                }
            }
        }
    }

    /**
     * Marks the given chapter as downloaded (2) in the in-memory tree, so the drawer shows it as
     * stored. It does nothing until the adapter exists.
     */
    private void refreshNav(String chapterId) {
        if (!TextUtils.isEmpty(chapterId)) {
            if (chapterAdapter != null) {
                for (int i = 0; i < mCourseInfo.chapterInfos.size(); i++) {
                    int sectionCount = mCourseInfo.chapterInfos.get(i).sectionInfos.size();
                    for (int j = 0; j < sectionCount; j++) {
                        SectionInfo mSection = mCourseInfo.chapterInfos.get(i).sectionInfos.get(j);
                        if (chapterId.equals(mSection.sectionId)) {
                            mSection.havedownload = 2;
                            break;
                        }
                    }
                }
                chapterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Finds the volume and chapter index of the given id in the tree and stores them in the miNav
     * fields for refreshChapter.
     */
    private void refreshNavIndex(String chapterId) {
        if (!TextUtils.isEmpty(chapterId)) {
            if (chapterAdapter != null) {
                for (int i = 0; i < mCourseInfo.chapterInfos.size(); i++) {
                    int sectionCount = mCourseInfo.chapterInfos.get(i).sectionInfos.size();
                    for (int j = 0; j < sectionCount; j++) {
                        SectionInfo mSection = mCourseInfo.chapterInfos.get(i).sectionInfos.get(j);
                        if (chapterId.equals(mSection.sectionId)) {
                            miNavCurrentIndex = i;
                            miNavCurrentSecionIndex = j;
                            break;
                        }
                    }
                }
                chapterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Downloads the cover into dir, and only on success writes this user's shelf row. With no row
     * a new one is made. With exactly one row, that row is replaced. With two or more rows nothing
     * is written. The stored image path is dir plus "/" plus the book id plus ".jpg".
     */
    private void downloadNovelPic(final String urlPath, final String sid, final String dir) {
        OkHTTPManger.getInstance().downLoadPicFileAsyn(urlPath, mNoveReadBean.getNId(), dir, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void requestFailure(Request request, IOException e) {
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void requestSuccess(Object result) {
                Query<UserShelfBean> mQueryShelf;
                List<UserShelfBean> mResult;
                Box<UserShelfBean> mShelfBox = ObjectBox.get().boxFor(UserShelfBean.class);
                mQueryShelf = mShelfBox.query().equal(UserShelfBean_.novelId, mNoveReadBean.getNId()).and().equal(UserShelfBean_.userId, App.UserInfo().getUserId()).build();
                mResult = mQueryShelf.find();
                if (mResult.size() == 0 || mResult.size() == 1) {
                    if (mResult.size() == 1) {
                        mShelfBox.remove(mResult);
                    }
                    UserShelfBean mUserShelfBean = new UserShelfBean();
                    mUserShelfBean.imageUrl = dir + "/" + mNoveReadBean.getNId() + ".jpg";
                    mUserShelfBean.downloading = 0;
                    mUserShelfBean.chapterId = mNoveReadBean.getCId();
                    mUserShelfBean.novelId = mNoveReadBean.getNId();
                    mUserShelfBean.novelName = mNoveReadBean.getNName();
                    mUserShelfBean.userId = App.UserInfo().getUserId();
                    mUserShelfBean.shelfId = sid;
                    mShelfBox.put(mUserShelfBean);
                }
            }
        });
    }

    /**
     * 判断是否全面屏手机
     */
    public static boolean isAllScreenDevice(Context context) {
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        // The cached flag is set before measuring, so below API 21 the false result is cached too.
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;
        // 低于 API 21的，都不会是全面屏。。。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width, height;
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            if (height / width >= 1.97f) {
                mIsAllScreenDevice = true;
            }
        }
        return mIsAllScreenDevice;
    }

    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it runs on the main thread. The store and network loaders send codes here so that view work
     * happens on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The first chapter creates the page loader from the page view. Every later
                    // chapter is handed to skipToChapter on the same loader.
                    if (mPageLoader == null) {
                        mPageLoader = mPageView.getPageLoader(false, mNoveReadBean);
                        mPageLoader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
                            @Override
                            public void onChapterChange(NoveReadBean mNoveReadBean) {
                                // When paging crosses into another chapter, the current chapter id
                                // follows, and the drawer and seek bar are resynced.
                                ReadingActivity.this.mNoveReadBean = mNoveReadBean;
                                msChapterId = ReadingActivity.this.mNoveReadBean.getCId();
                                refreshChapter();
                            }

                            @Override
                            public void onLoadChapter(List<NoveReadBean> chapters, int pos) {
                            }

                            @Override
                            public void onCategoryFinish(List<NoveReadBean> chapters) {
                            }

                            @Override
                            public void onPageCountChange(int count) {
                            }

                            @Override
                            public void onPageChange(int pos) {
                            }

                            @Override
                            public void onChapterDownload(final String cid) {
                                // NetPageLoader reports from the network thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshNav(cid);
                                    }
                                });
                            }
                        });

                    } else {
                        mPageLoader.skipToChapter(mNoveReadBean);
                    }
                    // The shelf icon reflects isAddedBookShelf, as set by the chapter load that
                    // led here.
                    if (isAddedBookShelf) {
                        ivAddBook.setImageDrawable(getDrawable(R.drawable.icon_added_bookshelf));
                    } else {
                        ivAddBook.setImageDrawable(getDrawable(R.drawable.icon_add_bookshelf));
                    }
                    refreshChapter();
                    refreshNav(mNoveReadBean.getCId());
                    dlgLoadding.dlgDimss();
                    // Battery and time-tick broadcasts keep the page loader's status line current.
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    intentFilter.addAction(Intent.ACTION_TIME_TICK);
                    registerReceiver(mReceiver, intentFilter);
                    tvLoading.setVisibility(View.GONE);
                    break;
                case 2:
                    tvLoading.setVisibility(View.GONE);
                    dlgLoadding.dlgDimss();
                    break;
                case 3:
                    isAddedBookShelf = true;
                    ivAddBook.setImageDrawable(getDrawable(R.drawable.icon_added_bookshelf));
                    ToastUtils.showToast("添加成功！");
                    dlgLoadding.dlgDimss();
                    break;
                case 4:
                    isAddedBookShelf = false;
                    ivAddBook.setImageDrawable(getDrawable(R.drawable.icon_add_bookshelf));
                    ToastUtils.showToast("取消添加书架成功！");
                    dlgLoadding.dlgDimss();
                    break;
                case 5:
                    // The max is size minus one, so progress values 0 to max map directly onto
                    // arrSeekBean indexes. With 120 chapters the max is 119.
                    seekBar.setMax(arrSeekBean.size() - 1);
                    // miDefultProgress was set from arrSeekBean.size() right after the current
                    // chapter was appended, so it is the 1-based position. The bar and the label
                    // below take index miDefultProgress - 1. Without the current chapter in the
                    // list (no catalogue stored offline), nothing is bound.
                    if (miDefultProgress < 1) break;
                    seekBar.setProgress(miDefultProgress - 1);
                    tvProgressName.setText(arrSeekBean.get(miDefultProgress - 1).getChapterName());
                    tvProgress.setText(numberFormat.format((float) (miDefultProgress - 1) / (float) seekBar.getMax() * 100) + "%");
                    // The adapter is created here, after the tree is complete, and opens with the
                    // current volume expanded.
                    chapterAdapter = new ChapterAdapter(mContext, mCourseInfo, msChapterId);
                    recyclerNavData.setAdapter(chapterAdapter);
                    chapterAdapter.expand(miNavCurrentIndex);
                    recyclerNavData.scrollToPosition(miNavCurrentIndex + miNavCurrentSecionIndex);
                    // Pins the expanded volume's name at the top of the drawer once its header has
                    // scrolled above the first visible row. It is hidden when no volume is
                    // expanded, when the header is visible, or when the name is empty.
                    recyclerNavData.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                            int chapterIndex = chapterAdapter.getCurrentChapterIndex();
                            if (chapterIndex != -1) {
                                if (firstItem > chapterIndex) {
                                    String mChapterName = chapterAdapter.getCurrentChapterName();
                                    if (!TextUtils.isEmpty(mChapterName)) {
                                        layChapter.setVisibility(View.VISIBLE);
                                        tvChapterName.setVisibility(View.VISIBLE);
                                        tvChapterName.setText(mChapterName);
                                    } else {
                                        tvChapterName.setVisibility(View.GONE);
                                        layChapter.setVisibility(View.GONE);
                                    }
                                } else {
                                    tvChapterName.setVisibility(View.GONE);
                                    layChapter.setVisibility(View.GONE);
                                }
                            } else {
                                tvChapterName.setVisibility(View.GONE);
                                layChapter.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Only chapter rows that are TextViews open a chapter. An id equal to the text
                    // "null" gets a toast instead. The choice between store and network uses the
                    // in-memory download mark, so it needs no store query.
                    chapterAdapter.setOnItemClickListener(new ChapterAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onClick(View v, ChapterAdapter.ViewName type, int chapterIndex, int sectionIndex, String id) {
                            switch (type) {
                                case SECTION_ITEM:
                                    boolean istext = v instanceof TextView;
                                    if (istext) {
                                        if (!TextUtils.isEmpty(id) && "null".equals(id)) {
                                            ToastUtils.showToast("数据异常,请重试~");
                                            dlgLoadding.dlgDimss();
                                            return;
                                        }
                                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                                        dlgLoadding.DlgLoadding("");
                                        msChapterId = id;
                                        isNext = true;
                                        if (NetworkUtils.isAvailable()) {
                                            if (mCourseInfo.chapterInfos.get(chapterIndex).sectionInfos.get(sectionIndex).havedownload == 2) {
                                                getLocalBookData();
                                            } else {
                                                getNetBookData(msBookId, msChapterId, App.UserInfo().getUserId());
                                            }
                                        } else
                                            getLocalBookData();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    // While dragging, only the labels follow the thumb. Touch start saves the
                    // resume point. Release jumps to the chapter at the thumb, reading the store
                    // or the network as the other jumps do.
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            tvProgressName.setText(arrSeekBean.get(progress).getChapterName());
                            tvProgress.setText(numberFormat.format((float) progress / (float) seekBar.getMax() * 100) + "%");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            msPreChapterId = msChapterId;
                            miDefultProgress = seekBar.getProgress();
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            mLayProgress.setVisibility(View.VISIBLE);
                            mDrawerLayout.closeDrawer(Gravity.LEFT);
                            dlgLoadding.DlgLoadding("");
                            msChapterId = arrSeekBean.get(seekBar.getProgress()).getChapterId();
                            isNext = true;
                            mLayResume.setVisibility(View.VISIBLE);
                            if (NetworkUtils.isAvailable()) {
                                if (getLocalHavaBookData(msChapterId)) {
                                    getLocalBookData();
                                } else {
                                    getContentData(msBookId, msChapterId);
                                }
                            } else
                                getLocalBookData();
                        }
                    });
                    tvLoading.setVisibility(View.GONE);
                    break;
                default:
                    // Any other code must carry a Float in obj, which becomes the window's alpha.
                    // Another type would fail the cast.
                    WindowManager.LayoutParams attributes = getWindow().getAttributes();
                    attributes.alpha = (float) msg.obj;
                    getWindow().setAttributes(attributes);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding delivers the binder used in onDestroy. Also starting the service keeps it
        // running after this activity unbinds.
        Intent intent = new Intent(this, ReadTimeService.class);
        // BIND_SERVICE_FLAGS is passed here as the bind flags argument, not as a request code,
        // so changing its value changes how the service is bound.
        bindService(intent, connection, BIND_SERVICE_FLAGS);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        if (mPageLoader != null) {
            mPageLoader.closeBook();
        }
        // Reports the reading time for this book through the binder saved in onServiceConnected,
        // before the binding is released. readTimeBinder is non-null only after the connection
        // callback has run.
        if (readTimeBinder != null) readTimeBinder.sendReadTime(msBookId, App.UserInfo().getUserId());
        // Pairs with the bindService call in onCreate.
        unbindService(connection);
        // mReceiver is registered only when message 1 is handled, which also builds the loader.
        if (mPageLoader != null) unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Code 1 copies a server catalogue into the store, but only when none is stored yet for this
     * user and book. Each chapter becomes a row with its volume and chapter index and downloading
     * 0. Code 2 records a chapter that has just been read. It drops the chapter's queued download
     * rows, stores its text with downloading 2 unless already stored, and marks the shelf row and
     * the catalogue row 2 when exactly one of each exists. It then updates the tree, posting the
     * adapter refresh to the UI thread.
     */
    protected void recordData(int codeid, NoveReadBean mNoveBean, JSONObject jobjNav) {
        if (codeid == 1 && jobjNav != null) {
            Query<CatalogueBean> mQuerynavdata;
            List<CatalogueBean> mResult;
            Box<CatalogueBean> booknavdb = ObjectBox.get().boxFor(CatalogueBean.class);
            mQuerynavdata = booknavdb.query().equal(CatalogueBean_.novelId, msBookId).and().equal(CatalogueBean_.userId, App.UserInfo().getUserId()).build();
            mResult = mQuerynavdata.find();
            if (mResult.size() == 0) {
                // Any exception stops the copy, and rows already put stay stored, so a partial
                // catalogue of more than one row would later be read by getNavData().
                try {
                    CatalogueBean mBookcatalogaddbean;
                    JSONArray mNavdata = jobjNav.getJSONArray("vs");
                    for (int i = 0; i < mNavdata.length(); i++) {
                        JSONObject mObject = mNavdata.getJSONObject(i);
                        JSONArray mNavArray = mObject.getJSONArray("cs");
                        for (int j = 0; j < mNavArray.length(); j++) {
                            JSONObject msection = mNavArray.getJSONObject(j);
                            mBookcatalogaddbean = new CatalogueBean();
                            mBookcatalogaddbean.novelId = msBookId;
                            mBookcatalogaddbean.voluId = mObject.getString("vId");
                            mBookcatalogaddbean.voluName = mObject.getString("name");
                            mBookcatalogaddbean.voluIndex = i;
                            mBookcatalogaddbean.chapterIndex = j;
                            mBookcatalogaddbean.userId = App.UserInfo().getUserId();
                            mBookcatalogaddbean.chapterName = msection.getString("name");
                            mBookcatalogaddbean.chapterId = msection.getString("cid");
                            mBookcatalogaddbean.updateAt = msection.getInt("updateAt");
                            mBookcatalogaddbean.downloading = 0;
                            booknavdb.put(mBookcatalogaddbean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (codeid == 2 && mNoveBean != null) {
            Query<DownloadQueueBean> mQueryDownloadQueue;
            List<DownloadQueueBean> mQueueList;
            Box<DownloadQueueBean> mQueueBeanBox = ObjectBox.get().boxFor(DownloadQueueBean.class);
            mQueryDownloadQueue = mQueueBeanBox.query().equal(DownloadQueueBean_.novelId, mNoveBean.getNId())
                    .and().equal(DownloadQueueBean_.chapterId, mNoveBean.getCId())
                    .and().equal(DownloadQueueBean_.userId, App.UserInfo().getUserId()).build();
            mQueueList = mQueryDownloadQueue.find();
            if (mQueueList.size() != 0) {
                mQueueBeanBox.remove(mQueueList);
            }
            //下载完毕将阅读章节存入离线小说章节表
            Box<NovelContentBean> mNovelContentBox = ObjectBox.get().boxFor(NovelContentBean.class);
            Query<NovelContentBean> mQueryNovelContent = mNovelContentBox.query().equal(NovelContentBean_.novelId, mNoveBean.getNId()).and().equal(NovelContentBean_.chapterId, mNoveBean.getCId()).and().equal(NovelContentBean_.downloading, 2L).build();
            List<NovelContentBean> mResultList = mQueryNovelContent.find();
            if (mResultList.size() == 0) {
                NovelContentBean mNoveContentBeanData = new NovelContentBean();
                mNoveContentBeanData.chapterId = mNoveBean.getCId();
                mNoveContentBeanData.chapterName = mNoveBean.getCName();
                mNoveContentBeanData.novelId = mNoveBean.getNId();
                mNoveContentBeanData.content = mNoveBean.getContent();
                mNoveContentBeanData.nextChapterID = mNoveBean.getNextCId();
                mNoveContentBeanData.preChapterId = mNoveBean.getPrevCId();
                mNoveContentBeanData.downloading = 2;
                mNovelContentBox.put(mNoveContentBeanData);
            }
            Box<UserShelfBean> mBoxUserShelf = ObjectBox.get().boxFor(UserShelfBean.class);
            Query<UserShelfBean> mQueryUserShelf = mBoxUserShelf.query().equal(UserShelfBean_.userId, App.UserInfo().getUserId()).and().equal(UserShelfBean_.novelId, mNoveBean.getNId()).build();
            List<UserShelfBean> mUserShelfList = mQueryUserShelf.find();
            if (mUserShelfList.size() == 1) {
                mUserShelfList.get(0).downloading = 2;
                mBoxUserShelf.put(mUserShelfList.get(0));
            }
            //更新小说目录下载状态
            Box<CatalogueBean> mCatalogueBox = ObjectBox.get().boxFor(CatalogueBean.class);
            Query<CatalogueBean> mQueryCatalogue = mCatalogueBox.query().equal(CatalogueBean_.userId, App.UserInfo().getUserId()).and().equal(CatalogueBean_.novelId, mNoveBean.getNId()).and().equal(CatalogueBean_.chapterId, mNoveBean.getCId()).build();
            List<CatalogueBean> mCatalogueBeanList = mQueryCatalogue.find();
            if (mCatalogueBeanList.size() == 1) {
                mCatalogueBeanList.get(0).downloading = 2;
                mCatalogueBox.put(mCatalogueBeanList.get(0));
            }
            if (mCourseInfo != null) {
                for (int i = 0; i < mCourseInfo.chapterInfos.size(); i++) {
                    ChapterInfo mChapter = mCourseInfo.chapterInfos.get(i);
                    for (int j = 0; j < mChapter.sectionInfos.size(); j++) {
                        SectionInfo mSection = mChapter.sectionInfos.get(j);
                        if (mSection.sectionId.equals(mNoveBean.getCId())) {
                            mSection.havedownload = 2;
                            if (chapterAdapter != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chapterAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for null input. In-shelf comes from getShelf, which looks for this user's shelf
     * row of this book.
     */
    private NoveReadBean toNoveReadBean(NovelContentBean beandata) {
        if (beandata == null) {
            return null;
        }
        NoveReadBean mNoveReadBean = new NoveReadBean();
        mNoveReadBean.setCId(beandata.chapterId);
        mNoveReadBean.setCName(beandata.chapterName);
        mNoveReadBean.setContent(beandata.content);
        mNoveReadBean.setNextCId(beandata.nextChapterID);
        mNoveReadBean.setPrevCId(beandata.preChapterId);
        mNoveReadBean.setNId(beandata.novelId);
        mNoveReadBean.setNName(beandata.novelName);
        mNoveReadBean.setInShelf(getShelf());
        mNoveReadBean.setSId(beandata.sid);
        return mNoveReadBean;
    }

    /**
     * When mIsExit is false, this removes the user's shelf row of this book.
     */
    private void ManagerLocalShelf(boolean mIsExit, String bookId, String chapterId) {
        Query<UserShelfBean> mQueryShelf;
        List<UserShelfBean> mResult;
        Box<UserShelfBean> mShelfBox = ObjectBox.get().boxFor(UserShelfBean.class);
        mQueryShelf = mShelfBox.query().equal(UserShelfBean_.userId, App.UserInfo().getUserId()).and().equal(UserShelfBean_.novelId, msBookId).build();
        mResult = mQueryShelf.find();
        if (!mIsExit) {
            mShelfBox.remove(mResult);
        }
    }

    /**
     * True when this user has at least one shelf row for the current book.
     */
    private boolean getShelf() {
        Query<UserShelfBean> mQueryShelf;
        List<UserShelfBean> mResult;
        Box<UserShelfBean> mShelfBox = ObjectBox.get().boxFor(UserShelfBean.class);
        mQueryShelf = mShelfBox.query().equal(UserShelfBean_.userId, App.UserInfo().getUserId()).and().equal(UserShelfBean_.novelId, msBookId).build();
        mResult = mQueryShelf.find();
        return mResult.size() != 0;
    }

    /**
     * Uses the stored catalogue when it has more than one row, building the tree exactly as
     * getLocalNavData does. Otherwise it asks the server.
     */
    private void getNavData() {
        Query<CatalogueBean> mQuerynavdata;
        List<CatalogueBean> mResult;
        mQuerynavdata = ObjectBox.get().boxFor(CatalogueBean.class).query().equal(CatalogueBean_.novelId, msBookId)
                .and().equal(CatalogueBean_.userId, App.UserInfo().getUserId()).build();
        mResult = mQuerynavdata.find();
        if (mResult.size() > 1) {
            arrSeekBean = new ArrayList<>();
            mCourseInfo = new CourseInfo();
            ChapterInfo chapterInfo = null;
            String mVolunName = "";
            for (int i = 0; i < mResult.size(); i++) {
                if (!mVolunName.equals(mResult.get(i).voluName)) {
                    mVolunName = mResult.get(i).voluName;
                    chapterInfo = new ChapterInfo();
                    chapterInfo.name = mResult.get(i).voluName;
                    chapterInfo.chapterIndex = mResult.get(i).voluIndex;
                    chapterInfo.haveSelect = false;
                    chapterInfo.havedownload = false;
                    mCourseInfo.chapterInfos.add(chapterInfo);
                }
                SectionInfo sectionBean = new SectionInfo();
                sectionBean.name = mResult.get(i).chapterName;
                sectionBean.chapterIndex = mResult.get(i).voluIndex;
                sectionBean.sectionIndex = mResult.get(i).chapterIndex;
                sectionBean.sectionId = mResult.get(i).chapterId;
                sectionBean.haveSelect = false;
                sectionBean.havedownload = mResult.get(i).downloading;
                SeekBean seekBean = new SeekBean();
                seekBean.setChapterId(sectionBean.sectionId);
                seekBean.setChapterName(sectionBean.name);
                arrSeekBean.add(seekBean);
                chapterInfo.sectionInfos.add(sectionBean);
                if (msChapterId.equals(sectionBean.sectionId)) {
                    miNavCurrentIndex = sectionBean.chapterIndex;
                    miNavCurrentSecionIndex = mResult.get(i).chapterIndex;
                    miDefultProgress = arrSeekBean.size();
                }
            }
            mHandler.sendEmptyMessage(5);
        } else {
            getNavData(msBookId);

        }

    }


    /**
     * Uses the stored chapter only when exactly one row matches, and takes the shelf state from
     * the shelf table. Otherwise it loads from the network when one is available, or lets the page
     * loader show a chapter error titled with the current progress label.
     */
    private void getContentData(String bookId, String chapterId) {
        Query<NovelContentBean> mQueryNovelContent;
        List<NovelContentBean> mResult;
        mQueryNovelContent = ObjectBox.get().boxFor(NovelContentBean.class).query().equal(NovelContentBean_.novelId, bookId)
                .and().equal(NovelContentBean_.chapterId, chapterId).build();
        mResult = mQueryNovelContent.find();
        if (mResult.size() == 1) {
            mNoveReadBean = toNoveReadBean(mResult.get(0));
            mHandler.sendEmptyMessage(1);
        } else {
            if (NetworkUtils.isAvailable()) {
                getNetBookData(bookId, chapterId, App.UserInfo().getUserId());
            } else if (mPageLoader != null) {
                mPageLoader.chapterError(tvProgressName.getText().toString());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 音量键 翻页
        if (mPageLoader == null)
            return super.onKeyDown(keyCode, event);
        // Volume keys turn pages only in voice page mode 2. Tool page mode 1 maps up to previous
        // and down to next, and any other mode swaps them. Returning true consumes the key, so the
        // volume does not change.
        if (Config.getInstance().getVoicePageMode() == 2) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                //  音量键向上
                if (isBarShow) {
                    toggleBar();
                }
                if (1 == Config.getInstance().getToolPageMode()) {
                    mPageLoader.autoPrevPage();
                } else {
                    mPageLoader.autoNextPage();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                //音量键 向下
                if (isBarShow) {
                    toggleBar();
                } else {
                    hideBottomNav();
                }
                if (1 == Config.getInstance().getToolPageMode()) {
                    mPageLoader.autoNextPage();
                } else {
                    mPageLoader.autoPrevPage();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // The ids are only stored here, and nothing is reloaded in this method. Result data is
        // read only after both codes match.
        if (requestCode == DOWNLOAD_REQUEST_CODE && resultCode == DOWNLOAD_REQUEST_CODE) {
            msBookId = data.getStringExtra("bookid");
            msChapterId = data.getStringExtra("chapterid");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clones each section into a new list, so changes to the copy's entries do not reach the
     * source list.
     */
    public List<SectionInfo> deepCopySections(List<SectionInfo> list) {
        List<SectionInfo> newList = new ArrayList<>();
        for (SectionInfo sectionInfo : list) {
            newList.add((SectionInfo) sectionInfo.clone());
        }
        return newList;
    }

    /**
     * 接收电池信息和时间更新的广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The battery level is read from the "level" extra, defaulting to 0. Both branches
            // skip work until the page loader exists.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                if (mPageLoader != null) {
                    mPageLoader.updateBattery(level);
                }
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                if (mPageLoader != null) {
                    mPageLoader.updateTime();
                }
            }
        }
    };

    /**
     * Only the binder is kept. readTimeBinder stays null until the connection is made.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            readTimeBinder = (ReadTimeService.TimeBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
