/*
 * Shows a novel's catalogue, fetched from the server, as chapter entries that each hold section
 * entries. The user picks sections that are not yet downloaded, and the picked ids go to
 * DownloadService through a bound Messenger. setData binds and starts the service and requests the
 * catalogue. The parsed result is stored in mCourseInfo, and handler message 1 then builds the
 * adapter, reloads stored download states from ObjectBox on a worker thread, and attaches the item
 * and scroll listeners. The download button marks the picked sections as downloading, writes
 * catalogue or content rows to ObjectBox, and sends the ids. The service's replies reach
 * ClientHandler, which marks each named section as downloaded.
 */
package com.app.bookstore.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bookstore.R;
import com.app.bookstore.adapter.ChapterAdapter;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseActivity;
import com.app.bookstore.bean.novelNav.ChapterInfo;
import com.app.bookstore.bean.novelNav.CourseInfo;
import com.app.bookstore.bean.novelNav.SectionInfo;
import com.app.bookstore.bean.novelrecordbean.CatalogueBean;
import com.app.bookstore.bean.novelrecordbean.CatalogueBean_;
import com.app.bookstore.bean.novelrecordbean.NovelContentBean;
import com.app.bookstore.bean.novelrecordbean.NovelContentBean_;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.service.DownloadService;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.ObjectBox;
import com.app.bookstore.util.ToastUtils;

