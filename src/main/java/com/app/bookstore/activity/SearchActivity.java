/*
 * Lets the user search books: on opening it loads the current user's hot and history keywords,
 * shows them as tappable chips, and searches with the text in the box, a tapped chip, or the first
 * hot word when the box is blank. getNetData chooses one of three endpoints by an operation code,
 * sends the request, parses the JSON reply and passes the outcome to mHandler as a message code (1
 * keywords loaded, 2 error, 3 history cleared, 4 results). mHandler makes every view change,
 * switching between the loading, error, keyword and result panels. Result rows color the typed
 * keyword in the title through getTextBuilder and open NoveDetailActivity when tapped.
 */
package com.app.bookstore.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.app.bookstore.bean.SearchResultBean;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.DpUtil;
import com.app.bookstore.util.ToastUtils;
import com.app.bookstore.weight.FlowLayout;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SearchActivity
 * @Description: 搜索
 */
public class SearchActivity extends BaseActivity {
    private ImageView ivBack, ivSearch;
    private RelativeLayout layErrorNet;
    private LinearLayout layHotSearch, laySearch, layBack;
    private FlowLayout layHistorySearch;

    private EditText edtSearch;
    private TextView tvClear;
    private RecyclerView recyclerView;
    private RelativeLayout laySearchNoResult;
    private View viewLoadding, viewErrorNet;

    /**
     * First hot keyword from the last keyword load. It is set as the box hint and searched when
     * the box is empty and the search button is pressed; it stays empty if no hot words came back.
     */
    private String msDefaultWords = "";
    private List<String> arrListHistory, arrListHot;
    private List<SearchResultBean> arrListSearch;
    private QuickAdapter quickAdapter;

