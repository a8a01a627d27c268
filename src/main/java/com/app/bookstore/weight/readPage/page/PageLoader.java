/*
 * Lays out a novel chapter into pages and draws them for a reader view. Chapter text is split into
 * paragraphs, wrapped into lines by measured width and grouped into pages that fit the visible
 * height; each page is painted as a background layer (theme, header, footer, clock, battery) and a
 * content layer. prev and next move within the current chapter's page list or switch chapters,
 * keeping the neighbouring chapter's pages in a weak previous cache and a strong next cache, and
 * pageCancel undoes a switch when a turn is abandoned. Font size, spacing, theme and page mode
 * come from Config at construction, are written back when changed, and force repagination and a
 * redraw. Reading progress per user, novel and chapter is stored in ObjectBox when a chapter is
 * left or the book is closed.
 */
package com.app.bookstore.weight.readPage.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.app.bookstore.R;
import com.app.bookstore.application.App;
import com.app.bookstore.bean.NoveReadBean;
import com.app.bookstore.bean.novelrecordbean.UserNovelHistoryBean;
import com.app.bookstore.bean.novelrecordbean.UserNovelHistoryBean_;
import com.app.bookstore.bean.novelrecordbean.UserNovelPgaeBean;
import com.app.bookstore.bean.novelrecordbean.UserNovelPgaeBean_;
import com.app.bookstore.util.NetworkUtils;
import com.app.bookstore.util.NotchScreenTool;
import com.app.bookstore.util.ObjectBox;
import com.app.bookstore.util.ScreenUtils;
import com.app.bookstore.util.ToastUtils;
import com.app.bookstore.weight.readPage.util.Config;
import com.app.bookstore.weight.readPage.util.StringUtils;

import io.objectbox.Box;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;


/**
 * Subclasses implement loadPageList and the two preload hooks. This class does not assign
 * mChapterList, so it must hold the known chapters before skipToChapter, chapter switching or the
 * page-mode-4 splice in loadPages search it by chapter id.
 */
public abstract class PageLoader {
    private static final String TAG = "PageLoader";
    // 加载章节时的加载状态
    public static final int STATUS_LOADING = 1;
    /**
     * Only STATUS_FINISH lets drawContent paint page lines and lets the footer show a real page
     * count; every other status draws a centred tip text instead.
     */
    public static final int STATUS_FINISH = 2;//加载成功
    public static final int STATUS_ERROR = 3;//加载出错
    public static final int STATUS_EMPTY = 4;
    public static final int STATUS_PARSE = 5;//正在排版
    public static final int STATUS_PARSE_ERROR = 6;
    /**
     * Set by chapterError; while it holds, the header prints msChapterName and the footer prints a
     * fixed one-of-one page label.
     */
    public static final int STATUS_NET_ERROR = 7;
    // 当前章节列表-->泛型(实体包含自己需要处理的实体整合)
    protected List<NoveReadBean> mChapterList;
    // 当前阅读章节
    protected NoveReadBean mChapter;
    /**
     * Starts false in initData; setNightMode changes it, and while it is true setBgTheme applies
     * the fixed night colours only for theme 17.
     */
    private boolean isNightMode;//false白天模式
    // 书籍是否已打开
    protected boolean isBookOpen = false;
    // 上一章的页面列表缓存
    private WeakReference<List<TxtPage>> mWeakPrePageList;
    // 当前章节的页面列表,一章多页
    private List<TxtPage> mCurPageList;
    // 下一章的页面列表缓存
    private List<TxtPage> mNextPageList;
    //当前页
    private TxtPage mCurPage;
    // 翻页取消时恢复的页面
    private TxtPage mCancelPage;
    // 绘制电池的画笔
    private Paint mBatteryPaint;
    // 绘制提示的画笔
    private Paint mTipPaint;
    /**
     * Shared reader settings from Config: read in initData and initPaint, and written back by
     * setTextSize, setBgTheme, setPageMode and setNightMode.
     */
    private Config mSettingManager;
    private PageView mPageView;
    // 监听器
    protected OnPageChangeListener mPageChangeListener;
    /**
     * Header text while the status is not STATUS_FINISH; chapterError sets it, and a null or empty
     * value prints an empty header.
     */
    private String msChapterName;
    // 当前的状态
    protected int mStatus = STATUS_LOADING;
    // 当前章节id
    protected String mCurChapterId = "";
    private int mTextSize; // 当前字体大小
    /**
     * Title font size, kept as the body size plus EXTRA_TITLE_SIZE converted from sp, both here
     * and in setTextSize.
     */
    private int mTitleSize;
    /**
     * Vertical advance used after a line that ends in a newline, in place of the full line height;
     * it is copied from the line spacing in initPaint, while setLineSpce refreshes mTextInterval
     * only.
     */
    private int mTextPara;
    /**
     * Distance from the running y position down to a title baseline: 26dp plus the title font's
     * ascent (fontMetrics.top is negative, so subtracting it adds the ascent).
     */
    private float mTitleTopPara;
    private float mTitleBottomPara;
    /**
     * Line width limit used by the wrapping loops in loadPages and by title truncation.
     */
    private int mVisibleWidth;// 可绘制区域的宽度
    /**
     * Page height budget for pagination in the non-scroll modes; on notch screens it also excludes
     * the status bar and navigation bar.
     */
    private int mVisibleHeight;// 可绘制区域高度
    private NoveReadBean mBookRecord;

    // 间距
    static final int DEFAULT_MARGIN_WIDTH = 12;     // 默认的左右边距
    /**
     * Top and bottom margin in dp, converted to pixels in initData; it enters both the pagination
     * budget and the first text baseline.
     */
    static final int DEFAULT_MARGIN_HEIGHT = 28;// 默认的上下边距

    private TextPaint mTitlePaint;
    // 绘制背景颜色的画笔(用于擦除和重绘)
    private Paint mBgPaint;
    // 绘制小说内容的画笔
    private TextPaint mTextPaint;
    // 阅读器的宽高
    private int mDisplayWidth;
    /**
     * Full drawing height; the footer, the battery and the scroll-mode page budget are measured
     * from it.
     */
    private int mDisplayHeight;
    // 背景图片
    private Bitmap mBgBitmapA;
    /**
     * Scaled background pictures for themes 4 (A) and 1 (B); setBgTheme builds them, and both draw
     * methods rebuild them when they are still null.
     */
    private Bitmap mBgBitmapB;
    //白天字体颜色
    private int mTextColor; // 正文颜色
    //白天页面背景颜色
    private int mPageBg; // 当前页面背景
    /**
     * Battery percentage 0 to 100; drawBackground turns it into the filled fraction of the battery
     * frame.
     */
    private int mBatteryLevel = 0; // 当前电池电量
    private int mMarginWidth;  // 页面的左右边距
    private int mMarginHeight; // 页面的上下边距
    /**
     * Extra space between lines; one line costs mTextInterval plus the text ascent in both
     * loadPages and drawContent, and the two must stay equal for pages to fit.
     */
    private int mTextInterval; // 行间距
    private static final int DEFAULT_TIP_SIZE = 12;
    /**
     * Value 4 selects the scroll layout: pages use the full display height minus margins, the next
     * chapter is spliced onto the last page, drawContent paints its own background, and notch
     * offsets for header and footer are skipped.
     */
    private int mPageMode;// 当前页面翻页效果模式
    private int mBgTheme;// 当前背景主题
    /**
     * Recreated at the new display size in setDisplaySize.
     */
    private Bitmap mNextBitmap;
    /**
     * Extra sp added to the body font size to get the title size.
     */
    private static final int EXTRA_TITLE_SIZE = 4;

