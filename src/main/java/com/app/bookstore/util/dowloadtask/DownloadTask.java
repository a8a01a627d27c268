/*
 * Downloads one novel chapter for the current user and stores it for offline reading. downNovel
 * posts the novel, user and chapter ids to the read endpoint. The asynchronous callback parses the
 * JSON reply and maps its "data.c" object onto a NoveReadBean, which is copied into a new
 * NovelContentBean. It then deletes the matching download-queue records and sets downloading to 2
 * on the shelf and catalogue entries, all filtered by the current user id. Results reach the
 * listener through onSuccess or onFail, always with the requested novel and chapter ids.
 */
package com.app.bookstore.util.dowloadtask;

import android.text.TextUtils;

import com.app.bookstore.application.App;
import com.app.bookstore.bean.NoveReadBean;
import com.app.bookstore.bean.novelrecordbean.CatalogueBean;
import com.app.bookstore.bean.novelrecordbean.CatalogueBean_;
import com.app.bookstore.bean.novelrecordbean.DownloadQueueBean;
import com.app.bookstore.bean.novelrecordbean.DownloadQueueBean_;
import com.app.bookstore.bean.novelrecordbean.NovelContentBean;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean_;
import com.app.bookstore.interconn.DownloadListener;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.ObjectBox;
import com.google.gson.Gson;

import io.objectbox.Box;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;

public class DownloadTask {
    /**
     * Receives the result of every downNovel call made through this task; it is used without a
     * null check, so it must not be null.
     */
    private DownloadListener listener;

