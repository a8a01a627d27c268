/*
 * Base screen for the app's activities: onCreate inflates the subclass's layout, creates the
 * shared loading dialog and only then calls setView and setData, so both hooks can use the dialog
 * and the inflated views. It implements View.OnClickListener with an empty onClick that subclasses
 * override and attach to their own views. connectError moves to the UI thread before it touches
 * the dialog or shows a toast. The other helpers wrap the keyboard, system bars, status-bar colour
 * and the running-services query.
 */
package com.app.bookstore.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.app.bookstore.R;
import com.app.bookstore.dialog.DlgLoadding;
import com.app.bookstore.util.ToastUtils;

/**
 * Subclasses supply the layout, then setView binds the views and setData fills them, in that order.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate just before setView, so it is null until then; connectError and
     * subclasses rely on it existing.
     */
    public DlgLoadding dlgLoadding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setView so that view lookups made there resolve against this layout.
        setContentView(setLayout());
        dlgLoadding = new DlgLoadding(this);
        setView();
        setData();
    }

    abstract protected int setLayout();

    abstract protected void setView();

    abstract protected void setData();

    @Override
    public void onClick(View v) {
    }

    /**
     * The result type is inferred from the assignment target, so assigning to the wrong view type
     * fails with ClassCastException at the call site.
     */
    protected <T extends View> T fvbi(int id) {
        return findViewById(id);
    }

    /**
     * Posts to the UI thread, so it can be called from network callbacks; the loading dialog is dismissed.
     */
    protected void connectError(final String strMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dlgLoadding.dlgDimss();
                ToastUtils.showToast(strMsg);
            }
        });
    }

    protected void connectError() {
        connectError(getString(R.string.network_error));
    }

    protected void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Falls back to the decor view when nothing has focus, so hiding still has a window token
        // to pass.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void hideBottomNav() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    protected void showBottomNav() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    protected boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a match needs the fully qualified
        // class name, not a simple name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
