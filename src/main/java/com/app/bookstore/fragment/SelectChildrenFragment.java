/*
 * Builds the featured home page for one gender. getNetData posts the user id and gender, fills the
 * section list from the "ms" array and the banner list from "bs", then signals mHandler. The
 * handler either runs initLayout or swaps the spinner for the error view. initLayout inflates one
 * block per section into laySelect, choosing one of three layouts by eid and position, and links
 * books to the novel detail screen and "more" links to the category detail screen. Gender must be
 * set through FragmenttoFragmentData before initData, since the request and the links read
 * msGenderType.
 */
package com.app.bookstore.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.bookstore.R;
import com.app.bookstore.activity.ClassIfyDetailActivity;
import com.app.bookstore.activity.NoveDetailActivity;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseFragment;
import com.app.bookstore.bean.BannerModel;
import com.app.bookstore.bean.SelectBean;
import com.app.bookstore.bean.SelectChildrenBean;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.DpUtil;
import com.app.bookstore.util.ScreenUtils;
import com.app.bookstore.weight.banner.Banner;
import com.app.bookstore.weight.banner.BannerAdapter;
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
 * 首页精选页面选项
 */
public class SelectChildrenFragment extends BaseFragment {

    /**
     * Sections parsed from the response's "ms" array. getNetData only appends, so this must be a
     * fresh list before each request, as initData and the retry click make it.
     */
    private List<SelectBean> arrSelect;
    private LinearLayout laySelect;
    private View viewLoadding, viewErrorNet;
    private RelativeLayout layErrorNet;
    private Banner mBanner;
    /**
     * Banner entries from the "bs" array. The banner adapter built in initLayout is handed this
     * same list, and the retry click clears it.
     */
    private List<BannerModel> arrBanner;
    /**
     * Horizontal gap in pixels, put before each small cover after the first in a row. It is
     * computed once in initData.
     */
    private int miMarginWidth = 0;
    /**
     * Gender sent to the server and passed on by the "more" links. It stays "1" unless
     * FragmenttoFragmentData changes it first.
     */
    private String msGenderType = "1";
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * fragment, and the callback's view work runs there. What 1 means both lists are filled; what
     * 2 means the request failed or its answer was unusable.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 1:
                    initLayout();
                    break;
                case 2:
                    // Shows the error panel and hides the spinner. The lists keep whatever was
                    // parsed before the failure.
                    viewErrorNet.setVisibility(View.VISIBLE);
                    viewLoadding.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initView() {
        laySelect = fvbi(R.id.lay_select);
        viewLoadding = fvbi(R.id.loadding);
        viewErrorNet = fvbi(R.id.err_net);
        layErrorNet = fvbi(R.id.lay_err_net);
        mBanner = fvbi(R.id.banner);
        arrBanner = new ArrayList<>();
        // Taps on the error panel go to onClick, which restarts the request.
        layErrorNet.setOnClickListener(this);
    }