    public DownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once, and the work happens in the callback. The same two ids go into the query
     * string and every database filter, so the queue record removed is the one for the requested
     * chapter.
     */
    public void downNovel(String strNoveId, String strChapterId) {

        OkHTTPManger.getInstance().postAsynBackString(Constant.NOVEREAD + "?novelId=" +
                strNoveId + "&userId=" + App.UserInfo().getUserId() + "&chapterId=" + strChapterId, null, new MyDataCallBack() {

            @Override
            public void requestSuccess(Object result) {
                String strData = result.toString();
                // An empty body is reported as a network failure without touching the database, so
                // the queued record for this chapter stays.
                if (TextUtils.isEmpty(strData)) {
                    listener.onFail("网络异常！请检查网络后重试！", strNoveId, strChapterId);
                } else {
                    try {
                        JSONObject objectMain = new JSONObject(strData);

                        int state = objectMain.getInt("status");
                        // Status values 0 through 3 all take the storing path. Any other value,
                        // for example 4, removes the queue record and reports the network message.
                        // A missing "status" key makes getInt throw into the catch below.
                        if (state == 0 || state == 1 || state ==2 ||state ==3) {

                            JSONObject data = objectMain.getJSONObject("data");
                            JSONObject content = data.getJSONObject("c");

                            // Only the "c" object inside "data" is mapped; a missing "data" or "c"
                            // throws and is handled by the catch, which leaves the queue record in
                            // place.
                            NoveReadBean bean = new Gson().fromJson(content.toString(),NoveReadBean.class);

                            Box<NovelContentBean> novelContentBeanBox = ObjectBox.get().boxFor(NovelContentBean.class);
                            // When no box is returned, the else branch removes the queue record
                            // and reports failure using the novel name from the parsed reply.
                            if (novelContentBeanBox != null){
                                Box<DownloadQueueBean> downloadQueueBeanBox = ObjectBox.get().boxFor(DownloadQueueBean.class);
                                List<DownloadQueueBean> downloadQueueBeans =
                                        downloadQueueBeanBox.query().equal(DownloadQueueBean_.userId, App.UserInfo().getUserId())
                                                .and()
                                                .equal(DownloadQueueBean_.novelId, strNoveId)
                                                .and()
                                                .equal(DownloadQueueBean_.chapterId, strChapterId)
                                                .build().find();
                                // Every queue record matching user, novel and chapter is removed,
                                // so duplicates are cleared together; an empty result removes
                                // nothing.
                                downloadQueueBeanBox.remove(downloadQueueBeans);

                                // The stored ids and names come from the server reply, not from
                                // the method's arguments.
                                NovelContentBean novelContent = new NovelContentBean();
                                novelContent.nextChapterID = bean.getNextCId();
                                novelContent.preChapterId = bean.getPrevCId();
                                novelContent.content = bean.getContent();
                                novelContent.novelId = bean.getNId();
                                novelContent.chapterId = bean.getCId();
                                novelContent.chapterName = bean.getCName();
                                novelContent.novelName = bean.getNName();
                                novelContent.sid = bean.getSId();
                                novelContent.isShelf = bean.getInShelf();
                                novelContent.downloading = 2;
                                novelContentBeanBox.put(novelContent);

                                Box<UserShelfBean> userShelfBeanBox = ObjectBox.get().boxFor(UserShelfBean.class);
                                List<UserShelfBean> userShelfBeans =
                                        userShelfBeanBox.query().equal(UserShelfBean_.userId, App.UserInfo().getUserId())
                                                .and().equal(UserShelfBean_.novelId, strNoveId).build().find();
                                // The shelf entry is updated only when exactly one record matches;
                                // with none or several, nothing changes.
                                if (userShelfBeans.size() == 1) {
                                    userShelfBeans.get(0).downloading = 2;
                                    userShelfBeanBox.put(userShelfBeans.get(0));
                                }

                                Box<CatalogueBean> catalogueBeanBox = ObjectBox.get().boxFor(CatalogueBean.class);
                                List<CatalogueBean> catalogueBeans =
                                        catalogueBeanBox.query().equal(CatalogueBean_.userId, App.UserInfo().getUserId())
                                                .and().equal(CatalogueBean_.novelId, strNoveId)
                                                .and().equal(CatalogueBean_.chapterId, strChapterId).build().find();
                                // The catalogue follows the same rule, so only a single matching
                                // chapter row gets downloading set to 2.
                                if (catalogueBeans.size() ==1){
                                    catalogueBeans.get(0).downloading = 2;
                                    catalogueBeanBox.put(catalogueBeans.get(0));
                                }

                                // Each branch that reaches the database pauses one second before
                                // calling the listener. An interruption here throws into the catch
                                // and reports onFail even though the chapter is already stored.
                                Thread.sleep(1000);
                                listener.onSuccess(strNoveId,strChapterId);
                            }else {
                                Box<DownloadQueueBean> downloadQueueBeanBox = ObjectBox.get().boxFor(DownloadQueueBean.class);
                                List<DownloadQueueBean> downloadQueueBeans =
                                        downloadQueueBeanBox.query().equal(DownloadQueueBean_.userId, App.UserInfo().getUserId())
                                                .and()
                                                .equal(DownloadQueueBean_.novelId, strNoveId)
                                                .and()
                                                .equal(DownloadQueueBean_.chapterId, strChapterId)
                                                .build().find();
                                downloadQueueBeanBox.remove(downloadQueueBeans);

                                Thread.sleep(1000);
                                listener.onFail(bean.getNName()+" 下载失败！请重试",strNoveId,strChapterId);
                            }
                        } else {

                            Box<DownloadQueueBean> downloadQueueBeanBox = ObjectBox.get().boxFor(DownloadQueueBean.class);
                            List<DownloadQueueBean> downloadQueueBeans =
                                    downloadQueueBeanBox.query().equal(DownloadQueueBean_.userId, App.UserInfo().getUserId())
                                            .and()
                                            .equal(DownloadQueueBean_.novelId, strNoveId)
                                            .and()
                                            .equal(DownloadQueueBean_.chapterId, strChapterId)
                                            .build().find();
                            downloadQueueBeanBox.remove(downloadQueueBeans);

                            Thread.sleep(1000);
                            listener.onFail("网络异常！请检查网络后重试！",strNoveId,strChapterId);

                        }
                    } catch (Exception e) {
                        // Any exception from parsing, the database or a listener call ends here
                        // with the network message, and the queue record is not removed.
                        listener.onFail("网络异常！请检查网络后重试！",strNoveId,strChapterId);
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

                // A transport failure is reported like an empty reply and leaves the queue record
                // in place.
                listener.onFail("网络异常！请检查网络后重试！",strNoveId,strChapterId);
            }

            // These two hooks are part of MyDataCallBack and do nothing here.
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }
        });
    }
}
