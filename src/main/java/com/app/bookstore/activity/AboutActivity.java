/*
 * Shows the app name and current version, and asks a server whether a newer version exists for
 * this package, both when the screen opens and when the check view is tapped while enabled. The
 * network callback parses the JSON reply and posts message 1 (status 0 with a parsed data object)
 * or message 2 (any failure) to mHandler. The callback and mHandler share mbUpdate and mUpdateMsg:
 * the callback writes them before posting, and the handler reads them. On message 1, mHandler
 * either keeps the check view enabled and shows an update dialog, or disables the view so that
 * later taps do nothing.
 */
package com.app.bookstore.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.bookstore.R;
import com.app.bookstore.base.BaseActivity;
import com.app.bookstore.dialog.DlgUpdate;
import com.app.bookstore.interconn.DlgUpdateListener;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.Utils;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
    private LinearLayout layBack;
    private TextView tvTitle, tvVersion,tvCheckVersion,tvNovelText;
    private String mUpdateMsg;
    /**
     * Set only from "hasNewVersion" in a status-0 reply, and read by mHandler after message 1. It
     * stays false until the first successful reply.
     */
    private  boolean mbUpdate=false;

    @Override
    protected void setView() {
        tvNovelText = fvbi(R.id.tv_novel_text);
        tvVersion = fvbi(R.id.tv_version);
        layBack = fvbi(R.id.lay_back);
        tvTitle = fvbi(R.id.toolbar_title);
        tvCheckVersion = fvbi(R.id.tv_check_version);
        // Both clickable views go to the single onClick below, which switches on the view id.
        tvCheckVersion.setOnClickListener(this);
        layBack.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The request is asynchronous, so its outcome reaches the UI later through mHandler.
        getUpdateInfo();
        tvTitle.setText("关于我们");
        tvNovelText.setText("看小说，就用"+getString(R.string.app_name));
        tvVersion.setText("当前版本 " + Utils.getVersionName(this));
    }
private void getUpdateInfo(){
    // The package name is sent as a query parameter with a null body. The server decides per
    // package whether an update exists.
    String url=Constant.UPDATEINFO+"?pName="+getApplicationInfo().packageName;
    OkHTTPManger.getInstance().postAsynBackString(url, null, new MyDataCallBack() {
        @Override
        public void onBefore(Request request) {

        }

        @Override
        public void requestSuccess(Object response) {
            String msResponse = response.toString();
            if (!TextUtils.isEmpty(msResponse)) {
                try {
                    JSONObject o_Rst = new JSONObject(msResponse);
                    int iStatus = o_Rst.getInt("status");
                    // Any status other than 0 is handled the same as a network failure: message 2
                    // plus connectError().
                    if (iStatus == 0) {
                        JSONObject o_Data = o_Rst.getJSONObject("data");
                         // getBoolean and getString throw JSONException when a key is missing, so
                         // a partial data object falls into the catch below and is reported as
                         // message 2.
                         mbUpdate= o_Data.getBoolean("hasNewVersion");
                        if(mbUpdate){
                            mUpdateMsg=o_Data.getString("whatNew");
                        }
                        // View changes are left to mHandler, which was created on the main thread
                        // as a field initializer, so they run there.
                        mHandler.sendEmptyMessage(1);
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
            mHandler.sendEmptyMessage(2);
            connectError();
        }

        @Override
        public void onAfter() {

        }
    });
}
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back:
                finish();
                break;
            case R.id.tv_check_version:
                // Once a reply says there is no update, the view is disabled and taps are ignored.
                // While an update is pending, it stays enabled and each tap repeats the request.
                if(tvCheckVersion.isEnabled()){
                    getUpdateInfo();
                }
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_about;
    }

    /**
     * Message 1 updates the check-version view, unless the screen was closed before the answer
     * came. Message 2 has no case here and only reaches super.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1 && !isFinishing()) {
                tvCheckVersion.setVisibility(View.VISIBLE);
                // The dialog is shown again each time message 1 arrives with an update, so every
                // tap on the enabled view that succeeds reopens it.
                if(mbUpdate){
                    tvCheckVersion.setText("检查更新");
                    tvCheckVersion.setEnabled(true);
                    DlgUpdate dlgUpdate=new DlgUpdate(AboutActivity.this);
                    dlgUpdate.ShowUpdate(mUpdateMsg, new DlgUpdateListener() {
                        @Override
                        public void immediately() {
                            // Opens the store page for this app's own package, passing a fixed
                            // store package name.
                            Utils.toMarket(AboutActivity.this,Utils.getPackageName(AboutActivity.this),"com.xiaomi.market");
                        }

                        @Override
                        public void stop() {

                        }
                    });
                }else{
                    tvCheckVersion.setText("当前已是最新版本");
                    tvCheckVersion.setEnabled(false);
                }

            }
            // Runs for both messages, after the message-1 handling.
            super.handleMessage(msg);
        }
    };
}