    /**
     * 拼接选择栏目数据
     */
    private void initLayout() {
        // Each section becomes one block, so blocks appear in server order. The eid is lower-cased
        // before every comparison, so "E1" and "e1" match alike, and it must not be null.
        for (int i = 0; i < arrSelect.size(); i++) {
            // Style "e1": the first book is shown large in layBody and the rest as small covers in
            // one row in layBody2. The section must hold at least one book, because get(0) is read
            // without a check.
            if ("e1".equals(arrSelect.get(i).getEid().toLowerCase())) {
                View itemView = LayoutInflater.from(App.getInstance()).inflate(R.layout.layout_select_item1, null);
                TextView tvTitle = itemView.findViewById(R.id.tv_text1);
                TextView tvViewMore = itemView.findViewById(R.id.view_more);
                LinearLayout layBody = itemView.findViewById(R.id.lay_body);
                LinearLayout layBody2 = itemView.findViewById(R.id.lay_body2);
                layBody2.setVisibility(View.VISIBLE);
                tvTitle.setText(arrSelect.get(i).getName());
                //第一本书
                View bookView = LayoutInflater.from(App.getInstance()).inflate(R.layout.listitem_select_item1, null);
                TextView tvBookName = bookView.findViewById(R.id.tv_bookname);
                TextView tvAuthor = bookView.findViewById(R.id.tv_author);
                TextView tvDescribe = bookView.findViewById(R.id.tv_describe);
                TextView tvHotCount = bookView.findViewById(R.id.tv_hotcount);
                ImageView ivBookPic = bookView.findViewById(R.id.iv_bookpic);
                RelativeLayout layClassifyDetail = bookView.findViewById(R.id.lay_classify_detail);
                // Side padding of dpToPx(10) on the large card here only; the list style leaves
                // its cards unpadded.
                int dp_10 = ScreenUtils.dpToPx(10);
                layClassifyDetail.setPadding(dp_10, 0, dp_10, 0);
                SelectChildrenBean selectChildrenBean = arrSelect.get(i).getNs().get(0);//第一本
                tvBookName.setText(selectChildrenBean.getName());
                // Meta line is author, category and word count joined by bars. Unlike the list
                // style, an empty category is not dropped here.
                tvAuthor.setText(selectChildrenBean.getAuthor() + " | " + selectChildrenBean.getClassify() + " | " + setWordCound(selectChildrenBean.getWordcnt()));
                tvDescribe.setText(selectChildrenBean.getDesc());
                tvHotCount.setText(selectChildrenBean.getHcnt());
                Glide.with(App.getInstance()).load(selectChildrenBean.getPic())
                        .error(mContext.getDrawable(R.drawable.icon_img_err))
                        .into(ivBookPic);
                bookView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(mContext, NoveDetailActivity.class)
                                .putExtra("noveId", selectChildrenBean.getNid())
                                .putExtra("novename", selectChildrenBean.getName()));
                    }
                });
                layBody.addView(bookView);
                //第二行书籍
                for (int j = 1; j < arrSelect.get(i).getNs().size(); j++) { //遍历书籍
                    View bookView2 = LayoutInflater.from(App.getInstance()).inflate(R.layout.listitem_select_item2, null);
                    TextView tvBookName2 = bookView2.findViewById(R.id.tv_bookname);
                    TextView tvAuthor2 = bookView2.findViewById(R.id.tv_author);
                    ImageView ivBookPic2 = bookView2.findViewById(R.id.iv_bookpic);
                    LinearLayout laySelectItem = bookView2.findViewById(R.id.lay_select_item2);
                    LinearLayout layBookItem = bookView2.findViewById(R.id.lay_book_item2);
                    RelativeLayout layBg = bookView2.findViewById(R.id.lay_bg_item2);
                    SelectChildrenBean selectBean = arrSelect.get(i).getNs().get(j);
                    tvBookName2.setText(selectBean.getName());
                    tvAuthor2.setText(selectBean.getAuthor());
                    // Forces white on the item, its inner layout and its background layer.
                    layBookItem.setBackgroundColor(mContext.getColor(android.R.color.white));
                    bookView2.setBackgroundColor(mContext.getColor(android.R.color.white));
                    layBg.setBackgroundColor(mContext.getColor(android.R.color.white));
                    Glide.with(App.getInstance()).load(selectBean.getPic())
                            .error(mContext.getDrawable(R.drawable.icon_img_err))
                            .into(ivBookPic2);
                    // The first small cover sits flush left, and each later one gets miMarginWidth
                    // as its left margin, which spaces the covers evenly across the row.
                    if (j == 1) {
                        laySelectItem.setGravity(Gravity.LEFT);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(miMarginWidth, 0, 0, 0);
                        bookView2.setLayoutParams(layoutParams);
                    }
                    bookView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(mContext, NoveDetailActivity.class)
                                    .putExtra("noveId", selectBean.getNid())
                                    .putExtra("novename", selectBean.getName()));
                        }
                    });
                    // Padding is in raw pixels and is set again with the same values on each pass.
                    layBody2.setPadding(0, 13, 0, 13);
                    layBody2.addView(bookView2);
                }
                // Copy of the loop index, because the anonymous listener can only capture an
                // effectively final variable, and i keeps changing.
                final int finalI = i;
                tvViewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type -2 is sent with the section eid and gender. The listener reads
                        // msGenderType when tapped, not when built.
                        startActivity(new Intent(mContext, ClassIfyDetailActivity.class)
                                .putExtra("classify_title", arrSelect.get(finalI).getName())
                                .putExtra("classify_id", arrSelect.get(finalI).getEid())
                                .putExtra("classify_gender", msGenderType)
                                .putExtra("classify_type", -2));
                    }
                });
                laySelect.addView(itemView);
            } else if (i % 2 == 0 && !("e2".equals(arrSelect.get(i).getEid().toLowerCase())) || "e3".equals(arrSelect.get(i).getEid().toLowerCase())) {  //连续样式1
                View itemView = LayoutInflater.from(App.getInstance()).inflate(R.layout.layout_select_item1, null);
                TextView tvTitle = itemView.findViewById(R.id.tv_text1);
                TextView tvViewMore = itemView.findViewById(R.id.view_more);
                LinearLayout layBody = itemView.findViewById(R.id.lay_body);
                tvTitle.setText(arrSelect.get(i).getName());
                // List style: every book, the first included, gets a full-width row with
                // description and hot count.
                for (int j = 0; j < arrSelect.get(i).getNs().size(); j++) { //遍历书籍
                    View bookView = LayoutInflater.from(App.getInstance()).inflate(R.layout.listitem_select_item1, null);
                    TextView tvBookName = bookView.findViewById(R.id.tv_bookname);
                    TextView tvAuthor = bookView.findViewById(R.id.tv_author);
                    TextView tvDescribe = bookView.findViewById(R.id.tv_describe);
                    TextView tvHotCount = bookView.findViewById(R.id.tv_hotcount);
                    ImageView ivBookPic = bookView.findViewById(R.id.iv_bookpic);
                    SelectChildrenBean selectChildrenBean = arrSelect.get(i).getNs().get(j);
                    tvBookName.setText(selectChildrenBean.getName());
                    // A null or empty category is dropped along with its separator, so the line
                    // reads "author | word count" with no empty slot between bars.
                    String classify = TextUtils.isEmpty(selectChildrenBean.getClassify())?"":selectChildrenBean.getClassify()+" | ";
                    tvAuthor.setText(selectChildrenBean.getAuthor() + " | " + classify + setWordCound(selectChildrenBean.getWordcnt()));
                    tvDescribe.setText(selectChildrenBean.getDesc());
                    tvHotCount.setText("" + selectChildrenBean.getHcnt());
                    Glide.with(App.getInstance()).load(selectChildrenBean.getPic())
                            .error(mContext.getDrawable(R.drawable.icon_img_err))
                            .into(ivBookPic);
                    bookView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(mContext, NoveDetailActivity.class)
                                    .putExtra("noveId", selectChildrenBean.getNid())
                                    .putExtra("novename", selectChildrenBean.getName()));
                        }
                    });
                    layBody.addView(bookView);
                }
                final int finalI = i;
                tvViewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(mContext, ClassIfyDetailActivity.class)
                                .putExtra("classify_title", arrSelect.get(finalI).getName())
                                .putExtra("classify_id", arrSelect.get(finalI).getEid())
                                .putExtra("classify_gender", msGenderType)
                                .putExtra("classify_type", -2));
                    }
                });
                // "e3" sections get no "more" link. The listener above is still attached but
                // cannot be tapped while the link is gone.
                if ("e3".equals(arrSelect.get(i).getEid().toLowerCase())) {
                    tvViewMore.setVisibility(View.GONE);
                } else {
                    tvViewMore.setVisibility(View.VISIBLE);
                }
                laySelect.addView(itemView);
            } else {//连续样式2
                // Grid style: up to eight small covers in two rows of four, layBody for books 0 to
                // 3 and layBody2 for books 4 to 7.
                View itemView = LayoutInflater.from(App.getInstance()).inflate(R.layout.layout_select_item2, null);
                TextView tvTitle = itemView.findViewById(R.id.tv_text1);
                TextView tvViewMore = itemView.findViewById(R.id.view_more);
                LinearLayout layBody = itemView.findViewById(R.id.lay_body);
                LinearLayout layBody2 = itemView.findViewById(R.id.lay_body2);
                tvTitle.setText(arrSelect.get(i).getName());
                for (int j = 0; j < arrSelect.get(i).getNs().size(); j++) { //遍历书籍
                    View bookView = LayoutInflater.from(App.getInstance()).inflate(R.layout.listitem_select_item2, null);
                    TextView tvBookName = bookView.findViewById(R.id.tv_bookname);
                    TextView tvAuthor = bookView.findViewById(R.id.tv_author);
                    ImageView ivBookPic = bookView.findViewById(R.id.iv_bookpic);
                    LinearLayout laySelectItem2 = bookView.findViewById(R.id.lay_select_item2);
                    SelectChildrenBean selectChildrenBean = arrSelect.get(i).getNs().get(j);
                    tvBookName.setText(selectChildrenBean.getName());
                    tvAuthor.setText(selectChildrenBean.getAuthor());
                    Glide.with(App.getInstance()).load(selectChildrenBean.getPic())
                            .error(mContext.getDrawable(R.drawable.icon_img_err))
                            .into(ivBookPic);
                    // Books 0 and 4 open their rows flush left; the rest take the computed left
                    // margin.
                    if (j == 0 || j == 4) {
                        laySelectItem2.setGravity(Gravity.LEFT);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(miMarginWidth, 0, 0, 0);
                        bookView.setLayoutParams(layoutParams);
                    }
                    bookView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(mContext, NoveDetailActivity.class)
                                    .putExtra("noveId", selectChildrenBean.getNid())
                                    .putExtra("novename", selectChildrenBean.getName()));
                        }
                    });
                    // A book at index 8 or higher is inflated and bound but added to neither row,
                    // so it never shows.
                    if (j <= 3) {
                        layBody.addView(bookView);
                    } else if (j <= 7 && j > 3) {
                        layBody2.addView(bookView);
                    }
                }
                final int finalI = i;
                tvViewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(mContext, ClassIfyDetailActivity.class)
                                .putExtra("classify_title", arrSelect.get(finalI).getName())
                                .putExtra("classify_id", arrSelect.get(finalI).getEid())
                                .putExtra("classify_gender", msGenderType)
                                .putExtra("classify_type", -2));
                    }
                });
                laySelect.addView(itemView);
            }

        }
        // The adapter is given arrBanner itself. bindTips is left empty, so no caption is drawn
        // over the image.
        BannerAdapter bannerAdapter = new BannerAdapter<BannerModel>(arrBanner) {
            @Override
            protected void bindTips(TextView tv, BannerModel banner) {

            }

            @Override
            public void bindImage(ImageView imageView, BannerModel model) {
                Glide.with(mContext).load(model.getImageUrl()).into(imageView);
            }

        };
        mBanner.setBannerAdapter(bannerAdapter);
        mBanner.notifyDataHasChanged();
        mBanner.setOnBannerItemClickListener(new Banner.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only entries with pageId "1" react, opening the novel whose id is the entry's
                // objId value. A tap on any other pageId does nothing.
                String pageid = arrBanner.get(position).getPageId();
                String objID = arrBanner.get(position).getObjId();
                String title = arrBanner.get(position).getTitle();
                if ("1".equals(pageid)) {
                    startActivity(new Intent(getActivity(), NoveDetailActivity.class)
                            .putExtra("noveId", objID)
                            .putExtra("novename", title));
                }
            }
        });
        // Reached only after a successful parse, so both overlays are hidden, including an error
        // view left from an earlier failed try.
        viewErrorNet.setVisibility(View.GONE);
        viewLoadding.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Fresh list for the first request; the retry click replaces it the same way.
        arrSelect = new ArrayList<>();
        // Screen width in pixels, minus four 64 dp covers and 15 dp on each side, split into the
        // three gaps between the four covers. E.g. a 1080 px width with 768 px of covers and 90 px
        // of padding leaves 222, so each gap is 74 px.
        miMarginWidth = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - (DpUtil.dip2px(mContext, 64f) * 4 + DpUtil.dip2px(mContext, 15f) * 2)) / 3;
        // Uses whatever gender was set before this point. SelectFragment sets it right after
        // constructing each page.
        getNetData(App.UserInfo().getUserId(), msGenderType);
    }

    /**
     * Only stores the value. It takes effect on the next request, so calling it after initData
     * does not reload the page.
     */
    public void FragmenttoFragmentData(String genderType) {
        msGenderType = genderType;
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_selectchildren;
    }

    /**
     * 获取接口数据
     */
    private void getNetData(String userId, String gender) {
        // POSTs with a null body, sending user id and gender only as query parameters.
        OkHTTPManger.getInstance().postAsynBackString(Constant.SELECT + "?userId=" + userId + "&gender=" + gender, null, new MyDataCallBack() {
            @Override
            public void requestSuccess(Object result) {
                String responseText = result.toString();
                if (!TextUtils.isEmpty(responseText)) {
                    try {
                        JSONObject rootObject = new JSONObject(responseText);
                        // Any status other than 0 counts as failure. A missing "data", "ms", "bs"
                        // or banner field makes getJSONObject, getJSONArray or getString throw and
                        // lands in the catch.
                        if (rootObject.getInt("status") == 0) {
                            JSONObject dataObject = rootObject.getJSONObject("data");
                            JSONArray sectionArray = dataObject.getJSONArray("ms");
                            for (int i = 0; i < sectionArray.length(); i++) {
                                Gson gson = new Gson();
                                // Each section's JSON text is turned into a SelectBean by Gson and
                                // appended in server order.
                                SelectBean selectBean = gson.fromJson(sectionArray.get(i).toString(), SelectBean.class);
                                arrSelect.add(selectBean);
                            }
                            //Banner
                            JSONArray bannerArray = dataObject.getJSONArray("bs");
                            for (int j = 0; j < bannerArray.length(); j++) {
                                BannerModel model = new BannerModel();
                                model.setImageUrl(bannerArray.getJSONObject(j).getString("image"));
                                model.setObjectId(bannerArray.getJSONObject(j).getString("objId"));
                                model.setPageId(bannerArray.getJSONObject(j).getString("pageId"));
                                model.setTitle(bannerArray.getJSONObject(j).getString("name"));
                                arrBanner.add(model);
                            }
                            // Sent only after both arrays are parsed, so initLayout sees sections
                            // and banners together.
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(2);
                            // The error view is shown through the handler, and the inherited
                            // connectError is called directly as well.
                            connectError();
                        }
                    } catch (JSONException e) {
                        // Parsing can fail midway and leave partial entries in the lists. The
                        // retry click starts both lists over.
                        mHandler.sendEmptyMessage(2);
                        connectError();
                        e.printStackTrace();
                    }
                } else {
                    // An empty response body takes the same path as a failed request.
                    mHandler.sendEmptyMessage(2);
                    connectError();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A transport failure follows the same error path as a bad response.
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
     * 设置字数单位
     */
    private String setWordCound(int count) {
        // Counts above 10000 are shown in units of 10000 with one decimal, so 123456 becomes
        // "12.3万字". Exactly 10000 is not above the bound and stays "10000个字".
        if (count > 10000) {
            return String.format("%.1f", (float) count / 10000) + "万字";
        } else {
            return count + "个字";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_err_net:
                // Tapping the error area starts fresh section and banner lists and requests again
                // with the current gender.
                arrSelect = new ArrayList<>();
                arrBanner.clear();
                // The spinner shows again. The error view stays until the next outcome hides it or
                // shows it again.
                viewLoadding.setVisibility(View.VISIBLE);
                getNetData(App.UserInfo().getUserId(),msGenderType);
                break;
        }
    }
}
