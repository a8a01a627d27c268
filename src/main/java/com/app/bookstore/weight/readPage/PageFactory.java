/*
 * Splits a chapter's text into fixed-height pages and paints them onto the two bitmaps that
 * PageWidget supplies, with a page counter, battery gauge, clock and book name along the edges.
 * openBook, getNextMoreChapter and getPreMoreChapter store a NoveReadBean, and initPageData wraps
 * its text into one flat line list, mPageTotalLines. getNextPage and getPrePage cut
 * mLineCount-line slices from that list and move miCurrentPage, and onDraw renders a slice.
 * createPageFactory must run before getInstance, which otherwise returns null. setPageWidget must
 * run before any method that draws, since drawStatus and currentPage use the widget without a null
 * check.
 */
package com.app.bookstore.weight.readPage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.app.bookstore.R;
import com.app.bookstore.bean.NoveReadBean;
import com.app.bookstore.util.ToastUtils;
import com.app.bookstore.weight.readPage.util.CommonUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PageFactory {
    private static final String TAG = "PageFactory";
    private int m_backColor = 0xffff9e85; // 背景颜色
    private int m_textColor = Color.rgb(50, 65, 78); // 字体颜色
    private Bitmap m_book_bg = null;
    private Config config;
    private int mWidth; // 屏幕宽
    private int mHeight; // 屏幕高
    private Context mContext;
    private PageWidget mBookPageWidget;
    private PageEvent mPageEvent;
    /**
     * Lines of the slice most recently returned by getNextPage or getPrePage; currentPage draws it
     * on the current-page bitmap before computing the next slice, so during a turn it holds the
     * page being left.
     */
    List<String> mListNovelLines;
    /**
     * Lines per page, set by calculateLineCount from the visible height, font size and base line
     * spacing.
     */
    private int mLineCount;

    /**
     * Every line of the loaded chapter in reading order, including the marker entries
     * "0x0aa-title" and "0x0aa-line" that onDraw interprets; page p is entries (p-1)*mLineCount up
     * to p*mLineCount.
     */
    private List<String> mPageTotalLines;
    private List<String> mParaList;

    /**
     * X position of text lines: the side margin plus half the width left over after fitting whole
     * full-width spaces, so text sits centred in the visible width.
     */
    private float measureMarginWidth;
    /**
     * Reused on every onDraw for the battery shapes to avoid allocating per frame; rect2 is
     * reshaped three times within one draw.
     */
    private RectF rect1 = new RectF();
    private RectF rect2 = new RectF();

    private String bookName = "";
    private String currentCharter = "";
    /* 电池 */
    private int level = 0;
    /**
     * While true, the next getNextPage shows miCurrentPage as it is instead of advancing it;
     * loaders set it so a newly loaded chapter starts on the chosen page.
     */
    private boolean isFirstOpen = true;
    private String date;
    private SimpleDateFormat sdf;
    private DecimalFormat df;
    private float currentProgress;
    private NoveReadBean mNovelReadBean;
    private float marginWidth; // 左右与边缘的距离
    private float marginHeight; // 上下与边缘的距离
    private float statusMarginBottom; // 底部状态栏与边缘的距离
    private float lineSpace; // 行间距
    private float paragraphSpace;
    private float mVisibleHeight; // 绘制内容的高
    private float mVisibleWidth; // 绘制内容的宽
    /**
     * Set by prePage/nextPage when a turn hits a chapter boundary, so a repeated turn at the same
     * boundary skips the chapter-id check and its toast.
     */
    private boolean m_isfirstPage, m_islastPage;
    /**
     * In initPageData this first counts entries in mPageTotalLines, then is turned into a page
     * count.
     */
    private int miTotalPage = 0; // 总页数
    private int miCurrentPage = 1; // 当前页（序号）
    private int miPreCurrentPage = 1;
    private Typeface typeface; // 字体
    private float m_fontSize; // 字体大小

    /* 画笔 */
    private Paint mPaint, mBatterryPaint, waitPaint;
    private float mBorderWidth; // 电池边界宽度
    private float mBatterryFontSize; // 电池上时间字体大小
    private float mBatteryPercentage;

    private int miTitleLines = 0; // 标题行数
    /**
     * Chapter title as drawn, cut to fit the visible width with a trailing "..." when too long.
     */
    private String msPaintTitle = "";
    private Intent batteryInfoIntent;


    // 加载状态
    private static Status mStatus = Status.OPENING;

    public static Status getStatus() {
        return mStatus;
    }

    // 单例
    private static PageFactory pageFactory;

    public interface PageEvent {
        public void changeProgress(float progress);
    }


    public enum Status { //状态
        OPENING, FINISH, FAIL
    }


    /**
     * Order matters here: calculateLineCount needs m_fontSize and mVisibleHeight already set, and
     * measureMarginWidth needs mPaint's text size. The widget is still null during construction,
     * so initBg's calls to setBookPageBg do nothing yet.
     */
    private PageFactory(Context context) {
        mContext = context.getApplicationContext();
        config = Config.getInstance();
        mListNovelLines = new ArrayList<String>();
        // 获取屏幕
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;

        sdf = new SimpleDateFormat("HH:mm");
        date = sdf.format(new Date());
        df = new DecimalFormat("#0.0");

        marginWidth = mContext.getResources().getDimension(R.dimen.readingMarginWidth);
        marginHeight = mContext.getResources().getDimension(R.dimen.readingMarginHeight);
        statusMarginBottom = mContext.getResources().getDimension(R.dimen.reading_status_margin_bottom);
        lineSpace = context.getResources().getDimension(R.dimen.reading_line_spacing);
        paragraphSpace = context.getResources().getDimension(R.dimen.reading_paragraph_spacing);

        // Visible width drops both side margins, e.g. a 1080 px screen with 40 px margins gives
        // 1000 px; the visible height below also drops the status rows, the 12sp status text, 10dp
        // and the battery border.
        mVisibleWidth = mWidth - marginWidth * 2;

        // 减去上边距、顶底外边距
        mVisibleHeight = mHeight - marginHeight * 2 - (statusMarginBottom * 2)
                - CommonUtil.sp2px(context, 12) - CommonUtil.convertDpToPixel(mContext,
                10) - mContext.getResources().getDimension(R.dimen.reading_board_battery_border_width);


        typeface = config.getTypeface();

        m_fontSize = config.getFontSize();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(m_fontSize);
        mPaint.setColor(m_textColor);
        mPaint.setTypeface(typeface);
        mPaint.setSubpixelText(true);

        waitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waitPaint.setTextAlign(Paint.Align.LEFT);
        waitPaint.setTextSize(mContext.getResources().getDimension(R.dimen.reading_max_text_size));
        waitPaint.setColor(m_textColor);
        waitPaint.setTypeface(typeface);
        waitPaint.setSubpixelText(true);

        calculateLineCount();

        mBorderWidth = mContext.getResources().getDimension(R.dimen.reading_board_battery_border_width);
        mBatterryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBatterryFontSize = CommonUtil.sp2px(context, 12);
        mBatterryPaint.setTextSize(mBatterryFontSize);
        mBatterryPaint.setTypeface(typeface);
        mBatterryPaint.setTextAlign(Paint.Align.LEFT);
        mBatterryPaint.setColor(m_textColor);


        // With a null receiver, this only returns the last sticky battery broadcast; onDraw reads
        // scale, and the level until updateBattery passes one, from this stored intent.
        batteryInfoIntent = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        initBg(config.getDayOrNight());
        measureMarginWidth();
    }

    /**
     * Returns null until createPageFactory has run once.
     */
    public static synchronized PageFactory getInstance() {
        return pageFactory;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance unchanged.
     */
    public static synchronized PageFactory createPageFactory(Context context) {
        if (pageFactory == null) {
            pageFactory = new PageFactory(context);
        }
        return pageFactory;
    }

    /**
     * 格式化当前章节
     */
    private void initPageData() {
        // Builds mPageTotalLines from scratch: a title marker, a blank marker, then each paragraph
        // wrapped greedily, with a blank marker after a paragraph unless it would land first or
        // last on a page. miTotalPage ends as ceil(entries / mLineCount), and lineSpace is then
        // stretched so mLineCount lines fill the height: e.g. 1800 px high, 20 lines, 48 px font
        // gives (1800 - 960 - 10) / 19 ≈ 43.7 px.
        calculateLineCount();
        miTotalPage = 0;
        miTitleLines = 0;
        mPageTotalLines = new ArrayList<>();
        String title = mNovelReadBean.getCName();

        Paint paint = new Paint();
        paint.setTypeface(typeface);
        // The title is measured at 1.2 times the body size, the same factor onDraw uses when
        // drawing it.
        paint.setTextSize((float) (mPaint.getTextSize() * 1.2));
        Rect b1 = new Rect();
        paint.getTextBounds(title, 0, title.length(), b1);
        int iTitleHeight = b1.height();

        float suspensionWidth = paint.measureText("...");
        // Truncation keeps the first i characters, where i+1 characters would reach the visible
        // width minus the width of "..."; with a 30 px ellipsis and 1000 px width, the cut falls
        // before the character that reaches 970 px. Because the full title is wider than the
        // limit, some prefix always reaches it and the loop breaks.
        if (paint.measureText(title) > mVisibleWidth) {
            for (int i = 0; i < title.length(); i++) {
                if (paint.measureText(title.substring(0, i + 1)) >= mVisibleWidth
                        - suspensionWidth) {
                    msPaintTitle = title.substring(0, i) + "...";
                    break;
                }
            }
        } else {
            msPaintTitle = title;
        }

        // Markers take a line slot each, so they count toward page boundaries exactly like text
        // lines.
        mPageTotalLines.add("0x0aa-title");
        miTotalPage += 1;
        mPageTotalLines.add("0x0aa-line");
        miTotalPage += 1;

        // A null body becomes a single placeholder paragraph, so pagination still yields at least
        // one text line.
        if (mNovelReadBean.getContent() == null) {
            mParaList = new ArrayList<>();
            mParaList.add("章节加载超时，请稍后重试~");
        } else {
            mParaList = formatText(mNovelReadBean.getContent());
        }

        // The title size was left on this paint, so it is reset before measuring body text.
        paint.setTextSize(mPaint.getTextSize());
        for (int j = 0; j < mParaList.size(); j++) {
            String tempPara = mParaList.get(j);

            while (tempPara.length() > 0) {
                for (int k = 0; k < tempPara.length(); k++) {
                    float suspensionWidth1 = paint.measureText(tempPara
                            .substring(0, k + 1));

                    // Looking one character ahead ends the line just before the character that
                    // would reach mVisibleWidth - 5: with 40 px characters and 1000 px width, at k
                    // = 23 the 25-character prefix measures 1000 ≥ 995, so 24 characters (960 px)
                    // are taken.
                    if (k <= tempPara.length() - 2) {
                        if (paint.measureText(tempPara.substring(0, k + 2)) >= mVisibleWidth - 5) {// -5防止空出半个文字
                            String line = tempPara.substring(0, k + 1);
                            mPageTotalLines.add(line);
                            miTotalPage += 1;
                            tempPara = tempPara.substring(k + 1);
                            break;
                        }
                    } else {
                        // On the last character there is nothing to look ahead to, so the
                        // remainder is taken whole if it fits.
                        if (suspensionWidth1 <= mVisibleWidth - 5) {
                            String line = tempPara.substring(0, k + 1);
                            mPageTotalLines.add(line);
                            miTotalPage += 1;
                            tempPara = tempPara.substring(k + 1);
                            break;
                        }
                    }
                }

            }
            // 每页列表前或尾部，留出空白
            if ((miTotalPage + 1) % mLineCount == 1
                    || (miTotalPage + 1) % mLineCount == 0) {
                // ==0不可留
            } else {
                // The check above skips the separator when its index in the page would be 0 or
                // mLineCount-1: with 20 lines per page and 39 entries so far, (39+1) % 20 == 0
                // means it would be the page's last line.
                mPageTotalLines.add("0x0aa-line");
                miTotalPage += 1;
            }
        }

        // Ceiling division: 45 entries at 20 per page gives 3 pages.
        miTotalPage = (miTotalPage % mLineCount == 0 ? miTotalPage / mLineCount
                : miTotalPage / mLineCount + 1);

        // 行间距
        lineSpace = (mVisibleHeight
                - (float) (mLineCount * m_fontSize) - 10) / (mLineCount - 1);
    }

    /**
     * Uses the width of a full-width space as the grid unit: 1000 px visible width with 48 px
     * spaces leaves 1000 % 48 = 40 px, so text starts 20 px inside the margin.
     */
    private void measureMarginWidth(){
        float charWidth = mPaint.measureText("　");
        float surplusWidth = mVisibleWidth % charWidth;
        measureMarginWidth = marginWidth + surplusWidth / 2;
    }

    /**
     * 格式化正文
     */
    private List<String> formatText(String originalText) {
        List<String> subStringList = new ArrayList<>();

        // Paragraphs are split on runs of two or more whitespace characters, so a single newline
        // does not split; empty pieces, such as the one leading whitespace produces, are dropped.
        // Each paragraph gets six tabs of indent, and each after the first also a leading newline:
        // "  A\n\nB" gives "\t…A" and "\n\t…B".
        String[] paragraph = originalText.split("\\s{2,}");
        boolean isFirstPara = true;
        for (int i = 0; i < paragraph.length; i++) {
            if (!paragraph[i].isEmpty()) {
                if (isFirstPara) {
                    subStringList.add("\t\t\t\t\t\t" + paragraph[i]);
                    isFirstPara = false;
                } else {
                    subStringList.add("\n\t\t\t\t\t\t" + paragraph[i]);
                }
            }
        }

        return subStringList;
    }


    /**
     * Night mode paints a black full-screen bitmap with grey text; day mode delegates to setBookBg
     * with the configured background type.
     */
    private void initBg(Boolean isNight) {
        // 初始化书背景
        if (isNight) { //夜间模式
            Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            /* 获取背景 */
            canvas.drawColor(0xFF000000);
            setBgBitmap(bitmap);
            setM_textColor(Color.rgb(128, 128, 128));
            setBookPageBg(0xFF000000);
        } else {
            setBookBg(config.getBookBgType());
        }
    }

    /**
     * Resets lineSpace to the base dimension first, because initPageData overwrites it with the
     * stretched spacing; e.g. 1800 px height, 48 px font and 30 px spacing give (int)(1800 / 78) =
     * 23 lines.
     */
    private void calculateLineCount() {
        lineSpace = mContext.getResources().getDimension(R.dimen.reading_line_spacing);
        mLineCount = (int) (mVisibleHeight / (m_fontSize + lineSpace));
    }

    /**
     * Paints the background and one centred message; FINISH has no case, so it draws the
     * background with an empty message.
     */
    private void drawStatus(Bitmap bitmap) {
        String m_strMessage = "";
        switch (mStatus) {
            case OPENING:
                m_strMessage = "正在打开章节...";
                break;
            case FAIL:
                m_strMessage = "打开章节失败！";
                break;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(getBgBitmap(), 0, 0, null);
        waitPaint.setColor(getTextColor());
        waitPaint.setTextAlign(Paint.Align.CENTER);
        Rect targetRect = new Rect(0, 0, mWidth, mHeight);
        Paint.FontMetricsInt fontMetrics = waitPaint.getFontMetricsInt();
        // The baseline centres the text vertically: for a 2000 px screen with font top -40 and
        // bottom 10 it is (2000 - 10 + 40) / 2 = 1015.
        int baseline = (targetRect.bottom + targetRect.top
                - fontMetrics.bottom - fontMetrics.top) / 2;
        waitPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(m_strMessage, targetRect.centerX(), baseline, waitPaint);
        mBookPageWidget.postInvalidate();
    }

    /**
     * Draws the background, then each entry from y = marginHeight, moving down m_fontSize +
     * lineSpace per drawn entry, then the bottom page counter, battery, time and top book name. An
     * empty list returns after the background only, without the status rows.
     */
    public void onDraw(Bitmap bitmap, List<String> list,Boolean allRefresh) {
        Canvas c = new Canvas(bitmap);

        c.drawBitmap(getBgBitmap(), 0, 0, null);
        mPaint.setTextSize(getFontSize());
        mPaint.setColor(getTextColor());
        mBatterryPaint.setColor(getTextColor());

        if (list.size() == 0)
            return;

        if (list.size() > 0) {
            float y = marginHeight;
            int i = 0;
            for (String strLine : list) {
                // A blank marker advances y only when it is neither the first nor the last entry
                // of this slice.
                if (strLine.equals("0x0aa-line")) {
                    if (i != 0 && i != list.size() - 1) { // 首尾行距变为预留距离，避免文字结束(进入下一页)留白过多，和上一页末尾(进入本页)留白过多
                        y += m_fontSize + lineSpace;
                        c.drawText("", measureMarginWidth, y, mPaint);
                    }
                } else if (strLine.equals("0x0aa-title")) {
                    y += m_fontSize + lineSpace;
                    // The size is scaled up for the title and divided back so later lines use the
                    // body size again.
                    mPaint.setTextSize((float) (mPaint.getTextSize() * 1.2));
                    c.drawText(msPaintTitle, measureMarginWidth, y, mPaint);
                    mPaint.setTextSize((float) (mPaint.getTextSize() / 1.2));
                } else {
                    y += m_fontSize + lineSpace;
                    c.drawText(strLine, measureMarginWidth, y, mPaint);
                }
                i++;
            }
        }

        // The counter is right-aligned so its end sits measureMarginWidth from the right edge.
        String percent = "第" + miCurrentPage + "/" + miTotalPage + "页";
        int percentWidth = (int) mBatterryPaint.measureText(percent);
        c.drawText(percent, mWidth - percentWidth - measureMarginWidth, mHeight - statusMarginBottom,
                mBatterryPaint);

        //电量百分比
        if (level == 0) level = batteryInfoIntent.getIntExtra("level", 0); // 获得当前电量
        // A level of 0 means updateBattery has not supplied one yet, so the stored sticky intent
        // is read; e.g. level 45 of scale 100 gives 0.45.
        int scale = batteryInfoIntent.getIntExtra("scale", 100); // 获得手机总电量
        mBatteryPercentage = ((float) level / scale);
        //draw battery
        float x = measureMarginWidth;
        // These locals shadow the screen-size fields, so this.mHeight below is the screen height;
        // the body is 20dp wide less one border, 10dp tall, with its bottom statusMarginBottom
        // above the screen bottom.
        float mWidth = CommonUtil.convertDpToPixel(mContext, 20) - mBorderWidth;
        float mHeight = CommonUtil.convertDpToPixel(mContext, 10);
        rect1.set(x, this.mHeight - mHeight - statusMarginBottom, x + mWidth, this.mHeight - statusMarginBottom);
        // rect2 is the outer rectangle inset by one border width on every side.
        rect2.set(x + mBorderWidth, this.mHeight - mHeight + mBorderWidth - statusMarginBottom, x + mWidth - mBorderWidth, this.mHeight - mBorderWidth - statusMarginBottom);
        // 电池electric quantity
        c.save();
        // Clipping out the inner rectangle before filling the outer one leaves only a ring one
        // border wide as the outline.
        c.clipRect(rect2, Region.Op.DIFFERENCE);
        c.drawRect(rect1, mBatterryPaint);
        c.restore();
        // The fill is inset one more border width, then its right edge is set from the charge: a
        // 40 px inner width at 0.45 gives 18 px.
        rect2.left += mBorderWidth;
        rect2.right -= mBorderWidth;
        rect2.right = rect2.left + (rect2.width()) * mBatteryPercentage;
        rect2.top += mBorderWidth;
        rect2.bottom -= mBorderWidth;
        c.drawRect(rect2, mBatterryPaint);
        // The head is a nub one border wide to the right of the body, inset top and bottom by a
        // quarter of half of 10dp, using integer division.
        int mHeadHeight = (int) CommonUtil.convertDpToPixel(mContext, 10) / 2;//电池头部
        rect2.left = rect1.right;
        rect2.top = rect2.top + mHeadHeight / 4;
        rect2.right = rect1.right + mBorderWidth;
        rect2.bottom -= mHeadHeight / 4;
        c.drawRect(rect2, mBatterryPaint);


        // 电池结束
        // 电池边的时间文字
        c.drawText(date, rect2.right + measureMarginWidth / 2, this.mHeight - statusMarginBottom, mBatterryPaint);
        // 电池边的时间文字end
        // 上部状态文字
        c.drawText(CommonUtil.subString(bookName, 12), marginWidth, statusMarginBottom + mBatterryFontSize, mBatterryPaint);
        mBookPageWidget.postInvalidate();
    }

    // 画前一页
    public void prePage() {
        // On the first page, the first attempt asks preChapter and toasts only when it returns
        // "null" in any case; either way the flag is set and nothing is drawn. Otherwise the page
        // being left goes on the current bitmap and the previous slice on the next bitmap.
        Boolean allFresh = true;
        if (miCurrentPage <= 1) {
            if (!m_isfirstPage) {
                if ("NULL".equals(preChapter().toUpperCase())) {
                    ToastUtils.showToast("当前是第一页");
                }
            }
            m_isfirstPage = true;
            return;
        } else {
            m_isfirstPage = false;
        }

        // 获取上一页
        onDraw(mBookPageWidget.getCurPage(),mListNovelLines, allFresh);
        onDraw(mBookPageWidget.getNextPage(), getPrePage(), allFresh);
    }

    // 画后一页
    public void nextPage() {
        // Mirror of prePage: at the last page the first attempt checks nextChapter and toasts when
        // no id exists; otherwise draws the page being left and the following slice.
        Boolean allFresh = true;
        if (miCurrentPage >= miTotalPage) {
            if (!m_islastPage) {
                if ("NULL".equals(nextChapter().toUpperCase())) {
                    ToastUtils.showToast("已经是最后一页了");
                }
            }
            m_islastPage = true;
            return;
        } else {
            m_islastPage = false;
        }

        // 获取下一页
        onDraw(mBookPageWidget.getCurPage(), mListNovelLines, allFresh);
        onDraw(mBookPageWidget.getNextPage(), getNextPage(), allFresh);
    }

    /**
     * Page position and isFirstOpen are left as they are, so after clear() the book opens on page
     * 1. Empty content marks FAIL, paints the failure message on both bitmaps and zeroes the
     * counts; otherwise OPENING is painted while paginating, then currentPage(true) draws the
     * first slice.
     */
    public void openBook(NoveReadBean mNovelReadBean) {
        this.mNovelReadBean = mNovelReadBean;
        initBg(config.getDayOrNight());
        if (TextUtils.isEmpty(mNovelReadBean.getContent())) {
            mStatus = Status.FAIL;
            drawStatus(mBookPageWidget.getCurPage());
            drawStatus(mBookPageWidget.getNextPage());
            if (mPageTotalLines != null) mPageTotalLines.clear();
            miTotalPage = 0;
            miCurrentPage = 0;
        } else {
            mStatus = Status.OPENING;
            drawStatus(mBookPageWidget.getNextPage());

            initPageData();
            bookName = mNovelReadBean.getCName();
            mStatus = Status.FINISH;
            if (mBookPageWidget != null) {
                currentPage(true);
            }
        }
    }

    /**
     * Same load as openBook but always starts at page 1; isFirstOpen stops the first getNextPage
     * from moving past it.
     */
    public void getNextMoreChapter(NoveReadBean mNovelReadBean) {
        this.mNovelReadBean = mNovelReadBean;
        isFirstOpen = true;
        if (TextUtils.isEmpty(mNovelReadBean.getContent())) {
            mStatus = Status.FAIL;
            drawStatus(mBookPageWidget.getCurPage());
            drawStatus(mBookPageWidget.getNextPage());
            if (mPageTotalLines != null) mPageTotalLines.clear();
            miTotalPage = 0;
            miCurrentPage = 0;
        } else {
            mStatus = Status.OPENING;
            drawStatus(mBookPageWidget.getCurPage());
            drawStatus(mBookPageWidget.getNextPage());
            initPageData();
            bookName = mNovelReadBean.getCName();
            mStatus = Status.FINISH;
            miCurrentPage = 1;
            if (mBookPageWidget != null) {
                currentPage(true);
            }
        }
    }

    /**
     * Starts at the chapter's last page, for turning back into it; isFirstOpen keeps getNextPage
     * from advancing past miTotalPage.
     */
    public void getPreMoreChapter(NoveReadBean mNovelReadBean) {
        this.mNovelReadBean = mNovelReadBean;
        isFirstOpen = true;
        if (TextUtils.isEmpty(mNovelReadBean.getContent())) {
            mStatus = Status.FAIL;
            drawStatus(mBookPageWidget.getCurPage());
            drawStatus(mBookPageWidget.getNextPage());
            if (mPageTotalLines != null) mPageTotalLines.clear();
            miTotalPage = 0;
            miCurrentPage = 0;
        } else {
            mStatus = Status.OPENING;
            drawStatus(mBookPageWidget.getCurPage());
            drawStatus(mBookPageWidget.getNextPage());
            initPageData();
            bookName = mNovelReadBean.getCName();
            mStatus = Status.FINISH;
            miCurrentPage = miTotalPage;
            if (mBookPageWidget != null) {
                currentPage(true);
            }
        }
    }

    /**
     * The failure message is painted with the background as it was, and the background is rebuilt
     * only afterwards.
     */
    public void errPage() {
        mStatus = Status.FAIL;
        drawStatus(mBookPageWidget.getCurPage());
        drawStatus(mBookPageWidget.getNextPage());
        initBg(config.getDayOrNight());
        ToastUtils.showToast("章节加载超时，请稍后重试~");
    }

    /* 分页 */
    public List<String> getNextPage() {
        // Replaces mListNovelLines with the slice. With no lines it returns only a loading message
        // and leaves mListNovelLines empty. Otherwise it advances one page unless isFirstOpen is
        // set; the last page runs to the end of the list, e.g. 45 entries at 20 per page give
        // entries 40–44 for page 3.
        List<String> list = new ArrayList<>();
        mListNovelLines.clear();

        if (mPageTotalLines == null || mPageTotalLines.size() == 0) {
            list.add("正在加载中...");
        } else {
            if (isFirstOpen) {
                isFirstOpen = false;
            } else {
                miCurrentPage++;
            }

            int begin = (miCurrentPage - 1) * mLineCount;
            int end = miCurrentPage * mLineCount;

            if (miCurrentPage >= miTotalPage) {
                end = mPageTotalLines.size();
            }

            if (miCurrentPage == 1) {// 从0行起，减少空行
                begin = 0;
            }

            for (int i = begin; i < end; i++) {
                list.add(mPageTotalLines.get(i));
                mListNovelLines.add(mPageTotalLines.get(i));
            }
        }
        return list;
    }

    public List<String> getPrePage() {
        List<String> list = new ArrayList<>();
        mListNovelLines.clear();

        if (mPageTotalLines == null || mPageTotalLines.size() == 0) {
            list.add("正在加载中...");
        } else {
            // Takes the slice for the page before the current one, e.g. page 3 with 20 lines per
            // page gives entries 20–39, then decrements to 2; pages 1 and 2 both yield the first
            // mLineCount entries.
            int begin = (miCurrentPage - 2) * mLineCount;// 行数-2
            int end = (miCurrentPage - 1) * mLineCount;// 行数-1

            if (miCurrentPage <= 2) {
                begin = 0;
                end = mLineCount;
            }

            for (int i = begin; i < end; i++) {
                list.add(mPageTotalLines.get(i));
                mListNovelLines.add(mPageTotalLines.get(i));
            }

            miCurrentPage--;
        }

        return list;
    }

    public String preChapter() {//上一章ID，为空时返回"null"
        String preContent = null;
        if (mNovelReadBean.getPrevCId() == null) {
            preContent = "null";
        } else {
            preContent = mNovelReadBean.getPrevCId();
        }
        return preContent;
    }

    public String nextChapter() {//下一章ID，为空时返回"null"
        String preContent = null;
        if (mNovelReadBean.getNextCId() == null) {
            preContent = "null";
        } else {
            preContent = mNovelReadBean.getNextCId();
        }
        return preContent;
    }

    /**
     * With isResetBg the next bitmap gets a new slice from getNextPage, which may advance the
     * page; without it both bitmaps get the same lines, which repaints status or background
     * without moving.
     */
    public void currentPage(Boolean isResetBg) {
        onDraw(mBookPageWidget.getCurPage(), mListNovelLines, isResetBg);

        if (isResetBg) {
            onDraw(mBookPageWidget.getNextPage(), getNextPage(), isResetBg);
        } else {
            onDraw(mBookPageWidget.getNextPage(), mListNovelLines, isResetBg);
        }

    }

    /**
     * Repaints only when the widget reports it is not running and the level actually changed, and
     * uses currentPage(false) so the page does not move.
     */
    public void updateBattery(int level) { //电量变化时重绘
        if (mBookPageWidget == null) {
            return;
        }
        if (!mBookPageWidget.isRunning() && this.level != level) {
            this.level = level;
            currentPage(false);
        }
    }

    /**
     * The clock text is HH:mm, so a repaint happens at most once per displayed minute and only
     * while the widget is not running.
     */
    public void updateTime() {//时间变化时重绘
        if (TextUtils.isEmpty(mNovelReadBean.getContent()) || mBookPageWidget == null) {
            return;
        }
        if (!mBookPageWidget.isRunning()) {
            String today = sdf.format(new Date());
            if (!today.equals(date)) {
                date = today;
                currentPage(false);
            }
        }
    }

    public void changeProgress(float progress) {
        currentPage(true);
    }

    public void changeChapter(long chapterId) {
        currentPage(true);
    }

    /**
     * Font size changes line count, margin alignment and wrapping, so the chapter is repaginated
     * before the page number is checked against the new total.
     */
    public void changeFontSize(int fontsize) {
        m_fontSize = fontsize;
        mPaint.setTextSize(m_fontSize);
        calculateLineCount();
        measureMarginWidth();
        initPageData();
        // After repagination, a position at or past the new end moves to two pages before the
        // last, or to the start when there are fewer pages.
        if (miCurrentPage >= miTotalPage) {
            miCurrentPage = Math.max(miTotalPage - 2, 0);
        } else {
            miPreCurrentPage = miCurrentPage;
        }
        // Unless isFirstOpen is still set, currentPage(true) runs getNextPage, which advances
        // miCurrentPage by one, so the page drawn is the one after the value set above.
        currentPage(true);
    }

    /**
     * Body and status paints take the new face before repagination, because line wrapping measures
     * with mPaint.
     */
    public void changeTypeface(Typeface typeface) {
        this.typeface = typeface;
        mPaint.setTypeface(typeface);
        mBatterryPaint.setTypeface(typeface);
        calculateLineCount();
        measureMarginWidth();
        initPageData();
        currentPage(true);
    }

    public void changeBookBg(int type) {
        setBookBg(type);
        currentPage(false);
    }

    /**
     * Paints a full-screen RGB_565 bitmap with the colour for types 0 to 3 and picks the matching
     * text colour; any other value leaves the bitmap unpainted and the text colour 0. Type 2 sets
     * the widget colour directly, which has the same effect as setBookPageBg.
     */
    public void setBookBg(int type) {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        int textColor = 0;
        switch (type) {
            case 0:
                /* 背景 */
                canvas.drawColor(mContext.getResources().getColor(R.color.read_bg_1));
                textColor = mContext.getResources().getColor(R.color.read_font_1);
                setBookPageBg(mContext.getResources().getColor(R.color.read_bg_1));
                break;
            case 1: //护眼
                canvas.drawColor(mContext.getResources().getColor(R.color.read_bg_2));
                textColor = mContext.getResources().getColor(R.color.read_font_2);
                setBookPageBg(mContext.getResources().getColor(R.color.read_bg_2));
                break;
            case 2:
                canvas.drawColor(mContext.getResources().getColor(R.color.read_bg_3));
                textColor = mContext.getResources().getColor(R.color.read_font_3);
                if (mBookPageWidget != null) {
                    mBookPageWidget.setBgColor(mContext.getResources().getColor(R.color.read_bg_3));
                }
                break;
            case 3:
                canvas.drawColor(mContext.getResources().getColor(R.color.read_bg_4));
                textColor = mContext.getResources().getColor(R.color.read_font_4);
                setBookPageBg(mContext.getResources().getColor(R.color.read_bg_4));
                break;
        }
        setBgBitmap(bitmap);
        setM_textColor(textColor);
    }


    /**
     * Does nothing until a widget is attached, as during construction.
     */
    public void setBookPageBg(int bgColor) {
        if (mBookPageWidget != null) {
            mBookPageWidget.setBgColor(bgColor);
        }
    }

    public void setDayOrNight(Boolean isNight) {
        initBg(isNight);
        currentPage(false);
    }


    /**
     * Resets position and content and detaches the widget and listener, while paints, fonts and
     * background stay; setPageWidget must run again before anything draws.
     */
    public void clear() {
        miCurrentPage = 1;
        isFirstOpen = true;
        if (mListNovelLines != null) {
            mListNovelLines.clear();
        }
        if (mPageTotalLines != null) mPageTotalLines.clear();
        mNovelReadBean = new NoveReadBean();
        currentCharter = "";
        bookName = "";
        mBookPageWidget = null;
        mPageEvent = null;
    }


    /**
     * Returns 0 after a failed load.
     */
    public long getBookLen() {//获取总页数
        return miTotalPage;
    }

    public boolean isfirstPage() {
        return m_isfirstPage;
    }

    public boolean islastPage() {
        return m_islastPage;
    }

    public void setBgBitmap(Bitmap BG) {
        m_book_bg = BG;
    }

    public Bitmap getBgBitmap() {
        return m_book_bg;
    }

    public void setM_textColor(int m_textColor) {
        this.m_textColor = m_textColor;
    }

    public int getTextColor() {
        return this.m_textColor;

    }

    public float getFontSize() {
        return this.m_fontSize;
    }


    /**
     * Must be called before openBook and the other drawing methods, which use this widget's
     * bitmaps.
     */
    public void setPageWidget(PageWidget mPageWidget) {
        mBookPageWidget = mPageWidget;
    }

    public void setPageEvent(PageEvent mPageEvent) {
        this.mPageEvent = mPageEvent;
    }
}