    /**
     * The order matters: initData chooses the theme colours, initPaint builds the paints from
     * them, and initPageView passes the background colour to the view.
     */
    public PageLoader(PageView pageView) {
        mPageView = pageView;
        //获取配置数据
        initData();
        // 初始化画笔
        initPaint();
        //初始化PageView
        initPageView();
    }

    /**
     * Reads settings and screen metrics into fields; setBgTheme must come last because themes 1
     * and 4 need mDisplayWidth and mDisplayHeight.
     */
    private void initData() {
        //初始化阅读器配置
        mSettingManager = Config.getInstance();
        //初始化文字大小((内容页文字大小+新增文字大小)  :  (内容页文字大小-新增文字大小))数值
        mTextSize = mSettingManager.getFontSize();
        // For example a 48px body with 4sp converting to 12px gives a 60px title.
        mTitleSize = mTextSize + ScreenUtils.spToPx(EXTRA_TITLE_SIZE);
        //获取翻页方式
        mPageMode = mSettingManager.getPageMode();
        //默认白天，用户读取当天是否为夜间模式
        isNightMode = false;
        //当前背景
        mBgTheme = mSettingManager.getBookBgType();
        // 初始化页面宽高以及其他参数
        mMarginWidth = ScreenUtils.dpToPx(DEFAULT_MARGIN_WIDTH);
        mMarginHeight = ScreenUtils.dpToPx(DEFAULT_MARGIN_HEIGHT);
        //初始化绘制页面的宽
        mDisplayWidth = ScreenUtils.getDisplayMetrics().widthPixels;
        //初始化可绘制宽度（去掉左右内边距）
        mVisibleWidth = mDisplayWidth - mMarginWidth * 2;

        // On notch screens the real screen height is used and the visible height also loses the
        // status bar and navigation bar; otherwise the display metrics height minus both margins
        // is used.
        if (NotchScreenTool.isNotch(App.getInstance())) {
            mVisibleHeight = ScreenUtils.getRealHight(App.getInstance()) - mMarginHeight *
                    2 - ScreenUtils.getStatusBarHeight() - ScreenUtils.getNavigationBarHeight();
            mDisplayHeight = ScreenUtils.getRealHight(App.getInstance());
        } else {
            mDisplayHeight = ScreenUtils.getDisplayMetrics().heightPixels;
            mVisibleHeight = mDisplayHeight - mMarginHeight * 2;
        }
        // The themes 1 and 4 scale their picture to the display size, so they come after it.
        //判断是否为夜间主题
        if (isNightMode) {
            //配置基本背景主题
            setBgTheme(17);
        } else {
            //设置阅读器背景主题和文字颜色
            setBgTheme(mBgTheme);
        }
    }

    //初始化各式各样的画笔
    private void initPaint() {
        // The tip paint draws header, footer and clock; its colour is mTextColor as chosen by
        // setBgTheme in initData.
        mTipPaint = new Paint();//提示类字体画笔
        mTipPaint.setColor(mTextColor);
        mTipPaint.setTextAlign(Paint.Align.LEFT);
        mTipPaint.setTextSize(ScreenUtils.spToPx(9));
        mTipPaint.setAntiAlias(true);
        mTipPaint.setSubpixelText(true);
        //初始化画笔--->正文画笔（用户可以调节正文大小）
        mTextPaint = new TextPaint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        //初始化画笔--->章节画笔（大小随着正文的变化而变化）
        mTitlePaint = new TextPaint();
        mTitlePaint.setColor(mTextColor);
        mTitlePaint.setTextSize(mTitleSize);
        // Bold, filled and stroked so chapter titles stand out from body text drawn with
        // mTextPaint.
        mTitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTitlePaint.setAntiAlias(true);
        // 绘制页面内容的画笔页面内容画笔（白天or夜间）
        mBgPaint = new Paint();
        mBgPaint.setColor(mPageBg);
        // 初始化电池画笔
        mBatteryPaint = new Paint();
        mBatteryPaint.setAntiAlias(true);
        mBatteryPaint.setDither(true);
        mBatteryPaint.setTextSize(ScreenUtils.spToPx(12));
        //判断是否为夜间主题
        if (isNightMode) {
            mBatteryPaint.setColor(Color.WHITE);
        } else {
            mBatteryPaint.setColor(mTextColor);
        }
        // The line spacing from Config is truncated to whole pixels and seeds both mTextInterval
        // and mTextPara.
        mTextInterval = (int) Config.getInstance().getLineSpace();//行间距
        mTextPara = mTextInterval;
        // The same 26dp and 33dp values are repeated in loadPages as titleBlockHeight, so changing
        // one without the other makes title pages overflow or leave gaps.
        mTitleTopPara = ScreenUtils.dpToPx(26) - mTitlePaint.getFontMetrics().top;//绘制到标题基线距离
        mTitleBottomPara = ScreenUtils.dpToPx(33);//标题基线到内容基线
    }

    //初始化PageView
    private void initPageView() {
        // 初始化PageView
        mPageView.setPageMode(mPageMode);
        // Gives the view the colour chosen by setBgTheme during initData.
        mPageView.setBgColor(mPageBg);
    }

    /**
     * 自动翻到上一页
     */
    public boolean autoPrevPage() {
        // Turns are refused until isBookOpen is true; otherwise PageView decides whether the
        // animated turn happens.
        if (!isBookOpen) {
            return false;
        } else {
            return mPageView.autoPrevPage();
        }
    }

    /**
     * 自动翻到下一页
     */
    public boolean autoNextPage() {
        if (!isBookOpen) {
            return false;
        } else {
            return mPageView.autoNextPage();
        }
    }

    /**
     * 更新时间
     */
    public void updateTime() {
        // Redraws only when the view is prepared and no page animation is running, so a clock tick
        // cannot disturb a turn in progress.
        if (mPageView.isPrepare()) {
            if (!mPageView.isRunning()) {
                mPageView.drawCurPage(true);
            }
        }
    }

    /**
     * 更新电量
     */
    public void updateBattery(int level) {
        // The level is stored even when no redraw happens, so the next full draw still shows it.
        mBatteryLevel = level;
        if (mPageView.isPrepare()) {
            if (!mPageView.isRunning()) {
                mPageView.drawCurPage(true);
            }
        }
    }

    /**
     * 设置文字相关参数
     * 改变文字大小
     */
    public void setTextSize(int textSize) {
        // Ignored until the book is open; the new size is stored in Config before repagination.
        if (!isBookOpen) {
            return;
        }
        mTextSize = textSize;
        mTitleSize = mTextSize + ScreenUtils.spToPx(EXTRA_TITLE_SIZE);
        mTextPaint.setTextSize(mTextSize);
        mTitlePaint.setTextSize(mTitleSize);
        //存储配置
        mSettingManager.setFontSize(mTextSize);
        //取消缓存
        mWeakPrePageList = null;
        // Neighbouring chapter page lists were cut at the old size, so both caches are dropped and
        // rebuilt when the chapters are entered.
        mNextPageList = null;
        // 如果当前已经显示数据
        if (mStatus == STATUS_FINISH) {
            mCurPageList = loadPageList(mChapter);//加载当前页面列表
            // Keeps the reader on a valid page: if page index 9 was shown and the chapter now
            // splits into 7 pages, position becomes 6.
            if (mCurPage.position >= mCurPageList.size()) {
                mCurPage.position = mCurPageList.size() - 1;
            }
        }
        // getCurPage also notifies the listener of the page index, and an empty page list turns
        // into chapterError and a null current page.
        mCurPage = getCurPage(mCurPage.position);
        mPageView.refreshPage();
    }

