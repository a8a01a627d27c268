/*
 * A page loader whose chapter navigation stops once its status is STATUS_PARSE_ERROR. It starts in
 * STATUS_PARSE and keeps its chapters in the inherited mChapterList. When a page-change listener
 * is set and that list already has entries, the list is handed to the listener at once.
 */
package com.app.bookstore.weight.readPage.page;

import androidx.annotation.Nullable;

import com.app.bookstore.bean.NoveReadBean;

import java.util.ArrayList;
import java.util.List;

public class LocalPageLoader extends PageLoader {
    private static final String TAG = "LocalPageLoader";

    public LocalPageLoader(PageView pageView) {
        super(pageView);
        // The loader starts in STATUS_PARSE. Chapter navigation below is refused only after the
        // status becomes STATUS_PARSE_ERROR.
        mStatus = STATUS_PARSE;
    }

    private void loadChapters() {
        mChapterList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            NoveReadBean  bean=new NoveReadBean();
            bean.setCName("小说章节名称");
            bean.setContent(".......................");
            bean.setNName("小说名称");
            mChapterList.add(bean);

        }
    }

    @Override
    boolean prevChapter() {
        // A parse error stops moving between chapters. In any other status, PageLoader's own
        // navigation decides the result.
        if (mStatus == STATUS_PARSE_ERROR) return false;
        return super.prevChapter();
    }

    @Override
    boolean nextChapter() {
        if (mStatus == STATUS_PARSE_ERROR) return false;
        return super.nextChapter();
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
            // A listener set after chapters already exist still gets the list straight away. An
            // empty or null list sends nothing.
            if (mChapterList != null && mChapterList.size() != 0) {
                mPageChangeListener.onCategoryFinish(mChapterList);
            }
    }
    @Override
    @Nullable
    protected List<TxtPage> loadPageList(NoveReadBean chapter) {
        // This loader builds no pages from a chapter, so callers always get null.
        return null;
    }
    @Override
    public void saveRecord() {
        super.saveRecord();
    }

       @Override
         public void openBook() {

           }
    @Override
    protected void preLoadNextChapter() {
    }

    @Override
    protected void preLoadPreChapter() {

    }
}
