/*
 * Shows a paged list of books for one category, named by the title, id and gender passed in the
 * Intent, with pull-to-refresh and load-more. miPage is the shared state: refresh sets it to 1,
 * load-more raises it by one, and getNetData puts its current value in the request. Each reply is
 * parsed into a page of beans and sent to mHandler, which replaces the list on page 1 or appends
 * otherwise, and ends the refresh or load-more animation. A failure shows the error panel, and
 * tapping it retries the current page.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bookstore.R;
import com.app.bookstore.adapter.QuickAdapter;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseActivity;
import com.app.bookstore.bean.ClassIfyDetailBean;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.LoadMoreFooter;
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

public class SelectMoreActivity extends BaseActivity {

    /**
     * Page to request next. getNetData reads it when building the URL, so it must be set before
     * that call.
     */
    private int miPage = 1;
    private String msClassIfyEId, msGender, msTitle;
    /**
     * Set from each successful reply's hasMore before message 1 is sent.
     */
    private boolean hasMore = false;
    private List<ClassIfyDetailBean> arrClassIfyDetail;
    private RecyclerView recyclerView;
    private View viewLoading, viewErrorNet;
    private SmartRefreshLayout smartRefreshLayout;
    private QuickAdapter quickAdapter;
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout viewErrorNetTool;
    private LinearLayout layBack;

    @Override
    protected void setView() {
        toolbar = fvbi(R.id.toolbar);
        smartRefreshLayout = fvbi(R.id.refreshLayout);
        recyclerView = fvbi(R.id.recyclerView);
        viewLoading = fvbi(R.id.loadding);
        viewErrorNet = fvbi(R.id.err_net);
        ivBack = toolbar.findViewById(R.id.toolbar_back);
        tvTitle = toolbar.findViewById(R.id.toolbar_title);
        viewErrorNetTool = fvbi(R.id.lay_err_net);
        layBack = fvbi(R.id.lay_back);

        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setEnableLoadMore(true);

        ivBack.setOnClickListener(this);
        layBack.setOnClickListener(this);
        viewErrorNetTool.setOnClickListener(this);
        // A water-drop header shows during pulls, and LoadMoreFooter shows while the next page
        // loads.
        smartRefreshLayout.setRefreshHeader(new WaterDropHeader(this));
        smartRefreshLayout.setRefreshFooter(new LoadMoreFooter(this));


        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The old rows stay until the new page 1 arrives; the handler then replaces them.
                miPage = 1;
                getNetData(App.UserInfo().getUserId(), msClassIfyEId, msGender);
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request, for example from 2 to 3, so the URL asks
                // for page=3.
                miPage++;
                getNetData(App.UserInfo().getUserId(), msClassIfyEId, msGender);
            }
        });
    }

    @Override
    protected void setData() {
        // The adapter holds arrClassIfyDetail, so later pages are added to this same list.
        arrClassIfyDetail = new ArrayList<>();
        quickAdapter = new QuickAdapter<ClassIfyDetailBean>(arrClassIfyDetail){
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.listitem_classify_detail;
            }

            @Override
            public void convert(VH holder, ClassIfyDetailBean data, int position) {
                holder.setText(R.id.tv_bookname,data.getName());
                holder.setText(R.id.tv_author,data.getAuthor());
                holder.setText(R.id.tv_describe,data.getDesc());
                // If the cover fails to load, icon_img_err is shown.
                Glide.with(App.getInstance()).load(data.getPic()).error(App.getInstance().getDrawable(R.drawable.icon_img_err)).into(((ImageView) holder.getView(R.id.iv_bookpic)));
                holder.getView(R.id.lay_classify_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the book detail with the book id as noveId and the name as
                        // novename.
                        startActivity(new Intent(SelectMoreActivity.this,NoveDetailActivity.class)
                        .putExtra("noveId",data.getNId())
                        .putExtra("novename",data.getName()));
                    }
                });
            }
        };

        // setData uses recyclerView and tvTitle, which setView assigns, so setView must have run
        // first.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Intent intent = getIntent();
        msTitle = intent.getStringExtra("classify_title");
        msClassIfyEId = intent.getStringExtra("classify_eid");
        msGender = intent.getStringExtra("classify_gender");
        tvTitle.setText(msTitle);
        // The first request uses miPage 1; the handler for page 1 attaches the adapter and makes
        // the refresh layout visible.
        getNetData(App.UserInfo().getUserId(), msClassIfyEId, msGender);
    }

    private void getNetData(String userId, String eId, String gender) {
        // Every parameter goes in the query; on the second page the URL ends with &page=2.
        String API = Constant.SELECTMORE + "?userId=" + userId + "&gender=" + gender + "&eId=" + eId + "&page=" + miPage;
        OkHTTPManger.getInstance().postAsynBackString(API, null, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public void requestSuccess(Object result) {
                // Success needs a non-empty body with status 0. Any other body, or a parse
                // failure, sends message 2 and calls connectError.
                String strData = result.toString();
                if(!TextUtils.isEmpty(strData)){
                    try {
                        JSONObject json = new JSONObject(strData);
                        if(json.getInt("status")==0){
                            JSONObject data = json.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("ns");
                            hasMore = data.getBoolean("hasMore");
                            List<ClassIfyDetailBean> arrPage = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each "ns" element is turned back into JSON text and mapped by
                                // Gson onto ClassIfyDetailBean; an empty "ns" still sends message
                                // 1 with an empty page.
                                ClassIfyDetailBean classIfyDetailBean = new Gson().fromJson(jsonArray.get(i) + "", ClassIfyDetailBean.class);
                                arrPage.add(classIfyDetailBean);
                            }
                            mHandler.obtainMessage(1, arrPage).sendToTarget();

                        }else {
                            mHandler.sendEmptyMessage(2);
                            connectError();
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(2);
                        connectError();
                        e.printStackTrace();
                    }
                }else {
                    mHandler.sendEmptyMessage(2);
                    connectError();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mHandler.sendEmptyMessage(2);
                connectError();
            }
        });
    }

    /**
     * Built without a Looper argument, the handler runs on the thread that creates the activity,
     * the main thread. Code 1 is a loaded page and code 2 an error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    // The page's rows come in msg.obj and join the adapter's list here, on the
                    // main thread. On page 1 they replace the old rows (the adapter keeps this list,
                    // so it is emptied, not replaced), the adapter is attached and the list is
                    // shown. Load-more is re-enabled and the no-more flag left by an earlier
                    // refresh is cleared. Later pages are appended and the adapter notified.
                    if (miPage == 1) {
                        arrClassIfyDetail.clear();
                        arrClassIfyDetail.addAll((List<ClassIfyDetailBean>) msg.obj);
                        recyclerView.setAdapter(quickAdapter);
                        smartRefreshLayout.setVisibility(View.VISIBLE);
                        smartRefreshLayout.setEnableLoadMore(true);
                        smartRefreshLayout.setNoMoreData(false);
                    } else {
                        arrClassIfyDetail.addAll((List<ClassIfyDetailBean>) msg.obj);
                        quickAdapter.notifyDataSetChanged();
                    }
                    // A retry that succeeds also ends the loading and error views.
                    viewLoading.setVisibility(View.GONE);
                    viewErrorNet.setVisibility(View.GONE);
                    smartRefreshLayout.finishLoadMore();
                    smartRefreshLayout.finishRefresh();
                    // hasMore holds the last response's hasMore. When it is false, the footer
                    // reports no more data and load-more stops until the next refresh.
                    if (!hasMore) {
                        smartRefreshLayout.setNoMoreData(true);
                    }
                    break;
                case 2:
                    // An error keeps the rows already shown and stops any refresh or load-more
                    // animation. miPage is not changed, so a retry asks for the same page again.
                    viewLoading.setVisibility(View.GONE);
                    viewErrorNet.setVisibility(View.VISIBLE);
                    smartRefreshLayout.finishLoadMore();
                    smartRefreshLayout.finishRefresh();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.lay_back:
                finish();
                break;
            case R.id.lay_err_net://网络异常，重新加载
                // Retry shows the loading view and requests the current miPage again.
                viewLoading.setVisibility(View.VISIBLE);
                getNetData(App.UserInfo().getUserId(), msClassIfyEId, msGender);
                break;
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_classsify_detail;
    }
}
