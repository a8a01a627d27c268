/*
 * Runs phone login and phone registration from one screen, switching between two panes under a
 * shared toolbar. The mbShowLogin flag records which pane is showing. It drives the title, the
 * back arrow's behaviour and which endpoint LoginOrResiger calls. onClick validates the typed
 * fields and passes them to LoginOrResiger, which posts the request asynchronously and shows a
 * loading dialog. The response callback stores the user on success and signals handler. handler
 * dismisses the dialog, and on success opens MainActivity and closes this screen.
 */
package com.app.bookstore.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.app.bookstore.MainActivity;
import com.app.bookstore.R;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseActivity;
import com.app.bookstore.bean.UserBean;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.SPUtils;
import com.app.bookstore.util.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : activity_login
 */
public class LoginActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView tvTitle;
    private TextView tvLoginResiger;
    private ImageView ivBack;
    private TextView tvLogin;

    private EditText edtUserPhone;
    private EditText edtUserPassword;

    private EditText edtUserResigerNiceName;
    private EditText edtResigerPhone;
    private EditText edtUserResigerPassword;
    private EditText edtUserResigerPassword2;
    /**
     * True while the login pane is shown and false while the registration pane is. Only onClick
     * changes it, and it is also passed to LoginOrResiger as the login/register switch.
     */
    private boolean mbShowLogin = true;
    private LinearLayout layBack;
    private TextView tvResiger;
    private RelativeLayout layResiger;
    private RelativeLayout layLogin;

    @Override
    protected int setLayout () {
        return R.layout.activity_login;
    }

    @Override
    protected void setView () {
        toolbar = fvbi(R.id.toolbar);
        // The title and back arrow are looked up inside the toolbar rather than across the whole
        // layout.
        tvTitle = toolbar.findViewById(R.id.toolbar_title);
        ivBack = toolbar.findViewById(R.id.toolbar_back);
        tvLoginResiger = fvbi(R.id.tv_login_resiger);
        tvLogin = fvbi(R.id.tv_login);

        edtUserPhone = fvbi(R.id.edt_userphone);
        edtUserPassword = fvbi(R.id.edt_userpassword);
        edtUserResigerNiceName = fvbi(R.id.edt_resiger_username);
        edtResigerPhone = fvbi(R.id.edt_resiger_phone);
        edtUserResigerPassword = fvbi(R.id.edt_resiger_password);
        edtUserResigerPassword2 = fvbi(R.id.edt_resiger_password2);

        layBack = fvbi(R.id.lay_back);
        tvResiger = fvbi(R.id.tv_resiger);
        layResiger = fvbi(R.id.lay_resiger);
        layLogin = fvbi(R.id.lay_login);

        // All five clickable views share this activity as listener, so onClick tells them apart by
        // view id.
        tvResiger.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvLoginResiger.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        layBack.setOnClickListener(this);
    }

    @Override
    protected void setData () {
        // mbShowLogin starts as true, so a fresh screen gets the login title.
        if (mbShowLogin) {
            tvTitle.setText(getString(R.string.phone_login));
        } else {
            tvTitle.setText(getString(R.string.phone_resiger));
        }
    }

    /**
     * Called before every pane switch and submit so that no field keeps the cursor after the
     * action.
     */
    private void clearFocus () {
        if (edtUserPhone.hasFocus() || edtUserPassword.hasFocus() || edtUserResigerNiceName.hasFocus() ||
                edtResigerPhone.hasFocus()  ||
                edtUserResigerPassword.hasFocus()  || edtUserResigerPassword2.hasFocus()) {
            // The keyboard is hidden only when one of the six fields actually held focus, and
            // focus is then cleared on all of them.
            showKeyboard(false);
        }

        edtUserPhone.clearFocus();
        edtUserPassword.clearFocus();
        edtUserResigerNiceName.clearFocus();
        edtResigerPhone.clearFocus();
        edtUserResigerPassword.clearFocus();
        edtUserResigerPassword2.clearFocus();

    }


    /**
     * Returns false for a null or empty string before the pattern is compiled.
     */
    private boolean isMobileNO (String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        // The whole string must match, so it is exactly three prefix characters plus eight digits.
        // For example, "13812345678" passes, because "138" fits 13[0-9] and "12345678" is eight
        // digits. "12812345678" fails because no alternative starts with "12", and a twelfth digit
        // fails at the $ anchor.
        Pattern p = Pattern.compile("^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }



    @Override
    public void onClick (View view) {
        switch (view.getId()){
            case R.id.lay_back:
                finish();
                break;
            case R.id.toolbar_back:
                // In the login pane the back arrow closes the screen; in the registration pane it
                // only returns to the login pane. lay_back above always closes the screen.
                if (true == mbShowLogin) {
                    finish();
                } else {
                    mbShowLogin = true;
                    tvTitle.setText(getString(R.string.phone_login));
                    layLogin.setVisibility(View.VISIBLE);
                    layResiger.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_login:     //登录
                clearFocus();
                String phone = edtUserPhone.getText().toString().trim();
                String password = edtUserPassword.getText().toString().trim();

                // Login checks only that both fields are non-empty, not the phone format. The
                // first empty field shows its toast and no request is sent.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(getString(R.string.trip_phone));
                    return;
                }else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(getString(R.string.trip_password));
                    return;
                }
                // Passes the current mode flag, so the login endpoint is used while mbShowLogin is
                // true.
                LoginOrResiger(phone, password,"", mbShowLogin);
                break;
            case R.id.tv_login_resiger:     //注册
               clearFocus();
                // Only switches when the login pane is showing; a second click while registering
                // does nothing.
                if (true == mbShowLogin) {
                    mbShowLogin = false;
                    tvTitle.setText(getString(R.string.phone_resiger));
                    layLogin.setVisibility(View.GONE);
                    layResiger.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_resiger:
            clearFocus();
                String nicename = edtUserResigerNiceName.getText().toString().trim();
                String resigerphone = edtResigerPhone.getText().toString().trim();
                String resigerpassword = edtUserResigerPassword.getText().toString().trim();
                String resigerpassword2 = edtUserResigerPassword2.getText().toString().trim();


                // Checks run in this order, and the first failure shows its message and returns,
                // so at most one toast appears per click.
                if (TextUtils.isEmpty(nicename)) {
                    ToastUtils.showToast(getString(R.string.trip_nicename));
                    return;
                }else if (TextUtils.isEmpty(resigerphone)) {
                    ToastUtils.showToast(getString(R.string.trip_phone));
                    return;
                }else if (!isMobileNO(resigerphone)) {
                    ToastUtils.showToast(getString(R.string.trip_real_phone));
                    return;
                }else if (TextUtils.isEmpty(resigerpassword)) {
                    ToastUtils.showToast(getString(R.string.trip_password));
                    return;
                }else if (TextUtils.isEmpty(resigerpassword2)) {
                    ToastUtils.showToast(getString(R.string.trip_password2));
                    return;
                }else if (!resigerpassword.equals(resigerpassword2)) {
                    ToastUtils.showToast(getString(R.string.trip_check_password));
                    return;
                }else {
                    LoginOrResiger(resigerphone, resigerpassword,nicename, mbShowLogin);
                }
                break;
        }

    }

    /**
     * Builds the request for either mode and posts it. The result is reported through handler: 1
     * on success, 2 on any failure.
     */
    private void LoginOrResiger (String phone, String password,String name,  boolean isLogin) {
        // The dialog opened here is closed only in handler, by message 1 or 2, and every callback
        // path sends one of them.
        dlgLoadding.DlgLoadding("");

        String url = "";
        // The password goes in the request body, not in the URL; the typed values are encoded.
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        // Login example: phone "13812345678" gives PHONELOGIN + "?phone=13812345678". Registration
        // also carries the current userId and the encoded nickname.
        if (isLogin) {
            url = Constant.PHONELOGIN + "?phone=" + Uri.encode(phone);
        } else {
            url = Constant.PHONERESIGER + "?userId=" + App.UserInfo().getUserId() + "&phone=" + Uri.encode(phone) + "&nickname=" + Uri.encode(name);
        }
        // Both branches already contain "?", so the id is always appended with "&".
        url = url+"&registrationId="+App.registrationId;
        OkHTTPManger.getInstance().postAsynBackString(url, params,
                new MyDataCallBack() {
                    @Override
                    public void requestSuccess(Object o) {
                        String Objectstr = o.toString();
                        if (!TextUtils.isEmpty(Objectstr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(Objectstr);
                                // status and error are both read before branching, so a reply
                                // missing either key lands in the JSONException catch even when
                                // the request succeeded.
                                int status = jsonObject.getInt("status");
                                String error = jsonObject.getString("error");
                                if (status == 0) {
                                    // The user object sits at data.u. Only four of its fields are
                                    // copied into the shared App user info, while the whole bean
                                    // is saved as JSON under the "userinfo" key.
                                    JSONObject joData = jsonObject.getJSONObject("data");
                                    JSONObject joInfo = joData.getJSONObject("u");
                                    Gson gson = new Gson();
                                    UserBean mUserBean = gson.fromJson(joInfo.toString(), UserBean.class);
                                    App.UserInfo().setUserId(mUserBean.getUserId());
                                    App.UserInfo().setNickname(mUserBean.getNickname());
                                    App.UserInfo().setPhone(mUserBean.getPhone());
                                    App.UserInfo().setGender(mUserBean.getGender());

                                    SPUtils.getInstance().put("userinfo", gson.toJson(mUserBean) );
                                    // Sent only after the user info is stored, so MainActivity
                                    // starts with it in place.
                                    handler.sendEmptyMessage(1);
                                } else if (status == 101) {   //账号密码错误
                                    connectError("账号或密码错误，请重试！");
                                    handler.sendEmptyMessage(2);
                                }else {
                                    connectError(error);
                                    handler.sendEmptyMessage(2);
                                }
                            } catch (JSONException e) {
                                connectError();
                                handler.sendEmptyMessage(2);
                                e.printStackTrace();
                            }
                        } else {
                            connectError();
                            handler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        // Transport failures take the same route as bad replies: report through
                        // connectError, then close the dialog.
                        connectError();
                        handler.sendEmptyMessage(2);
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
     * Messages are processed on the thread that created the activity rather than inside the
     * network callback. Any what value other than 1 or 2 is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage (@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    dlgLoadding.dlgDimss();
                    startActivity(new Intent(LoginActivity.this,MainActivity.class));
                    // Finishing after starting MainActivity removes the login screen from the back
                    // stack.
                    finish();
                    break;
                case 2:
                    dlgLoadding.dlgDimss();
                    break;
            }
            super.handleMessage(msg);
        }
    };



}
