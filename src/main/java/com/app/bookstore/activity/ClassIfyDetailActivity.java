/*
 * Shows one category's books as a paged list with pull-to-refresh and load-more. The intent extras
 * read in setData choose which of three endpoints is used and give the id sent with each request.
 * getNetData posts the request for page miPage and parses the reply in its callback. The callback
 * sends mHandler message 1 with the page's rows, or message 2 on any failure, and the handler
 * updates the list, the indicators and the error view on the main thread. miPage and hasMore are
 * shared by the refresh listeners, the callback and the handler, and setData relies on the views
 * that setView looks up.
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

public class ClassIfyDetailActivity extends BaseActivity {
    private Toolbar toolbar;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private QuickAdapter quickAdapter;
    private List<ClassIfyDetailBean> arrClassIfyDetail;
    private View viewLoading;
    private View viewErrorNet;
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout viewErrorNetTool;
    private LinearLayout layBack;
    private String msTitle;
    private String msClassIfyId;
    /**
     * -1 selects the FINFMORE endpoint and is also the value when the extra is missing. -2 selects
     * SELECTMORE, which also sends the user id and gender and reads the flag "hasMore" instead of
     * "more". Any other value selects NOVELMORE.
     */
    private int miClassIfyType = -1;
    /**
     * The page number starts at 1 and is sent with each request. Load-more raises it before
     * asking, and refresh sets it back to 1. The handler compares it with 1 to decide whether to
     * replace the rows or append to them.
     */
    private int miPage = 1;
    /**
     * Written by the response callback just before message 1 is sent, so when the handler reads
     * it, it holds the flag of the page being shown.
     */
    private boolean hasMore = false;
    /**
     * Replaced in setData by the "classify_gender" extra and used only in the SELECTMORE URL.
     */
    private String msGender = "";//性别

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
        layBack = toolbar.findViewById(R.id.lay_back);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setEnableLoadMore(true);
        ivBack.setOnClickListener(this);
        layBack.setOnClickListener(this);
        viewErrorNetTool.setOnClickListener(this);
        smartRefreshLayout.setRefreshHeader(new WaterDropHeader(this));
        smartRefreshLayout.setRefreshFooter(new LoadMoreFooter(this));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The old rows stay until the new page 1 arrives; the handler then replaces them
                // with it instead of appending.
                miPage = 1;
                getNetData(msClassIfyId);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The number is raised first, so the request below asks for the next page. The
                // retry from the error view later reuses whatever value it holds.
                miPage++;
                getNetData(msClassIfyId);
            }
        });
    }

    @Override
    protected void setData() {
        arrClassIfyDetail = new ArrayList<>();
        // The adapter wraps the same list that the handler clears and fills, so
        // notifyDataSetChanged is enough to show appended rows. The adapter is attached to the
        // RecyclerView only when page 1 arrives.
        quickAdapter = new QuickAdapter<ClassIfyDetailBean>(arrClassIfyDetail) {
            @Override
            public void convert(VH holder, final ClassIfyDetailBean data, int positon) {
                // An empty category adds no extra separator. With author "A", category "X" and
                // 123456 words, the line reads "A | X | 12.3万字". Without a category it reads "A |
                // 12.3万字".
                String type = TextUtils.isEmpty(data.getClassify()) ? "" : (data.getClassify() + " | ");
                holder.setText(R.id.tv_bookname, data.getName());
                holder.setText(R.id.tv_author, (data.getAuthor() + " | " + type + setWordCound(data.getWordcnt())));
                holder.setText(R.id.tv_describe, data.getDesc());
                holder.setText(R.id.tv_hotcount, data.gethCnt() + "");
                // Glide is given the application context, so this load follows the application's
                // lifecycle rather than this activity's.
                Glide.with(App.getInstance()).load(data.getPic()).error(App.getInstance().getDrawable(R.drawable.icon_img_err)).into((ImageView) holder.getView(R.id.iv_bookpic));
                holder.getView(R.id.lay_classify_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail screen receives the book id as "noveId" and its name as
                        // "novename".
                        startActivity(new Intent(ClassIfyDetailActivity.this, NoveDetailActivity.class).putExtra("noveId", data.getNId()).putExtra("novename", data.getName()));
                    }
                });
            }

            @Override
            public int getLayoutId(int position) {
                return R.layout.listitem_classify_detail;
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Intent intent = getIntent();
        msTitle = intent.getStringExtra("classify_title");
        msClassIfyId = intent.getStringExtra("classify_id");
        // The type must be read before getNetData runs, because it picks the URL and the name of
        // the more-flag.
        miClassIfyType = intent.getIntExtra("classify_type", -1);
        msGender = intent.getStringExtra("classify_gender");
        tvTitle.setText(msTitle);
        // The first load uses the initial page 1. Until it answers, no adapter is set on the list.
        getNetData(msClassIfyId);
    }

    /**
     * Created while the activity is constructed, so the Handler is tied to the main looper. Work
     * posted to it from the network callback therefore touches the views and the adapter's list on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // The page's rows come in msg.obj and join the adapter's list here, on the main
                // thread. On page 1 they replace the old rows, the adapter is set again, the list
                // is shown, and load-more and no-more-data are reset. Later pages are appended.
                case 1:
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
                    // Page 1 first clears the no-more state, so a single page whose flag is false
                    // ends with no-more set again. A later page with the flag false stops further
                    // load-more.
                    if (!hasMore) {
                        smartRefreshLayout.setNoMoreData(true);
                    }
                    break;
                // Any failure hides the loading view, ends the pull indicators and shows the
                // network error view.
                case 2:
                    viewLoading.setVisibility(View.GONE);
                    viewErrorNet.setVisibility(View.VISIBLE);
                    smartRefreshLayout.finishLoadMore();
                    smartRefreshLayout.finishRefresh();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * All parameters go in the query string and the request body is null. For example, type -1
     * with id "5" on page 2 requests FINFMORE + "?classifyId=5&page=2".
     */
    private void getNetData(String classifyId) {
        String mUrl;
        if (miClassIfyType == -1) {
            mUrl = Constant.FINFMORE + "?classifyId=" + classifyId + "&page=" + miPage;
        } else if (miClassIfyType == -2) {
            mUrl = Constant.SELECTMORE + "?userId=" + App.UserInfo().getUserId() + "&gender=" + msGender + "&eId=" + classifyId + "&page=" + miPage;
        } else {
            mUrl = Constant.NOVELMORE + "?classifyId=" + classifyId + "&page=" + miPage;
        }
        OkHTTPManger.getInstance().postAsynBackString(mUrl, null, new MyDataCallBack() {
            @Override
            public void requestSuccess(Object t) {
                String mRes = t.toString();
                if (!TextUtils.isEmpty(mRes)) {
                    JSONObject mJson = null;
                    try {
                        mJson = new JSONObject(mRes);
                        // Only status 0 counts as success. Any other status, an empty reply, or a
                        // reply missing "status", "data", "ns" or the more-flag ends up in message
                        // 2.
                        int mCode = mJson.getInt("status");
                        if (mCode == 0) {
                            JSONObject jsonObject = mJson.getJSONObject("data");
                            JSONArray jsonArray = jsonObject.getJSONArray("ns");
                            if (miClassIfyType == -2) {
                                // The two endpoint families name the same flag differently, so the
                                // key has to follow miClassIfyType.
                                hasMore = jsonObject.getBoolean("hasMore");
                            } else {
                                hasMore = jsonObject.getBoolean("more");
                            }
                            // The rows are collected in a new list and handed over in the message.
                            // The list the adapter reads is changed only inside the handler.
                            List<ClassIfyDetailBean> arrPage = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is turned back into its JSON text and mapped
                                // by Gson onto one bean, keeping the reply's order.
                                ClassIfyDetailBean classIfyDetailBean = new Gson().fromJson(jsonArray.get(i).toString(), ClassIfyDetailBean.class);
                                arrPage.add(classIfyDetailBean);
                            }
                            mHandler.obtainMessage(1, arrPage).sendToTarget();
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
     * Counts above 10000 are shown in units of ten thousand with one decimal, so 123456 becomes
     * "12.3万字". Counts up to and including 10000 are shown whole, so 10000 becomes "10000个字".
     */
    private String setWordCound(int count) {
        String wordCount = "";
        if (count > 10000) {
            wordCount = String.format("%.1f", (float) count / 10000) + "万字";
        } else {
            wordCount = count + "个字";
        }
        return wordCount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back:
            case R.id.toolbar_back://返回
                finish();
                break;
            // The retry shows the loading view again and requests the current miPage with the same
            // id. The error view is hidden only when the handler receives message 1.
            case R.id.lay_err_net://重新获取数据
                viewLoading.setVisibility(View.VISIBLE);
                getNetData(msClassIfyId);
                break;
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_classsify_detail;
    }
}