    @Override
    protected void setView() {
        layHistorySearch = fvbi(R.id.lay_history_search);
        layHotSearch = fvbi(R.id.lay_hot_search);
        ivBack = fvbi(R.id.toolbar_back);
        ivSearch = fvbi(R.id.iv_search);
        recyclerView = fvbi(R.id.recyclerView);
        tvClear = fvbi(R.id.tv_clear);
        edtSearch = fvbi(R.id.edt_search);
        laySearch = fvbi(R.id.lay_search);
        laySearchNoResult = fvbi(R.id.lay_no_search);
        viewLoadding = fvbi(R.id.loadding);
        viewErrorNet = fvbi(R.id.err_net);
        layErrorNet = fvbi(R.id.lay_err_net);
        layBack = fvbi(R.id.lay_back);

        ivBack.setOnClickListener(this);
        layBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        layErrorNet.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void setData() {
        arrListHistory = new ArrayList<>();
        arrListHot = new ArrayList<>();
        arrListSearch = new ArrayList<>();
        // arrListSearch is passed to the adapter and is only cleared and refilled (on the main
        // thread, in mHandler), never reassigned.
        quickAdapter = new QuickAdapter<SearchResultBean>(arrListSearch) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.listitem_nove;
            }

            @Override
            public void convert(VH holder, SearchResultBean data, int position) {
                holder.setText(R.id.tv_bookname, data.getName());
                holder.setText(R.id.tv_author, data.getAuthor());
                holder.setText(R.id.tv_describe, data.getDesc());
                // The keyword is read from the box each time a row is bound, not when the search
                // was sent, so rows bound later highlight whatever the box holds then. An empty
                // box, or a title without the keyword, leaves the plain title.
                String keyword = edtSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    if (data.getName().contains(keyword))
                        ((TextView) holder.getView(R.id.tv_bookname)).setText(getTextBuilder(keyword, data.getName(), holder.getView(R.id.tv_bookname)));
                }
                // If the cover fails to load, icon_img_err is shown in the cover view.
                Glide.with(App.getInstance()).load(data.getPic()).error(App.getInstance().getDrawable(R.drawable.icon_img_err)).into(((ImageView) holder.getView(R.id.iv_bookpic)));
                holder.getView(R.id.lay_classify_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen receives the book id as noveId and the title as
                        // novename.
                        startActivity(new Intent(SearchActivity.this, NoveDetailActivity.class)
                                .putExtra("noveId", data.getNId())
                                .putExtra("novename", data.getName()));
                    }
                });
            }
        };

        getNetData(1, App.UserInfo().getUserId(), "");
    }

    /**
     * intOpType selects the request: 1 loads hot and history keywords, 2 clears the history, 3
     * searches for keyword, and only 3 uses keyword. Before sending, the loading view is shown and
     * the error view and keyword panel are hidden; each outcome is then reported to mHandler,
     * which sets the views again.
     */
    private void getNetData(final int intOpType, String userId, final String keyword) {
        viewLoadding.setVisibility(View.VISIBLE);
        viewErrorNet.setVisibility(View.GONE);
        laySearch.setVisibility(View.GONE);
        String Api = "";
        if (intOpType == 1) {
            Api = Constant.SEARCHOPTION;
            Api += "?userId=" + userId;
        } else if (intOpType == 2) {
            Api = Constant.CLEARSEARCHHISTORY;
            Api += "?userId=" + userId;
        } else if (intOpType == 3) {
            Api = Constant.SEARCH;
            // The keyword is percent-encoded so spaces and symbols survive in the query; for
            // example "a b" is sent as keyword=a%20b.
            Api = Api + "?userId=" + userId + "&keyword=" + Uri.encode(keyword);
        } else {
            ToastUtils.showToast(getString(R.string.trip_error));
            return;
        }
        // The second argument is null; every parameter travels in the URL built above.
        OkHTTPManger.getInstance().postAsynBackString(Api, null, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public void requestSuccess(Object result) {
                // A reply counts as success only if the body is non-empty and its status is 0. An
                // empty body, any other status, or JSON that fails to parse each send message 2
                // and call connectError.
                String strData = result.toString();
                if (!TextUtils.isEmpty(strData)) {
                    try {
                        JSONObject json = new JSONObject(strData);
                        if (json.getInt("status") == 0) {
                            if (intOpType == 1) {
                                JSONObject data = json.getJSONObject("data");
                                // Under data, "hos" holds the hot keywords and "his" the history;
                                // each element is cast to String as it is copied.
                                JSONArray hotArray = data.getJSONArray("hos");
                                JSONArray historyArray = data.getJSONArray("his");
                                // A reload replaces the keywords instead of appending to them.
                                arrListHistory.clear();
                                arrListHot.clear();
                                for (int i = 0; i < historyArray.length(); i++) {
                                    arrListHistory.add((String) historyArray.get(i));
                                }
                                for (int i = 0; i < hotArray.length(); i++) {
                                    arrListHot.add((String) hotArray.get(i));
                                }
                                mHandler.sendEmptyMessage(1);

                            } else if (intOpType == 2) {
                                // A clear reply carries no data to read; message 3 only empties
                                // the history chips.
                                mHandler.sendEmptyMessage(3);

                            } else if (intOpType == 3) {
                                JSONObject data = json.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("ns");
                                // Results are parsed into a new list and passed inside the
                                // message, so the adapter's list is changed only in mHandler.
                                List<SearchResultBean> arrResult = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element of "ns" is turned back into JSON text and
                                    // mapped by Gson onto SearchResultBean.
                                    SearchResultBean searchResultBean = new Gson().fromJson(jsonArray.get(i) + "", SearchResultBean.class);
                                    arrResult.add(searchResultBean);
                                }
                                mHandler.obtainMessage(4, arrResult).sendToTarget();

                            }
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
        });
    }

    /**
     * Built without a Looper argument, the handler runs on the looper of the thread that creates
     * the activity, the main thread, so network replies update views there. msg.what holds the
     * code chosen in getNetData.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case 1: //更新热门和历史搜索
                    // Both panels are rebuilt from scratch on every keyword load, so repeated
                    // loads do not duplicate chips.
                    layHotSearch.removeAllViews();
                    layHistorySearch.removeAllViews();
                    if (arrListHot.size() > 0) {
                        edtSearch.setHint(arrListHot.get(0));
                        msDefaultWords = arrListHot.get(0);
                    }
                    // History chip padding, converted from 15 dp and 10 dp to pixels for this
                    // screen.
                    int padding_hor = DpUtil.dip2px(App.getInstance(), 15);
                    int padding_ver = DpUtil.dip2px(App.getInstance(), 10);
                    LinearLayout layout = null;

                    // Hot words are placed in horizontal rows of two. A new row starts when there
                    // is no row yet or the current one already holds two items; five words, for
                    // example, give rows of 2, 2 and 1.
                    for (int i = 0; i < arrListHot.size(); i++) {
                        View hotItem = LayoutInflater.from(App.getInstance()).inflate(R.layout.listitem_hot_search, null);
                        TextView tv = hotItem.findViewById(R.id.tv_hot_text);
                        if (layout == null || layout.getChildCount() == 2) {
                            layout = new LinearLayout(SearchActivity.this);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            layHotSearch.addView(layout);
                        }
                        // Width 0 with weight 1 splits a row evenly between its items; a lone item
                        // in the last row takes the full width.
                        hotItem.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        tv.setText(arrListHot.get(i));
                        hotItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a chip puts its text in the box and searches it at once;
                                // the box text also drives highlighting and the error-panel retry.
                                edtSearch.setText(tv.getText().toString());
                                getNetData(3, App.UserInfo().getUserId(), tv.getText().toString());
                            }
                        });
                        layout.addView(hotItem);
                    }
                    // History words become black 14 sp text chips in the flow layout and behave
                    // like hot chips when tapped.
                    for (int i = 0; i < arrListHistory.size(); i++) {
                        TextView tv = new TextView(SearchActivity.this);
                        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        tv.setPadding(padding_hor, padding_ver, padding_hor, padding_ver);
                        tv.setTextColor(getColor(android.R.color.black));
                        tv.setText(arrListHistory.get(i));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                edtSearch.setText(tv.getText().toString());
                                getNetData(3, App.UserInfo().getUserId(), tv.getText().toString());
                            }
                        });
                        layHistorySearch.addView(tv);
                    }
                    viewLoadding.setVisibility(View.GONE);
                    laySearchNoResult.setVisibility(View.GONE);
                    laySearch.setVisibility(View.VISIBLE);
                    break;
                // Error: the results list is hidden and the error panel shown; the keyword panel
                // was already hidden when the request started.
                case 2:
                    viewLoadding.setVisibility(View.GONE);
                    viewErrorNet.setVisibility(View.VISIBLE);
                    laySearchNoResult.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    break;
                case 3://清空搜索历史
                    // Only the history chips are removed; arrListHistory and the hot chips keep
                    // their contents until the next keyword load.
                    layHistorySearch.removeAllViews();
                    viewLoadding.setVisibility(View.GONE);
                    laySearchNoResult.setVisibility(View.GONE);
                    laySearch.setVisibility(View.VISIBLE);
                    break;
                case 4://搜索结果
                    // The results in msg.obj replace the previous keyword's, and the adapter is
                    // told, so an empty result leaves no old rows behind.
                    arrListSearch.clear();
                    arrListSearch.addAll((List<SearchResultBean>) msg.obj);
                    quickAdapter.notifyDataSetChanged();
                    viewLoadding.setVisibility(View.GONE);
                    laySearch.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // With no hits the no-result panel is shown; otherwise the adapter is attached
                    // to the list again.
                    if (arrListSearch.size() == 0) {
                        laySearchNoResult.setVisibility(View.VISIBLE);
                    } else {
                        laySearchNoResult.setVisibility(View.GONE);
                        recyclerView.setAdapter(quickAdapter);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns the view's current text with every non-overlapping occurrence of strHighlight in
     * strLong colored. Span positions are counted in strLong, so they line up only while the view
     * shows strLong. strHighlight must be non-empty, because an empty one matches at 0 without
     * shortening strLong. Example: "ab" in "abxab" colors 0–2, offset becomes 2, the rest "xab"
     * gives index 1, and 3–5 is colored.
     */
    private SpannableStringBuilder getTextBuilder(String strHighlight, String strLong, TextView textView) {
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(this.getColor(R.color.bookshelf_trip));
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
        // position of the remaining strLong within the full text
        int offset = 0;
        while (strLong.length() > 0) {
            int index = strLong.indexOf(strHighlight);
            if (index == -1) {
                break;
            } else {
                // A new span is made for each match, because attaching the same span object again
                // would move it instead of adding a second one.
                builder.setSpan(new ForegroundColorSpan(orangeSpan.getForegroundColor()), offset + index, offset + index + strHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset += index + strHighlight.length();
                strLong = strLong.substring(index + strHighlight.length());
            }
        }
        return builder;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.iv_search://搜索
                // The trimmed box text is used first; if it is blank the default hot word is
                // searched, and if that is also empty a toast asks for a keyword.
                String keyword = edtSearch.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    //搜索默认词汇
                    keyword = msDefaultWords.trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtils.showToast("请输入关键字在搜索~");
                        return;
                    }
                }
                getNetData(3, App.UserInfo().getUserId(), keyword);
                break;
            case R.id.lay_back:
                finish();
                break;
            case R.id.tv_clear: //清除历史
                getNetData(2, App.UserInfo().getUserId(), "");
                break;
            case R.id.lay_err_net://网络异常，重新加载
                // Retry repeats the last action, judged by the box: a blank box reloads the
                // keyword panels, otherwise the box text is searched again.
                String keyword2 = edtSearch.getText().toString().trim();
                if (TextUtils.isEmpty(keyword2)) {
                    getNetData(1, App.UserInfo().getUserId(), "");
                } else {
                    getNetData(3, App.UserInfo().getUserId(), keyword2);
                }
                break;
        }

    }

    @Override
    protected int setLayout() {
        return R.layout.activity_search;
    }
}
