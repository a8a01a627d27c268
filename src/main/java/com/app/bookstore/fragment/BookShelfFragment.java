/*
 * Shows the user's bookshelf as a three-column grid with a rotating banner of recommended books.
 * Data comes from the server when the network is available and from the local ObjectBox store
 * otherwise. Network and database code fills arrBookShelf and arrBookScrollShelf, then posts a
 * what code to mHandler, which makes the view changes: 1 loaded, 2 error, 3 deleted, 9 banner
 * tick. Edit mode collects selections into four parallel lists that are added to and removed from
 * together. Deleting sends the selected shelf ids to the server and, only on success, removes the
 * matching local rows and list entries. Books first seen online get their cover downloaded and a
 * local UserShelfBean row written.
 */
package com.app.bookstore.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bookstore.R;
import com.app.bookstore.activity.NoveDetailActivity;
import com.app.bookstore.activity.NovelHistoryActivity;
import com.app.bookstore.activity.ReadingActivity;
import com.app.bookstore.activity.SearchActivity;
import com.app.bookstore.adapter.QuickAdapter;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseFragment;
import com.app.bookstore.bean.BookShelfBean;
import com.app.bookstore.bean.BookShelfScrollBean;
import com.app.bookstore.bean.novelrecordbean.DownloadQueueBean;
import com.app.bookstore.bean.novelrecordbean.DownloadQueueBean_;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean_;
import com.app.bookstore.dialog.ShowSelDialog;
import com.app.bookstore.interconn.DiaListener;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.DpUtil;
import com.app.bookstore.util.FileUtils;
import com.app.bookstore.util.LoadMoreFooter;
import com.app.bookstore.util.NetworkUtils;
import com.app.bookstore.util.ObjectBox;
import com.app.bookstore.util.ScreenUtils;
import com.app.bookstore.util.TimeTaskUtils;
import com.app.bookstore.util.ToastUtils;
import com.app.bookstore.weight.popupWindow.PopMenuMore;
import com.app.bookstore.weight.popupWindow.PopMenuMoreItem;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.objectbox.Box;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//书架类
public class BookShelfFragment extends BaseFragment {
    private TextView tvTitle, tvBookName, tvBookNum, tvBookTime;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private RelativeLayout layErrorNet, layNoBook;
    private View viewLoading, viewErrorNet;
    private QuickAdapter quickAdapter;
    private TextView tvEdit, tvSelectAll, tvNoBook;
    private RelativeLayout layTop;
    private ImageView ivSearch, ivTool, ivBookPic;
    /**
     * mbEdit switches the grid between opening books and toggling selection. hasMore holds the
     * server's "more" flag from the latest page.
     */
    private boolean mbEdit = false, mbFirstLoad = true, hasMore = false;
    /**
     * miPage is the 1-based page sent to the server. miScrollPage indexes the banner book now
     * shown. miTime holds the "td" value shown in tvBookTime. wiTopMargin is the side padding of
     * the banner row, computed in initData.
     */
    private int miPage = 1, wiDownloadIndex = 0, wiContentIndex = 0, wiTopMargin = 0, miScrollPage = 0, miTime = 0;
    private List<BookShelfBean> arrBookShelf; //书架书籍
    private List<BookShelfScrollBean> arrBookScrollShelf; //滚动的书籍
    /**
     * Selected books as parallel lists: novel ids, names, history chapter ids and shelf ids. The
     * shelf ids are sent on delete and decide which items show a check mark.
     */
    private List<String> arrListNoveId, arrListNoveName, arrChapterId, arrListShelfNoveId;
    /**
     * The running banner timer; startScrollTimer replaces it and onDestroyView stops it.
     */
    private TimeTaskUtils mTaskUtils;
    private static final int MENU_HISTORY = 1, MENU_MANAGER = 2;
    private PopMenuMore mMenu;
    private UserShelfBean localNovelBean;
    private Box Classbox;

