/*
 * Loads one novel's catalogue from a server and shows it as an expandable list of volumes ("vs"),
 * each holding its chapters ("cs"), through ChapterAdapter. setData reads the book id and title,
 * and getNavData builds a CourseInfo of ChapterInfo/SectionInfo objects in the network callback.
 * The callback then posts message 1, or message 2 on any failure, to mHandler. Message 1 installs
 * the adapter and a scroll listener, then starts refreshDownLoad, which on a background thread
 * reads each entry's stored download state from ObjectBox and finally sets isLoadAll on the UI
 * thread. The order button reverses volumes and their entries in place, and only works after that
 * scan; tapping an entry opens ReadingActivity with its id.
 */
package com.app.bookstore.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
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
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.CloneUtils;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.ObjectBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogueActivity extends BaseActivity {
    private TextView tvTitle,tvChapterName,tvTotalTitle;
    private ImageView ivBack, ivOrderBy;
    /**
     * Built by the network callback, then shared by mHandler, the background download scan and the
     * reorder click. All of them mutate the same objects that the adapter displays.
     */
    private CourseInfo mCourseInfo;
    private ChapterAdapter chapterAdapter;
    private LinearLayout layChapter;
    private String msNovelId, msBookName,msTotalTitle;
    private View viewLoading;
    private JSONObject jsonNavObject;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private View viewNetData;
    /**
     * Incremented during refreshDownLoad once for each entry whose stored state is not 2. It is
     * never reset.
     */
    private int miDownloadSize = 0;
    /**
     * isLoadAll becomes true only after the background scan has finished writing havedownload and
     * the adapter has been notified. The reorder click is gated on it, so the reversal never runs
     * alongside that scan.
     */
    private boolean isLoadAll = false, mbOrderBy=false;

    @Override
    protected void setView() {
        tvTitle = findViewById(R.id.toolbar_title);
        ivBack = findViewById(R.id.toolbar_back);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.lv_chapter);
        viewLoading = fvbi(R.id.loadding);
        layChapter = findViewById(R.id.lay_chapter);
        tvChapterName = findViewById(R.id.tv_chapterName);
        viewNetData = fvbi(R.id.err_net);
        ivOrderBy = fvbi(R.id.iv_orderby);
        tvTotalTitle=fvbi(R.id.tv_total_title);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ivBack.setOnClickListener(this);
        layChapter.setOnClickListener(this);
        ivOrderBy.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The same two extra keys are passed on to ReadingActivity when an entry is opened.
        msNovelId = getIntent().getStringExtra("ARG_FLIP_BOOK_ID");
        msBookName = getIntent().getStringExtra("ARG_FLIP_TITLE");
        tvTitle.setText(msBookName);
        getNavData(msNovelId);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_catalogue;
    }


    private void getNavData(String novelId) {
        // The user id is included in the query along with the novel id.
        String url = Constant.NOVELCHAPTER + "?novelId=" + novelId + "&userId=" + App.UserInfo().getUserId();
        OkHTTPManger.getInstance().postAsynBackString(url, null, new MyDataCallBack() {
            @Override
            public void requestSuccess(Object response) {
                String msResponse = response.toString();
                if (!TextUtils.isEmpty(msResponse)) {
                    try {
                        JSONObject o_Rst = new JSONObject(msResponse);
                        int iStatus = o_Rst.getInt("status");
                        if (iStatus == 0) {
                            mCourseInfo = new CourseInfo();
                            jsonNavObject = o_Rst.getJSONObject("data");
                            JSONArray vArray = jsonNavObject.getJSONArray("vs");
                            // The total comes from the server's "vc" field rather than from
                            // counting the entries. For example, status text S and vc 120 give "S
                            // 共120章".
                            int iTotalCount=jsonNavObject.getInt("vc");
                            String sStatus=jsonNavObject.getString("us")==null?"":jsonNavObject.getString("us");
                            msTotalTitle= sStatus+"   共"+iTotalCount+"章";
                            for (int i = 0; i < vArray.length(); i++) {
                                JSONObject vJsonObject = vArray.getJSONObject(i);
                                ChapterInfo chapterInfo = new ChapterInfo();
                                // chapterIndex is the volume's position in "vs". The adapter's
                                // expand and narrow calls use it, and the reorder rewrites it.
                                chapterInfo.chapterIndex = i;
                                JSONArray cJsonArray = vJsonObject.getJSONArray("cs");
                                // The displayed name carries the entry count. For example, a
                                // volume named V with 25 entries shows "V   25章".
                                String chapterName = vJsonObject.getString("name") + "   " + cJsonArray.length() + "章";
                                chapterInfo.name =chapterName;
                                for (int j = 0; j < cJsonArray.length(); j++) {
                                    SectionInfo sectionInfo = new SectionInfo();
                                    sectionInfo.chapterIndex = i;
                                    sectionInfo.sectionIndex = j;
                                    sectionInfo.sectionId = cJsonArray.getJSONObject(j).getString("cid");
                                    sectionInfo.haveSelect = false;
                                    // 0 is a placeholder until refreshDownLoad replaces it with
                                    // the stored state for this entry id.
                                    sectionInfo.havedownload = 0;
                                    sectionInfo.name = cJsonArray.getJSONObject(j).getString("name");
                                    chapterInfo.sectionInfos.add(sectionInfo);
                                }
                                chapterInfo.haveSelect = false;
                                // A volume with no entries counts as fully downloaded. Any other
                                // volume starts as false until the scan recomputes it.
                                chapterInfo.havedownload = cJsonArray.length() == 0;
                                mCourseInfo.chapterInfos.add(chapterInfo);
                            }
                            // Posted only after every volume has been parsed. A JSONException
                            // partway through sends message 2 instead, even though mCourseInfo is
                            // already partly filled.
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
     * Message 1 builds the list UI from mCourseInfo. Message 2 hides the loading view and shows
     * the network error view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    chapterAdapter = new ChapterAdapter(CatalogueActivity.this, mCourseInfo, "");
                    // A cache of 100 item views keeps up to 100 off-screen rows bound instead of
                    // rebinding them on scroll.
                    recyclerView.setItemViewCacheSize(100);
                    recyclerView.setAdapter(chapterAdapter);
                    tvTotalTitle.setText(msTotalTitle);
                    // Must run after chapterAdapter is assigned, because refreshDownLoad returns
                    // early while the adapter is null.
                    refreshDownLoad();
                    chapterAdapter.setOnItemClickListener(new ChapterAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onClick(View view, ChapterAdapter.ViewName viewName, int position, int section, String chapterID) {
                            switch (viewName) {
                                case CHAPTER_ITEM:
                                    break;
                                case SECTION_ITEM:
                                    // position is the volume index and section is the entry index
                                    // within it. Both are read from the current mCourseInfo, so
                                    // after a reversal they resolve to the entry now shown at that
                                    // spot.
                                    startActivity(new Intent(CatalogueActivity.this, ReadingActivity.class)
                                            .putExtra("ARG_FLIP_TITLE", msBookName)
                                            .putExtra("ARG_FLIP_BOOK_ID", msNovelId)
                                            .putExtra("ARG_CHAPTERID", true)
                                            .putExtra("ARG_FLIP_CHAPTER_ID", mCourseInfo.chapterInfos.get(position).sectionInfos.get(section).sectionId));
                                    break;
                            }
                        }
                    });

                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // When the user scrolls past the header row of the currently expanded
                            // volume, that volume's name is pinned in layChapter. Tapping it
                            // collapses the volume.
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                            int position = chapterAdapter.getCurrentChapterIndex();
                            // A value of -1 is treated as no current volume, and the pinned bar is
                            // hidden.
                            if (position != -1) {
                                if (firstVisiblePosition > position) {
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
                            } else {
                                tvChapterName.setVisibility(View.GONE);
                                layChapter.setVisibility(View.GONE);
                            }

                        }
                    });
                    // The first volume starts expanded, and the loading and error views are hidden
                    // only after the list is fully set up.
                    chapterAdapter.expand(0);
                    viewLoading.setVisibility(View.GONE);
                    viewNetData.setVisibility(View.GONE);
                    break;
                case 2:
                    viewLoading.setVisibility(View.GONE);
                    viewNetData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private void refreshDownLoad() {
        if (mCourseInfo == null || chapterAdapter == null) {
            return;
        }
        // A new pool is created on each call, and the scan runs off the main thread.
        Executor executor = Executors.newCachedThreadPool();      //创建一个可缓存线程池
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Writes havedownload directly into the objects the adapter displays. The adapter
                // is told about the changes only once, at the end, on the UI thread.
                for (int i = 0; i < mCourseInfo.chapterInfos.size(); i++) {
                    ChapterInfo chapterInfo = mCourseInfo.chapterInfos.get(i);
                    int count = 0;
                    for (int j = 0; j < chapterInfo.sectionInfos.size(); j++) {
                        SectionInfo section = mCourseInfo.chapterInfos.get(i).sectionInfos.get(j);
                        section.havedownload = haveDownLoad(section.sectionId);
                        // Only state 2 counts as downloaded. For example, a volume with 10 entries
                        // is marked downloaded only if all 10 have state 2; with 9, it stays
                        // false.
                        if (section.havedownload == 2) {
                            count += 1;
                        } else {
                            miDownloadSize += 1;
                        }
                    }
                    mCourseInfo.chapterInfos.get(i).haveSelect = false;
                    mCourseInfo.chapterInfos.get(i).havedownload = chapterInfo.sectionInfos.size() == count;
                }
                // The adapter must be notified on the UI thread. isLoadAll is set in the same
                // step, which unlocks the reorder button.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chapterAdapter.notifyDataSetChanged();
                        isLoadAll = true;
                    }
                });
            }
        };
        executor.execute(runnable);
    }

    /**
     * Looks up the saved record for this novel, user and entry id, and returns its downloading
     * value. Zero matches, or more than one, give 0.
     */
    private int haveDownLoad(String ChapterId) {
        List<CatalogueBean> catalogueBeans;
        catalogueBeans = ObjectBox.get().boxFor(CatalogueBean.class).query()
                .equal(CatalogueBean_.novelId, msNovelId)
                .and().equal(CatalogueBean_.userId, App.UserInfo().getUserId())
                .and().equal(CatalogueBean_.chapterId, ChapterId)
                .build().find();
        if ((catalogueBeans.size() == 1)) {
            return catalogueBeans.get(0).downloading;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.lay_chapter:
                // Collapses the volume whose name is pinned and hides the bar.
                chapterAdapter.narrow(chapterAdapter.getCurrentChapterIndex());
                layChapter.setVisibility(View.GONE);
                break;
            case R.id.iv_orderby:
                // Ignored until the background scan has finished.
                if(!isLoadAll){
                    return;
                }
                if (mCourseInfo == null || chapterAdapter == null) {
                    return;
                }
                // All volumes are collapsed first, so that no expanded state is left attached to
                // an index whose content is about to move.
                for (int i = 0; i < mCourseInfo.chapterInfos.size(); i++) {
                    ChapterInfo chapterInfo = mCourseInfo.chapterInfos.get(i);
                    chapterAdapter.narrow(chapterInfo.chapterIndex);
                }
                // Flips the flag on each tap. The reversal below runs the same way either way,
                // because reversing twice restores the original order.
                if(mbOrderBy){
                    mbOrderBy=false;
                }else{
                    mbOrderBy=true;
                }
                // A snapshot of the whole structure, so that every read in the loop comes from the
                // old order while mCourseInfo is overwritten. With 3 volumes, writing slot 0 from
                // old slot 2 still leaves old slot 0 readable in the copy for slot 2.
                CourseInfo copy= CloneUtils.cloneTo(mCourseInfo);
                int chapterCount = copy.chapterInfos.size();
                for (int i = 0; i < chapterCount; i++) {
                    // Only these fields move between volume objects. The volume objects themselves
                    // stay in their list positions, and their entry lists are replaced below.
                    mCourseInfo.chapterInfos.get(i).haveSelect = copy.chapterInfos.get(chapterCount - 1 - i).haveSelect;
                    mCourseInfo.chapterInfos.get(i).name = copy.chapterInfos.get(chapterCount - 1 - i).name;
                    mCourseInfo.chapterInfos.get(i).havedownload = copy.chapterInfos.get(chapterCount - 1 - i).havedownload;
                    mCourseInfo.chapterInfos.get(i).chapterIndex = i;
                    // Volume i receives clones of volume chapterCount-1-i's entries, and their fields are
                    // then filled in reverse order. For 3 entries, new entry 0 takes old entry 2.
                    // chapterIndex and sectionIndex are reset to the new positions.
                    mCourseInfo.chapterInfos.get(i).sectionInfos=deepCopySections(copy.chapterInfos.get(chapterCount - 1 - i).sectionInfos);
                    int sectionCount=copy.chapterInfos.get(chapterCount - 1 - i).sectionInfos.size();
                    for (int j = 0; j < sectionCount; j++) {
                        mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).name = copy.chapterInfos.get(chapterCount - 1 - i).sectionInfos.get(sectionCount - 1- j).name;
                        mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).sectionId = copy.chapterInfos.get(chapterCount - 1 - i).sectionInfos.get(sectionCount - 1- j).sectionId;
                        mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).havedownload = copy.chapterInfos.get(chapterCount - 1 - i).sectionInfos.get(sectionCount -1 - j).havedownload;
                        mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).haveSelect = copy.chapterInfos.get(chapterCount - 1 - i).sectionInfos.get(sectionCount - 1 -j).haveSelect;
                        mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).chapterIndex = i;
                        mCourseInfo.chapterInfos.get(i).sectionInfos.get(j).sectionIndex = j;
                    }
                }
                chapterAdapter.notifyDataSetChanged();
                // After the reorder, the list is scrolled toward adapter position 4.
                recyclerView.smoothScrollToPosition(4);
                break;
        }

    }
    /**
     * 将集合1中的数据给集合2
     * @param sections
     * @return
     */
    public  List<SectionInfo> deepCopySections(List<SectionInfo> sections){
        // Each element goes through SectionInfo.clone, so the returned list holds objects separate
        // from the source list's. The reorder loop then overwrites them without changing the
        // snapshot it reads from.
        List<SectionInfo> listCopy = new ArrayList<SectionInfo>();
        for (SectionInfo section : sections) {
            listCopy.add((SectionInfo) section.clone());
        }
        return listCopy ;
    }
}