import io.objectbox.Box;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends BaseActivity {

    private RecyclerView lvMenu;
    private Context mContext;
    private LinearLayout layBack, layChapter;
    private LinearLayout mlayFreeDownload;
    private TextView tvTotalDownload;
    private TextView tvSelectAll;
    private TextView tvTitle;
    private TextView tvChapterName;
    private TextView tvDownload;
    private View viewLoading;
    private View viewErrorNet;

    private ChapterAdapter chapterAdapter;

    private CourseInfo mCourseInfo;
    /**
     * The "data" object of the catalogue response, kept so downloadNovel can read volume ids,
     * volume names and update times from it when it first stores the catalogue.
     */
    private JSONObject jsonNavObject;
    /**
     * Built in getNavData before message 1 is sent, and shown by the handler when it builds the
     * list.
     */
    private String msTotalTitle;
    private String msNoveName;
    private String msBookId;
    /**
     * Not used for any request; finish only passes it back in the result intent.
     */
    private String msChapterId;
    /**
     * 打开全选按钮的标志位
     **/
    private boolean mbSelectAll = false;
    /**
     * 记录未下载的小节总数。
     **/
    private int miDownloadSize = 0;

    /**
     * SEND_MESSAGE_CODE is the what of every request sent to the service. RECEIVE_MESSAGE_CODE is
     * the only what that ClientHandler acts on.
     */
    private static final int SEND_MESSAGE_CODE = 1;
    private static final int RECEIVE_MESSAGE_CODE = 2;
    /**
     * Null until onServiceConnected runs and again after a disconnect; the download button refuses
     * to queue while it is null.
     */
    private Messenger serviceMessenger = null;
    private ServiceConnection serviceConnection;

    /**
     * mChapterList, mSectionList and mListDownLoadChapterId are parallel lists: position k holds
     * the chapter index, section index and section id of the k-th picked section. Every add or
     * remove touches all three at the same position so they stay aligned.
     */
    private List<Integer> mChapterList;
    private List<Integer> mSectionList;
    private List<String> mListDownLoadChapterId;

    @Override
    protected void setView() {
        lvMenu = fvbi(R.id.lv_chapter);
        mlayFreeDownload = fvbi(R.id.lay_download);
        tvTotalDownload = fvbi(R.id.tv_total_download);
        tvSelectAll = fvbi(R.id.tv_select_all);
        layBack = fvbi(R.id.lay_back);
        viewLoading = fvbi(R.id.loadding);
        tvTitle = fvbi(R.id.tv_total_title);
        viewErrorNet = fvbi(R.id.err_net);
        layChapter = findViewById(R.id.lay_chapter);
        tvChapterName = findViewById(R.id.tv_chapterName);
        tvDownload = fvbi(R.id.tv_free_download);
        lvMenu.setLayoutManager(new LinearLayoutManager(mContext));
        // The activity itself is the click listener, so these four views are dispatched by the
        // switch in onClick.
        tvSelectAll.setOnClickListener(this);
        layBack.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        layChapter.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        mContext = this;
        // "novelId" is used in every server request and ObjectBox query here, while "readid" is
        // only handed back in finish.
        msBookId = getIntent().getStringExtra("novelId");
        msChapterId = getIntent().getStringExtra("readid");
        msNoveName = getIntent().getStringExtra("novelName");
        // Without this fallback, string concatenation of a null name would put the text "null"
        // into the title built in getNavData.
        msNoveName = TextUtils.isEmpty(msNoveName)?"":msNoveName;
        mChapterList = new ArrayList<Integer>();
        mSectionList = new ArrayList<Integer>();
        // The connection callbacks only swap serviceMessenger; nothing else depends on the binding
        // state.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceMessenger = new Messenger(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceMessenger = null;
            }
        };
        Intent serviceIntent = new Intent(DownloadActivity.this, DownloadService.class);
        // The service is both bound and started, so it stays started after this activity unbinds
        // in finish or onDestroy.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        startService(serviceIntent);
        mListDownLoadChapterId = new ArrayList<String>();
        // The list UI is built only when this request succeeds; otherwise the error view is shown.
        getNavData(msBookId);
    }


    /**
     * Wraps the bundle in a message with what SEND_MESSAGE_CODE and sets replyTo to
     * clientMessenger, so the service can report finished chapters back to ClientHandler. A
     * RemoteException is only printed.
     */
    private void addMsg(Messenger messenger, Bundle clientBundle) {
        if (messenger != null) {
            Message message = Message.obtain();
            message.what = SEND_MESSAGE_CODE;
            message.setData(clientBundle);
            message.replyTo = clientMessenger;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The selection is cleared and the toast shown whether or not a message was sent. When messenger
        // is null, nothing reaches the service.
        mListDownLoadChapterId.clear();
        mSectionList.clear();
        mChapterList.clear();
        // Closes the loading dialog that onClick opened before queuing.
        dlgLoadding.dlgDimss();
        mlayFreeDownload.setVisibility(View.GONE);
        ToastUtils.showToast("加入队列完成~");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back:
                finish();
                break;
            case R.id.lay_chapter:
                // Collapses the chapter shown in the floating header and hides the header again.
                chapterAdapter.narrow(chapterAdapter.getCurrentChapterIndex());
                layChapter.setVisibility(View.GONE);
                break;
            case R.id.tv_free_download:
                // This check runs before any state changes, so a failed attempt keeps the current
                // selection and flags untouched.
                if (serviceMessenger == null) {
                    ToastUtils.showToast("加入队列失败，请稍后重试");
                    break;
                }
                dlgLoadding.DlgLoadding("正在加入队列...");
                // Must run before downloadNovel, because addMsg clears mListDownLoadChapterId once
                // the ids are sent. Setting havedownload to 1 also keeps these sections out of
                // later select-all and chapter picks, which only add sections in state 0.
                updateNavDownLoadInfo();
                chapterAdapter.setDownloading(true);
                chapterAdapter.notifyDataSetChanged();
                mbSelectAll = false;
                tvSelectAll.setText("全选");
                downloadNovel();
                break;
            case R.id.tv_select_all:
                // The catalogue is complete only once message 1 has built the adapter.
                if (chapterAdapter == null) break;
                // All three lists are emptied first, so the select path rebuilds them from scratch
                // and the cancel path leaves nothing picked.
                mSectionList.clear();
                mChapterList.clear();
                mListDownLoadChapterId.clear();
                if (!mbSelectAll) {
                    // Every chapter and section is flagged as selected, but only sections in state
                    // 0 enter the lists. For example, a chapter whose three sections are in states
                    // 0, 1 and 2 adds only the first id, even though all three show as selected.
                    for (int i = 0; i < mCourseInfo.chapterInfos.size(); i++) {
                        ChapterInfo chapterInfo = mCourseInfo.chapterInfos.get(i);
                        chapterInfo.haveSelect = true;
                        for (int j = 0; j < mCourseInfo.chapterInfos.get(i).sectionInfos.size(); j++) {
                            SectionInfo sectionInfo = mCourseInfo.chapterInfos.get(i).sectionInfos.get(j);
                            sectionInfo.haveSelect = true;
                            if (sectionInfo.havedownload == 0) {
                                mListDownLoadChapterId.add(sectionInfo.sectionId);
                                mChapterList.add(i);
                                mSectionList.add(j);
                            }
                        }
                    }
                    // When nothing qualifies, mbSelectAll stays false, so the next tap tries
                    // selecting again rather than cancelling.
                    if (mListDownLoadChapterId.size() == 0) {
                        ToastUtils.showToast("已经全部在下载队列，无需全选了！");
                    } else {
                        mlayFreeDownload.setVisibility(View.VISIBLE);
                        tvTotalDownload.setText(mListDownLoadChapterId.size() + "");
                        mbSelectAll = true;
                        tvSelectAll.setText("取消全选");
                    }
                } else {
                    //点击了取消全选
                    for (int i = 0; i < mCourseInfo.chapterInfos.size(); i++) {
                        ChapterInfo chapterInfo = mCourseInfo.chapterInfos.get(i);
                        chapterInfo.haveSelect = false;
                        for (int j = 0; j < mCourseInfo.chapterInfos.get(i).sectionInfos.size(); j++) {
                            SectionInfo sectionInfo = mCourseInfo.chapterInfos.get(i).sectionInfos.get(j);
                            sectionInfo.haveSelect = false;
                        }
                    }
                    // The lists were already emptied at the top of this case, so only the flags,
                    // the bar and the label need resetting.
                    mlayFreeDownload.setVisibility(View.GONE);
                    tvTotalDownload.setText("0");
                    mbSelectAll = false;
                    tvSelectAll.setText("全选");
                }
                chapterAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 选中的未下载的小节号，改为下载状态
     */
    private void updateNavDownLoadInfo() {
        // Compares every section against every picked id, so the work grows with sections times
        // picks. A matched section gets state 1 (downloading) and stays flagged as selected.
        for (int i = 0; i < mCourseInfo.chapterInfos.size(); i++) {
            ChapterInfo chapterInfo = mCourseInfo.chapterInfos.get(i);
            for (int j = 0; j < chapterInfo.sectionInfos.size(); j++) {
                SectionInfo sectionInfo = chapterInfo.sectionInfos.get(j);
                for (int k = 0; k < mListDownLoadChapterId.size(); k++) {
                    if(sectionInfo.sectionId.equals(mListDownLoadChapterId.get(k))) {
                        sectionInfo.havedownload = 1;
                        sectionInfo.haveSelect = true;
                    }
                }
            }
        }
    }

    /**
     * 获取导航信息
     */
    private void getNavData(String bookId) {
        // novelId and userId travel as query parameters with a null body. All UI changes go
        // through mHandler instead of touching views inside the callback.
        OkHTTPManger.getInstance().postAsynBackString(Constant.NOVELCHAPTER + "?novelId=" + bookId + "&userId=" + App.UserInfo().getUserId(), null, new MyDataCallBack() {
            @Override
            public void requestSuccess(Object result) {
                String msg = result.toString();
                if (!TextUtils.isEmpty(msg)) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // Only status 0 builds the catalogue and sends message 1. Any other status
                        // shows the error view through message 2.
                        if (jsonObject.getInt("status") == 0) {
                            mCourseInfo = new CourseInfo();
                            jsonNavObject = jsonObject.getJSONObject("data");
                            // The title joins name, status and count. For example, name "A",
                            // status "完结" and vc 120 give "A  完结   共120章".
                            int iTotalCount = jsonNavObject.getInt("vc");
                            String sStatus = jsonNavObject.getString("us") == null ? "" : jsonNavObject.getString("us");
                            msTotalTitle = msNoveName + "  " + sStatus + "   共" + iTotalCount + "章";
                            JSONArray volumesArray = jsonNavObject.getJSONArray("vs");
                            // Each entry of "vs" becomes a ChapterInfo at index i, and each entry
                            // of its "cs" array becomes a SectionInfo at (i, j) with the id from
                            // "cid". These indices are what the click listener stores in
                            // mChapterList and mSectionList, and what it uses to reach back into
                            // mCourseInfo.
                            for (int i = 0; i < volumesArray.length(); i++) {
                                JSONObject volume = volumesArray.getJSONObject(i);
                                ChapterInfo chapterInfo = new ChapterInfo();
                                chapterInfo.name = volume.getString("name");
                                chapterInfo.chapterIndex = i;
                                JSONArray sections = volume.getJSONArray("cs");
                                for (int j = 0; j < sections.length(); j++) {
                                    SectionInfo sectionInfo = new SectionInfo();
                                    sectionInfo.chapterIndex = i;
                                    sectionInfo.sectionIndex = j;
                                    sectionInfo.sectionId = sections.getJSONObject(j).getString("cid");
                                    sectionInfo.haveSelect = false;
                                    sectionInfo.havedownload = 0;
                                    sectionInfo.name = sections.getJSONObject(j).getString("name");
                                    chapterInfo.sectionInfos.add(sectionInfo);
                                }
                                chapterInfo.haveSelect = false;
                                // A chapter with an empty "cs" array counts as fully downloaded
                                // from the start, since it has zero sections.
                                chapterInfo.havedownload = sections.length() == 0;
                                mCourseInfo.chapterInfos.add(chapterInfo);
                            }
                            /*****
                             * 获取目录成功后，修改ui的显示
                             */
                            mHandler.sendEmptyMessage(1);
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

            @Override
            public void requestFailure(Request request, IOException e) {
                // A transport failure is handled exactly like a bad response.
                mHandler.sendEmptyMessage(2);
                connectError();
            }

            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }
        });
    }
    /**
     * 保存目录或更新下载状态到数据库，并把要下载的章节交给下载服务
     */
    private void downloadNovel() {
        // Chooses between a first-time save of the whole catalogue and an update of stored chapter
        // content. In both cases the picked ids are sent to the service afterwards.
        Box<CatalogueBean> boxCatalogue = ObjectBox.get().boxFor(CatalogueBean.class);
        //查询CatalogueBean表，查看是否有内容
        List<CatalogueBean> catalogueBeanList = boxCatalogue.query()
                .equal(CatalogueBean_.novelId, msBookId)
                .and().equal(CatalogueBean_.userId,App.UserInfo().getUserId())
                .build()
                .find();
        // No catalogue rows exist yet for this novel and user. One row per chapter of every volume
        // is written from jsonNavObject, each with downloading 0 and taking its volume id, name
        // and update time from its volume.
        if (catalogueBeanList.size() == 0) {
            try {
                //小说第一次下载，先保存目录到数据库
                JSONArray volumesArray = jsonNavObject.getJSONArray("vs");
                for (int vi = 0; vi < volumesArray.length(); vi++) {//遍历卷数组
                    JSONObject volume = volumesArray.getJSONObject(vi);
                    JSONArray chaptersArray = volume.getJSONArray("cs");
                    for (int ci = 0; ci < chaptersArray.length(); ci++) {//遍历章数组
                        JSONObject chapter = chaptersArray.getJSONObject(ci);
                        CatalogueBean cb = new CatalogueBean();
                        cb.novelId = msBookId;
                        cb.userId = App.UserInfo().getUserId();
                        cb.voluId = volume.getString("vId");
                        cb.voluName = volume.getString("name");
                        cb.voluIndex = vi;
                        cb.chapterIndex = ci;
                        cb.chapterName = chapter.getString("name");
                        cb.chapterId = chapter.getString("cid");
                        cb.updateAt = volume.getInt("updateAt");
                        cb.downloading = 0;
                        boxCatalogue.put(cb);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //修改数据库,要下载的内容未加入下载队列其downloading为0;修改为1
            Box<NovelContentBean> novelContentBeanBox = ObjectBox.get().boxFor(NovelContentBean.class);
            //查询章节内容
            for(int i = 0; i < mListDownLoadChapterId.size(); i++) {
                // Looks up stored content rows by novel and chapter id only; userId is not part of
                // this query.
                List<NovelContentBean> listNovelContent = novelContentBeanBox.query().equal(NovelContentBean_.novelId,msBookId)
                        .and().equal(NovelContentBean_.chapterId,mListDownLoadChapterId.get(i))
                        .build().find();
                // A picked chapter with no stored content has nothing to update here.
                if(listNovelContent.size() == 0) continue;
                // Only the first match gets downloading 1, but put writes back every row that was
                // found.
                listNovelContent.get(0).downloading = 1;
                novelContentBeanBox.put(listNovelContent);
            }
        }
        // The ids are copied into a new list, so clearing the selection in addMsg afterwards does
        // not empty the list carried in the bundle.
        List<String> listChapterId = new ArrayList<>();
        for (int i = 0; i < mListDownLoadChapterId.size(); i++) {
            listChapterId.add(mListDownLoadChapterId.get(i));
        }
        Bundle bundle = new Bundle();
        // The cast holds because listChapterId is created as an ArrayList just above.
        bundle.putStringArrayList("chapter", (ArrayList<String>) listChapterId);
        bundle.putString("bookid", msBookId);
        addMsg(serviceMessenger, bundle);
    }
    /**
     * 判断当前章节是否已经下载
     */
    private int havaDownload(String dChapterId) {
        // Returns the downloading value of the one catalogue row matching this novel and chapter,
        // for any user. When no row or several rows match, the result is 0.
        Box<CatalogueBean> catalogueBeanBox = ObjectBox.get().boxFor(CatalogueBean.class);
        List<CatalogueBean> list = catalogueBeanBox.query()
                .equal(CatalogueBean_.novelId, msBookId)
                .and().equal(CatalogueBean_.chapterId, dChapterId)
                .build().find();
        if (list.size() == 1) {
            return list.get(0).downloading;
        }
        return 0;
    }
    /**
     * 查找章节在下载列表中的位置，不在列表中返回-1
     */
    private int haveAddDownload(List<String> chapterIds, String id) {
        // Linear search by equals for the first match. The returned position is used to remove the
        // same entry from all three parallel lists.
        for (int i = 0; i < chapterIds.size(); i++) {
            if (chapterIds.get(i).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs only after message 1 has built both the catalogue and the adapter. Each section costs
     * one ObjectBox query, so the loop runs on a pool thread and posts the adapter refresh back to
     * the UI thread.
     */
    private void refreshDownLoad() {
        if (mCourseInfo != null && chapterAdapter != null) {
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mCourseInfo.chapterInfos.size(); i++) {
                        ChapterInfo chapterInfo = mCourseInfo.chapterInfos.get(i);
                        int iChapterSize = chapterInfo.sectionInfos.size();
                        int iDownloadSize = 0;
                        for (int j = 0; j < iChapterSize; j++) {
                            SectionInfo sectionInfo = mCourseInfo.chapterInfos.get(i).sectionInfos.get(j);
                            sectionInfo.havedownload = haveDownLoad(sectionInfo.sectionId);
                            // For example, a chapter whose sections have states 2, 2 and 1 counts
                            // iDownloadSize 2, adds 1 to miDownloadSize, and ends with
                            // havedownload false because 2 is not 3. The count added to
                            // miDownloadSize covers states 0 and 1, and each run adds to it.
                            if (sectionInfo.havedownload == 2) {
                                iDownloadSize++;
                            } else {
                                miDownloadSize++;
                            }
                        }
                        // Chapter selection flags are reset here, but section selection flags are
                        // left as they are.
                        mCourseInfo.chapterInfos.get(i).haveSelect = false;
                        mCourseInfo.chapterInfos.get(i).havedownload = chapterInfo.sectionInfos.size() == iDownloadSize;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chapterAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * 0 未下载， 1 下载中 2 已下载
     */
    private int haveDownLoad(String chapterId) {
        // Same lookup as havaDownload, but also filtered by userId, matching how downloadNovel
        // writes catalogue rows. Returns 0 (not downloaded) unless exactly one row matches.
        Box<CatalogueBean> catalogueBeanBox = ObjectBox.get().boxFor(CatalogueBean.class);
        List<CatalogueBean> list = catalogueBeanBox.query()
                .equal(CatalogueBean_.novelId, msBookId).and()
                .equal(CatalogueBean_.userId, App.UserInfo().getUserId()).and()
                .equal(CatalogueBean_.chapterId, chapterId)
                .build().find();
        if (list.size() == 1) {
            return list.get(0).downloading;
        }
        return 0;
    }

    /**
     * type 1 picks the detail endpoint and type 2 the add endpoint. Any other value leaves an
     * empty base URL.
     */
    private void setNovelData(int type, String bookid) {
        String novelUrl = "";
        switch (type) {
            case 1:
                novelUrl = Constant.NOVEDETAIL;
                break;
            case 2:
                novelUrl = Constant.ADDNOVEL;
                break;
            default:
                break;
        }
        OkHTTPManger.getInstance().postAsynBackString(novelUrl + "?novelId=" + bookid + "&userId=" + App.UserInfo().getUserId(), null, new MyDataCallBack() {
            @Override
            public void requestSuccess(Object result) {
                String msg = result.toString();
                if (!TextUtils.isEmpty(msg)) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        int resultCode = jsonObject.getInt("status");
                        // Statuses 0 to 3 count as success. "data" is read only so that a missing
                        // object throws into the error path, and message 1 then rebuilds the
                        // adapter from the current mCourseInfo.
                        if (resultCode == 0 || resultCode == 1 || resultCode == 2 || resultCode == 3) {
                            jsonObject.getJSONObject("data");
                            mHandler.sendEmptyMessage(1);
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

            @Override
            public void requestFailure(Request request, IOException e) {
                mHandler.sendEmptyMessage(2);
                connectError();
            }

            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }
        });
    }


    /**
     * Created as an activity field, so it runs on the main looper and network callbacks can safely
     * request UI work through it. Message 1 assumes getNavData has filled mCourseInfo.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    chapterAdapter = new ChapterAdapter(mContext, mCourseInfo, "");
                    chapterAdapter.setSelect(true);
                    // Keeps up to 100 off-screen item views bound, so they are not rebound while
                    // scrolling.
                    lvMenu.setItemViewCacheSize(100);
                    lvMenu.setAdapter(chapterAdapter);
                    tvTitle.setText(msTotalTitle);
                    // refreshDownLoad works asynchronously, so expand(0) and the listeners below
                    // take effect first, and the stored states show up when its
                    // notifyDataSetChanged arrives.
                    refreshDownLoad();
                    chapterAdapter.expand(0);

                    chapterAdapter.setOnItemClickListener(new ChapterAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onClick(View view, ChapterAdapter.ViewName viewName, int chapterIndex, int sectionIndex, String sectionId) {
                            switch (viewName) {
                                case SECTION_ITEM:
                                    // Only taps on the section's image view change the selection;
                                    // taps on other views of the row are ignored.
                                    if (view instanceof ImageView) {
                                        //小节图标
                                        if (haveAddDownload(mListDownLoadChapterId, sectionId) != -1) {
                                            //删除下载
                                            int iPosition = haveAddDownload(mListDownLoadChapterId, sectionId);
                                            /**
                                             * 从下载列表中删除数据
                                             */
                                            mListDownLoadChapterId.remove(iPosition);
                                            // iPosition is an int, so List.remove picks the index
                                            // overload and removes the entry at that position, not
                                            // the value.
                                            mChapterList.remove(iPosition);
                                            mSectionList.remove(iPosition);
                                            mCourseInfo.chapterInfos.get(chapterIndex).sectionInfos.get(sectionIndex).haveSelect = false;
                                            //将显示图片改为未选择
                                            ((ImageView) view).setImageDrawable(getDrawable(R.drawable.icon_download_select));
                                        } else {
                                            //加入下载
                                            mListDownLoadChapterId.add(sectionId);
                                            mChapterList.add(chapterIndex);
                                            mSectionList.add(sectionIndex);
                                            mCourseInfo.chapterInfos.get(chapterIndex).sectionInfos.get(sectionIndex).haveSelect = true;
                                            //将显示图片改为已选择
                                            ((ImageView) view).setImageDrawable(getDrawable(R.drawable.icon_download_selected));
                                        }
                                        // The label turns into cancel-all when the number of picks
                                        // equals miDownloadSize. For example, with miDownloadSize
                                        // 5, the fifth pick switches it to "取消全选".
                                        if (mListDownLoadChapterId.size() > 0) {
                                            mlayFreeDownload.setVisibility(View.VISIBLE);
                                            tvTotalDownload.setText(mListDownLoadChapterId.size() + "");
                                            if (miDownloadSize == mListDownLoadChapterId.size()) {
                                                tvSelectAll.setText("取消全选");
                                                mbSelectAll = true;
                                            }else {
                                                tvSelectAll.setText("全选");
                                                mbSelectAll = false;
                                            }
                                        } else {
                                            mlayFreeDownload.setVisibility(View.GONE);
                                            tvTotalDownload.setText("0");
                                            tvSelectAll.setText("全选");
                                            mbSelectAll = false;
                                        }
                                        // Counts the picks that belong to this chapter. For
                                        // example, a chapter with 4 sections and 4 matching
                                        // entries gets flagged as selected, and 3 entries clear
                                        // the flag.
                                        int iSelectNum = 0;
                                        for (int i = 0; i < mChapterList.size(); i++) {
                                            if (mChapterList.get(i) == chapterIndex) {
                                                iSelectNum++;
                                            }
                                        }
                                        if (iSelectNum == mCourseInfo.chapterInfos.get(chapterIndex).sectionInfos.size()) {
                                            mCourseInfo.chapterInfos.get(chapterIndex).haveSelect = true;
                                            chapterAdapter.notifyDataSetChanged();
                                        } else {
                                            mCourseInfo.chapterInfos.get(chapterIndex).haveSelect = false;
                                            chapterAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                case CHAPTER_ITEM:
                                    //章节组图标
                                    if (view instanceof ImageView) {
                                        if (mCourseInfo.chapterInfos.get(chapterIndex).haveSelect) {
                                            //havaSelect = true, 点击之后变为未选择，应该做删除操作
                                            mCourseInfo.chapterInfos.get(chapterIndex).haveSelect = false;
                                            // The loop walks backwards, so removing position i
                                            // never shifts entries that are still to be visited.
                                            for (int i = mChapterList.size() - 1; i >= 0; i--) {
                                                if (mChapterList.get(i) == chapterIndex) {
                                                    mListDownLoadChapterId.remove(i);
                                                    mSectionList.remove(i);
                                                    mChapterList.remove(i);
                                                }
                                            }
                                            // Deselecting a chapter clears the flag of every one
                                            // of its sections, including those that never entered
                                            // the lists.
                                            for (int i = 0; i < mCourseInfo.chapterInfos.get(chapterIndex).sectionInfos.size(); i++) {
                                                mCourseInfo.chapterInfos.get(chapterIndex).sectionInfos.get(i).haveSelect = false;
                                            }
                                        } else {
                                            /**
                                             * haveSelect = false; 将其均变为已选择
                                             * 1.将mChapterList和mSectionList和mListDownloadId
                                             * 中的相关数据删除，防止重复添加
                                             * 2.然后在对mChapterList和mSectionList和mListDownloadId添加
                                             */
                                            for (int i = mChapterList.size() - 1; i >= 0; i--) {
                                                if (mChapterList.get(i) == chapterIndex) {
                                                    mListDownLoadChapterId.remove(i);
                                                    mSectionList.remove(i);
                                                    mChapterList.remove(i);
                                                }
                                            }
                                            // Every section gets flagged as selected, but only
                                            // state-0 sections enter the lists. For example,
                                            // states 0, 2 and 0 add two ids, with section indices
                                            // 0 and 2.
                                            mCourseInfo.chapterInfos.get(chapterIndex).haveSelect = true;
                                            for (int i = 0; i < mCourseInfo.chapterInfos.get(chapterIndex).sectionInfos.size(); i++) {
                                                SectionInfo sectionInfo = mCourseInfo.chapterInfos.get(chapterIndex).sectionInfos.get(i);
                                                if (sectionInfo.havedownload == 0) {
                                                    mListDownLoadChapterId.add(sectionInfo.sectionId);
                                                    mSectionList.add(sectionInfo.sectionIndex);
                                                    mChapterList.add(sectionInfo.chapterIndex);
                                                }
                                                sectionInfo.haveSelect = true;
                                            }
                                        }
                                        chapterAdapter.notifyDataSetChanged();
                                        if (mListDownLoadChapterId.size() > 0) {
                                            mlayFreeDownload.setVisibility(View.VISIBLE);
                                            tvTotalDownload.setText(mListDownLoadChapterId.size() + "");
                                            if (miDownloadSize == mListDownLoadChapterId.size()) {
                                                tvSelectAll.setText("取消全选");
                                                mbSelectAll = true;
                                            }else {
                                                mbSelectAll = false;
                                                tvSelectAll.setText("全选");
                                            }
                                        } else {
                                            mlayFreeDownload.setVisibility(View.GONE);
                                            tvTotalDownload.setText("0");
                                            tvSelectAll.setText("全选");
                                            mbSelectAll = false;
                                        }
                                    }
                                    break;
                            }
                        }
                    });
                    // On each scroll state change, the first visible adapter position is compared
                    // with the index the adapter reports as current. The floating header shows
                    // only when the list is scrolled past it and the name is non-empty, and -1
                    // always hides it.
                    lvMenu.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            int firstPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            int chapterIndex = chapterAdapter.getCurrentChapterIndex();
                            if (chapterIndex == -1) {
                                tvChapterName.setVisibility(View.GONE);
                                layChapter.setVisibility(View.GONE);
                            } else {
                                if (firstPos > chapterIndex) {
                                    String chapterName = chapterAdapter.getCurrentChapterName();
                                    if (!TextUtils.isEmpty(chapterName)) {
                                        layChapter.setVisibility(View.VISIBLE);
                                        tvChapterName.setVisibility(View.VISIBLE);
                                        tvChapterName.setText(chapterName);
                                    } else {
                                        tvChapterName.setVisibility(View.GONE);
                                        layChapter.setVisibility(View.GONE);
                                    }
                                } else {
                                    tvChapterName.setVisibility(View.GONE);
                                    layChapter.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    // Loading and error views are hidden only after a successful build.
                    viewLoading.setVisibility(View.GONE);
                    viewErrorNet.setVisibility(View.GONE);
                    break;
                case 2:
                    // Only the error view is shown here; the loading view keeps its current
                    // visibility.
                    viewErrorNet.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected int setLayout() {
        return R.layout.activity_download;
    }

    /**
     * Result code passed to setResult when this screen closes.
     */
    private final int DOWNLOAD_CODE = 273;
    @Override
    public void finish() {
        try {
            // unbindService throws when the service is not bound. The empty catch lets both finish
            // and onDestroy try to unbind without failing.
            unbindService(serviceConnection);
        }catch (Exception e) {

        }
        // Reuses the launching intent, so the caller gets its own extras back plus "bookid" and
        // "chapterid".
        Intent intent = getIntent();
        intent.putExtra("bookid", msBookId);
        intent.putExtra("chapterid", msChapterId);
        setResult(DOWNLOAD_CODE,intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Already unbound when finish ran first.
            unbindService(serviceConnection);
        }catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Handed to the service as replyTo in addMsg. Its handler is created with this field on the
     * main thread, so replies are handled there.
     */
    private Messenger clientMessenger = new Messenger(new ClientHandler());

    private class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECEIVE_MESSAGE_CODE:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // A reply carries the id of one finished chapter under "chapter".
                        // mCourseInfo must already be built when a reply is handled.
                        String chapterid = bundle.getString("chapter");
                        for (int i = 0; i < mCourseInfo.chapterInfos.size(); i++) {
                            ChapterInfo chapterInfo = mCourseInfo.chapterInfos.get(i);
                            for (int j = 0; j < chapterInfo.sectionInfos.size(); j++) {
                                SectionInfo sectionInfo = chapterInfo.sectionInfos.get(j);
                                if (sectionInfo.sectionId.equals(chapterid)) {
                                    sectionInfo.havedownload = 2;
                                    sectionInfo.haveSelect = false;
                                    // This break leaves only the inner loop; the outer loop keeps
                                    // scanning the remaining chapters for the same id.
                                    break;
                                }
                            }
                        }
                    } else {
                        // A reply without a bundle changes nothing and skips the adapter refresh.
                        return;
                    }
                    chapterAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