    /**
     * Created without a looper argument, so it runs on the thread that constructs the fragment.
     * Callbacks post numeric codes here rather than touching views themselves.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: // 加载完成
                    dlgLoadding.dlgDimss();
                    viewLoading.setVisibility(View.GONE);
                    viewErrorNet.setVisibility(View.GONE);
                    // An empty shelf shows the no-book layout and ends the pull. The list and
                    // banner are left as they were.
                    if (arrBookShelf.size() == 0) {
                        layNoBook.setVisibility(View.VISIBLE);
                        smartRefreshLayout.finishLoadMore();
                        smartRefreshLayout.finishRefresh();
                    } else {
                        // The banner row is only shown online. Restarting the timer also resets
                        // the banner to its first book.
                        if (NetworkUtils.isAvailable()) {
                            layTop.setVisibility(View.VISIBLE);
                            startScrollTimer();
                            tvBookTime.setText(miTime + "");
                        } else {
                            layTop.setVisibility(View.GONE);
                        }
                        // On page 1 the adapter is attached again and load-more is re-armed. Later
                        // pages only hand the same list back and redraw it.
                        if (miPage == 1) {
                            recyclerView.setAdapter(quickAdapter);
                            smartRefreshLayout.setVisibility(View.VISIBLE);
                            smartRefreshLayout.setEnableLoadMore(true);
                            smartRefreshLayout.setNoMoreData(false);
                        } else {
                            quickAdapter.setData(arrBookShelf);
                            quickAdapter.notifyDataSetChanged();
                        }
                        smartRefreshLayout.finishLoadMore();
                        smartRefreshLayout.finishRefresh();
                        // hasMore holds the server's "more" flag from the last page. When it is
                        // false, the footer is told there is nothing left to load.
                        if (!hasMore) {
                            smartRefreshLayout.setNoMoreData(true);
                        }
                    }
                    break;
                case 3: // 删除完成
                    dlgLoadding.dlgDimss();
                    viewLoading.setVisibility(View.GONE);
                    // Removes every shelf entry whose shelf id was selected. j runs backward so a
                    // removal does not shift an unchecked item into the index just checked.
                    // Example: selection [a] and list [a, b, a]: j=2 is removed, j=1 is kept, j=0
                    // is removed, leaving [b].
                    for (int i = 0; i < arrListShelfNoveId.size(); i++) {
                        for (int j = (arrBookShelf.size() - 1); j >= 0; j--) {
                            if (arrListShelfNoveId.get(i).equals(arrBookShelf.get(j).getSId())) {
                                arrBookShelf.remove(j);
                            }
                        }
                    }
                    // After removal the selection is emptied and edit mode is left, restoring the
                    // host's main toolbar in place of the shelf toolbar.
                    arrListNoveId.clear();
                    arrListNoveName.clear();
                    arrChapterId.clear();
                    arrListShelfNoveId.clear();
                    mbEdit = false;
                    tvEdit.setText("编辑");
                    tvSelectAll.setText("全选");
                    tvSelectAll.setVisibility(View.GONE);
                    tvEdit.setVisibility(View.GONE);
                    ivTool.setVisibility(View.VISIBLE);
                    ivSearch.setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.lay_main_tool).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.lay_bookshelf_tool).setVisibility(View.GONE);
                    quickAdapter.setData(arrBookShelf);
                    quickAdapter.notifyDataSetChanged();
                    if (arrBookShelf.size() == 0) {
                        layNoBook.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showToast("删除成功！");
                    break;
                case 2: // 网络错误
                    dlgLoadding.dlgDimss();
                    viewLoading.setVisibility(View.GONE);
                    layNoBook.setVisibility(View.GONE);
                    viewErrorNet.setVisibility(View.VISIBLE);
                    smartRefreshLayout.finishLoadMore();
                    smartRefreshLayout.finishRefresh();
                    break;
                case 9: // 滚动书籍切换
                    if (arrBookScrollShelf == null || arrBookScrollShelf.size() == 0) {
                        break;
                    }
                    // Steps cyclically through the banner books. With 3 books the index goes 0, 1,
                    // 2, then back to 0.
                    miScrollPage = miScrollPage == arrBookScrollShelf.size() - 1 ? 0 : ++miScrollPage;
                    layNoBook.setVisibility(View.GONE);
                    BookShelfScrollBean shelfScrollBean = arrBookScrollShelf.get(miScrollPage);
                    Glide.with(App.getInstance()).load(shelfScrollBean.getPic()).error(App.getInstance().getDrawable(R.drawable.icon_img_err)).into(ivBookPic);
                    tvBookName.setText(shelfScrollBean.getName());
                    // Builds "author | category | count", for example a count of 15000 shows as
                    // "1.5万字".
                    tvBookNum.setText(shelfScrollBean.getAuthor() + " | " + shelfScrollBean.getClassify() + " | " + setWordCound(shelfScrollBean.getWordCnt()));
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int setLayout() {
        return R.layout.fragment_bookshelf;
    }

    @Override
    protected void initView() {
        tvTitle = fvbi(R.id.tv_title);
        recyclerView = fvbi(R.id.recyclerView);
        // The refresh layout wraps the grid: pull-down reloads from page 1 and pull-up requests
        // the next page.
        smartRefreshLayout = fvbi(R.id.refreshLayout);
        layErrorNet = fvbi(R.id.lay_err_net);
        layNoBook = fvbi(R.id.lay_no_book);
        viewLoading = fvbi(R.id.loadding);
        viewErrorNet = fvbi(R.id.err_net);
        tvEdit = fvbi(R.id.tv_edit);
        tvSelectAll = fvbi(R.id.tv_select_all);
        tvNoBook = fvbi(R.id.tv_no_book);
        layTop = fvbi(R.id.lay_shelft_top);
        tvBookName = fvbi(R.id.tv_bookname);
        tvBookNum = fvbi(R.id.tv_booknum);
        tvBookTime = fvbi(R.id.tv_readtime);
        ivBookPic = fvbi(R.id.iv_book);
        ivSearch = fvbi(R.id.iv_search);
        ivTool = fvbi(R.id.iv_tool);
        layTop.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivTool.setOnClickListener(this);
        tvNoBook.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        viewErrorNet.setOnClickListener(this);
        // Header and footer are also set here; initData sets the header once more.
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setRefreshHeader(new WaterDropHeader(mContext));
        smartRefreshLayout.setRefreshFooter(new LoadMoreFooter(mContext));
        layErrorNet.setOnClickListener(this);
        recyclerView.setNestedScrollingEnabled(false);// 禁止滑动
        recyclerView.setHasFixedSize(true);// 每一项内容宽高固定
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshBookShelfFragment();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is raised before the request, so getNetData asks for the next
                // page. Offline, the spinner is stopped without changing the page, and search and
                // menu are hidden.
                if (NetworkUtils.isAvailable()) {
                    miPage++;
                    getNetData(1, App.UserInfo().getUserId());
                    ivTool.setVisibility(View.VISIBLE);
                    ivSearch.setVisibility(View.VISIBLE);
                } else {
                    smartRefreshLayout.finishLoadMore();
                    ivTool.setVisibility(View.GONE);
                    ivSearch.setVisibility(View.GONE);
                }
            }
        });
        // The delete button belongs to the host activity's layout, not this fragment's. The prompt
        // names the book when exactly one is selected.
        getActivity().findViewById(R.id.lay_linear_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String content;
                if (arrListNoveName.size() == 1) {
                    content = "确定要删除《" + arrListNoveName.get(0) + "》？";
                } else {
                    content = "确定要删除所选书籍？";
                }
                ShowSelDialog.showSelDlg(mContext, content, new DiaListener() {

                    @Override
                    public void diaSure() {
                        // Deletion needs the network: the server call runs first, and local rows
                        // are removed only after it reports status 0.
                        if (NetworkUtils.isAvailable()) {
                            dlgLoadding.DlgLoadding("");
                            getNetData(2, App.UserInfo().getUserId());
                        } else {
                            ToastUtils.showToast("离线模式暂不支持删除操作！");
                        }
                    }
                });

            }
        });
    }

    /***
     * 弹出菜单
     */
    private void initMenu() {
        // The item ids MENU_HISTORY and MENU_MANAGER are what the listener below switches on.
        mMenu = new PopMenuMore(mContext, getActivity());
        ArrayList<PopMenuMoreItem> arrMenu = new ArrayList<>();
        arrMenu.add(new PopMenuMoreItem(MENU_HISTORY, R.drawable.menu_history, "浏览历史"));
        arrMenu.add(new PopMenuMoreItem(MENU_MANAGER, R.drawable.menu_setting, "管理书架"));
        mMenu.addItems(arrMenu);
        mMenu.setOnItemSelectedListener(new PopMenuMore.OnItemSelectedListener() {

            @Override
            public void selected(View view, PopMenuMoreItem item, int position) {
                switch (item.getId()) {
                    case MENU_HISTORY: {
                        startActivity(new Intent(mContext, NovelHistoryActivity.class));
                        break;
                    }
                    case MENU_MANAGER: {
                        // "Manage" enters edit mode like the edit button, swapping the host
                        // toolbars and clearing any earlier selection.
                        ivSearch.setVisibility(View.GONE);
                        ivTool.setVisibility(View.GONE);
                        tvEdit.setVisibility(View.VISIBLE);
                        mbEdit = true;
                        tvSelectAll.setVisibility(View.VISIBLE);
                        tvEdit.setText("取消");
                        getActivity().findViewById(R.id.lay_bookshelf_tool).setVisibility(View.VISIBLE);
                        getActivity().findViewById(R.id.lay_main_tool).setVisibility(View.GONE);
                        arrListNoveId.clear();
                        arrListNoveName.clear();
                        arrChapterId.clear();
                        arrListShelfNoveId.clear();
                        quickAdapter.setData(arrBookShelf);
                        quickAdapter.notifyDataSetChanged();
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        tvTitle.setText(getString(R.string.nav_bookshelf));
        // The adapter is built over this arrBookShelf instance, so later appends and removals on
        // it are what the grid draws.
        arrBookShelf = new ArrayList<>();
        arrBookScrollShelf = new ArrayList<>();
        arrListNoveId = new ArrayList<>();
        arrListShelfNoveId = new ArrayList<>();
        arrListNoveName = new ArrayList<>();
        arrChapterId = new ArrayList<>();
        smartRefreshLayout.setRefreshHeader(new WaterDropHeader(mContext));
        // Three columns; wiTopMargin below is sized for the same three 90dp columns.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        quickAdapter = new QuickAdapter<BookShelfBean>(arrBookShelf) {


            @Override
            public void convert(VH vh, final BookShelfBean data, int pos) {
                vh.setText(R.id.tv_bookname, data.getName());
                final ImageView ivSel = vh.getView(R.id.iv_book_select);
                TextView tvTag = vh.getView(R.id.tv_bookshelf_trip);
                if (NetworkUtils.isAvailable()) {
                    Glide.with(App.getInstance()).load(data.getPic()).error(App.getInstance().getDrawable(R.drawable.icon_img_err)).into((ImageView) vh.getView(R.id.iv_bookpic));
                    if (data.getUpdate()) {
                        tvTag.setVisibility(View.VISIBLE);
                    } else {
                        tvTag.setVisibility(View.GONE);
                    }
                } else {
                    // 离线时加载本地封面
                    tvTag.setVisibility(View.GONE);
                    File cover = new File(data.getPic());
                    Glide.with(App.getInstance()).load(cover).error(App.getInstance().getDrawable(R.drawable.icon_img_err)).into((ImageView) vh.getView(R.id.iv_bookpic));
                }
                // In edit mode the check mark shows whether this book's shelf id is in
                // arrListShelfNoveId; outside it the mark is hidden.
                if (mbEdit) {
                    ivSel.setVisibility(View.VISIBLE);
                    boolean isContains = false;
                    for (int i = 0; i < arrListShelfNoveId.size(); i++) {
                        if (arrListShelfNoveId.get(i).equals(data.getSId())) {
                            ivSel.setImageDrawable(mContext.getDrawable(R.drawable.icon_selected));
                            isContains = true;
                        }
                    }
                    if (!isContains) {
                        ivSel.setImageDrawable(mContext.getDrawable(R.drawable.icon_select));
                    }
                } else {
                    ivSel.setVisibility(View.GONE);
                }
                vh.getView(R.id.lay_bookpic).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Toggles this book. If its shelf id is found, that same index is removed
                        // from all four lists so they stay aligned. Otherwise all four are
                        // appended. The select-all label flips when the count reaches the shelf
                        // size: with 3 books, the third selection gives 3 >= 3 and shows "取消全选".
                        if (mbEdit) {
                            boolean isClick = false;
                            for (int i = 0; i < arrListShelfNoveId.size(); i++) {
                                if (arrListShelfNoveId.get(i).equals(data.getSId())) {
                                    isClick = true;
                                    arrListNoveId.remove(i);
                                    arrListShelfNoveId.remove(i);
                                    arrListNoveName.remove(i);
                                    arrChapterId.remove(i);
                                    break;
                                }
                            }
                            if (!isClick) {
                                arrListNoveId.add(data.getNId());
                                arrListNoveName.add(data.getName());
                                arrChapterId.add(data.getHcId());
                                arrListShelfNoveId.add(data.getSId());
                                ivSel.setImageDrawable(mContext.getDrawable(R.drawable.icon_selected));
                                if (arrListNoveId.size() >= arrBookShelf.size()) {
                                    tvSelectAll.setText("取消全选");
                                }
                            } else {
                                ivSel.setImageDrawable(mContext.getDrawable(R.drawable.icon_select));
                                if (arrListNoveId.size() < arrBookShelf.size()) {
                                    tvSelectAll.setText("全选");
                                }
                            }
                        } else {
                            // Outside edit mode, a tap opens the reader at the book's history
                            // chapter.
                            startReadActivtiy(data.getHcId(), data.getNId(), data.getName());
                        }
                    }
                });
            }

            @Override
            public int getLayoutId(int itemType) {
                return R.layout.listitem_bookshelf;
            }
        };
        // Spreads the banner to line up with three 90dp columns: (screen width - 3 columns) / 6.
        // Example: width 1080 and dip2px returning 270 give (1080 - 810) / 6 = 45 px on each side.
        wiTopMargin = (ScreenUtils.getDisplayMetrics().widthPixels - (DpUtil.dip2px(mContext, 90) * 3)) / 6;
        layTop.setPadding(wiTopMargin, 0, wiTopMargin, 0);
        initMenu();
        // First load uses the server when online and the local store otherwise; both end by
        // posting message 1.
        if (NetworkUtils.isAvailable()) {
            getNetData(1, App.UserInfo().getUserId());
        } else {
            getLocalData(1);
        }
    }

    /***
     * 开始滚动定时器
     */
    private void startScrollTimer() {
        // Stops any earlier timer and returns to the first banner book, so only one timer posts
        // ticks.
        if (mTaskUtils != null) {
            miScrollPage = 0;
            mTaskUtils.stop();
        }
        // The task posts message 9 each time it runs, and the handler advances the banner.
        mTaskUtils = new TimeTaskUtils(5000, new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(9);
            }
        });
        mTaskUtils.start();
    }

    @Override
    public void onResume() {
        mbFirstLoad = false;
        super.onResume();
    }

    /***
     * 请求网络
     * 
     * @param intOptype 1 获取书架，2 删除
     * @param userId
     */
    private void getNetData(final int intOptype, final String userId) {
        // Both operations show the loading view first. It is hidden again by whichever handler
        // message follows.
        viewLoading.setVisibility(View.VISIBLE);
        viewErrorNet.setVisibility(View.GONE);
        String url = "";
        // Operation 1 asks for the current page. Operation 2 appends each selected shelf id
        // followed by ";", so ids 12 and 15 give "?id=12;15;".
        if (intOptype == 1) {
            url = Constant.MYBOOKSHELF + "?userId=" + userId + "&page=" + miPage;
        } else if (intOptype == 2) {
            url = Constant.DELBOOKSHELF + "?id=";
            for (int i = 0; i < arrListShelfNoveId.size(); i++) {
                url += arrListShelfNoveId.get(i) + ";";
            }
        }
        // The request is posted with no body; all parameters travel in the URL.
        OkHTTPManger.getInstance().postAsynBackString(url, null, new MyDataCallBack() {

            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void requestSuccess(Object result) {
                String responseText = result.toString();
                if (!TextUtils.isEmpty(responseText)) {
                    try {
                        JSONObject object = new JSONObject(responseText);
                        // Only status 0 counts as success. A non-zero status, bad JSON, an empty
                        // body or a transport failure all post message 2 and call connectError.
                        if (object.getInt("status") == 0) {
                            if (intOptype == 1) {
                                // A fetched page clears the selection. Books and banner entries
                                // are appended, not replaced, so a fresh page 1 needs the lists
                                // cleared first, as refreshBookShelfFragment does.
                                arrListNoveId.clear();
                                arrListNoveName.clear();
                                arrChapterId.clear();
                                arrListShelfNoveId.clear();
                                JSONObject dataObject = object.getJSONObject("data");
                                JSONArray BookArray = dataObject.getJSONArray("ns");
                                JSONArray ScollArray = dataObject.getJSONArray("rcms");
                                miTime = dataObject.getInt("td");
                                hasMore = dataObject.getBoolean("more");
                                Box UserBox = ObjectBox.get().boxFor(UserShelfBean.class);
                                for (int i = 0; i < BookArray.length(); i++) {
                                    BookShelfBean shelfBean = new Gson().fromJson(BookArray.get(i).toString(), BookShelfBean.class);
                                    // A book with no local row for this user and novel id gets its
                                    // cover downloaded, which also writes that row. The book is
                                    // added to the grid either way.
                                    if (UserBox.query()
                                            .equal(UserShelfBean_.novelId, shelfBean.getNId())
                                            .and()
                                            .equal(UserShelfBean_.userId, App.UserInfo().getUserId()).build().find().size() == 0) {
                                        downloadNovelPic(shelfBean.getSId(), shelfBean.getHcId(), shelfBean.getName(), shelfBean.getPic(), shelfBean.getNId(), FileUtils.getInnerSDCardPath());
                                    }
                                    arrBookShelf.add(shelfBean);
                                }
                                //遍历存储滚动书籍
                                for (int i = 0; i < ScollArray.length(); i++) {
                                    BookShelfScrollBean bean = new Gson().fromJson(ScollArray.get(i).toString(), BookShelfScrollBean.class);
                                    arrBookScrollShelf.add(bean);
                                }
                                mHandler.sendEmptyMessage(1);
                            } else if (intOptype == 2) {
                                // After a successful server delete, the matching local rows are
                                // removed; getLocalData(2) then posts message 3 to update the
                                // grid.
                                getLocalData(2);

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
            public void onAfter() {

            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mHandler.sendEmptyMessage(2);
                connectError();
            }
        });
    }

    /***
     * 获取本地数据
     * 
     * @param optype 1 获取，2 删除
     */
    private void getLocalData(int optype) {
        Box downBox = ObjectBox.get().boxFor(DownloadQueueBean.class);
        Box localBox = ObjectBox.get().boxFor(UserShelfBean.class);
        List<DownloadQueueBean> downbeans = downBox.query().equal(DownloadQueueBean_.userId, App.UserInfo().getUserId()).build().find();
        // Only rows for the current user whose downloading field equals 2 are listed offline.
        if (optype == 1) {
            List<UserShelfBean> Shelfbeans = localBox
                    .query()
                    .equal(UserShelfBean_.userId, App.UserInfo().getUserId())
                    .and()
                    .equal(UserShelfBean_.downloading, 2)
                    .build().find();
            // Clears in place rather than replacing, so the adapter keeps pointing at the same
            // list.
            if (arrBookShelf == null) {
                arrBookShelf = new ArrayList<>();
            } else if (arrBookShelf.size() > 0) {
                arrBookShelf.clear();
            }
            // Copies the stored fields into shelf beans; the update flag is not set here and
            // offline cells hide the tag anyway.
            for (int i = 0; i < Shelfbeans.size(); i++) {
                BookShelfBean bean = new BookShelfBean();
                bean.setName(Shelfbeans.get(i).novelName);
                bean.setPic(Shelfbeans.get(i).imageUrl);
                bean.setNId(Shelfbeans.get(i).novelId);
                bean.setHcId(Shelfbeans.get(i).chapterId);
                bean.setSId(Shelfbeans.get(i).shelfId);
                arrBookShelf.add(bean);
            }
            mHandler.sendEmptyMessage(1);
        } else if (optype == 2) {
            // For each selected shelf id, the first local row with that shelf id is removed,
            // whatever its downloading field.
            List<UserShelfBean> Shelfbeans = localBox.query().equal(UserShelfBean_.userId, App.UserInfo().getUserId()).build().find();
            for (int i = arrListShelfNoveId.size() - 1; i >= 0; i--) {
                for (int j = 0; j < Shelfbeans.size(); j++) {
                    if (Shelfbeans.get(j).shelfId.equals(arrListShelfNoveId.get(i))) {
                        localBox.remove(Shelfbeans.get(j));
                        break;
                    }
                }
            }
            mHandler.sendEmptyMessage(3);
        }
    }

    /***
     * 刷新
     */
    public void refreshBookShelfFragment() {
        // Resets to page 1 and clears the shelf, the banner books and the selection before
        // reloading, because a page-1 response appends to arrBookShelf and arrBookScrollShelf.
        miPage = 1;
        mbEdit = false;
        arrBookShelf.clear();
        arrBookScrollShelf.clear();
        miScrollPage = 0;
        arrListNoveId.clear();
        arrListNoveName.clear();
        arrChapterId.clear();
        arrListShelfNoveId.clear();
        tvEdit.setText("编辑");
        tvEdit.setVisibility(View.GONE);
        tvSelectAll.setText("全选");
        tvSelectAll.setVisibility(View.GONE);
        // Redraws straight away so the emptied grid shows while the reload runs.
        quickAdapter.notifyDataSetChanged();
        getActivity().findViewById(R.id.lay_main_tool).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.lay_bookshelf_tool).setVisibility(View.GONE);
        // The offline path loads synchronously and stops the pull-down itself. The online path
        // stops it from the handler when the response arrives.
        if (NetworkUtils.isAvailable()) {
            getNetData(1, App.UserInfo().getUserId());
            ivTool.setVisibility(View.VISIBLE);
            ivSearch.setVisibility(View.VISIBLE);
        } else {
            getLocalData(1);
            smartRefreshLayout.finishRefresh();
            ivTool.setVisibility(View.GONE);
            ivSearch.setVisibility(View.GONE);
        }
    }

    /****
     * 阅读点击
     * 
     * @param strChapterId
     * @param strNoveId
     */
    private void startReadActivtiy(String strChapterId, String strNoveId, String strNoveType) {
        // A chapter id that is empty or the literal "null" blocks reading with a toast.
        if (!TextUtils.isEmpty(strChapterId) && !"null".equals(strChapterId)) {
            // A chapter id stored in the local row for this user and novel takes priority over the
            // one passed in.
            List<UserShelfBean> NovelShelfbean = ObjectBox.get().boxFor(UserShelfBean.class)
                    .query()
                    .equal(UserShelfBean_.novelId, strNoveId)
                    .and()
                    .equal(UserShelfBean_.userId, App.UserInfo().getUserId()).build().find();
            if (NovelShelfbean.size() != 0) {
                UserShelfBean bean = NovelShelfbean.get(0);
                if (!TextUtils.isEmpty(bean.chapterId)) {
                    strChapterId = bean.chapterId;
                }
            }
            // The reader gets the title, book id and chapter id as extras.
            startActivity(new Intent(mContext, ReadingActivity.class).putExtra("ARG_FLIP_TITLE", strNoveType).putExtra("ARG_FLIP_BOOK_ID", strNoveId).putExtra("ARG_FLIP_CHAPTER_ID", strChapterId));
        } else {
            ToastUtils.showToast("此图书章节异常，暂停阅读！");
        }
    }

    private void downloadNovelPic(String strSid, final String srtChapterId, final String strName, String picUrl, final String strNovelId, final String strFilePath) {
        // Downloads the cover using the novel id and target folder. On success, the local row is
        // written with the cover path; on failure, nothing is stored.
        OkHTTPManger.getInstance().downLoadPicFileAsyn(picUrl, strNovelId, strFilePath, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void requestSuccess(Object result) {
                Box localBox = ObjectBox.get().boxFor(UserShelfBean.class);
                List<UserShelfBean> shelfBeans = localBox.query()
                        .equal(UserShelfBean_.novelId, strNovelId)
                        .and()
                        .equal(UserShelfBean_.userId, App.UserInfo().getUserId())
                        .build().find();
                // With no existing row a new one is added, and with exactly one it is replaced.
                // With two or more rows for the same user and novel, nothing is written.
                if (shelfBeans.size() == 0 || shelfBeans.size() == 1) {
                    if (shelfBeans.size() == 1) {
                        localBox.remove(shelfBeans);
                    }
                    UserShelfBean shelfbean = new UserShelfBean();
                    // The stored cover path is folder + "/" + novelId + ".jpg", and downloading
                    // starts at 0.
                    shelfbean.imageUrl = strFilePath + "/" + strNovelId + ".jpg";
                    shelfbean.downloading = 0;
                    shelfbean.chapterId = srtChapterId;
                    shelfbean.novelId = strNovelId;
                    shelfbean.novelName = strName;
                    shelfbean.userId = App.UserInfo().getUserId();
                    shelfbean.shelfId = strSid;
                    localBox.put(shelfbean);
                }


            }

            @Override
            public void onAfter() {

            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });

    }

    /***
     * 换算文字格式
     * 
     * @param wordCound
     * @return
     */
    private String setWordCound(int wordCound) {
        // Counts above 10000 are shown in units of 万 with one decimal: 15000 gives "1.5万字".
        // Exactly 10000 gives "10000个字".
        if (wordCound > 10000) {
            return String.format("%.1f", ((float) wordCound / 10000)) + "万字";
        } else {
            return wordCound + "个字";
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner timer so it does not keep posting message 9 after the views are gone.
        if (mTaskUtils != null) {
            mTaskUtils.stop();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search: {
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
            }
            case R.id.iv_tool: {
                // The popup built in initMenu drops down under the menu icon.
                mMenu.showAsDropDown(ivTool);
                break;
            }
            case R.id.tv_no_book: {
                // Sends the empty-shelf link to the host's find tab by clicking that tab.
                getActivity().findViewById(R.id.lay_find).performClick();
                break;
            }
            case R.id.tv_select_all: {
                // The label holds the state. "全选" appends every book to the four lists; any other
                // label clears them. Either way the grid is redrawn to update the check marks.
                if ("全选".equals(tvSelectAll.getText().toString())) {
                    for (int i = 0; i < arrBookShelf.size(); i++) {
                        arrListNoveId.add(arrBookShelf.get(i).getNId());
                        arrListNoveName.add(arrBookShelf.get(i).getName());
                        arrChapterId.add(arrBookShelf.get(i).getHcId());
                        arrListShelfNoveId.add(arrBookShelf.get(i).getSId());
                    }
                    tvSelectAll.setText("取消全选");
                } else {
                    arrListNoveId.clear();
                    arrListNoveName.clear();
                    arrChapterId.clear();
                    arrListShelfNoveId.clear();
                    tvSelectAll.setText("全选");
                }
                quickAdapter.setData(arrBookShelf);
                quickAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.lay_err_net: {
                // Tapping the error layout retries the current page.
                getNetData(1, App.UserInfo().getUserId());
                break;
            }
            case R.id.tv_edit: {
                // The edit button's label doubles as the edit-mode switch: "取消" means edit mode is
                // on and this click leaves it. An empty shelf cannot enter edit mode, and the
                // selection is left untouched.
                if ("取消".equals(tvEdit.getText().toString())) {
                    mbEdit = false;
                    tvEdit.setText("编辑");
                    tvSelectAll.setText("全选");
                    tvSelectAll.setVisibility(View.GONE);
                    tvEdit.setVisibility(View.GONE);
                    ivTool.setVisibility(View.VISIBLE);
                    ivSearch.setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.lay_main_tool).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.lay_bookshelf_tool).setVisibility(View.GONE);
                } else if (arrBookShelf.size() == 0) {
                    ToastUtils.showToast("您暂时没有可编辑的书籍！请添加书籍");
                    return;
                } else {
                    mbEdit = true;
                    tvSelectAll.setVisibility(View.VISIBLE);
                    tvEdit.setText("取消");
                    getActivity().findViewById(R.id.lay_bookshelf_tool).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.lay_main_tool).setVisibility(View.GONE);
                }
                // Entering and leaving edit mode both start with an empty selection.
                arrListNoveId.clear();
                arrListNoveName.clear();
                arrChapterId.clear();
                arrListShelfNoveId.clear();
                quickAdapter.setData(arrBookShelf);
                quickAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.lay_shelft_top: {
                // Opens the details of the banner book now shown, using miScrollPage as the index.
                if (arrBookScrollShelf != null && arrBookScrollShelf.size() != 0) {
                    startActivity(new Intent(mContext, NoveDetailActivity.class)
                            .putExtra("noveId", arrBookScrollShelf.get(miScrollPage).getNId())
                            .putExtra("novename", arrBookScrollShelf.get(miScrollPage).getName()));
                }
                break;
            }
            default:
                break;
        }

    }

}
