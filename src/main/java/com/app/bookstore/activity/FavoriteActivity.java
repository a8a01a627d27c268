/*
 * Lets the user pick a reading preference of gender 1 or 2 and stores it on the server and on the
 * device. setData highlights the saved choice. A click on either option's image or text calls
 * setFavoriteClick, which highlights the choice at once and posts the update. On status 0 the
 * gender is written into App.UserInfo() and saved. The callback's onAfter sends message 2, so the
 * handler closes the dialog and highlights the saved gender again, which undoes the early
 * highlight when the update did not succeed.
 */
package com.app.bookstore.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.bookstore.R;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseActivity;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.SPUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends BaseActivity {
    private TextView tvMan;
    private TextView tvWomen;
    private LinearLayout layBack;
    private TextView tvTitle;
    private ImageView ivMan;
    private ImageView ivWomen;
    @Override
    protected void setView() {
        ivMan = fvbi(R.id.iv_man);
        ivWomen = fvbi(R.id.iv_women);
        tvMan = fvbi(R.id.tv_man);
        tvWomen = fvbi(R.id.tv_women);
        tvTitle = fvbi(R.id.toolbar_title);
        ivMan.setOnClickListener(this);
        ivWomen.setOnClickListener(this);
        tvMan.setOnClickListener(this);
        tvWomen.setOnClickListener(this);
        layBack = fvbi(R.id.lay_back);
        layBack.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        tvTitle.setText("阅读偏好");
        // Any stored gender other than 2, including an unset one, shows option 1 as chosen.
        if(App.UserInfo().getGender()==2){
            setFavoriteViewClick(2);
        }else{
            setFavoriteViewClick(1);
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_favorite;
    }

    /**
     * Every message closes the loading dialog. Message 2, sent after every answer or failure,
     * also highlights the saved preference again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            dlgLoadding.dlgDimss();
            if (msg.what == 2) {
                setFavoriteViewClick(App.UserInfo().getGender() == 2 ? 2 : 1);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The selection is highlighted before the request, so it shows at once. The in-memory and
     * stored gender change only on status 0; on a failure the saved one is highlighted again.
     */
    private void setFavoriteClick(final int sex) {//1为男2为女
        dlgLoadding.DlgLoadding("");
        setFavoriteViewClick(sex);
        // The user id and the new gender travel as query parameters, with a null body.
        String mUrl=Constant.UPDATEFAVORITE+"?userId="+ App.UserInfo().getUserId()+"&gender="+sex;
        OkHTTPManger.getInstance().postAsynBackString(mUrl, null, new MyDataCallBack() {
            @Override
            public void requestSuccess(Object t) {
                String msResponse = t.toString();
                if (!TextUtils.isEmpty(msResponse)) {
                    JSONObject mJson = null;
                    try {
                        mJson = new JSONObject(msResponse);
                        int iStatus = mJson.getInt("status");
                        if (iStatus == 0) {
                            // The in-memory gender changes here, before message 2 is handled, so
                            // the re-highlight it triggers shows the new choice.
                            App.UserInfo().setGender(sex);
                            handler.sendEmptyMessage(1);
                            // The whole user object is saved as JSON under "userinfo", so the
                            // change outlives this process.
                            SPUtils.getInstance().put("userinfo", new Gson().toJson(App.UserInfo()));
                        }else if (iStatus==500){
                            connectError("服务器异常");
                        }else{
                            connectError("提交失败！");
                        }
                    } catch (JSONException e) {
                        connectError();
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
                handler.sendEmptyMessage(2);
            }
        });
    }


    /**
     * The chosen option's text is enabled and gets the theme color, while the other is disabled
     * and gets the plain novel color. A disabled TextView takes no clicks, so only the two images
     * and the chosen text respond. A value other than 1 or 2 changes nothing.
     */
    private void setFavoriteViewClick(int type){
        if(type==1){
            tvMan.setEnabled(true);
            tvWomen.setEnabled(false);
            tvWomen.setTextColor(getColor(R.color.novel_text_color));
            tvMan.setTextColor(getColor(R.color.themeTextColor));
        }else if(type==2){
            tvMan.setEnabled(false);
            tvWomen.setEnabled(true);
            tvWomen.setTextColor(getColor(R.color.themeTextColor));
            tvMan.setTextColor(getColor(R.color.novel_text_color));
        }
    }

    @Override
    public void onClick(View v) {
        // An image and its text start the same request, 1 for one option and 2 for the other.
        switch (v.getId()) {
            case R.id.iv_man:
            case R.id.tv_man:
                setFavoriteClick(1);
                break;
            case R.id.iv_women:
            case R.id.tv_women:
                setFavoriteClick(2);
                break;
            case R.id.lay_back:
                finish();
                break;
        }
    }
}
