/*
 * Shows the user's reading history as a paged list with pull-to-refresh, load-more and a clear-all
 * action. getNetData issues either a page request or a clear request, and the callback hands the
 * result to mHandler. mHandler uses what 1 for a parsed page, 2 for any failure and 3 for a
 * completed clear. miPage, hasMore and arrListNovelHistory are shared by the listeners, the
 * callback and mHandler. Refresh, retry and every resume after the first reset to page 1 and empty
 * the list before reloading.
 */
package com.app.bookstore.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bookstore.R;
import com.app.bookstore.adapter.QuickAdapter;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseActivity;
import com.app.bookstore.bean.NoveHistoryBean;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.LoadMoreFooter;
import com.app.bookstore.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : activity_novelhistory
 */
public class NovelHistoryActivity extends BaseActivity {


    private TextView tvTitle;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Backs quickAdapter directly. Pages are appended to it in mHandler, and it is emptied before
     * any page-1 reload or after a clear.
     */
    private List<NoveHistoryBean> arrListNovelHistory;
    private RelativeLayout layErrorNet;
    private View viewErrorNet;
    private View viewLoading;
    private ImageView ivBack;
    private RelativeLayout layNoHistory;
    private TextView tvClear;
    private LinearLayout layBack;
    private QuickAdapter quickAdapter;
    /**
     * Sent as the page query parameter. Load-more increments it before requesting; refresh, retry
     * and resume set it back to 1.
     */
    private int miPage = 1;
    /**
     * Copied from the server's "more" flag on each page; once false, load-more is marked as having
     * no more data.
     */
    private boolean hasMore = false;
    /**
     * Lets the first onResume skip its reload, because setData has already requested page 1.
     */
    private boolean mbFirstLoad = true;

    @Override
    protected int setLayout () {
        return R.layout.activity_novelhistory;
    }

