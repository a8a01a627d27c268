/*
 * Shows one novel's detail page and lets the user read it, add it to the bookshelf, download it or
 * jump to related novels. setData takes the novel ID and name from the launching intent, reads a
 * chapter ID saved locally for this user, and posts a detail request. The network callback parses
 * the JSON into novelDetailBean and msChapterId, then sends a message code to mHandler, which
 * fills the views or shows the error view. Clicking a recommended or same-author title reuses this
 * activity: it swaps the novel ID, clears the built lists and requests again. Once data has
 * loaded, onResume requests again with opType 4 to refresh the bookshelf state and resume chapter.
 */
package com.app.bookstore.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.app.bookstore.bean.localNovel.LocalNovelBean;
import com.app.bookstore.bean.localNovel.LocalNovelBean_;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.DpUtil;
import com.app.bookstore.util.NetworkUtils;
import com.app.bookstore.util.ObjectBox;
import com.app.bookstore.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides setLayout, setView and setData from BaseActivity, and receives every click registered
 * in setView through onClick.
 */
public class NoveDetailActivtiy extends BaseActivity {
    private Toolbar toolbar;
    private ImageView ivNovel;
    private TextView tvTitle;
    private TextView tvAuthor;
    private TextView tvAttribute;//分类，字数，章节数
    private TextView tvEndTime;
    private TextView tvViewNum;
    private TextView tvFavNum;
    private LinearLayout layRecomm;
    private LinearLayout layAuthor;
    private RelativeLayout layBody3;
    private TextView tvDescribe;
    private LinearLayout layNovelTags;
    private LinearLayout layBack;
    private ImageView ivBack;
    private ImageView ivViewAll;
    private ScrollView scrollView;
    private View viewLine;
    private TextView tvToolBarTitle;
    private View viewLoading;
    private View viewNetData;//网络异常
    private LinearLayout layAddShelf;//加书架
    private RelativeLayout layShow;//内容展示界面
    private RelativeLayout viewNetDataTool;//网络异常
    private TextView tvRead;
    private LinearLayout layTool;
    private TextView tvNewChapter;
    private ImageView ivAddBookShelf;
    private TextView tvAddBookShelf;
    private TextView tvMoreNovel;
    private TextView tvUnitCollect;
    private TextView tvUnitView;
    private LinearLayout layDownload;//下载
    /**
     * Starts as the intent's ID, but is replaced whenever a recommended or same-author item is
     * clicked, so it always names the novel currently shown.
     */
    private String msNoveId;//小说ID
    private String msUserId;//用户ID
    //获取到的小说信息，并存储
    private NovelDetailBean novelDetailBean;
    /**
     * First filled from local storage in setData, then overwritten by the server's hcId on every
     * detail or opType 4 response.
     */
    private String msChapterId;//继续阅读ID
    private String strName;//小说名
    /**
     * True while the description is expanded; only showAllDescribe flips it.
     */
    private boolean mbShowAllView = false;
    /**
     * Mirrors the server's inShelf value and is set true after a successful add; it blocks a
     * second add request.
     */
    private boolean mbAddBookShelf = false;

    /**
     * Binds all views and routes their clicks to this activity.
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
        tvDescribe = fvbi(R.id.tv_describe);
        layNovelTags = fvbi(R.id.lay_novel_tags);
        layBack = fvbi(R.id.lay_back);
        // The back arrow and title are looked up inside the toolbar, not in the activity's whole
        // view tree.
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


        // Each listener is the activity itself, so every view registered here needs a matching
        // case in onClick.
        tvDescribe.setOnClickListener(this);
        tvNewChapter.setOnClickListener(this);
        viewNetDataTool.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivViewAll.setOnClickListener(this);
        tvRead.setOnClickListener(this);
        layBack.setOnClickListener(this);
        layAddShelf.setOnClickListener(this);
        tvMoreNovel.setOnClickListener(this);
        layDownload.setOnClickListener(this);
    }

    /**
     * Acts only when the expand arrow is visible, which case 1 of mHandler allows only for
     * descriptions longer than 4 lines. Expanding lifts the line limit and rotates the arrow;
     * collapsing restores 4 lines and clears the animation, so the arrow returns to its unrotated
     * state.
     */
    private void showAllDescribe() {
        if (ivViewAll.getVisibility() == View.VISIBLE) {
            if (!mbShowAllView) {
                Animation animationSet = AnimationUtils.loadAnimation(NoveDetailActivtiy.this, R.anim.viewall_rotate);
                animationSet.setInterpolator(new LinearInterpolator());//设置插值器
                tvDescribe.setMaxLines(1000);
                // The animation is loaded fresh on each call, so this flips the fill-after value
                // set in the animation resource rather than a value left from an earlier toggle.
                animationSet.setFillAfter(!animationSet.getFillAfter());//动画执行完后是否停留在执行完的状态
                ivViewAll.clearAnimation();
                ivViewAll.startAnimation(animationSet);
                mbShowAllView = true;
            } else {
                // 4 matches the collapse threshold used when the description is first shown.
                tvDescribe.setMaxLines(4);
                ivViewAll.clearAnimation();
                mbShowAllView = false;
            }
        }
    }

