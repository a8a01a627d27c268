/*
 * Shows one novel's detail page. setData takes the novel id and name from the launching intent and
 * posts a detail request. The callback parses the response's data.n object into novelDetailBean
 * and sends message 1 to mHandler, which fills the views, builds the tag, recommendation and
 * same-author lists, and sets the shelf button. Tapping a listed novel reloads this same screen in
 * place. The add-to-shelf action posts a second request, then downloads the cover and writes a
 * local ObjectBox shelf record. novelDetailBean, msNoveId and msChapterId are shared by the
 * network callbacks, the handler and the click handlers.
 */
package com.app.bookstore.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.app.bookstore.R;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseActivity;
import com.app.bookstore.bean.NovelDetailAuthorBean;
import com.app.bookstore.bean.NovelDetailBean;
import com.app.bookstore.bean.NovelDetailRecBean;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean_;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.DpUtil;
import com.app.bookstore.util.FileUtils;
import com.app.bookstore.util.NetworkUtils;
import com.app.bookstore.util.ObjectBox;
import com.app.bookstore.util.ScreenUtils;
import com.app.bookstore.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.objectbox.Box;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：小说详情页
 */
public class NoveDetailActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView tvToolBarTitle;
    private TextView tvTitle;
    private ImageView ivNovel;//小说封面
    private TextView tvAuthor;//作者
    private LinearLayout layRecomm;//推荐作品Layout
    private RelativeLayout layBody3;
    private LinearLayout layAuthor;//作者其他作品Layout
    private LinearLayout layNav;//目录
    private TextView tvDescribe;//描述
    private TextView tvAttribute;//属性(分类 | 字数 | 章)
    private TextView tvEndTime;//最后更新时间
    private ScrollView scrollView;
    private View viewLine;
    private LinearLayout layNovelTags;
    private LinearLayout layBack;
    private LinearLayout layWhiteBack;
    private ImageView ivBack;
    private ImageView ivViewAll;//查看全部
    private TextView tvViewNum;//阅读数
    private TextView tvFavNum;//收藏量
    private View viewLoading;
    private View viewNetData;//加载失败UI
    private LinearLayout layAddShelf;//加入书架
    private RelativeLayout layShow;//显示加载
    private RelativeLayout viewNetDataTool;
    private TextView tvRead;
    private LinearLayout layTool;
    private TextView tvNewChapter;
    /**
     * Novel name shown in the toolbar and passed to the download screen; it comes from the intent
     * first and is replaced when a listed novel is tapped.
     */
    private String strName;
    private ImageView ivAddBookShelf;
    private TextView tvAddBookShelf;
    private TextView tvMoreNovel;
    private TextView tvUnitView;
    private TextView tvUnitCollect;
    private LinearLayout layDownload;
    /**
     * Id of the novel shown now; it goes into every request and into the reader, download and
     * catalogue intents, and is swapped on an in-place reload.
     */
    private String msNoveId;
    private String msUserId;
    /**
     * Chapter id taken from getHcId of the latest detail response; the read button refuses to open
     * the reader while it is empty or the text "null".
     */
    private String msChapterId;
    /**
     * Null until the first detail response arrives, which is what onResume tests; during an
     * in-place reload it holds an empty bean until the new response replaces it.
     */
    private NovelDetailBean novelDetailBean;
    private String msPicUrl = "";
    /**
     * True while the description is expanded past four lines; showAllDescribe flips it on each
     * tap.
     */
    private boolean mbShowAllView = false;
    /**
     * Set from getInShelf on every detail or refresh response and set true by message 3; while
     * true, the add button only shows a toast and sends no request.
     */
    private boolean mbAddBookShelf = false;//是否已加入书架

    /**
     * Binds every view through fvbi, except the back icon and title, which are looked up inside
     * the toolbar. Each clickable view is given this activity as its listener, so all taps arrive
     * in onClick and are told apart by view id.
     */
    @Override
    protected void setView() {
        toolbar = fvbi(R.id.toolbar);
        ivNovel = fvbi(R.id.iv_nove);
        tvTitle = fvbi(R.id.tv_title);
        tvAuthor = fvbi(R.id.tv_author);
        tvAttribute = fvbi(R.id.tv_attribute);
        tvEndTime = fvbi(R.id.tv_endtime);
        tvViewNum = fvbi(R.id.tv_view_num);
        tvFavNum = fvbi(R.id.tv_collect_num);
        layRecomm = fvbi(R.id.lay_recomm);
        layAuthor = fvbi(R.id.lay_author);
        layBody3 = fvbi(R.id.lay_body3);
        layNav = fvbi(R.id.lay_nav);
        tvDescribe = fvbi(R.id.tv_describe);
        layNovelTags = fvbi(R.id.lay_novel_tags);
        layBack = fvbi(R.id.lay_back);
        layWhiteBack = fvbi(R.id.lay_white_back);
        ivBack = toolbar.findViewById(R.id.toolbar_back);
        ivViewAll = fvbi(R.id.iv_viewall);
        scrollView = fvbi(R.id.scroll_view);
        viewLine = fvbi(R.id.view_line2);
        tvToolBarTitle = toolbar.findViewById(R.id.toolbar_title);
        viewLoading = fvbi(R.id.loadding);
        viewNetData = fvbi(R.id.err_net);
        layAddShelf = fvbi(R.id.lay_add_bookshelf);
        layShow = fvbi(R.id.lay_show_loadding);
        viewNetDataTool = fvbi(R.id.lay_err_net);
        tvRead = fvbi(R.id.tv_read);
        layTool = fvbi(R.id.lay_tool);
        tvNewChapter = fvbi(R.id.tv_new_chapter);
        ivAddBookShelf = fvbi(R.id.iv_add_bookshelf);
        tvAddBookShelf = fvbi(R.id.tv_add_bookshelf);
        tvMoreNovel = fvbi(R.id.tv_more_novel);
        tvUnitCollect = fvbi(R.id.tv_collect_unit);
        tvUnitView = fvbi(R.id.tv_view_unit);
        layDownload = fvbi(R.id.lay_download_bookshelf);
        tvDescribe.setOnClickListener(this);
        viewNetDataTool.setOnClickListener(this);
        ivViewAll.setOnClickListener(this);
        tvRead.setOnClickListener(this);
        layBack.setOnClickListener(this);
        layWhiteBack.setOnClickListener(this);
        layAddShelf.setOnClickListener(this);
        tvMoreNovel.setOnClickListener(this);
        layDownload.setOnClickListener(this);
        layNav.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvNewChapter.setOnClickListener(this);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * network callbacks post messages here to get the view work run on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Message 1 renders a loaded detail, 2 shows the load-failure view, and 3 marks the
            // novel as added to the shelf; any other value only reaches super.
            switch (msg.what){
                case 1:
                    layTool.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    // Dp values turned into pixels: a 5dp gap to the right of each tag, and 5dp
                    // horizontal with 2dp vertical padding inside it.
                    int iMargin= DpUtil.dip2px(App.getInstance(),5);
                    int iTagHPx= DpUtil.dip2px(App.getInstance(),5);
                    int iTagVPx= DpUtil.dip2px(App.getInstance(),2);
                    tvToolBarTitle.setText(novelDetailBean.getName());
                    tvTitle.setText(novelDetailBean.getName());
                    tvAuthor.setText(novelDetailBean.getAuthor());
                    msPicUrl = novelDetailBean.getPic();
                    tvEndTime.setText("更新于"+novelDetailBean.getUpdateAt());
                    // setUnit returns the number text and writes the unit into the companion view;
                    // for example, a count of 25000 shows "2.5" with "万+", while 800 shows "800"
                    // with an empty unit.
                    tvViewNum.setText(setUnit(novelDetailBean.getRCnt(),tvUnitView));
                    tvFavNum.setText(setUnit(novelDetailBean.getFCnt(),tvUnitCollect));
                    tvDescribe.setText(novelDetailBean.getDesc());
                    tvNewChapter.setText(novelDetailBean.getLcName());
                    // The word count goes through setWordCound, so 123456 words reads "12.3万字"
                    // between the classify and the chapter count.
                    tvAttribute.setText(novelDetailBean.getClassify()+" | "+setWordCound(Integer.parseInt(String.valueOf(novelDetailBean.getWCnt())))+" | "+novelDetailBean.getCCnt()+"章");
                    Glide.with(App.getInstance()).load(novelDetailBean.getPic()).error(ContextCompat.getDrawable(NoveDetailActivity.this,R.drawable.icon_img_err)).into(ivNovel);
                    mbAddBookShelf = novelDetailBean.getInShelf();
                    if (mbAddBookShelf){
                        ivAddBookShelf.setImageDrawable(ContextCompat.getDrawable(NoveDetailActivity.this, R.drawable.icon_added_bookshelf));
                        tvAddBookShelf.setText("已加入");
                    }else{
                        ivAddBookShelf.setImageDrawable(ContextCompat.getDrawable(NoveDetailActivity.this, R.drawable.icon_add_bookshelf));
                        tvAddBookShelf.setText("加书架");
                    }

                    // The loop bound is the smaller of the tag count and five, so seven tags give
                    // five chips and two tags give two.
                    for (int i = 0; i < (novelDetailBean.getTags().size()<5?novelDetailBean.getTags().size():5);i++){
                        TextView textView = new TextView(NoveDetailActivity.this);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                        textView.setPadding(iTagHPx, iTagVPx, iTagHPx, iTagVPx);
                        textView.setBackgroundResource(R.drawable.circular_novel_tag);
                        textView.setTextColor(ContextCompat.getColor(NoveDetailActivity.this,R.color.novel_text_color));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0,0,iMargin,0);
                        textView.setLayoutParams(params);
                        textView.setText(novelDetailBean.getTags().get(i));
                        layNovelTags.addView(textView);
                    }

                    for (int j = 0;j <novelDetailBean.getRecommends().size();j++){
                        // Each recommendation row is inflated with no parent, so the root's layout
                        // attributes are not applied from a parent when it is added to layRecomm.
                        View view = LayoutInflater.from(App.getInstance()).inflate(R.layout.listitem_nove_detail,null);
                        ImageView iv= view.findViewById(R.id.iv_bookpic);
                        TextView tvBookName = view.findViewById(R.id.tv_bookname);
                        TextView tvAuthor = view.findViewById(R.id.tv_author);
                        TextView tvDescribe = view.findViewById(R.id.tv_describe);
                        TextView tvHotCount = view.findViewById(R.id.tv_hotcount);
                        // The index is captured so the click handler can read this item from the
                        // bean at click time.
                        final int finalJ = j;
                        NovelDetailRecBean novelDetailRecBean = novelDetailBean.getRecommends().get(j);
                        tvBookName.setText(novelDetailRecBean.getName());
                        tvDescribe.setText(novelDetailRecBean.getDesc());
                        // The classify segment and its separator are left out when the classify is
                        // empty, so the line becomes author, separator, word count.
                        String strClassify = TextUtils.isEmpty(novelDetailRecBean.getClassify())?"":novelDetailRecBean.getClassify()+" | ";
                        tvAuthor.setText(novelDetailRecBean.getAuthor()+" | "+strClassify+ setWordCound(novelDetailRecBean.getWordCnt()));
                        tvHotCount.setText(novelDetailRecBean.getHcnt() +"");
                        Glide.with(App.getInstance()).load(novelDetailBean.getRecommends().get(j).getPic()).error(getDrawable(R.drawable.icon_img_err)).into(iv);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An in-place reload: the new id and name are read from the
                                // current bean before it is replaced. The three dynamic layouts
                                // are emptied so the next message 1 does not append to the old
                                // rows, and then the detail is requested again.
                                viewLoading.setVisibility(View.VISIBLE);
                                msNoveId = novelDetailBean.getRecommends().get(finalJ).getNId();
                                msUserId = App.UserInfo().getUserId();
                                strName = novelDetailBean.getRecommends().get(finalJ).getName();
                                tvToolBarTitle.setText(strName);
                                novelDetailBean = new NovelDetailBean();
                                layRecomm.removeAllViews();
                                layAuthor.removeAllViews();
                                layNovelTags.removeAllViews();
                                getNetData(1,msNoveId,msUserId);
                            }
                        });
                        layRecomm.addView(view);
                    }

                    // With no other works by this author, the whole section is hidden instead of
                    // showing an empty header.
                    if (novelDetailBean.getAuthors().size() == 0){
                        layBody3.setVisibility(View.GONE);
                    }else{
                        layBody3.setVisibility(View.VISIBLE);
                        for (int i = 0; i <novelDetailBean.getAuthors().size();i++){
                            View view = LayoutInflater.from(App.getInstance()).inflate(R.layout.listitem_nove_detail,null);
                            ImageView iv= view.findViewById(R.id.iv_bookpic);
                            TextView tvBookName = view.findViewById(R.id.tv_bookname);
                            TextView tvAuthor = view.findViewById(R.id.tv_author);
                            TextView tvDescribe = view.findViewById(R.id.tv_describe);
                            TextView tvHotCount = view.findViewById(R.id.tv_hotcount);
                            final int j = i;
                            NovelDetailAuthorBean novelDetailAuthorBean = novelDetailBean.getAuthors().get(i);
                            tvBookName.setText(novelDetailAuthorBean.getName());
                            tvDescribe.setText(novelDetailAuthorBean.getDesc());
                            String strClassify = TextUtils.isEmpty(novelDetailAuthorBean.getClassify())?"":novelDetailAuthorBean.getClassify()+" | ";
                            tvAuthor.setText(novelDetailAuthorBean.getAuthor()+" | "+strClassify+ setWordCound(novelDetailAuthorBean.getWordCnt()));
                            tvHotCount.setText(novelDetailAuthorBean.gethCnt()+"");
                            Glide.with(App.getInstance()).load(novelDetailBean.getAuthors().get(i).getPic()).error(ContextCompat.getDrawable(NoveDetailActivity.this, R.drawable.icon_img_err)).into(iv);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same in-place reload as for recommendations, reading the id
                                    // and name from the author list before the bean is replaced.
                                    viewLoading.setVisibility(View.VISIBLE);
                                    msNoveId = novelDetailBean.getAuthors().get(j).getNId();
                                    msUserId = App.UserInfo().getUserId();
                                    strName = novelDetailBean.getAuthors().get(j).getName();
                                    tvToolBarTitle.setText(strName);
                                    novelDetailBean = new NovelDetailBean();
                                    layAuthor.removeAllViews();
                                    layRecomm.removeAllViews();
                                    layNovelTags.removeAllViews();
                                    getNetData(1,msNoveId,msUserId);
                                }
                            });
                            layAuthor.addView(view);
                        }
                    }

                    // A description longer than four lines is cut to four. The expand icon is
                    // shown and the divider is hidden, and the margins are set to 20dp at the
                    // sides and 11dp below. A shorter description, or one not laid out yet (no
                    // line count), shows the divider and no icon.
                    if (tvDescribe.getLineCount() > 4) {
                        tvDescribe.setMaxLines(4);
                        ivViewAll.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvDescribe.getLayoutParams();
                        layoutParams.setMargins(DpUtil.dip2px(NoveDetailActivity.this,20),0,DpUtil.dip2px(NoveDetailActivity.this,20),DpUtil.dip2px(NoveDetailActivity.this,11));
                        tvDescribe.setLayoutParams(layoutParams);
                        viewLine.setVisibility(View.GONE);
                    } else {
                        ivViewAll.setVisibility(View.GONE);
                        viewLine.setVisibility(View.VISIBLE);
                    }

                    // The status bar takes the header colour, the same one the scroll listener
                    // uses near the top.
                    BaseActivity.setStatusBarColor(NoveDetailActivity.this,Color.parseColor("#cfd9e5"));
                    layShow.setVisibility(View.VISIBLE);
                    viewNetData.setVisibility(View.GONE);
                    viewLoading.setVisibility(View.GONE);
                    // Each handler branch closes the loading dialog, whether the request came from
                    // a load, a retry or the add button.
                    dlgLoadding.dlgDimss();
                    break;
                case 2:
                    // On failure the content, the bottom tool bar and the loading view are hidden,
                    // leaving only the error view, whose tap retries the load.
                    layShow.setVisibility(View.GONE);
                    layTool.setVisibility(View.GONE);
                    viewLoading.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    viewNetData.setVisibility(View.VISIBLE);
                    dlgLoadding.dlgDimss();
                    break;
                case 3:
                    // Reached after the shelf request succeeds; the button switches to the added
                    // state. The cover download started just before may still be running.
                    viewNetData.setVisibility(View.GONE);
                    viewLoading.setVisibility(View.GONE);
                    layShow.setVisibility(View.VISIBLE);
                    ivAddBookShelf.setImageDrawable(getDrawable(R.drawable.icon_added_bookshelf));
                    tvAddBookShelf.setText("已加入");
                    mbAddBookShelf = true;
                    ToastUtils.showToast("添加成功！");
                    dlgLoadding.dlgDimss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Acts only while the expand icon is visible, which message 1 allows only for descriptions
     * over four lines. The first tap lifts the limit to 1000 lines and plays the rotate animation;
     * fill-after is inverted from the loaded value, so a resource set to false keeps the rotated
     * end state. The next tap restores four lines, and clearing the animation returns the icon to
     * rest.
     */
    private void showAllDescribe(){
        if (ivViewAll.getVisibility() == View.VISIBLE) {
            if (!mbShowAllView) {
                Animation animation = AnimationUtils.loadAnimation(NoveDetailActivity.this, R.anim.viewall_rotate);
                animation.setInterpolator(new LinearInterpolator());
                tvDescribe.setMaxLines(1000);
                animation.setFillAfter(!animation.getFillAfter());
                ivViewAll.clearAnimation();
                ivViewAll.startAnimation(animation);
                mbShowAllView = true;
            } else {
                tvDescribe.setMaxLines(4);
                ivViewAll.clearAnimation();
                mbShowAllView = false;
            }
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_novedetail;
    }

    /**
     * Runs after setView, so the toolbar title view already exists when the intent's name is
     * written into it.
     */
    @Override
    protected void setData() {
        Intent intent = getIntent();
        // The intent keys are "noveId" and "novename"; the user id comes from the app's current
        // user, not from the intent.
        msNoveId = intent.getStringExtra("noveId");
        msUserId = App.UserInfo().getUserId();
        strName = intent.getStringExtra("novename");
        tvToolBarTitle.setText(strName);
        getNetData(1,msNoveId,msUserId);

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Within 50dp of the top the floating toolbar is hidden and the bar keeps the
                // header colour; past that, the toolbar shows over a white status bar.
                if (scrollY <= ScreenUtils.dpToPx(50)){
                    toolbar.setVisibility(View.GONE);
                    BaseActivity.setStatusBarColor(NoveDetailActivity.this,Color.parseColor("#cfd9e5"));
                }else{
                    BaseActivity.setStatusBarColor(NoveDetailActivity.this,Color.WHITE);
                    toolbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * OpType 1 loads the detail, 2 adds the novel to the shelf and 4 refreshes the shelf state on
     * resume. Types 1 and 4 use the same URL. Any other type only shows an error toast and sends
     * nothing. The query string joins the ids directly into the URL.
     */
    private void getNetData(final int OpType, final String novelId, String userId){
        String url;
        if (OpType == 1){
            url = Constant.NOVEDETAIL;
        }else if (OpType == 2){
            url = Constant.ADDNOVEL;
        }else if (OpType == 4){
            url = Constant.NOVEDETAIL;
        }else{
            ToastUtils.showToast(getString(R.string.trip_error));
            return;
        }

        OkHTTPManger.getInstance().postAsynBackString(url + "?novelId="+novelId+"&userId="+userId, null, new MyDataCallBack() {
            @Override
            public void requestSuccess(final Object object) {
                String jsonData = object.toString();
                // An empty body, a status outside 0 to 3, or a JSON parse error all send message 2
                // and call connectError.
                if (!TextUtils.isEmpty(jsonData)){
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        int iSatus = json.getInt("status");
                        // Statuses 0, 1, 2 and 3 all count as success here; the branch taken then
                        // depends only on OpType.
                        if (iSatus == 0 || iSatus == 1 || iSatus == 2 || iSatus == 3){
                            if (OpType == 1){
                                JSONObject dataJson = json.getJSONObject("data");
                                JSONObject nJson = dataJson.getJSONObject("n");
                                // Only the data.n object is mapped by Gson; the bean and its
                                // history chapter id are stored before message 1 is sent, because
                                // the handler reads them.
                                novelDetailBean = new Gson().fromJson(nJson.toString(), NovelDetailBean.class);
                                msChapterId = novelDetailBean.getHcId();
                                mHandler.sendEmptyMessage(1);
                            }else if (OpType == 2){
                                JSONObject dataJson = json.getJSONObject("data");
                                String strSid = dataJson.getString("sid");
                                // The shelf id "sid" from the response is passed to the cover
                                // download, and message 3 is sent right away without waiting for
                                // it.
                                downloadNovelPic(strSid,novelDetailBean.getPic(),novelDetailBean.getNId(), FileUtils.getInnerSDCardPath());
                                mHandler.sendEmptyMessage(3);
                            }else if (OpType == 4){
                                JSONObject dataJson = json.getJSONObject("data");
                                JSONObject nJson = dataJson.getJSONObject("n");
                                // A resume refresh replaces the bean and updates only the shelf
                                // button, straight from the callback; tags and lists are not
                                // rebuilt, because no message 1 is sent.
                                novelDetailBean = new Gson().fromJson(nJson.toString(), NovelDetailBean.class);
                                msChapterId = novelDetailBean.getHcId();
                                mbAddBookShelf = novelDetailBean.getInShelf();
                                if (ivAddBookShelf != null){
                                    if (mbAddBookShelf){
                                        ivAddBookShelf.setImageDrawable(ContextCompat.getDrawable(NoveDetailActivity.this, R.drawable.icon_added_bookshelf));
                                        tvAddBookShelf.setText("已加入");
                                    }else{
                                        ivAddBookShelf.setImageDrawable(ContextCompat.getDrawable(NoveDetailActivity.this, R.drawable.icon_add_bookshelf));
                                        tvAddBookShelf.setText("加书架");
                                    }
                                }
                            }
                        }else{
                            mHandler.sendEmptyMessage(2);
                            connectError();
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(2);
                        connectError();
                        e.printStackTrace();
                    }
                }else{
                    mHandler.sendEmptyMessage(2);
                    connectError();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A transport failure is handled like a bad response, with the error view and
                // connectError.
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
     * 下载小说封面并保存到书架
     * @param strSid     书架ID
     * @param picUrl     小说封面下载地址
     * @param novelId    小说id
     * @param strSDPath    小说封面保存地址
     */
    private void downloadNovelPic(final String strSid, String picUrl, final String novelId, final String strSDPath){
        // A local shelf record is written only after the cover download succeeds. If the download
        // fails, nothing is stored. The record keeps the novel shown now, even if another one is
        // opened in place meanwhile.
        final NovelDetailBean bean = novelDetailBean;
        OkHTTPManger.getInstance().downLoadPicFileAsyn(picUrl,novelId,strSDPath,new MyDataCallBack() {
            @Override
            public void requestSuccess(Object object) {
                // The lookup matches both the novel id and the current user. With no match a new
                // record is written; with one match it is removed first, so the record is
                // replaced. With two or more matches nothing is written.
                Box<UserShelfBean> box_userbookshelf = ObjectBox.get().boxFor(UserShelfBean.class);
                List<UserShelfBean> novel_list = box_userbookshelf.query().equal(UserShelfBean_.novelId,novelId).and().equal(UserShelfBean_.userId,App.UserInfo().getUserId()).build().find();
                if (novel_list.size() == 0 || novel_list.size() == 1){
                    if (novel_list.size() == 1){
                        box_userbookshelf.remove(novel_list);
                    }
                    UserShelfBean userShelfBean = new UserShelfBean();
                    // The stored path assumes the cover is saved as the novel id plus ".jpg" in
                    // the given folder. The reading position starts at the bean's history chapter,
                    // and downloading starts at 0.
                    userShelfBean.imageUrl = strSDPath + "/" + novelId + ".jpg";
                    userShelfBean.downloading = 0;
                    userShelfBean.chapterId = bean.getHcId();
                    userShelfBean.novelId = novelId;
                    userShelfBean.novelName = bean.getName();
                    userShelfBean.userId = App.UserInfo().getUserId();
                    userShelfBean.shelfId = strSid;
                    box_userbookshelf.put(userShelfBean);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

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
     * The first resume finds no bean and skips the call. Later resumes, for example after coming
     * back from the reader, send OpType 4 so the shelf button follows any change made elsewhere.
     */
    @Override
    protected void onResume() {
        if (novelDetailBean != null){
            getNetData(4,msNoveId,msUserId);
        }
        super.onResume();
    }

    /**
     * Counts above 10000 are shown in units of ten thousand with one decimal, for example 15000
     * becomes "1.5万字". A count of exactly 10000 or less is shown whole, for example "10000个字".
     */
    private String setWordCound(int iCount){
        String strWordCount = "";
        if (iCount > 10000) {
            strWordCount = String.format("%.1f", (float) iCount / 10000);
            strWordCount = strWordCount + "万字";
        } else {
            strWordCount = iCount + "个字";
        }
        return strWordCount;
    }

    /**
     * Uses the same threshold as setWordCound, but the unit goes into the given view: "万+" above
     * 10000, otherwise empty. For example, 10001 returns "1.0".
     */
    private String setUnit(int iCount,TextView textView){
        String strNum = "";
        if (iCount > 10000) {
            strNum = String.format("%.1f",(float) iCount / 10000);
            textView.setText("万+");
        } else {
            strNum = iCount+"";
            textView.setText("");
        }
        return strNum;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.tv_describe:
                showAllDescribe();
                break;
            case R.id.iv_viewall:
                showAllDescribe();
                break;
            // Retry empties the dynamic layouts before reloading, so the rows already built are
            // not doubled when message 1 arrives.
            case R.id.lay_err_net:
                viewNetData.setVisibility(View.GONE);
                viewLoading.setVisibility(View.VISIBLE);
                layRecomm.removeAllViews();
                layAuthor.removeAllViews();
                layNovelTags.removeAllViews();
                getNetData(1,msNoveId,msUserId);
                break;
            case R.id.tv_read:
                // The reader opens at the history chapter id; a missing id, or the literal "null"
                // from the server, gets a toast instead.
                if (TextUtils.isEmpty(msChapterId) || "null".equals(msChapterId)){
                    ToastUtils.showToast("数据异常,请重试~");
                    break;
                }
                startActivity(new Intent(NoveDetailActivity.this,ReadingActivity.class)
                        .putExtra("ARG_FLIP_TITLE",novelDetailBean.getName())
                        .putExtra("ARG_FLIP_BOOK_ID",msNoveId)
                        .putExtra("ARG_FLIP_CHAPTER_ID",msChapterId));
                break;
            case R.id.tv_new_chapter://阅读最新章节
                // The latest chapter opens with ARG_CHAPTERID set to true and the bean's latest
                // chapter id. An empty id shows the generic error toast.
                if (!TextUtils.isEmpty(novelDetailBean.getLcId())) {
                    startActivity(new Intent(NoveDetailActivity.this, ReadingActivity.class)
                            .putExtra("ARG_FLIP_TITLE", novelDetailBean.getName())
                            .putExtra("ARG_FLIP_BOOK_ID", msNoveId)
                            .putExtra("ARG_CHAPTERID", true)
                            .putExtra("ARG_FLIP_CHAPTER_ID", novelDetailBean.getLcId()));
                } else {
                    ToastUtils.showToast(getString(R.string.trip_error));
                }
                break;
            case R.id.lay_back:
                finish();
                break;
            case R.id.lay_white_back:
                finish();
                break;
            case R.id.lay_add_bookshelf:
                // While not yet shelved, the loading dialog is shown and the add request is sent;
                // messages 2 or 3 close the dialog again.
                if (!mbAddBookShelf){
                    viewNetData.setVisibility(View.GONE);
                    viewLoading.setVisibility(View.GONE);
                    dlgLoadding.DlgLoadding("");
                    getNetData(2,msNoveId,msUserId);
                }else{
                    ToastUtils.showToast("作品已加入书架，请勿重复添加！");
                }
                break;
            case R.id.tv_more_novel:
                // Opens the category list with type 1 and the current novel's category id, titled
                // as related recommendations.
                startActivity(new Intent(NoveDetailActivity.this,ClassIfyDetailActivity.class)
                        .putExtra("classify_title","相关推荐")
                        .putExtra("classify_type",1)
                        .putExtra("classify_id",novelDetailBean.getCid()));
                break;
            case R.id.lay_download_bookshelf:
                // The download screen opens only while a network is available, and gets the
                // history chapter id as its starting point.
                if (NetworkUtils.isAvailable()) {//判断是否链接网络
                    startActivity(new Intent(NoveDetailActivity.this, DownloadActivity.class)
                            .putExtra("novelId",msNoveId)
                            .putExtra("novelName",strName)
                            .putExtra("readid",novelDetailBean.getHcId()));
                }else{
                    ToastUtils.showToast("当前网络状态异常,下载功能暂不可用");
                }
                break;
            case R.id.lay_nav:
                // The catalogue gets the current novel's name and id; it needs a loaded bean
                // because the title is read from it.
                startActivity(new Intent(NoveDetailActivity.this, CatalogueActivity.class)
                        .putExtra("ARG_FLIP_TITLE", novelDetailBean.getName())
                        .putExtra("ARG_FLIP_BOOK_ID", msNoveId));
                break;
        }
    }
}
