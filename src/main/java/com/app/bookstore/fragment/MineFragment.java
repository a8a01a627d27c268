/*
 * Shows the user's "mine" screen. initView binds the rows and the login button and sends every
 * click to onClick, and initData fills the name, ID and login state from App.UserInfo(), then
 * requests read time and shows the cache size. The network callbacks and the cache-clearing
 * runnable do not touch views themselves; they send message codes 1, 2 or 3 to mHandler, which
 * updates the views. Logging out clears the stored user, then loginout fetches a tourist account
 * from the server. The flags mbLogin and mbIsFirst carry state between initData, onResume, onClick
 * and the handler.
 */
package com.app.bookstore.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.bookstore.MainActivity;
import com.app.bookstore.R;
import com.app.bookstore.activity.AboutActivity;
import com.app.bookstore.activity.FavoriteActivity;
import com.app.bookstore.activity.FeedBackActivity;
import com.app.bookstore.activity.LoginActivity;
import com.app.bookstore.activity.NovelHistoryActivity;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseFragment;
import com.app.bookstore.bean.TourIstBean;
import com.app.bookstore.dialog.ShowSelDialog;
import com.app.bookstore.interconn.DiaListener;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.SPUtils;
import com.app.bookstore.util.ToastUtils;
import com.app.bookstore.util.Utils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的：显示用户信息、阅读时间，登录/注销，反馈、历史、收藏、评分、关于、清除缓存入口
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * True only when the phone is non-empty and not "TOURIST" in any letter case; onClick uses it
     * to choose between logging out and opening LoginActivity.
     */
    private boolean mbLogin = false;// 是否已登录（非游客）
    /**
     * Lets the first onResume skip getTime, because initData has already sent that request; it is
     * cleared after that call.
     */
    private boolean mbIsFirst = true;// 第一次进来不请求阅读时间，防止再来一遍
    private RelativeLayout layFeedBack;// 反馈布局
    private RelativeLayout layHistory;// 历史布局
    private RelativeLayout layFavorite;// 收藏布局
    private RelativeLayout layStar;// 评分布局
    private RelativeLayout layAbout;// 关于布局
    private RelativeLayout layClear;// 清除缓存布局
    private TextView tvLogin;// 登录注销按钮
    private TextView tvUserName;// 显示用户名
    private TextView tvClearSize;// 显示缓存大小
    private TextView tvTT;// 累计阅读
    private TextView tvTD;// 今日阅读
    private TextView tvId;// 用户ID
    /**
     * Minutes, written by getTime from "tt" and "td" before message 2 reads them.
     */
    private int wiTT;// 累计阅读
    private int wiTD;// 今日阅读

    @Override
    protected int setLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        tvLogin = fvbi(R.id.tv_login);
        layFeedBack = fvbi(R.id.lay_feedback);
        layHistory = fvbi(R.id.lay_history);
        tvUserName = fvbi(R.id.tv_username);
        layFavorite = fvbi(R.id.lay_favorite);
        layStar = fvbi(R.id.lay_star);
        layAbout = fvbi(R.id.lay_about);
        layClear = fvbi(R.id.lay_clear);
        tvClearSize = fvbi(R.id.tv_clear_size);
        tvTT = fvbi(R.id.tv_tt);
        tvTD = fvbi(R.id.tv_td);
        tvId = fvbi(R.id.tv_id);

        tvLogin.setOnClickListener(this);
        layHistory.setOnClickListener(this);
        layFeedBack.setOnClickListener(this);
        layFavorite.setOnClickListener(this);
        layStar.setOnClickListener(this);
        layAbout.setOnClickListener(this);
        layClear.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String nickname = App.UserInfo().getNickname();
        // TextUtils.isEmpty also covers a null phone; in that case the name, ID and button views
        // keep their layout defaults and mbLogin stays false.
        if (!TextUtils.isEmpty(App.UserInfo().getPhone())) {
            // The phone is upper-cased before the comparison, so "tourist" and "Tourist" also
            // count as the tourist account.
            if (!"TOURIST".equals(App.UserInfo().getPhone().toUpperCase())) {
                tvLogin.setText(getText(R.string.cancelLogin));
                tvLogin.setTextColor(mContext.getColor(android.R.color.black));
                mbLogin = true;
            } else {
                tvLogin.setText(getText(R.string.mine_login));
                tvLogin.setTextColor(mContext.getColor(R.color.themeTextColor));
                tvId.setVisibility(View.GONE);
                mbLogin = false;
            }
            tvUserName.setText(nickname);
            // This covers both branches, and the ID text is set even when the view is hidden.
            tvId.setVisibility(mbLogin ? View.VISIBLE : View.GONE);
            tvId.setText("ID：" + App.UserInfo().getUserId());
        } else {
            mbLogin = false;
        }
        // The read-time request runs whatever the login state, using whichever userId
        // App.UserInfo() holds at this point.
        getTime();
        tvClearSize.setText(Utils.getTotalCacheSize(mContext));
    }

    /**
     * Sends a request to GETREADTIME with the userId in the query and no body. On status 0 it
     * stores data.tt and data.td and sends message 2. A non-zero status, an empty body or a
     * transport failure goes to connectError. A JSONException, for example a missing "tt", is only
     * printed, so the labels keep their previous text.
     */
    private void getTime() {
        OkHTTPManger.getInstance().postAsynBackString(Constant.GETREADTIME + "?userId=" + App.UserInfo().getUserId(),
                null, new MyDataCallBack() {
                    @Override
                    public void requestSuccess(Object result) {
                        String strData = result.toString();
                        if (!TextUtils.isEmpty(strData)) {
                            try {
                                JSONObject jsonObject = new JSONObject(strData);
                                if (jsonObject.getInt("status") == 0) {
                                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                    wiTT = jsonObjectData.getInt("tt");
                                    wiTD = jsonObjectData.getInt("td");
                                    // The fields are assigned before the message is sent, so the
                                    // handler reads the new values.
                                    mHandler.sendEmptyMessage(2);
                                } else {
                                    connectError();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            connectError();
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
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
     * Asks the server for a tourist account keyed by App.registrationId. It parses data.u into a
     * TourIstBean, copies its userId and nickname into App.UserInfo(), stores the nickname as the
     * phone, sets gender to 1 and saves the bean as JSON under "userinfo" before sending message
     * 1.
     */
    private void loginout() {
        OkHTTPManger.getInstance().postAsynBackString(Constant.TOURIST + "?registrationId=" + App.registrationId, null,
                new MyDataCallBack() {
                    @Override
                    public void requestSuccess(Object result) {
                        String strData = result.toString();
                        if (!TextUtils.isEmpty(strData)) {
                            try {
                                JSONObject jsonObject = new JSONObject(strData);
                                if (jsonObject.getInt("status") == 0) {
                                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                    JSONObject jsonObjectU = jsonObjectData.getJSONObject("u");
                                    TourIstBean tourIstBean = new Gson().fromJson(jsonObjectU.toString(), TourIstBean.class);
                                    App.UserInfo().setUserId(tourIstBean.getUserId());
                                    App.UserInfo().setNickname(tourIstBean.getNickname());
                                    App.UserInfo().setPhone(tourIstBean.getNickname());
                                    App.UserInfo().setGender(1);
                                    SPUtils.getInstance().put("userinfo", new Gson().toJson(tourIstBean));
                                    // Message 1 dismisses the loading dialog that onClick opened
                                    // before this request.
                                    mHandler.sendEmptyMessage(1);
                                } else {
                                    connectError();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            connectError();
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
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

    @Override
    public void onResume() {
        // Each resume after the first fetches the read time again for the current userId, for
        // example after returning from LoginActivity.
        if (!mbIsFirst) {
            //登录后要更新阅读时间
            getTime();
        }
        mbIsFirst = false;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // The local user fields and the saved "userinfo" are cleared before loginout runs.
                // Until its response arrives, or if it fails, App.UserInfo() holds null id,
                // nickname and phone.
                if (mbLogin) {
                    //退出登录，清除用户信息后切换为游客
                    dlgLoadding.DlgLoadding("");
                    App.UserInfo().setUserId(null);
                    App.UserInfo().setNickname(null);
                    App.UserInfo().setPhone(null);
                    App.UserInfo().setGender(1);
                    SPUtils.getInstance().remove("userinfo");
                    loginout();
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;

            case R.id.lay_feedback:
                //反馈布局
                startActivity(new Intent(mContext, FeedBackActivity.class));
                break;

            case R.id.lay_history:
                //历史布局
                startActivity(new Intent(mContext, NovelHistoryActivity.class));
                break;

            case R.id.lay_favorite:
                //收藏
                startActivity(new Intent(mContext, FavoriteActivity.class));
                break;

            case R.id.lay_star:
                //评分，跳转到应用市场
                Utils.toMarket(mContext, Utils.getPackageName(mContext), "com.xiaomi.market");
                break;

            case R.id.lay_about:
                //跳转到关于
                startActivity(new Intent(mContext, AboutActivity.class));
                break;

            case R.id.lay_clear:
                // 清除缓存
                ShowSelDialog.showSelDlg(mContext, "确定要清除缓存？", new DiaListener() {
                    @Override
                    public void diaSure() {
                        dlgLoadding.DlgLoadding("");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.clearAllCache(mContext);
                                mHandler.sendEmptyMessage(3);
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Codes: 1 means logout finished, 2 means read time is ready, 3 means the cache was cleared;
     * other codes are ignored. The no-argument Handler binds to the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    // If the host activity is not a MainActivity, this cast throws
                    // ClassCastException. If the fragment is detached, getActivity() is null and
                    // the call throws NullPointerException.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.refreshHomeShelfFragment();
                    // The nickname here is the one loginout has just copied from the tourist
                    // account.
                    String nickname = App.UserInfo().getNickname();
                    tvUserName.setText(nickname);
                    tvId.setVisibility(View.GONE);
                    tvLogin.setText(getString(R.string.mine_login));
                    tvLogin.setTextColor(mContext.getColor(R.color.themeTextColor));
                    mbLogin = false;
                    dlgLoadding.dlgDimss();
                    break;

                case 2:
                    //显示看书时间
                    tvTT.setText("累计读" + wiTT + "分钟 | ");
                    tvTD.setText("今日读" + wiTD + "分钟");
                    break;

                case 3:
                    tvClearSize.setText("0MB");
                    ToastUtils.showToast("清除成功！");
                    dlgLoadding.dlgDimss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