    /**
     * On the first resume novelDetailBean is still null, so no request is sent. Later resumes, for
     * example after returning from the reader, send opType 4, which updates the shelf icon and
     * msChapterId without rebuilding the lists.
     */
    @Override
    protected void onResume() {
        if (novelDetailBean != null)
            getNetData(4, msNoveId, msUserId);
        super.onResume();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_novedetail;
    }

    @Override
    protected void setData() {
        // msNoveId must be set before getLocalChapterId runs, because the local query filters on
        // it.
        Intent intent = getIntent();
        msNoveId = intent.getStringExtra("noveId");//获取小说ID
        msUserId = App.getInstance().UserInfo().getUserId();//获取用户ID
        strName = intent.getStringExtra("novename");
        getLocalChapterId();//获取本地章节ID

        tvToolBarTitle.setText(strName);//设置ToolBar标题


        // opType 1 is the full load, and its success leads to message 1.
        getNetData(1, msNoveId, msUserId);

    }

    /**
     * Message codes: 1 comes from a successful opType 1 response, 2 from any failed request, and 3
     * from a successful bookshelf add. The no-argument Handler is bound to the Looper of the
     * thread that creates the activity, so these view updates run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1://填充数据
                    // Assumes novelDetailBean was just filled by an opType 1 response, with tag,
                    // recommendation and author lists present.
                    layTool.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    // The 5dp value is both the tags' horizontal padding and their right margin;
                    // the 2dp value is their vertical padding.
                    int padding = DpUtil.dip2px(App.getInstance(), 5);
                    int paddingVer = DpUtil.dip2px(App.getInstance(), 2);
                    tvTitle.setText(novelDetailBean.getName());
                    tvAuthor.setText(novelDetailBean.getAuthor());
                    tvEndTime.setText("更新于" + novelDetailBean.getUpdateAt());
                    // setUnit returns the number text and sets the separate unit label beside it.
                    tvViewNum.setText(setUnit(novelDetailBean.getRCnt(), tvUnitView));
                    tvFavNum.setText(setUnit(novelDetailBean.getFCnt(), tvUnitCollect));
                    tvDescribe.setText(novelDetailBean.getDesc());
                    tvNewChapter.setText(novelDetailBean.getLcName());
                    // The word count is converted to an int through its string form, then
                    // formatted by setWordCound, between the category and the chapter count.
                    tvAttribute.setText(novelDetailBean.getClassify() + " | " + setWordCound(Integer.parseInt(String.valueOf(novelDetailBean.getWCnt()))) + " | " +
                            novelDetailBean.getCCnt() + "章");
                    Glide.with(App.getInstance()).load(novelDetailBean.getPic()).error(getDrawable(R.drawable.icon_img_err)).into(ivNovel);
                    // Syncs the shelf flag with the server before the icon is chosen.
                    mbAddBookShelf = novelDetailBean.getInShelf();
                    if (mbAddBookShelf) {
                        ivAddBookShelf.setImageDrawable(getDrawable(R.drawable.icon_added_bookshelf));
                        tvAddBookShelf.setText("已加入");
                    } else {
                        ivAddBookShelf.setImageDrawable(getDrawable(R.drawable.icon_add_bookshelf));
                        tvAddBookShelf.setText("加书架");
                    }
                    //填充标签界面
                    for (int i = 0; i < (novelDetailBean.getTags().size() < 5 ? novelDetailBean.getTags().size() : 5); i++) {
                        TextView textView = new TextView(NoveDetailActivtiy.this);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        textView.setPadding(padding, paddingVer, padding, paddingVer);
                        textView.setBackground(ContextCompat.getDrawable(NoveDetailActivtiy.this, R.drawable.circular_novel_tag));
                        textView.setTextColor(getColor(R.color.novel_text_color));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, padding, 0);
                        textView.setLayoutParams(layoutParams);
                        textView.setText(novelDetailBean.getTags().get(i));
                        layNovelTags.addView(textView);
                    }
                    //填充推荐界面
                    for (int i = 0; i < novelDetailBean.getRecommends().size(); i++) {
                        // Each recommendation inflates the shared list item layout with no parent
                        // and is added to layRecomm.
                        View item_nove_detail = LayoutInflater.from(App.getInstance()).inflate(R.layout.listitem_nove_detail, null);
                        ImageView iv = item_nove_detail.findViewById(R.id.iv_bookpic);
                        TextView bookName = item_nove_detail.findViewById(R.id.tv_bookname);
                        TextView bookAuthor = item_nove_detail.findViewById(R.id.tv_author);
                        TextView bookDescribe = item_nove_detail.findViewById(R.id.tv_describe);
                        bookName.setText(novelDetailBean.getRecommends().get(i).getName());
                        bookAuthor.setText(novelDetailBean.getRecommends().get(i).getAuthor());
                        bookDescribe.setText(novelDetailBean.getRecommends().get(i).getDesc());
                        Glide.with(App.getInstance()).load(novelDetailBean.getRecommends().get(i).getPic()).error(getDrawable(R.drawable.icon_img_err)).into(iv);
                        // An effectively final copy of i so the anonymous listener can capture it.
                        int position = i;
                        item_nove_detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reloads this same activity with the recommended novel. It clears
                                // the three built containers so the next message 1 does not append
                                // to the old views. msChapterId is not reset here; the new
                                // response's hcId replaces it.
                                viewLoading.setVisibility(View.VISIBLE);
                                msNoveId = novelDetailBean.getRecommends().get(position).getNId();
                                msUserId = App.getInstance().UserInfo().getUserId();
                                strName = novelDetailBean.getRecommends().get(position).getName();
                                tvToolBarTitle.setText(strName);
                                // The empty bean makes novelDetailBean non-null, so a resume
                                // during this load would also send an opType 4 request for the new
                                // ID.
                                novelDetailBean = new NovelDetailBean();
                                layRecomm.removeAllViews();
                                layAuthor.removeAllViews();
                                layNovelTags.removeAllViews();
                                getNetData(1, msNoveId, msUserId);
                            }
                        });
                        layRecomm.addView(item_nove_detail);
                    }
                    //填充作者其他内容
                    if (novelDetailBean.getAuthors().size() == 0) {
                        layBody3.setVisibility(View.GONE);
                    } else {
                        layBody3.setVisibility(View.VISIBLE);
                        for (int i = 0; i < novelDetailBean.getAuthors().size(); i++) {
                            View item_nove_detail = LayoutInflater.from(App.getInstance()).inflate(R.layout.listitem_nove_detail, null);
                            ImageView iv = item_nove_detail.findViewById(R.id.iv_bookpic);
                            TextView bookName = item_nove_detail.findViewById(R.id.tv_bookname);
                            TextView bookAuthor = item_nove_detail.findViewById(R.id.tv_author);
                            TextView bookDescribe = item_nove_detail.findViewById(R.id.tv_describe);

                            bookName.setText(novelDetailBean.getAuthors().get(i).getName());
                            bookAuthor.setText(novelDetailBean.getAuthors().get(i).getAuthor());
                            bookDescribe.setText(novelDetailBean.getAuthors().get(i).getDesc());
                            Glide.with(App.getInstance()).load(novelDetailBean.getAuthors().get(i).getPic()).error(getDrawable(R.drawable.icon_img_err)).into(iv);
                            int position = i;
                            item_nove_detail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same reload as for a recommendation, but with the
                                    // same-author novel's ID and name.
                                    viewLoading.setVisibility(View.VISIBLE);
                                    msNoveId = novelDetailBean.getAuthors().get(position).getNId();
                                    msUserId = App.getInstance().UserInfo().getUserId();
                                    strName = novelDetailBean.getAuthors().get(position).getName();
                                    tvToolBarTitle.setText(strName);
                                    novelDetailBean = new NovelDetailBean();
                                    layAuthor.removeAllViews();
                                    layRecomm.removeAllViews();
                                    layNovelTags.removeAllViews();
                                    getNetData(1, msNoveId, msUserId);
                                }
                            });
                            layAuthor.addView(item_nove_detail);
                        }
                    }
                    // Needed because the activity is reused for other novels and would otherwise
                    // keep the old scroll position.
                    scrollView.scrollTo(0, 0);
                    // Long descriptions collapse to 4 lines and show the expand arrow. The bottom
                    // margin is set because the divider line is hidden in that case. A description
                    // not laid out yet has no line count and keeps the divider.
                    if (tvDescribe.getLineCount() > 4) {
                        tvDescribe.setMaxLines(4);
                        ivViewAll.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tvDescribe.getLayoutParams();
                        // 20dp side margins and an 11dp bottom margin.
                        linearParams.setMargins(DpUtil.dip2px(NoveDetailActivtiy.this, 20), 0, DpUtil.dip2px(NoveDetailActivtiy.this, 20), DpUtil.dip2px(NoveDetailActivtiy.this, 11));
                        tvDescribe.setLayoutParams(linearParams);
                        viewLine.setVisibility(View.GONE);
                    } else {
                        ivViewAll.setVisibility(View.GONE);
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    // Shows the content and closes dlgLoadding, which the add-to-shelf click may
                    // have opened.
                    viewNetData.setVisibility(View.GONE);
                    viewLoading.setVisibility(View.GONE);
                    layShow.setVisibility(View.VISIBLE);
                    dlgLoadding.dlgDimss();

                    break;
                // Hides the content and bottom tool row and shows the error view, whose
                // lay_err_net area triggers a reload in onClick.
                case 2://加载数据失败
                    layShow.setVisibility(View.GONE);
                    layTool.setVisibility(View.GONE);
                    viewLoading.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    viewNetData.setVisibility(View.VISIBLE);
                    dlgLoadding.dlgDimss();
                    break;
                // Only switches the icon, label and flag; nothing is fetched again after the add.
                case 3://加书架成功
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
     * opType picks the endpoint: 1 and 4 both use the detail endpoint and 2 uses the add endpoint.
     * Any other value shows an error toast and sends no request. The callback branches on the same
     * opType to decide what to do with the reply.
     */
    private void getNetData(int opType, String noveId, String userId) {
        String url = "";
        if (opType == 1)
            url = Constant.NOVEDETAIL;
        else if (opType == 2)//添加书架
            url = Constant.ADDNOVEL;
        else if (opType == 4)//用于更新书架收藏
            url = Constant.NOVEDETAIL;
        else {
            ToastUtils.showToast(getString(R.string.trip_error));
            return;
        }
        // The IDs are joined into the URL's query string by concatenation, and the post body is
        // null.
        OkHTTPManger.getInstance().postAsynBackString(url + "?novelId=" + noveId + "&userId=" + userId, null, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void requestSuccess(Object result) {
                String json = result.toString();
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(json);
                        // Only status 0 to 3 counts as success; any other value, such as 5,
                        // follows the failure path. A missing status makes getInt throw, which
                        // lands in the same failure path through the catch.
                        int status = jsonObject.getInt("status");
                        if (status != 0 && status != 1 && status != 2 && status != 3) {
                            mHandler.sendEmptyMessage(2);
                            connectError();
                            return;
                        } else {
                            if (opType == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject nJson = data.getJSONObject("n");
                                // If hcId is absent, msChapterId becomes null here, and the read
                                // button then shows the retry toast.
                                novelDetailBean = new Gson().fromJson(nJson.toString(), NovelDetailBean.class);
                                msChapterId = novelDetailBean.getHcId();
                                mHandler.sendEmptyMessage(1);
                            } else if (opType == 2) {//加收藏，直接显示已加入

                                // For an add, the reply's data is not read; success alone is
                                // enough.
                                mHandler.sendEmptyMessage(3);
                            } else if (opType == 4) {
                                // The refresh path updates the fields and shelf views directly in
                                // this callback instead of through mHandler, and leaves the lists
                                // untouched.
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject nJson = data.getJSONObject("n");
                                novelDetailBean = new Gson().fromJson(nJson.toString(), NovelDetailBean.class);
                                msChapterId = novelDetailBean.getHcId();
                                mbAddBookShelf = novelDetailBean.getInShelf();
                                if (ivAddBookShelf != null)
                                    if (mbAddBookShelf) {
                                        ivAddBookShelf.setImageDrawable(getDrawable(R.drawable.icon_added_bookshelf));
                                        tvAddBookShelf.setText("已加入");
                                    } else {
                                        ivAddBookShelf.setImageDrawable(getDrawable(R.drawable.icon_add_bookshelf));
                                        tvAddBookShelf.setText("加书架");
                                    }

                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply, such as one with no data or n object, is handled like
                        // a network failure.
                        mHandler.sendEmptyMessage(2);
                        connectError();
                        e.printStackTrace();
                    }
                } else {
                    // An empty body also counts as a failure.
                    mHandler.sendEmptyMessage(2);
                    connectError();
                }
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // Transport failures show the same error view as bad replies.
                mHandler.sendEmptyMessage(2);
                connectError();
            }
        });
    }

    //设置字数
    private String setWordCound(int cound) {
        String ret;

        if (cound > 10000) {
            ret = String.format("%.1f", cound / 10000f) + "万字";
        } else {
            ret = cound + "个字";
        }
        return ret;
    }

    //设置数量单位
    private String setUnit(int cound, TextView tvUnit) {
        String ret;

        if (cound > 10000) {
            ret = String.format("%.1f", cound / 10000f);
            tvUnit.setText("万+");
        } else {
            ret = cound + "";
            tvUnit.setText("");
        }


        return ret;
    }

    //获取本地数据
    private void getLocalChapterId() {

        List<LocalNovelBean> novelBeans = ObjectBox.get().boxFor(LocalNovelBean.class).query()
                .equal(LocalNovelBean_.novelId, msNoveId).and()
                .equal(LocalNovelBean_.userId, App.getInstance().UserInfo().getUserId())
                .build().find();
        if (novelBeans.size() != 0) {
            LocalNovelBean novelBean = novelBeans.get(0);
            if (!TextUtils.isEmpty(novelBean.chapterId)) {
                msChapterId = novelBean.chapterId;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_read:
                // An empty value and the literal text "null" are both treated as a missing
                // chapter.
                if (TextUtils.isEmpty(msChapterId) || "null".equals(msChapterId))
                    ToastUtils.showToast("数据异常,请重试~");
                else
                    startActivity(new Intent(NoveDetailActivtiy.this, ReadingActivity.class)
                            .putExtra("ARG_FLIP_TITLE", novelDetailBean.getName())
                            .putExtra("ARG_FLIP_BOOK_ID", msNoveId)
                            .putExtra("ARG_FLIP_CHAPTER_ID", msChapterId));
                break;
            case R.id.iv_viewall:
                showAllDescribe();
                break;
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.lay_back:
                finish();
                break;
            case R.id.tv_describe:
                showAllDescribe();
                break;
            case R.id.tv_new_chapter://阅读最新章节
                // Uses the latest chapter ID from the loaded bean rather than the resume position
                // in msChapterId.
                if (!TextUtils.isEmpty(novelDetailBean.getLcId())) {
                    startActivity(new Intent(NoveDetailActivtiy.this, ReadingActivity.class)
                            .putExtra("ARG_FLIP_TITLE", novelDetailBean.getName())
                            .putExtra("ARG_FLIP_BOOK_ID", msNoveId)
                            .putExtra("ARG_FLIP_CHAPTER_ID", novelDetailBean.getLcId()));
                } else {

                    ToastUtils.showToast(getString(R.string.trip_error));

                }
                break;
            case R.id.lay_add_bookshelf://加入书架
                // The flag comes from the server's inShelf or from a successful add, so one add
                // request is sent at most while the flag is true.
                if (mbAddBookShelf)
                    ToastUtils.showToast("作品已加入书架，请勿重复添加！");

                else {
                    // Opens dlgLoadding before the opType 2 request; message 3 or 2 closes it
                    // again.
                    viewNetData.setVisibility(View.GONE);
                    viewLoading.setVisibility(View.GONE);
                    dlgLoadding.DlgLoadding("");
                    getNetData(2, msNoveId, msUserId);
                }
                break;
            case R.id.lay_err_net://加载失败
                // Clears the built containers before reloading, so that message 1 does not
                // duplicate tags or list items.
                viewNetData.setVisibility(View.GONE);
                viewLoading.setVisibility(View.VISIBLE);
                layRecomm.removeAllViews();
                layAuthor.removeAllViews();
                layNovelTags.removeAllViews();
                getNetData(1, msNoveId, msUserId);
                break;
            case R.id.tv_more_novel://更多推荐
                // Opens the category screen using the loaded novel's category ID.
                startActivity(new Intent(this, ClassIfyDetailActivity.class)
                        .putExtra("classify_title", "更多相关")
                        .putExtra("classify_id", novelDetailBean.getCid()));
                break;
            case R.id.lay_download_bookshelf:
                // Download opens only when the network is available, and passes the server's hcId
                // as readid rather than the locally stored chapter ID.
                if (NetworkUtils.isAvailable()) {
                    startActivity(new Intent(this, DownloadActivity.class)
                            .putExtra("novelId", msNoveId)
                            .putExtra("novelName", strName)
                            .putExtra("readid", novelDetailBean.getHcId()));
                } else {
                    ToastUtils.showToast("当前网络状态异常,下载功能暂不可用");
                }
                break;
            default:
                break;
        }
    }
}