    /**
     * 设置行距改变
     */
    public void setLineSpce(int weight) {
        // Same flow as setTextSize, but the new spacing is re-read from Config and applied only
        // when a chapter is fully shown.
        if (!isBookOpen) {
            return;
        }
        //取消缓存
        mWeakPrePageList = null;
        mNextPageList = null;
        // 如果当前已经显示数据
        if (mStatus == STATUS_FINISH) {
            // Updating mTextInterval before loadPageList matters because pagination subtracts it
            // for every line.
            mTextInterval = (int) Config.getInstance().getLineSpace();
            mCurPageList = loadPageList(mChapter);//加载当前页面列表
            if (mCurPage.position >= mCurPageList.size()) {
                mCurPage.position = mCurPageList.size() - 1;
            }
        }
        mCurPage = getCurPage(mCurPage.position);
        mPageView.refreshPage();
    }

    /**
     * 设置背景主题
     * 改变背景模式
     */
    public void setBgTheme(int bgTheme) {
        //夜间模式状态下背景颜色为黑色
        if (isNightMode && bgTheme == 17) {
            // Theme 17 with night mode gives the fixed light-on-black night colours.
            mTextColor = ContextCompat.getColor(App.getInstance(), R.color.color_fff_99);
            mPageBg = ContextCompat.getColor(App.getInstance(), R.color.black);
        } else if (isNightMode) {
            // Any other theme in night mode is only recorded and saved, so it is applied when
            // night mode is turned off.
            mBgTheme = bgTheme;
            mSettingManager.setBookBg(bgTheme);
        } else {
            mSettingManager.setBookBg(bgTheme);//设置背景id
            mBgTheme = bgTheme;
            // Themes 0, 2 and 3 set a text and background colour; themes 1 and 4 set the text
            // colour and build a picture, leaving mPageBg unchanged; other values change no
            // colours.
            switch (bgTheme) {
                case 0:
                    mTextColor = ContextCompat.getColor(App.getInstance(), R.color.read_font_1);
                    mPageBg = ContextCompat.getColor(App.getInstance(), R.color.read_bg_1);
                    break;
                case 1:
                    mTextColor = ContextCompat.getColor(App.getInstance(), R.color.read_font_2);
                    // The decoded resource is copied into a mutable RGB_565 bitmap and scaled to
                    // the display size; scaleBitmap recycles the copy it is given.
                    mBgBitmapB = scaleBitmap(BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.bg_read_b).copy(Bitmap.Config.RGB_565, true), mDisplayWidth, mDisplayHeight);
                    break;
                case 2:
                    mTextColor = ContextCompat.getColor(App.getInstance(), R.color.read_font_3);
                    mPageBg = ContextCompat.getColor(App.getInstance(), R.color.read_bg_3);
                    break;
                case 3:
                    mTextColor = ContextCompat.getColor(App.getInstance(), R.color.read_font_4);
                    mPageBg = ContextCompat.getColor(App.getInstance(), R.color.read_bg_4);
                    break;
                case 4:
                    mTextColor = ContextCompat.getColor(App.getInstance(), R.color.read_font_2);
                    mBgBitmapA = scaleBitmap(BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.bg_read_a).copy(Bitmap.Config.RGB_565, true), mDisplayWidth, mDisplayHeight);
                    break;
            }
        }
        // Paints are recoloured only for an open book; before that, initPaint reads mTextColor and
        // mPageBg directly.
        if (isBookOpen) {
            mPageView.setBgColor(mPageBg);//重写主题背景颜色
            mTextPaint.setColor(mTextColor);
            mBatteryPaint.setColor(mTextColor);
            mTipPaint.setColor(mTextColor);
            mTitlePaint.setColor(mTextColor);
            mPageView.refreshPage();//刷新画布(画面刷新)
        }
    }

    /**
     * 设置翻页的模式
     * 改变翻页效果
     */
    public void setPageMode(int pageMode) {
        // The mode is passed to the view, persisted, and the current page redrawn with the new
        // turn effect.
        mPageMode = pageMode;//PageView 翻页模式
        mPageView.setPageMode(mPageMode);
        mSettingManager.setPageMode(mPageMode);
        //重新绘制当前页
        mPageView.drawCurPage(false);
    }

    /**
     * 设置页面改变监听
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    /**
     * 跳转到指定章节
     */
    public void skipToChapter(NoveReadBean chapter) {
        // 检测参数
        if (chapter == null) {
            // A null chapter is a programming error, so the exception stops the reader instead of
            // drawing nothing.
            throw new RuntimeException("chapter is null，please view PageLoader！");
        }
        // 将要下载章节的状态，在没有获取到数据的时候，任务处于加载中
        mStatus = STATUS_LOADING;
        // 记录当前章节id
        mCurChapterId = chapter.getCId();
        // 当前章节
        mChapter = chapter;
        // The chapter is appended without a duplicate check; lookups by id in prevChapter,
        // nextChapter and loadPages take the first match.
        mChapterList.add(chapter);
        mCurPageList = loadPageList(chapter);// 加载列表内容
        // Opening a chapter starts at page 0 regardless of saved progress, unlike openChapter.
        mCurPage = getCurPage(0);// 加载当前页面（当前页 =0 ）
        preLoadNextChapter();
        preLoadNextChapter();
        preLoadPreChapter();
        // 取消上一章的缓存
        mWeakPrePageList = null;
        // 取消下一章的缓存
        mNextPageList = null;
        //章节改变监听
        if (mPageChangeListener != null) {
            mPageChangeListener.onChapterChange(chapter);
        }
        //重置页码
        if (mCurPage != null) {
            // getCurPage(0) can return null for an empty page list, hence the check.
            mCurPage.position = 0;
        }
        // 当前状态为加载完成
        mStatus = STATUS_FINISH;
        //刷新页面
        mPageView.refreshPage();
    }

    /**
     * 获取当前页的状态
     */
    public int getPageStatus() {
        return mStatus;
    }

    /**
     * 获取当前章节id
     */
    public String getChapterId() {
        return mCurChapterId;
    }

    /**
     * 获取当前页码
     */
    public int getPagePos() {
        // Needs a current page; before a chapter has been laid out mCurPage is null.
        return mCurPage.position;
    }

    /**
     * 设置当前是否为夜间模式
     */
    public void setNightMode(boolean mode) {
        // If the book is open, setBgTheme then recolours the battery paint with mTextColor,
        // replacing the white or black set here.
        isNightMode = mode;
        if (isNightMode) {
            mBatteryPaint.setColor(Color.WHITE);
            setBgTheme(17);
        } else {
            mBatteryPaint.setColor(Color.BLACK);
            setBgTheme(mBgTheme);
        }
        mSettingManager.setNightMode(mode);
    }

    /**
     * 书籍初始化参数
     */
    public void openBook() {
        // Recomputes the text area from current screen metrics, using the same notch rule as
        // initData and setDisplaySize.
        mVisibleWidth = ScreenUtils.getDisplayMetrics().widthPixels - mMarginWidth * 2;
        if (NotchScreenTool.isNotch(App.getInstance())) {
            mVisibleHeight = ScreenUtils.getRealHight(App.getInstance()) - mMarginHeight * 2 - ScreenUtils.getStatusBarHeight() - ScreenUtils.getNavigationBarHeight();
        } else {
            mVisibleHeight = mDisplayHeight - mMarginHeight * 2;
        }
    }

    /**
     * 书籍展示参数
     */
    public void openChapter() {
        // Lays out mChapter, then restores the saved page for this user, novel and chapter.
        mCurPageList = loadPageList(mChapter);// 加载列表内容
        //获取缓存进度
        mStatus = STATUS_FINISH;
        // Progress rows are keyed by novel id, user id and chapter id; the first row found is
        // used.
        List<UserNovelPgaeBean> list = ObjectBox.get().boxFor(UserNovelPgaeBean.class).query().equal(UserNovelPgaeBean_.novelId, mChapter.getNId()).and()
                .equal(UserNovelPgaeBean_.userId, App.UserInfo().getUserId()).and().equal(UserNovelPgaeBean_.chapterId, mChapter.getCId()).build().find();
        if (list.size() != 0) {
            // A saved page past the end of the new layout falls back to page 0: saved page 12 with
            // 10 pages opens page 0, saved page 9 opens page 9.
            if (list.get(0).pagenum <= mCurPageList.size() - 1) {
                mCurPage = getCurPage(list.get(0).pagenum);
            } else {
                mCurPage = getCurPage(0);
            }
        } else {
            mCurPage = getCurPage(0);
        }
        //跳转到指定的页码(跳转到当前页)
        mPageView.drawCurPage(false);
    }

    /**
     * Switches to the offline state; drawBackground then shows the title in the header and a
     * one-of-one page label, and drawContent shows the offline tip.
     */
    public void chapterError(String title) {
        //显示加载错误
        mStatus = STATUS_NET_ERROR;
        msChapterName = title;
        // Asks the view to render the next-page bitmap so the error screen appears as the
        // turned-to page.
        mPageView.drawNextPage();
    }

    /**
     * 加载页面列表
     *
     * @param chapter 章节
     * @return 页面列表
     */
    @Nullable
    protected abstract List<TxtPage> loadPageList(NoveReadBean chapter);

    /**
     * 预加载下一章节
     */
    protected abstract void preLoadNextChapter();

    /**
     * Called after a successful backward chapter switch, while preLoadNextChapter follows a
     * forward one.
     */
    protected abstract void preLoadPreChapter();

    /**
     * 书籍关闭
     */
    public void closeBook() {
        // Progress is saved first because recordBook reads mCurPage.position; afterwards mPageView
        // is released.
        if (mChapter != null) {
            recordBook(mChapter.getNId(), mChapter.getCId());
        }
        isBookOpen = false;
        mPageView = null;
    }

    //储存记录
    public void saveRecord() {
    }

    /**
     * 根据当前状态，决定绘制什么
     */
    void onDraw(Bitmap MainBitmap, boolean update) {
        // 需要重绘页面（仅能重绘页面部份，顶部与底部部份不能重绘）
        drawBackground(mPageView.getBgBitmap(), update);
        // With update set, only the background layer is touched, so existing page text stays on
        // its bitmap.
        if (!update) {
            drawContent(MainBitmap);
        }
        mPageView.invalidate();
    }

    /**
     * 绘制背景
     */
    void drawBackground(Bitmap b, boolean update) {
        // Draws onto the view's background bitmap; when update is true, background, header, footer
        // and clock are skipped and only the battery is drawn over what is there.
        Canvas c = new Canvas(b);
        // Offset from the top and bottom screen edges for header, footer and battery.
        int top = ScreenUtils.dpToPx(13);
        if (!update) {
            /****绘制背景****/
            if (mBgTheme == 1) {
                if (mBgBitmapB == null) {
                    mBgBitmapB = scaleBitmap(BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.bg_read_b).copy(Bitmap.Config.RGB_565, true), mDisplayWidth, mDisplayHeight);
                }
                c.drawBitmap(mBgBitmapB, 0, 0, null);
            } else if (mBgTheme == 4) {
                if (mBgBitmapA == null) {
                    mBgBitmapA = scaleBitmap(BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.bg_read_a).copy(Bitmap.Config.RGB_565, true), mDisplayWidth, mDisplayHeight);
                }
                c.drawBitmap(mBgBitmapA, 0, 0, null);
            } else {
                c.drawColor(mPageBg);
            }
            /******绘制页眉******/
            //根据状态不一样，数据不同
            float tipY = top - mTipPaint.getFontMetrics().top;
            // On notch screens, except in mode 4, the header moves below the status bar.
            if ((NotchScreenTool.isNotch(App.getInstance()) && mPageMode != 4)) {
                tipY += ScreenUtils.getStatusBarHeight();
            }
            if (mStatus != STATUS_FINISH) {
                // Without a finished chapter there is no page title, so the stored chapter name is
                // used.
                c.drawText(TextUtils.isEmpty(msChapterName) ? "" : msChapterName, mMarginWidth, tipY, mTipPaint);
            } else {
                c.drawText(mCurPage.title, mMarginWidth, tipY, mTipPaint);
            }
            /******绘制页脚******/
            float bottomY = mDisplayHeight - mTipPaint.getFontMetrics().bottom - top;
            // The same notch rule lifts the footer above the navigation bar.
            if ((NotchScreenTool.isNotch(App.getInstance()) && mPageMode != 4)) {
                bottomY -= ScreenUtils.getNavigationBarHeight();
            }
            //根据状态不同绘制不同的数据
            if (mStatus == STATUS_FINISH) {
                // Positions are zero-based, so the third of twelve pages reads 3/12; the label is
                // right-aligned to the right margin.
                String pageText = "第" + (mCurPage.position + 1) + "/" + mCurPageList.size() + "页";
                float tipX = mDisplayWidth - mMarginWidth - mTipPaint.measureText(pageText);
                c.drawText(pageText, tipX, bottomY, mTipPaint);
            } else if (mStatus == STATUS_NET_ERROR) {
                String pageText = "第1/1页";
                float tipX = mDisplayWidth - mMarginWidth - mTipPaint.measureText(pageText);
                c.drawText(pageText, tipX, bottomY, mTipPaint);
            }
            //绘制当前时间
            c.drawText(StringUtils.dateConvert(System.currentTimeMillis(), "HH:mm"), mMarginWidth + ScreenUtils.dpToPx(10) + (int) mTipPaint.measureText("xxx"), bottomY, mTipPaint);
        }
        //绘制电池
        int visibleBottom;
        // Bottom edge the battery is aligned to; on notch screens it sits above the navigation bar
        // in every mode, unlike the footer text.
        if (NotchScreenTool.isNotch(App.getInstance())) {
            visibleBottom = mDisplayHeight - top - ScreenUtils.getNavigationBarHeight();
        } else {
            visibleBottom = mDisplayHeight - top;
        }
        // The battery frame is as wide as the text "xxx" and as tall as the tip font's ascent; the
        // clock uses the same "xxx" width plus 10dp so it sits right of the battery.
        int outFrameWidth = (int) mTipPaint.measureText("xxx");
        int outFrameHeight = (int) -mTipPaint.getFontMetrics().top;
        int polarHeight = ScreenUtils.dpToPx(6);
        int polarWidth = ScreenUtils.dpToPx(2);
        int border = 1;


        // The small terminal sits just right of the frame, vertically centred on the frame and
        // shortened by 2dp.
        int polarLeft = mMarginWidth + outFrameWidth;
        int polarTop = visibleBottom - (outFrameHeight + polarHeight) / 2;
        Rect polarRect = new Rect(polarLeft, polarTop, polarLeft + polarWidth, polarTop + polarHeight - ScreenUtils.dpToPx(2));
        mBatteryPaint.setStyle(Paint.Style.FILL);
        c.drawRect(polarRect, mBatteryPaint);
        int outFrameLeft = polarLeft - outFrameWidth;
        int outFrameTop = visibleBottom - outFrameHeight;
        int outFrameBottom = visibleBottom - ScreenUtils.dpToPx(2);
        Rect outFrameRect = new Rect(outFrameLeft, outFrameTop, polarLeft, outFrameBottom);
        mBatteryPaint.setStyle(Paint.Style.STROKE);
        mBatteryPaint.setStrokeWidth(border);
        c.drawRect(outFrameRect, mBatteryPaint);
        int innerMargin = border + 1;
        // Inner fill width follows the level: a 30px frame leaves 30 - 2 - 1 = 27px, so 50 percent
        // fills 13.5px.
        float innerWidth = (outFrameRect.width() - innerMargin - border) * (mBatteryLevel / 100.0f);
        RectF innerRect = new RectF(outFrameLeft + innerMargin, outFrameTop + innerMargin, outFrameLeft + innerMargin + innerWidth, outFrameBottom - innerMargin);
        mBatteryPaint.setStyle(Paint.Style.FILL);
        c.drawRect(innerRect, mBatteryPaint);
    }

    /**
     * 绘制内容
     */
    void drawContent(Bitmap bitmap) {
        // Draws the page text onto the given bitmap; outside mode 4 the background comes from the
        // separate layer drawn by drawBackground.
        Canvas c = new Canvas(bitmap);
        /****绘制背景****/
        if (mPageMode == 4) {
            // In mode 4 the content bitmap carries its own background, chosen by the same theme
            // rule as drawBackground.
            if (mBgTheme == 1) {
                if (mBgBitmapB == null) {
                    mBgBitmapB = scaleBitmap(BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.bg_read_b).copy(Bitmap.Config.RGB_565, true), mDisplayWidth, mDisplayHeight);
                }
                c.drawBitmap(mBgBitmapB, 0, 0, null);
            } else if (mBgTheme == 4) {
                if (mBgBitmapA == null) {
                    mBgBitmapA = scaleBitmap(BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.bg_read_a).copy(Bitmap.Config.RGB_565, true), mDisplayWidth, mDisplayHeight);
                }
                c.drawBitmap(mBgBitmapA, 0, 0, null);
            } else {
                c.drawColor(mPageBg);
            }
        }
        // Any unfinished status prints a single tip in place of page text.
        if (mStatus != STATUS_FINISH) {
            //绘制各种状态
            String tip = "";
            switch (mStatus) {
                case STATUS_LOADING:
                    //正在加载
                    tip = "正在拼命加载中...";
                    break;
                case STATUS_EMPTY:
                    tip = "文章内容为空";
                    break;
                case STATUS_ERROR:
                    // 加载错误(点击边缘重试)
                    tip = "加载失败(点击边缘重试)";
                    break;
                case STATUS_PARSE:
                    //正在排版
                    tip = "正在排版请等待...";
                    break;
                case STATUS_PARSE_ERROR:
                    //文件解析错误
                    tip = "文件解析错误";
                    break;
                case STATUS_NET_ERROR:
                    tip = "您已离线，该章节未缓存，请联网或缓存后打开阅读";
                    break;
            }
            //将提示语句放到正中间
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            // top minus bottom is negative, so pivotY lands below the centre: a 2000px display
            // with top -40 and bottom 10 gives (2000 + 50) / 2 = 1025.
            float textHeight = fontMetrics.top - fontMetrics.bottom;
            float textWidth = mTextPaint.measureText(tip);
            float pivotX = (mDisplayWidth - textWidth) / 2;
            float pivotY = (mDisplayHeight - textHeight) / 2;
            c.drawText(tip, pivotX, pivotY, mTextPaint);
        } else {
            float top;
            if (mPageMode == 4) {
                // In mode 4 the first baseline is one line height from the top, with no margin.
                top = mTextInterval - mTextPaint.getFontMetrics().top;
            } else {
                int linPad = ScreenUtils.dpToPx(7);
                // A page with title lines starts at the top margin because each title line adds
                // mTitleTopPara itself; body-only pages start 7dp lower plus the text ascent.
                // Notch screens add the status bar.
                if (mCurPage.titleLines > 0) {
                    top = mMarginHeight;
                    if ((NotchScreenTool.isNotch(App.getInstance()))) {
                        top += ScreenUtils.getStatusBarHeight();
                    }
                } else {
                    top = mMarginHeight + linPad - mTextPaint.getFontMetrics().top;
                    if ((NotchScreenTool.isNotch(App.getInstance()))) {
                        top += ScreenUtils.getStatusBarHeight();
                    }
                }
            }
            //每行额外的偏移量
            float interval = 0;
            //绘制章节名
            for (int i = 0; i < mCurPage.titleLines; ++i) {
                // Each title line moves down to its baseline, is drawn, then moves by the
                // title-to-body gap plus the body ascent so the following text baseline is
                // correct.
                String currentTxt = mCurPage.lines.get(i);
                top += mTitleTopPara;
                c.drawText(currentTxt, mMarginWidth, top, mTitlePaint);
                top += (mTitleBottomPara - mTextPaint.getFontMetrics().top);
            }
            //把页面剩余高度平均分到每一行
            float spreadInterval = mCurPage.height / mCurPage.lines.size() - 1;
            // The page's leftover height is spread over its lines: in mode 4 only for chapters
            // built from carried text, otherwise on every page except the last, which stays packed
            // at the top.
            if (mChapter.isRealPgae() || mPageMode != 4) {
                if (mCurPage.position != mCurPageList.size() - 1 || mPageMode == 4) {
                    interval = spreadInterval;
                }
            }
            for (int j = mCurPage.titleLines; j < mCurPage.lines.size(); ++j) {
                //每一个对象一行
                String currentTxt = mCurPage.lines.get(j);
                if (mPageMode == 4) {
                    //绘制拼接的下一章标题
                    if (currentTxt.startsWith("xx_title_xx") && currentTxt.endsWith("xx_title_xx")) {
                        top += mTitleTopPara;
                        // Title marker lines are wrapped in the 11-character marker on both sides,
                        // so these offsets strip exactly the markers and draw the next chapter's
                        // title with the title paint.
                        c.drawText(currentTxt.substring(11, currentTxt.length() - 11), mMarginWidth, top, mTitlePaint);
                        top += mTitleBottomPara - mTextPaint.getFontMetrics().top;
                    } else {
                        // The separator line carries markers on both ends; removing them leaves
                        // the dashed rule.
                        c.drawText(currentTxt.replace("xx_line_xx", ""), mMarginWidth, top, mTextPaint);
                        if (currentTxt.endsWith("\n")) {
                            // A line ending in a newline advances only mTextPara; a plain line
                            // advances the full line height.
                            top += mTextPara;
                        } else {
                            top += mTextInterval - mTextPaint.getFontMetrics().top;
                        }
                    }

                } else {
                    //绘制正文
                    c.drawText(currentTxt, mMarginWidth, top, mTextPaint);
                    if (currentTxt.endsWith("\n")) {
                        top += mTextPara;
                    } else {
                        top += mTextInterval - mTextPaint.getFontMetrics().top;
                    }
                }
                // The spread from the page's leftover height is added after every body line,
                // including the last.
                top += interval;
            }
        }
    }

    /**
     * 保存阅读记录
     */
    private void recordBook(String nid, String cid) {
        //保存章节
        Box<UserNovelHistoryBean> historyBox = ObjectBox.get().boxFor(UserNovelHistoryBean.class);
        // Upserts the chapter per novel and user, then the page per novel, user and chapter; only
        // the first matching row of each is updated.
        List<UserNovelHistoryBean> historyList = historyBox.query().equal(UserNovelHistoryBean_.novelId, nid).and().equal(UserNovelHistoryBean_.userId, App.UserInfo().getUserId()).build().find();
        // No row yet means a first visit, so a new record holding the chapter id is created.
        if (historyList.size() == 0) {
            UserNovelHistoryBean bean = new UserNovelHistoryBean();
            bean.chapterId = cid;
            bean.novelId = nid;
            bean.userId = App.UserInfo().getUserId();
            //第一次加载
            historyBox.put(bean);
        } else if (historyList.size() > 0) {
            historyList.get(0).chapterId = cid;
            historyBox.put(historyList);
        }
        //保存页码
        Box<UserNovelPgaeBean> pageBox = ObjectBox.get().boxFor(UserNovelPgaeBean.class);
        // Page progress comes from mCurPage, so it must be the page of chapter cid when this runs.
        List<UserNovelPgaeBean> pageList = pageBox.query().equal(UserNovelPgaeBean_.novelId, nid).and().equal(UserNovelPgaeBean_.userId, App.UserInfo().getUserId()).and().equal(UserNovelPgaeBean_.chapterId, cid).build().find();
        if (pageList.size() == 0) {
            UserNovelPgaeBean bean = new UserNovelPgaeBean();
            bean.chapterId = cid;
            bean.novelId = nid;
            bean.pagenum = mCurPage.position;
            bean.userId = App.UserInfo().getUserId();
            //第一次加载
            pageBox.put(bean);
        } else if (pageList.size() > 0) {
            pageList.get(0).pagenum = mCurPage.position;
            pageBox.put(pageList);
        }
    }

    /**
     * 设置显示区域大小
     */
    void setDisplaySize(int w, int h) {
        // Called when the view size changes; the visible area is recomputed with the same notch
        // rule as initData.
        mDisplayWidth = w;
        mDisplayHeight = h;
        mVisibleWidth = mDisplayWidth - mMarginWidth * 2;
        if ((NotchScreenTool.isNotch(App.getInstance()))) {
            mVisibleHeight = ScreenUtils.getRealHight(App.getInstance()) - mMarginHeight * 2 - ScreenUtils.getStatusBarHeight() - ScreenUtils.getNavigationBarHeight();
        } else {
            mVisibleHeight = mDisplayHeight - mMarginHeight * 2;
        }
        // A fresh RGB_565 bitmap of the new size replaces the previous one.
        mNextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // 如果章节已显示
        if (mStatus == STATUS_FINISH) {
            // Repaginates and clamps the page index as setTextSize does, then redraws without
            // animation.
            mCurPageList = loadPageList(mChapter);
            if (mCurPage.position >= mCurPageList.size()) {
                mCurPage.position = mCurPageList.size() - 1;
            }
            mCurPage = getCurPage(mCurPage.position);
        }
        mPageView.drawCurPage(false);
    }

    /**
     * 生成页面
     *
     * @param chapter 章节
     * @return 章节数据
     */
    List<TxtPage> loadPages(NoveReadBean chapter) {
        //生成的页面
        List<TxtPage> pages = new ArrayList<>();
        //当前页的行
        List<String> lines = new ArrayList<>();
        // Pages are built by appending wrapped lines to a working list and moving it into a
        // TxtPage whenever the remaining height cannot take another line or the chapter text ends.
        int pageHeight = mVisibleHeight;
        TxtPage page = new TxtPage();
        page.title = chapter.getCName();
        page.position = 0;
        page.lines = new ArrayList<>();
        String currentChapterTitle = chapter.getCName();
        float textWidth = mTitlePaint.measureText(currentChapterTitle);
        // Height taken by the title: gap to baseline, ascent and gap to body, matching
        // mTitleTopPara and mTitleBottomPara.
        float titleBlockHeight = ScreenUtils.dpToPx(26) - mTitlePaint.getFontMetrics().top + ScreenUtils.dpToPx(33);
        // A too-wide title is cut to what breakText says fits, minus three characters for the
        // ellipsis: if 20 characters fit, 17 are kept plus "...".
        if (textWidth > mVisibleWidth) {
            // 如果无法显示下，则移除文字直到合适为止！
            currentChapterTitle = currentChapterTitle.substring(0, mTitlePaint.breakText(currentChapterTitle.toCharArray(), 0, currentChapterTitle.length(), mVisibleWidth, null) - 3) + "...";
        }
        List<String> contentParagraphs;
        // A chapter whose start was already spliced onto the previous chapter's last page holds
        // only the carried text and is laid out without a title line.
        if (!chapter.isRealPgae()) {
            contentParagraphs = formatText(chapter.getContent());
            // 往段落首位添加标题
            page.titleLines = 1;
            lines.add(currentChapterTitle);
        } else {
            contentParagraphs = formatText(chapter.getRealContent());
            page.titleLines = 0;
        }
        //页面剩余高度
        float remainHeight;
        // In mode 4 the budget is the display height minus both margins, and a titled chapter also
        // loses the title block.
        if (mPageMode == 4) {
            if (!chapter.isRealPgae()) {
                if (pages.size() != 0) {
                    remainHeight = mDisplayHeight - mMarginHeight * 2;
                } else {
                    remainHeight = mDisplayHeight - titleBlockHeight - mMarginHeight * 2;
                }
            } else {
                remainHeight = mDisplayHeight - mMarginHeight * 2;
            }
        } else {
            // The first page also loses the title block (titleBlockHeight) and 12dp. Later pages
            // lose 7dp at top and bottom.
            remainHeight = pageHeight - ScreenUtils.dpToPx(7) * 2;
            if (pages.size() == 0) {
                remainHeight = (pageHeight - titleBlockHeight - ScreenUtils.dpToPx(12));
            }
        }
        // Each paragraph is wrapped character by character: j grows until the prefix reaches the
        // width or the paragraph ends, then that prefix becomes a line and the rest continues.
        for (int i = 0; i < contentParagraphs.size(); i++) {
            String str = contentParagraphs.get(i);
            //第一种排版方式
            for (int j = 0; j < str.length() + 1; j++) {
                // Measuring the whole prefix on each step keeps the comparison exact for mixed
                // glyph widths.
                float lineSize = mTextPaint.measureText(str.substring(0, j));//打印宽度
                if (lineSize < mVisibleWidth && j < str.length()) {
                    continue;
                }
                // With 100px available and 12px characters, j = 9 measures 108px, so j steps back
                // to 8 and 8 characters (96px) become the line; 10px characters stop at j = 10,
                // exactly 100px, and 10 are kept.
                if (lineSize <= mVisibleWidth) {
                    lines.add(str.substring(0, j));
                    str = str.substring(j);
                } else {
                    j--;
                    lines.add(str.substring(0, j));
                    str = str.substring(j);
                }
                // The line has already been added, so the page closes including it; a page also
                // closes when the last paragraph is used up. && binds tighter than ||, so the
                // second test is the whole last-paragraph condition.
                if (remainHeight < mTextInterval - mTextPaint.getFontMetrics().top
                        || i == (contentParagraphs.size() - 1)
                        && str.length() == 0) {
                    //画一页的布局
                    page.lines.addAll(lines);
                    // The leftover height is stored on the page; drawContent spreads it across the
                    // page's lines.
                    page.height = remainHeight;
                    pages.add(page);
                    page = new TxtPage();
                    // 重置Lines
                    page.title = chapter.getCName();
                    page.titleLines = 0;
                    page.position = pages.size();
                    page.lines = new ArrayList<>();
                    lines = new ArrayList<>();
                    if (mPageMode == 4) {
                        remainHeight = mDisplayHeight - mMarginHeight * 2;
                    } else {
                        // Outside mode 4 the reset adds mTextInterval back, so the decrement right
                        // after removes only the font height from the new page's budget.
                        remainHeight = pageHeight - ScreenUtils.dpToPx(7) * 2 + mTextInterval;
                    }
                }
                // 重置Y轴坐标，Lines
                remainHeight = remainHeight - mTextInterval + mTextPaint.getFontMetrics().top;
                //重置lines
                if (str.length() != 0) {
                    // Setting j to 0 lets the loop increment restart the scan at one character of
                    // the remaining text; once the paragraph is used up j is left alone and the
                    // loop ends.
                    j = 0;
                }
            }
        }
        // In mode 4 the last page's free height is filled with the start of the next chapter,
        // provided that chapter is already in mChapterList.
        if (mPageMode == 4 && chapter.getNextCId() != null && pages.size() > 0) {
            if (pages.get(pages.size() - 1).height < mDisplayHeight) {
                int nextChapterIndex = -1;
                // The next chapter is found by id among the loaded chapters; if it is absent, the
                // page keeps its free space.
                for (int i = 0; i < mChapterList.size(); i++) {
                    NoveReadBean candidate = mChapterList.get(i);
                    if (candidate.getCId().equals(chapter.getNextCId())) {
                        nextChapterIndex = i;
                        break;
                    }
                }
                String carriedText = "";
                if (nextChapterIndex != -1) {
                    NoveReadBean nextChapterBean = mChapterList.get(nextChapterIndex);
                    // A marked separator line and marked title line are appended; drawContent
                    // recognises the markers in mode 4.
                    pages.get(pages.size() - 1).lines.add("xx_line_xx------------------------xx_line_xx");
                    String nextChapterTitle = nextChapterBean.getCName();
                    textWidth = mTitlePaint.measureText(nextChapterTitle);
                    titleBlockHeight = ScreenUtils.dpToPx(26) - mTitlePaint.getFontMetrics().top + ScreenUtils.dpToPx(33);
                    if (textWidth > mVisibleWidth) {
                        // 如果无法显示下，则移除文字直到合适为止！
                        nextChapterTitle = nextChapterTitle.substring(0, mTitlePaint.breakText(nextChapterTitle.toCharArray(), 0, nextChapterTitle.length(), mVisibleWidth, null) - 3) + "...";
                    }
                    pages.get(pages.size() - 1).lines.add("xx_title_xx" + nextChapterTitle + "xx_title_xx");
                    // The free height left after adding the next chapter's title block is the
                    // budget for its text.
                    remainHeight = pages.get(pages.size() - 1).height - titleBlockHeight;
                    contentParagraphs = formatText(nextChapterBean.getContent());
                    for (int i = 0; i < contentParagraphs.size(); i++) {
                        String str = contentParagraphs.get(i);
                        for (int j = 0; j < str.length() + 1; j++) {
                            // Once no line fits, the rest of this paragraph goes to the carried
                            // text; the break only leaves this paragraph, so each later paragraph
                            // hits this test at j = 0 and is carried whole.
                            if (remainHeight < mTextInterval - mTextPaint.getFontMetrics().top) {
                                // 放不下的内容留给下一章显示
                                pages.get(pages.size() - 1).height = remainHeight;
                                // Carried paragraphs are joined with newlines and become the next
                                // chapter's real content.
                                carriedText = carriedText + str + "\n";
                                break;
                            }
                            float lineSize = mTextPaint.measureText(str.substring(0, j));
                            if (lineSize < mVisibleWidth && j < str.length()) {
                                continue;
                            }
                            if (lineSize <= mVisibleWidth) {
                                pages.get(pages.size() - 1).lines.add(str.substring(0, j));
                                str = str.substring(j);
                            } else {
                                // Same step-back as the main loop: the last character made the
                                // prefix too wide, so one fewer is kept.
                                pages.get(pages.size() - 1).lines.add(str.substring(0, j - 1));
                                str = str.substring(j - 1);
                            }
                            // 重置Y轴坐标，Lines
                            remainHeight = remainHeight - mTextInterval + mTextPaint.getFontMetrics().top;
                            //重置lines
                            if (str.length() != 0) {
                                j = 0;
                            }
                        }
                    }
                    // Marking the next chapter as real makes its own later layout use only the
                    // carried text and no title line.
                    mChapterList.get(nextChapterIndex).setRealPgae(true);
                    mChapterList.get(nextChapterIndex).setRealContent(carriedText);
                }
            }
        }
        return pages;
    }

    /**
     * 对文字进行格式化处理
     *
     * @param text 文本
     * @return 文字列表
     */
    public List<String> formatText(String text) {
        // Splits on runs of two or more whitespace characters and indents every paragraph with six
        // tabs; every paragraph after the first also starts with a newline.
        boolean isFirstPara = true;//是否为首行
        List<String> paragraphs = new ArrayList<>();
        //按连续空白分段
        String[] rawParagraphs = text.split("\\s{2,}");
        for (int i = 0; i < rawParagraphs.length; i++) {
            // Leading whitespace produces an empty first piece, which is skipped so the first real
            // paragraph still gets no leading newline: "  A  B" gives a tab-indented "A" and a
            // newline-prefixed "B".
            if (!rawParagraphs[i].isEmpty()) {
                String paragraph;
                if (isFirstPara) {
                    paragraph = "\t\t\t\t\t\t" + rawParagraphs[i];
                    isFirstPara = false;
                } else {
                    paragraph = "\n" + "\t\t\t\t\t\t" + rawParagraphs[i];
                }
                paragraphs.add(paragraph);
            }
        }
        return paragraphs;
    }

    /**
     * 缩放图片
     *
     * @param bitmap    图片
     * @param newWidth  目标宽度
     * @param newHeight 目标高度
     * @return 缩放后的图片
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // Stretches to exactly the requested size, so width and height scale separately: a
        // 1080x1920 picture for a 1440x2560 display scales by 4/3 on both axes.
        if (bitmap == null) {
            return null;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is off; the whole source area is mapped through the matrix into a new bitmap.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, false);
        if (!bitmap.isRecycled()) {
            // The source is recycled, so callers must not use the bitmap they passed in after this
            // returns.
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * 翻到上一页
     */
    boolean prev() {
        // 以下情况禁止翻页
        if (!checkStatus()) {
            // Loading and error states block the turn; see checkStatus.
            return false;
        }
        // 获取上一页
        TxtPage prevPage = getPrevPage();
        // Within the chapter the previous page is used; mCancelPage keeps the page left so
        // pageCancel can restore it.
        if (prevPage != null) {
            mStatus = STATUS_FINISH;
            mCancelPage = mCurPage;
            mCurPage = prevPage;
            mPageView.drawNextPage();
            return true;
        }
        //加载列表内容
        if (!prevChapter()) {
            //说明数据没有
            if (!NetworkUtils.isAvailable()) {
                // Offline with a previous chapter id but no switch possible, only a toast is
                // shown.
                if (mChapter.getPrevCId() != null) {
                    ToastUtils.showToast("您已离线,该章节为缓存，请联网或缓存后打开阅读");
                }
            }
            return false;
        }
        mCancelPage = mCurPage;
        // Entering the previous chapter backwards lands on its last page.
        mCurPage = getPrevLastPage();
        mPageView.drawNextPage();
        return true;
    }

    /**
     * Returns true once the previous chapter is found, even when its pages still need loading or
     * it ends in an offline error.
     */
    boolean prevChapter() {
        if (mChapter.getPrevCId() == null) {
            ToastUtils.showToast("已经没有上一章了");
            return false;
        }
        boolean found = false;
        NoveReadBean candidate;
        // The chapter being left becomes the next-chapter cache before the search, and stays there
        // even if the previous chapter is not found.
        mNextPageList = mCurPageList;
        for (int i = 0; i < mChapterList.size(); i++) {
            candidate = mChapterList.get(i);
            if (candidate.getCId().equals(mChapter.getPrevCId())) {
                found = true;
                // Progress of the chapter being left is saved before mChapter changes, since
                // recordBook reads mCurPage.
                recordBook(mChapter.getNId(), mChapter.getCId());
                mChapter = mChapterList.get(i);
                break;
            }
        }
        if (found == false) {
            return false;
        }
        // The weak cache may already be collected, in which case the chapter is laid out again
        // with loadPages.
        if (mWeakPrePageList != null && mWeakPrePageList.get() != null) {
            // 如果上一章缓存在，则直接使用缓存
            mCurPageList = mWeakPrePageList.get();
            mWeakPrePageList = null;
        } else {
            mCurPageList = loadPages(mChapter);
        }
        mCurChapterId = mChapter.getCId();
        // A page list means the chapter is ready; otherwise the view shows loading when online, or
        // the offline error.
        if (mCurPageList != null) {
            mStatus = STATUS_FINISH;
            // 预加载上一章
            preLoadPreChapter();
        } else if (NetworkUtils.isAvailable()) {
            //本地没有数据，但是联网，直接就去服务器拿数据
            mStatus = STATUS_LOADING;
            mCurPage.position = 0;
            mPageView.drawNextPage();
        } else {
            //本地，网络都没有数据显示提示没有联网
            chapterError("");
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onChapterChange(mChapter);
        }
        return true;
    }

    /**
     * 翻到下一页
     */
    boolean next() {
        // 以下情况禁止翻页
        if (!checkStatus()) {
            // Returns false without turning while checkStatus refuses.
            return false;
        }
        // 获取下一页
        TxtPage nextPage = getNextPage();
        // No next page in this chapter means a chapter switch is tried.
        if (nextPage == null) {
            //加载下列表内容
            if (!nextChapter()) {
                if (!NetworkUtils.isAvailable()) {
                    if (mChapter.getNextCId() != null) {
                        chapterError("");
                    }
                }
                return false;
            } else {
                mStatus = STATUS_FINISH;
                mCancelPage = mCurPage;
                // A forward chapter switch starts at the new chapter's first page, which also
                // notifies the listener of page 0.
                mCurPage = getCurPage(0);
                mPageView.drawNextPage();
                return true;
            }
        } else {
            mCancelPage = mCurPage;
            mCurPage = nextPage;
            mPageView.drawNextPage();
            return true;
        }
    }

    /**
     * Returns true once the next chapter is found, even when its pages still need loading or it
     * ends in an offline error.
     */
    boolean nextChapter() {
        if (mChapter.getNextCId() == null) {
            ToastUtils.showToast("已经没有下一章了");
            return false;
        }
        boolean found = false;
        NoveReadBean candidate;
        for (int i = 0; i < mChapterList.size(); i++) {
            candidate = mChapterList.get(i);
            if (candidate.getCId().equals(mChapter.getNextCId())) {
                // Progress of the chapter being left is saved, then the next chapter is laid out
                // at once, replacing any cached next list.
                recordBook(mChapter.getNId(), mChapter.getCId());
                mChapter = mChapterList.get(i);
                mNextPageList = loadPages(mChapter);
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }
        // 缓存当前章作为上一章
        if (mCurPageList != null) {
            // The current list is copied into a weak reference so it can serve as the
            // previous-chapter cache but may be collected under memory pressure.
            mWeakPrePageList = new WeakReference<>(new ArrayList<>(mCurPageList));
        }
        // 重置当前LinePage
        if (mNextPageList != null) {
            // The freshly built list becomes current and the next-chapter cache is emptied.
            mCurPageList = mNextPageList;
            mNextPageList = null;
        } else {
            mCurPageList = loadPageList(mChapter);
        }
        mCurChapterId = mChapter.getCId();
        if (mCurPageList != null) {
            mStatus = STATUS_FINISH;
            // 预加载下一章
            preLoadNextChapter();
        } else if (NetworkUtils.isAvailable()) {
            // Online with no pages: the loading tip is drawn until a subclass supplies content.
            mStatus = STATUS_LOADING;
            mCurPage.position = 0;
            mPageView.drawCurPage(false);
        } else {
            chapterError("");
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onChapterChange(mChapter);
        }
        return true;
    }

    /**
     * Undoes a chapter switch made by a cancelled page turn: when the page from before the turn is
     * not in this chapter, being at page 0 means a forward turn crossed into this chapter, being at
     * the last page means a backward turn did. Then the page from before the turn is restored.
     */
    void pageCancel() {
        // contains compares with TxtPage equals, so this test depends on how TxtPage defines
        // equality.
        if (mCurPageList != null && mCurPageList.contains(mCancelPage)) {
            // the turn stayed in this chapter
        } else if (mCurPage.position == 0) {
            prevChapter();
        } else if (mCurPageList == null || mCurPage.position == mCurPageList.size() - 1) {
            nextChapter();
        }
        // The page shown before the turn is restored in every case.
        mCurPage = mCancelPage;
    }

    /**
     * 获取当前页面
     */
    TxtPage getCurPage(int pos) {
        // The listener hears the index before the lookup, including for an empty list.
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageChange(pos);
        }
        // pos must be below the list size; an empty list switches to the offline error and returns
        // null.
        if (mCurPageList.size() > 0) {
            return mCurPageList.get(pos);
        } else {
            chapterError("");
            return null;
        }
    }

    /**
     * 获取上一个页面
     */
    private TxtPage getPrevPage() {
        // Page 0 has no previous page in this chapter, so null tells prev to switch chapters.
        int pos = mCurPage.position - 1;
        if (pos < 0) {
            return null;
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageChange(pos);
        }
        return mCurPageList.get(pos);
    }

    /**
     * 获取下一个页面
     */
    private TxtPage getNextPage() {
        // At the last page null tells next to switch chapters; the listener is notified only for
        // an index that exists.
        if (mCurPage != null) {
            int pos = mCurPage.position + 1;
            if (pos >= mCurPageList.size()) {
                return null;
            }
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageChange(pos);
            }
            return mCurPageList.get(pos);
        } else {
            // Without a current page an empty TxtPage is returned, so next turns onto it instead
            // of switching chapters.
            return new TxtPage();
        }
    }

    /**
     * Needs a non-empty mCurPageList.
     */
    private TxtPage getPrevLastPage() {
        int pos = mCurPageList.size() - 1;
        return mCurPageList.get(pos);
    }

    /**
     * 根据当前状态，决定是否能够翻页
     */
    private boolean checkStatus() {
        // While loading, turns are refused with a toast.
        if (mStatus == STATUS_LOADING) {
            ToastUtils.showToast("正在加载中，请稍等");
            return false;
        } else if (mStatus == STATUS_ERROR) {
            // An error status becomes loading and the page is redrawn with the loading tip; the
            // turn itself is still refused.
            mStatus = STATUS_LOADING;
            mPageView.drawCurPage(false);
            return false;
        }
        return true;
    }

    /**
     * This class calls only onChapterChange and onPageChange; the other callbacks are part of the
     * contract for other callers.
     */
    public interface OnPageChangeListener {
        /**
         * 章节改变时的回调事件
         */
        void onChapterChange(NoveReadBean chapter);

        /**
         * 请求加载章节内容,下载章节内容
         */
        void onLoadChapter(List<NoveReadBean> list, int position);

        /**
         * 章节目录加载完成时候回调
         */
        void onCategoryFinish(List<NoveReadBean> chapters);

        /**
         * 章节下载回调
         */
        void onChapterDownload(String cid);


        /**
         * 页面改变时的回调事件
         */
        void onPageChange(int pos);

        /**
         * 页码数量改变时的回调事件
         */
        void onPageCountChange(int count);
    }

    /**
     * Both id getters read mChapter, so a chapter must be set; a null id is what prevChapter and
     * nextChapter treat as the end of the book.
     */
    public String getNextChapterId() {
        return mChapter.getNextCId();
    }

    public String getPreChapterId() {
        return mChapter.getPrevCId();
    }
}
