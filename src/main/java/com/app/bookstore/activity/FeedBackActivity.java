/*
 * Sends the user's feedback text to the server. onClick trims the input and rejects text that is
 * empty or over 1024 bytes. It then calls getNetData, which URL-encodes the text, puts it and the
 * user id in the query string and posts the request. On status 0 the callback sends mHandler
 * message 1, which closes the dialog, empties the field and shows a success toast. Other statuses,
 * empty or malformed replies and network failures go to connectError, with a specific text for
 * status 102.
 */
package com.app.bookstore.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.app.bookstore.R;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseActivity;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.app.bookstore.util.ToastUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView tvTitle,tvSumbit;
    private ImageView ivBack;
    private EditText edtText;
    @Override
    protected void setView() {
        toolbar = fvbi(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.toolbar_title);
        ivBack = toolbar.findViewById(R.id.toolbar_back);
        edtText =  findViewById (R.id.edt_feedback);
        tvSumbit =fvbi(R.id.tv_sumbit);
        ivBack.setOnClickListener(this);
        tvSumbit.setOnClickListener(this);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void setData() {
        tvTitle.setText(getString(R.string.mine_feedback));
    }

    /**
     * Runs on the main looper, so the field and the toasts are changed on the UI thread even
     * though the reply arrives in a callback.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    dlgLoadding.dlgDimss();
                    edtText.setText("");
                    edtText.setHint(R.string.feedback_trip);
                    ToastUtils.showToast("提交成功！");
                    break;
                case 2:
                    dlgLoadding.dlgDimss();
                    ToastUtils.showToast(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void getNetData(String Uid,String content) {
        // The dialog opened here is closed by dlgDimss in the handler. The shown code reaches that
        // only through message 1 or message 2.
        dlgLoadding.DlgLoadding("");
        String mContent;
        try {
            // Encoding keeps spaces, "&", "=" and non-ASCII text from breaking the query string.
            // For example, "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform
            // supports, so the fallback to the raw text is not expected to run.
            mContent = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            mContent = content;
        }
        String mUrl = Constant.FEEDBACK + "?userId=" + Uid+"&content="+mContent;
        OkHTTPManger.getInstance().postAsynBackString(mUrl, null, new MyDataCallBack() {
            @Override
            public void requestSuccess(Object t) {
            String msResponse = t.toString();
                if (!TextUtils.isEmpty(msResponse)) {
                    JSONObject mJson = null;
                    try {
                        mJson = new JSONObject(msResponse);
                        int iStatus = mJson.getInt("status");
                        // Only status 0 clears the field. On any other outcome the text stays in
                        // place so it can be sent again.
                        if (iStatus == 0) {
                            mHandler.sendEmptyMessage(1);
                        }else if(iStatus==102){
                            connectError("今日反馈次数已达上限！");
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

            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.tv_sumbit:
                edtText.clearFocus();
                // Focus is cleared first, and the text is trimmed, so input made only of spaces
                // counts as empty.
                String feedbackText = edtText.getText().toString().trim();
                if (TextUtils.isEmpty(feedbackText)) {
                    ToastUtils.showToast("请描先述您的问题, 再进行提交！");
                } else if (feedbackText.getBytes().length > 1024) {//按字节数限制反馈内容长度
                    ToastUtils.showToast("您输的文字太多，请不要超过256个~");
                } else {
                    //提交内容
                    getNetData(App.UserInfo().getUserId(),feedbackText);
                    showKeyboard(false);
                }
                break;
        }
    }
}
