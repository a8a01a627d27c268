/*
 * Shows short toasts through the App stored by init, which must run before the first showToast.
 */
package com.app.bookstore.util;

import android.widget.Toast;

import com.app.bookstore.application.App;

public class ToastUtils {

    private static App app;

    public static void init(App application) {
        app = application;
    }

    public static void showToast(String msg) {
        Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
    }
}
