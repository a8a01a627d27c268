/*
 * Hosts the app's main screen: a four-tab bottom navigation (bookshelf, find, select, mine) that
 * swaps fragments inside one container and keeps the tab icons and text colours in step. On
 * startup it restores the saved user into App.UserInfo() or requests a guest account, and when the
 * network is available it starts DownloadService and asks the server whether a newer version
 * exists. The update request runs on an OkHTTPManger callback that stores its result in mbUpdate
 * and mUpdateMsg, then posts a message to mHandler, which shows DlgUpdate. A double back press
 * within two seconds ends the app through ExitUtil.
 */
package com.app.bookstore;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseActivity;
import com.app.bookstore.base.BaseFragment;
import com.app.bookstore.bean.TourIstBean;
import com.app.bookstore.bean.UserBean;
import com.app.bookstore.dialog.DlgUpdate;
import com.app.bookstore.fragment.BookShelfFragment;
import com.app.bookstore.fragment.FindFragment;
import com.app.bookstore.fragment.MineFragment;
import com.app.bookstore.fragment.SelectFragment;
import com.app.bookstore.interconn.DlgUpdateListener;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.service.DownloadService;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.ExitUtil;
import com.app.bookstore.util.NetworkUtils;
import com.app.bookstore.util.SPUtils;
import com.app.bookstore.util.ToastUtils;
import com.app.bookstore.util.Utils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * The four tab fragments are created once in setData and reused, except the bookshelf one,
     * which refreshHomeShelfFragment replaces with a new instance.
     */
    private BookShelfFragment mBookShelfFragment;
    private SelectFragment mSelectFragment;
    private FindFragment mFindFragment;
    private MineFragment mMineFragment;
    /**
     * Replaced with a new transaction before each change, because a committed FragmentTransaction
     * cannot be reused.
     */
    private FragmentTransaction mTransaction;
    /**
     * Points to the visible tab's fragment, so switchFragment knows which fragment to hide next;
     * onClick updates it after every switch.
     */
    private BaseFragment currentFragment;
    private RelativeLayout layBookShelf, laySelect, layFind, layMine;
    private ImageView mIvBookShelf, mIvSelect, mIvFind, mIvMine;
    private TextView mTvBookShelf, mTvSelect, mTvFind, mTvMine;
    private FrameLayout lay_body;
    private LinearLayout layBookshelfTool;

    /**
     * Written by the update callback before it sends message 1, and read by mHandler when that
     * message arrives, so the handler always sees the parsed values.
     */
    private boolean mbUpdate = false;
    /**
     * Time of the last back press in milliseconds. Starting at 0 makes the first press always fall
     * outside the two-second window.
     */
    private long mExitTime = 0;
    private String mUpdateMsg = "";

    @Override
    protected void setView() {
        mIvBookShelf = fvbi(R.id.iv_bookshelf);
        mIvFind = fvbi(R.id.iv_find);
        mIvSelect = fvbi(R.id.iv_select);
        mIvMine = fvbi(R.id.iv_mine);
        mTvBookShelf = fvbi(R.id.tv_bookshelf);
        mTvSelect = fvbi(R.id.tv_select);
        mTvFind = fvbi(R.id.tv_find);
        mTvMine = fvbi(R.id.tv_mine);
        lay_body = fvbi(R.id.lay_body);
        layBookShelf = fvbi(R.id.lay_bookshelf);
        layFind = fvbi(R.id.lay_find);
        laySelect = fvbi(R.id.lay_select);
        layMine = fvbi(R.id.lay_mine);
        layBookshelfTool = fvbi(R.id.lay_bookshelf_tool);

        // All four tab containers send clicks to this activity's onClick, which branches on the
        // view id.
        layBookShelf.setOnClickListener(this);
        layFind.setOnClickListener(this);
        laySelect.setOnClickListener(this);
        layMine.setOnClickListener(this);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void setData() {
        // Runs first so the user id is restored or requested before any tab fragment is created.
        setUserInfo();
        mTransaction = getSupportFragmentManager().beginTransaction();
        mBookShelfFragment = new BookShelfFragment();
        mFindFragment = new FindFragment();
        mSelectFragment = new SelectFragment();
        mMineFragment = new MineFragment();
        // Only the bookshelf fragment is added now. The other three are added the first time their
        // tab is chosen, in switchFragment.
        mTransaction.add(R.id.lay_body, mBookShelfFragment).commit();//默认第一个
        setNavTextColor(0);
        currentFragment = mBookShelfFragment;
        mIvBookShelf.setImageResource(R.drawable.nav_bookshelf_press);
        // Without a network, both the update check and DownloadService are skipped for this
        // launch.
        if (NetworkUtils.isAvailable()) {
            getUpdateInfo();
            startService(new Intent(this, DownloadService.class));
        }
    }


    /**
     * 获取升级信息
     */
    private void getUpdateInfo() {
        StringBuilder sb = new StringBuilder(Constant.UPDATEINFO);
        // The request URL is Constant.UPDATEINFO followed by the query "?pName=" and this app's
        // package name; no body parameters are passed.
        sb.append("?pName=" + getApplicationInfo().packageName);
        OkHTTPManger.getInstance().postAsynBackString(sb.toString(), null, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {


            }

            @Override
            public void requestSuccess(Object result) {
                String responseText = result.toString();
                if (!TextUtils.isEmpty(responseText)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        // A status of 0 is the only success case. Any other status, an empty body
                        // or unparsable JSON takes the message 2 and connectError path.
                        if (jsonObject.getInt("status") == 0) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            mbUpdate = dataObject.getBoolean("hasNewVersion");//是否要升级
                            if (mbUpdate) {
                                // whatNew is read only when hasNewVersion is true, so a response
                                // that reports no update needs no such field.
                                mUpdateMsg = dataObject.getString("whatNew");//弹出框的文字信息
                            }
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
        });
    }

    @Override
    public void onClick(View v) {

        // Each case highlights its own tab's icon, resets the other three, and passes the index
        // that matches setNavTextColor's array order (bookshelf 0, find 1, select 2, mine 3).
        switch (v.getId()) {
            case R.id.lay_bookshelf:
                setNavTextColor(0);
                mIvBookShelf.setImageResource(R.drawable.nav_bookshelf_press);
                mIvFind.setImageResource(R.drawable.nav_find);
                mIvSelect.setImageResource(R.drawable.nav_select);
                mIvMine.setImageResource(R.drawable.nav_mine);
                switchFragment(currentFragment, mBookShelfFragment);
                currentFragment = mBookShelfFragment;
                break;
            case R.id.lay_find:
                setNavTextColor(1);
                mIvBookShelf.setImageResource(R.drawable.nav_bookshelf);
                mIvFind.setImageResource(R.drawable.nav_find_press);
                mIvSelect.setImageResource(R.drawable.nav_select);
                mIvMine.setImageResource(R.drawable.nav_mine);
                switchFragment(currentFragment, mFindFragment);
                currentFragment = mFindFragment;
                break;
            case R.id.lay_select:
                setNavTextColor(2);
                mIvBookShelf.setImageResource(R.drawable.nav_bookshelf);
                mIvFind.setImageResource(R.drawable.nav_find);
                mIvSelect.setImageResource(R.drawable.nav_select_press);
                mIvMine.setImageResource(R.drawable.nav_mine);
                switchFragment(currentFragment, mSelectFragment);
                currentFragment = mSelectFragment;
                break;
            case R.id.lay_mine:
                setNavTextColor(3);
                mIvBookShelf.setImageResource(R.drawable.nav_bookshelf);
                mIvFind.setImageResource(R.drawable.nav_find);
                mIvSelect.setImageResource(R.drawable.nav_select);
                mIvMine.setImageResource(R.drawable.nav_mine_press);
                switchFragment(currentFragment, mMineFragment);
                currentFragment = mMineFragment;
                break;
            default:
                break;
        }
    }

    /**
     * 刷新首页BookFragment
     * 1.移除之前的
     * 2.重新new
     * 3.重新添加
     */
    public void refreshHomeShelfFragment() {
        // The old bookshelf fragment is removed and a new one added in a single transaction, so
        // the container never holds two of them.
        mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.remove(mBookShelfFragment);
        mBookShelfFragment = new BookShelfFragment();
        // The new instance is added hidden, with its tag, so it does not cover the current tab.
        // Because it is then added, a later bookshelf tab click takes switchFragment's show
        // branch.
        mTransaction.add(R.id.lay_body, mBookShelfFragment, mBookShelfFragment.getStaticTag()).hide(mBookShelfFragment).commit();
    }

    /**
     * Runs on the thread that created the activity, so the dialog is built on the UI thread even
     * though the network callback may run elsewhere.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Only message 1 (update info parsed) is handled, and no dialog is shown once the
            // screen is closing. Message 2, sent on every failure path, has no effect here.
            if (msg.what == 1) {
                if (mbUpdate && !isFinishing()) {
                    DlgUpdate mDlgUpdate = new DlgUpdate(MainActivity.this);
                    mDlgUpdate.ShowUpdate(mUpdateMsg, new DlgUpdateListener() {

                        @Override
                        public void immediately() {
                            // The update button sends the user to this app's store page through
                            // Utils.toMarket, passing the app package and a market package name.
                            Utils.toMarket(MainActivity.this,
                                    Utils.getPackageName(MainActivity.this), "com.xiaomi.market");

                        }

                        @Override
                        public void stop() {

                        }
                    });
                }
            }
        }

    };


    private void setUserInfo() {
        String info = SPUtils.getInstance().getString("userinfo");
        // Saved info is applied only while the in-memory user id is still empty, so a user already
        // set in App is not overwritten. If info is saved and a user id already exists, neither
        // branch runs.
        if (!TextUtils.isEmpty(info) && TextUtils.isEmpty(App.UserInfo().getUserId())) {
            Gson gson = new Gson();
            // The stored JSON is parsed as a UserBean, and only its id, nickname, phone and gender
            // are copied into App.UserInfo().
            UserBean userBean = gson.fromJson(info, UserBean.class);
            App.UserInfo().setUserId(userBean.getUserId());
            App.UserInfo().setNickname(userBean.getNickname());
            App.UserInfo().setPhone(userBean.getPhone());
            App.UserInfo().setGender(userBean.getGender());
        } else if (TextUtils.isEmpty(info) && NetworkUtils.isAvailable()) {
            // No saved login: the app runs as a guest, the account that logout also hands out.
            getTourist();
        }
    }

    private void getTourist() {
        // The push registrationId from App is passed as a query parameter; failures are ignored,
        // so the app keeps an empty user id until a later launch retries.
        OkHTTPManger.getInstance().postAsynBackString(Constant.TOURIST + "?registrationId=" + App.registrationId, null, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void requestSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getInt("status") == 0) {
                        String u = jsonObject.getJSONObject("data").getJSONObject("u").toString();
                        TourIstBean tourIstBean = new Gson().fromJson(u, TourIstBean.class);
                        App.UserInfo().setUserId(tourIstBean.getUserId());
                        App.UserInfo().setNickname(tourIstBean.getNickname());
                        App.UserInfo().setPhone(tourIstBean.getNickname());
                        // Guest accounts get a fixed gender of 1, whatever the response holds.
                        App.UserInfo().setGender(1);
                        // The raw JSON of data.u is saved under the same "userinfo" key that
                        // setUserInfo reads, so on the next launch this guest is restored from
                        // storage without a network call.
                        SPUtils.getInstance().put("userinfo", u);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
            }
        });
    }

    /**
     * 隐藏当前Fragment显示切换Fragment
     */
    //实现fragment的切换
    public void switchFragment(BaseFragment fromFragment, BaseFragment toFragment) {
        // Both branches hide fromFragment. If the user taps the tab already shown, from and to are
        // the same fragment, so it is hidden and shown again in one transaction and stays visible.
        mTransaction = getSupportFragmentManager().beginTransaction();
        //需要先判断是否添加显示过
        if (!toFragment.isAdded() && getSupportFragmentManager().findFragmentByTag(toFragment.getStaticTag()) == null) {
            //第一步：隐藏当前的Fragment
            //第二步：添加toFragment
            mTransaction.hide(fromFragment).add(R.id.lay_body, toFragment, toFragment.getStaticTag()).commit();
        } else {
            //显示到Fragment
            mTransaction.hide(fromFragment).show(toFragment).commit();
        }
    }

    private void setNavTextColor(int position) {
        // The array order (bookshelf, find, select, mine) defines what each position means. The
        // chosen index gets themeTextColor and the rest get nav_color.
        TextView[] tvIndicators = {mTvBookShelf, mTvFind, mTvSelect, mTvMine};
        for (int i = 0; i < tvIndicators.length; i++) {
            TextView tvIndicator = tvIndicators[i];
            if (i == position) {
                tvIndicator.setTextColor(getColor(R.color.themeTextColor));
            } else {
                tvIndicator.setTextColor(getColor(R.color.nav_color));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press goes to exit(). The method returns false for every key and never calls
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    /**
     * 退出程序
     */
    public void exit() {
        // For example, a press at 10000 ms stores 10000. A second press at 11500 gives 1500, which
        // is not above 2000, so the app exits. A press at 12500 gives 2500, so the toast shows
        // again and the timer restarts.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtils.showToast("再按一次退出");
            mExitTime = System.currentTimeMillis();
        } else {
            ExitUtil.getInstance().exit();
        }
    }
}
