/*
 * Builds the reading chapter list for one novel, starting from a given chapter, and adds
 * neighbouring chapters found in the ObjectBox store or fetched over HTTP. preLoadData looks for a
 * finished local NovelContentBean record first and calls getNetBookData only when there isn't
 * exactly one such record. Each network result is appended to mChapterList and can chain one
 * further neighbour. saveNetData then writes it back so later lookups find it locally. mChapter
 * and mChapterList are shared with PageLoader, and mPageChangeListener hears when the list is
 * ready and when a chapter has been stored.
 */
package com.app.bookstore.weight.readPage.page;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.app.bookstore.application.App;
import com.app.bookstore.bean.NoveReadBean;
import com.app.bookstore.bean.novelrecordbean.CatalogueBean;
import com.app.bookstore.bean.novelrecordbean.CatalogueBean_;
import com.app.bookstore.bean.novelrecordbean.DownloadQueueBean;
import com.app.bookstore.bean.novelrecordbean.DownloadQueueBean_;
import com.app.bookstore.bean.novelrecordbean.NovelContentBean;
import com.app.bookstore.bean.novelrecordbean.NovelContentBean_;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean_;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.ObjectBox;
import com.google.gson.Gson;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class NetPageLoader extends PageLoader {
    private NoveReadBean mNovelReadBean;
    public NetPageLoader(PageView pageView, NoveReadBean novelReadBean) {
        super(pageView);
         mNovelReadBean=novelReadBean;
        // The passed chapter is both the current chapter and the first list entry. Neighbours are
        // appended after it, so the list follows arrival order, not reading order.
        mChapter=mNovelReadBean;
        mChapterList=new ArrayList<>();
        mChapterList.add(mNovelReadBean);
        //初始化两章缓存。
        preLoadData(true,mNovelReadBean.getNId(),mNovelReadBean.getNextCId(),true);
        preLoadData(false,mNovelReadBean.getNId(),mNovelReadBean.getPrevCId(),true);
    }
    @Override
    @Nullable
    protected List<TxtPage> loadPageList(NoveReadBean chapter) {
        return loadPages(chapter);
    }

    /***************进行初始化数据下载********有本地查询本地数据库，没有去网络下载**********************/
    @Override
    protected void preLoadNextChapter() {
        // Both preload hooks read the novel id and neighbour id from mChapter, so a current
        // chapter is required. Without one, the hook fails at once with a RuntimeException.
        if (mChapter == null) {
            throw new RuntimeException("mChapterList(章节内容为null)，请检查参数配置");
        }
        preLoadData(true,mChapter.getNId(),mChapter.getNextCId(),true);
       }

    @Override
    protected void preLoadPreChapter() {
        if (mChapter == null) {
            throw new RuntimeException("mChapterList(章节内容为null)，请检查参数配置");
        }
        preLoadData(false,mChapter.getNId(),mChapter.getPrevCId(),true);
    }

    @Override
    public void openBook() {
        super.openBook();
        // The chapter list goes to the listener before the current chapter is opened. A missing
        // current chapter goes to chapterError with an empty message instead of openChapter.
        isBookOpen=true;
        if (mPageChangeListener!= null) {
            mPageChangeListener.onCategoryFinish(mChapterList);
        }
        if (mChapter == null) {
            chapterError("");
        } else {
            openChapter();
        }

    }

    /****************下一章下载********************/
    public void preLoadNextChapter(String novelId,String chapterId){
        // The guard tests the current chapter's next id, not chapterId. The request is sent with
        // preload true, so its result may chain one more chapter.
        if (mChapter.getNextCId()!=null){
           getNetBookData(novelId,chapterId,App.UserInfo().getUserId(),true,true);
        }
    }

    /*****************前一章下载********************/
    protected void preLoadPreChapter(String novelId,String chapterId){
        // Mirrors the next-chapter overload, but the guard tests the current chapter's previous
        // id.
        if (mChapter.getPrevCId()!=null){
            getNetBookData(novelId,chapterId,App.UserInfo().getUserId(),true,false);
        }
    }
    /****************小说内容加载********************/
    /**
     * @prama isNext:是否获成下一章。
     *  @prama novelId:小说id
     *   @prama chapterId:章节id
     *    @prama preload:是否预加载下章内容
     * */
    protected void preLoadData(boolean isNext,String novelId,String chapterId,boolean preload) {
        // A null neighbour id ends the preload in that direction.
        if (chapterId==null){
            return;
        }
        Box<DownloadQueueBean> queueBox = ObjectBox.get().boxFor(DownloadQueueBean.class);
        // Any queued download for this novel, chapter and current user is removed first, because
        // the chapter is loaded here either from storage or from the network.
        QueryBuilder<DownloadQueueBean> queueBuilder = queueBox.query().equal(DownloadQueueBean_.novelId,  novelId).and().equal(DownloadQueueBean_.chapterId,  chapterId).and().equal(DownloadQueueBean_.userId,  App.UserInfo().getUserId());
        List<DownloadQueueBean> queueList = queueBuilder.build().find();
        if (queueList.size() != 0) {
            queueBox.remove(queueList);
        }

        Box<NovelContentBean> novelContentBox = ObjectBox.get().boxFor(NovelContentBean.class);
        // saveNetData writes downloading as 2, so this query only matches chapters already stored
        // by a completed fetch.
        QueryBuilder<NovelContentBean> contentBuilder = novelContentBox.query().equal(NovelContentBean_.novelId,  novelId).and().equal(NovelContentBean_.chapterId,  chapterId).and().equal(NovelContentBean_.downloading,  2L);
        List<NovelContentBean> novelContentBean = contentBuilder.build().find();
        // Exactly one match is required. Zero or several matching records fall through to the
        // network path.
        if (novelContentBean.size() == 1) {
            mChapterList.add(toNoveReadBean(novelContentBean.get(0)));
            //有本地数据则递归生成下章
            if (preload){
                if (isNext){
                    // The recursive call passes preload false, so the local path adds at most one
                    // chapter beyond the requested one in each direction.
                    preLoadData(true,novelContentBean.get(0).novelId,novelContentBean.get(0).nextChapterID,false);
                }else {
                    preLoadData(false,novelContentBean.get(0).novelId,novelContentBean.get(0).preChapterId,false);
                }
            }
        } else {
            // The network fallback goes through the two-argument overloads, which first check the
            // current chapter's neighbour id before sending a request.
            if (isNext) {
                preLoadNextChapter( novelId,  chapterId);
            } else {
                preLoadPreChapter(novelId,chapterId);
            }
        }
    }
    /**
     * Maps a stored NovelContentBean onto the reader's NoveReadBean field by field. A null record
     * gives null.
     */
    private NoveReadBean toNoveReadBean(NovelContentBean novelBean) {
        if (novelBean==null){
            return null;
        }
        NoveReadBean mNovelBean = new NoveReadBean();
        mNovelBean.setCId(novelBean.chapterId);
        mNovelBean.setCName(novelBean.chapterName);
        mNovelBean.setContent(novelBean.content);
        mNovelBean.setNextCId(novelBean.nextChapterID);
        mNovelBean.setPrevCId(novelBean.preChapterId);
        mNovelBean.setNId(novelBean.novelId);
        mNovelBean.setNName(novelBean.novelName);
        mNovelBean.setInShelf(novelBean.isShelf);
        mNovelBean.setSId(novelBean.sid);
        return mNovelBean;
    }
    /**
     *无本地数据从网络获取下章
     * @prama isNext:是否获成下一章。
     *  @prama novelId:小说id
     *   @prama chapterId:章节id
     * */
    private void getNetBookData(String novelId, String chapterId, String userId, boolean preload,boolean isNext) {
        // The request is asynchronous, and the chapter is appended and stored only inside
        // requestSuccess. A failed request changes nothing, so that chapter stays out of the list.
        OkHTTPManger.getInstance().postAsynBackString(Constant.NOVEREAD+ "?novelId=" + novelId + "&userId=" + userId + "&chapterId=" + chapterId, null, new MyDataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
            }

            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void requestSuccess(Object result) {
                String responses = result.toString();
                if (!TextUtils.isEmpty(responses)) {
                    try {
                        JSONObject json = new JSONObject(responses);
                        // Statuses 0 through 3 are all read as carrying a chapter under data.c.
                        // Any other status, or JSON that fails to parse, adds nothing.
                        int status = json.getInt("status");
                        if (status == 0 || status == 1 || status == 2||status==3) {
                            JSONObject data = json.getJSONObject("data");
                            JSONObject child = data.getJSONObject("c");
                            NoveReadBean  mNovelBean = new Gson().fromJson(child.toString(), NoveReadBean.class);
                            mChapterList.add(mNovelBean);
                            //判断是否取下章，是否下一章存在。跳出递归
                            if ( preload&&mNovelBean.getNextCId()!=null &&isNext&&!havaChapterId(mNovelBean.getNextCId())){
                                getNetBookData(mNovelBean.getNId(),mNovelBean.getNextCId(),App.UserInfo().getUserId(),false,true);
                            }
                            if ( preload&&mNovelBean.getPrevCId()!=null&&!isNext&& !havaChapterId(mNovelBean.getPrevCId())){
                                getNetBookData(mNovelBean.getNId(),mNovelBean.getPrevCId(),App.UserInfo().getUserId(),false,false);
                            }
                            // This saves only the chapter just received. A chained request sent
                            // above saves its own chapter later, in its own callback.
                            saveNetData(mNovelBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
    /**
     *判断章节列表中是否存在chapterId
     * */
    private boolean havaChapterId(String chapterID) {
        // Linear scan over mChapterList by chapter id, so the cost grows with the list's size.
        for (int i = 0; i < mChapterList.size(); i++) {
            if (mChapterList.get(i).getCId() .equals(chapterID)){
                return true;
            }
        }
        return false;
    }

    private void saveNetData(NoveReadBean mNovelBean) {
        Box<NovelContentBean> novelContentBox = ObjectBox.get().boxFor(NovelContentBean.class);
        NovelContentBean contentBean = new NovelContentBean();
        contentBean.chapterId =  mNovelBean.getCId();
        contentBean.chapterName = mNovelBean.getCName();
        contentBean.novelId =  mNovelBean.getNId();
        contentBean.content =  mNovelBean.getContent();
        contentBean.nextChapterID =  mNovelBean.getNextCId();
        contentBean.preChapterId =  mNovelBean.getPrevCId();
        // Setting downloading to 2 is what lets preLoadData's local query find this chapter next
        // time.
        contentBean.downloading = 2;
        novelContentBox.put(contentBean);

        //如果展示在书架，更新章节切换内容。
            Box<UserShelfBean> shelfBeanBox = ObjectBox.get().boxFor(UserShelfBean.class);
            QueryBuilder<UserShelfBean> shelfBuilder = shelfBeanBox.query().equal(UserShelfBean_.userId,  App.UserInfo().getUserId()).and().equal(UserShelfBean_.novelId, mNovelBean.getNId());
            List<UserShelfBean> shelfBean = shelfBuilder.build().find();
            // The shelf row, and the catalogue row below, are marked downloaded only when exactly
            // one row matches the current user and novel. The catalogue match also requires the
            // chapter id.
            if (shelfBean.size( )==1){//书架上存在。
                shelfBean.get(0).downloading=2;
                shelfBeanBox.put(shelfBean.get(0));
            }
             //如果是下载列表，更新章节索引
             Box<CatalogueBean> catalogueBeanBox = ObjectBox.get().boxFor(CatalogueBean.class);
            QueryBuilder<CatalogueBean> catalogueBuilder = catalogueBeanBox.query().equal(CatalogueBean_.userId,  App.UserInfo().getUserId()).and().equal(CatalogueBean_.novelId, mNovelBean.getNId()).and().equal(CatalogueBean_.chapterId, mNovelBean.getCId() );
            List<CatalogueBean> catalogueBean = catalogueBuilder.build().find();
            if (catalogueBean.size( )==1){//索引里面存在。
                catalogueBean.get(0).downloading=2;
                catalogueBeanBox.put(catalogueBean.get(0));
            }
        //前端回调，更新目录。
        mPageChangeListener.onChapterDownload(mNovelBean.getCId());
    }
}