    @Override
    protected void setView () {
        tvTitle = fvbi(R.id.tv_title);
        recyclerView = fvbi(R.id.recyclerView);
        smartRefreshLayout = fvbi(R.id.refreshLayout);
        layErrorNet = fvbi(R.id.lay_err_net);
        tvClear = fvbi(R.id.tv_clear);
        viewLoading = fvbi(R.id.loadding);
        viewErrorNet = fvbi(R.id.err_net);
        ivBack = fvbi(R.id.toolbar_back);
        layNoHistory = fvbi(R.id.lay_no_history);
        layBack = fvbi(R.id.lay_back);
        viewErrorNet.setOnClickListener(this);

        // The water-drop header and LoadMoreFooter replace the layout's default refresh
        // indicators.
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setEnableLoadMore(true);
        //下拉刷新
        smartRefreshLayout.setRefreshHeader(new WaterDropHeader(NovelHistoryActivity.this));
        //加载更多
        smartRefreshLayout.setRefreshFooter(new LoadMoreFooter(NovelHistoryActivity.this));

        layErrorNet.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        layBack.setOnClickListener(this);
        layNoHistory.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is emptied and the adapter notified before the request, so old rows vanish
        // while page 1 loads. quickAdapter exists by then because setData runs before any user
        // gesture.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh (@NonNull RefreshLayout refreshLayout) {
                miPage = 1;
                arrListNovelHistory.clear();
                viewErrorNet.setVisibility(View.GONE);
                quickAdapter.notifyDataSetChanged();
                getNetData(1, App.UserInfo().getUserId());
            }

        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore (@NonNull RefreshLayout refreshLayout) {
                // Increments before requesting. With pages 1 and 2 shown, miPage becomes 3 and
                // page=3 is fetched, and its rows are appended after the existing ones.
                miPage++;
                getNetData(1, App.UserInfo().getUserId());
            }

        });

    }

    @Override
    protected void setData () {
        tvTitle.setText(getString(R.string.novelhistory));
        // Created here rather than in setView, so the listeners registered there must not fire
        // before setData has run.
        arrListNovelHistory = new ArrayList<NoveHistoryBean>();
        quickAdapter = new QuickAdapter<NoveHistoryBean> (arrListNovelHistory) {
            @Override
            public int getLayoutId (int viewType) {
                return R.layout.listitem_novel_history;
            }

            @Override
            public void convert (VH vh, final NoveHistoryBean data, int position) {
                vh.setText(R.id.tv_bookname, data.getName());
                // Each row shows the book name, the chapter reached and the reading time, with
                // fixed prefixes.
                vh.setText(R.id.tv_readprogress, "阅读到：" + data.getCName());
                vh.setText(R.id.tv_readdate, "阅读时间：" + data.getTime());

                RelativeLayout layHistory = vh.getView(R.id.lay_history);
                ImageView ivBookPic = vh.getView(R.id.iv_bookpic);

                // Glide loads the cover with the application context and shows icon_img_err if
                // loading fails.
                Glide.with(App.getInstance()).load(data.getPic()).error(getDrawable(R.drawable.icon_img_err)).into(ivBookPic);

                layHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        // Reading opens only when the chapter id is non-empty and not the literal
                        // text "null". Otherwise a toast is shown and nothing starts.
                        if (!TextUtils.isEmpty(data.getCId()) && !"null".equals(data.getCId())) {
                            startActivity(new Intent(NovelHistoryActivity.this, ReadingActivity.class)
                                    .putExtra("ARG_FLIP_BOOK_ID", data.getNId())
                                    .putExtra("ARG_FLIP_CHAPTER_ID",data.getCId() )
                                    .putExtra("ARG_FLIP_TITLE",data.getName() ));
                        } else {
                            ToastUtils.showToast("此图书章节异常，暂停阅读！");
                        }

                    }
                });
            }
        };

        // The first load uses the full-screen loading view rather than the dialog used by the
        // clear action.
        viewLoading.setVisibility(View.VISIBLE);
        viewErrorNet.setVisibility(View.GONE);
        getNetData(1, App.UserInfo().getUserId());
    }


    /**
     * Type 1 requests history page miPage; type 2 clears the history. The callers use only these
     * two values.
     */
    private void getNetData (final int intOptype, String userId) {
        String url = "";
        if (intOptype == 1) {   //图书列表
            url = Constant.NOVEHISTORY + "?userId=" + userId + "&page=" + miPage;
        } else if (intOptype == 2) { // 清除
            url = Constant.CLEARNOVELHISTORY + "?userId=" + userId;
        }
        // No body parameters are sent; the user id and page travel in the query string.
        OkHTTPManger.getInstance().postAsynBackString(url, null,
                new MyDataCallBack() {
                    @Override
                    public void requestSuccess(Object o) {
                        String Objectstr = o.toString();
                        if (!TextUtils.isEmpty(Objectstr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(Objectstr);
                                int status = jsonObject.getInt("status");
                                if (status == 0) {
                                    if (intOptype == 1) {
                                        JSONObject joData = jsonObject.getJSONObject("data");
                                        JSONArray jsonArray = joData.getJSONArray("ns");
                                        hasMore = joData.getBoolean("more");

                                        // The rows join the adapter's list in mHandler, on the main thread.
                                        List<NoveHistoryBean> arrPage = new ArrayList<>();
                                        // Each array element is parsed on its own into a
                                        // NoveHistoryBean. An empty array yields an empty page,
                                        // which mHandler still appends and evaluates.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            NoveHistoryBean noveHistoryBean = new Gson().fromJson(jsonArray.get(i).toString(), NoveHistoryBean.class);
                                            arrPage.add(noveHistoryBean);
                                        }
                                        // The page list rides in msg.obj, so the shared list is
                                        // changed only in mHandler.
                                        mHandler.obtainMessage(1, arrPage).sendToTarget();
                                    } else {
                                        // A successful clear returns no rows; what 3 empties the
                                        // list on the handler side.
                                        mHandler.sendEmptyMessage(3);

                                    }


                                } else {
                                    // A non-zero status, unparsable JSON and an empty body all end
                                    // as what 2, which shows the error panel and stops the refresh
                                    // indicators.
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
     * Applies network results to the views. All three cases dismiss the dialog, so it never stays
     * open after a reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage (@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    // Appended before the size check, so the check counts every page loaded so
                    // far. For example, an empty page 2 after ten rows leaves size 10, and the
                    // no-history panel stays hidden.
                    arrListNovelHistory.addAll((List<NoveHistoryBean>) msg.obj);
                    dlgLoadding.dlgDimss();
                    viewLoading.setVisibility(View.GONE);
                    viewErrorNet.setVisibility(View.GONE);

                    // Only an entirely empty history shows the no-history panel.
                    if (arrListNovelHistory.size() == 0) {
                        layNoHistory.setVisibility(View.VISIBLE);
                        smartRefreshLayout.finishLoadMore();
                        smartRefreshLayout.finishRefresh();
                    } else {
                        layNoHistory.setVisibility(View.GONE);
                        // Page 1 attaches the adapter the first time any rows arrive and otherwise
                        // just notifies it. Page 1 also re-enables load-more and clears the
                        // no-more-data flag left by an earlier round.
                        if (miPage == 1) {
                            if (recyclerView.getAdapter() == null) {
                                recyclerView.setAdapter(quickAdapter);
                            } else {
                                quickAdapter.notifyDataSetChanged();
                            }
                            smartRefreshLayout.setVisibility(View.VISIBLE);
                            smartRefreshLayout.setEnableLoadMore(true);
                            smartRefreshLayout.setNoMoreData(false);
                        } else {
                            quickAdapter.notifyDataSetChanged();
                        }
                        smartRefreshLayout.finishLoadMore();
                        smartRefreshLayout.finishRefresh();
                        // A last page sets no-more-data, which stops further load-more until the
                        // next page-1 result clears it.
                        if (!hasMore) {
                            smartRefreshLayout.setNoMoreData(true);

                        }

                    }
                    break;
                case 2:
                    dlgLoadding.dlgDimss();
                    viewLoading.setVisibility(View.GONE);
                    // The error panel appears over whatever rows are already in the list; the list
                    // itself is left as it was.
                    viewErrorNet.setVisibility(View.VISIBLE);
                    smartRefreshLayout.finishLoadMore();
                    smartRefreshLayout.finishRefresh();
                    break;
                case 3:
                    // Runs only after a successful clear, so the rows are dropped locally and the
                    // empty panel is shown.
                    arrListNovelHistory.clear();
                    quickAdapter.notifyDataSetChanged();
                    viewLoading.setVisibility(View.GONE);
                    viewErrorNet.setVisibility(View.GONE);
                    layNoHistory.setVisibility(View.VISIBLE);
                    dlgLoadding.dlgDimss();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume () {
        // Every return to this screen after the first reloads from page 1, so the list reflects
        // reading done elsewhere.
        if(!mbFirstLoad){
            miPage = 1;
            arrListNovelHistory.clear();
            viewErrorNet.setVisibility(View.GONE);
            quickAdapter.notifyDataSetChanged();
            getNetData(1, App.UserInfo().getUserId());
        }
        mbFirstLoad = false;
        super.onResume();
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.lay_back:
                finish();
                break;
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.lay_err_net:
                // The retry panel resets paging and swaps the error view for the loading view
                // before requesting page 1 again.
                dlgLoadding.dlgDimss();
                miPage = 1;
                arrListNovelHistory.clear();
                quickAdapter.notifyDataSetChanged();
                viewLoading.setVisibility(View.VISIBLE);
                viewErrorNet.setVisibility(View.GONE);
                getNetData(1, App.UserInfo().getUserId());
                break;
            case R.id.tv_clear:     //清除浏览记录
                // The dialog opened here is closed by what 3 on success or what 2 on failure.
                dlgLoadding.DlgLoadding("");
                getNetData(2, App.UserInfo().getUserId());
                break;

        }
    }
}
