/*
 * Starts the process-wide state: it stores this object as the static instance, and if the stored
 * install flag is unset it deletes leftover ObjectBox store files. It then initializes ObjectBox,
 * the crash handler, an empty user bean, toasts, activity lifecycle tracking, and Umeng analytics
 * with manual page collection. The static getters return null until onCreate has run.
 */
package com.app.bookstore.application;

import android.app.Application;

import com.app.bookstore.bean.UserBean;
import com.app.bookstore.util.CrashHandler;
import com.app.bookstore.util.DataCleanManager;
import com.app.bookstore.util.ObjectBox;
import com.app.bookstore.util.SPUtils;
import com.app.bookstore.util.ToastUtils;
import com.app.bookstore.util.activitytask.ActivityCallbacks;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import mf.xs.bqg.config.Config;

public class App extends Application {

    private static App instance = null;

    private static UserBean userbean;

    public ActivityCallbacks activityCallbacks = null;

    public static String registrationId;

    public static App getInstance() {
        return instance;
    }

    public static UserBean UserInfo() {
        return userbean;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        //首次启动时清除残留的 ObjectBox 数据
        if ("0".equals(SPUtils.getInstance().getString("isAppInstall", "0"))) {
            // Runs before ObjectBox.init, so the store opens on a directory that has just been
            // emptied.
            DataCleanManager.cleanApplicationDataa(this, "data/data/" + getPackageName() + "/files/objectbox/objectbox");
            // Writing "1" makes later launches skip the cleanup for as long as the preference is
            // kept.
            SPUtils.getInstance().put("isAppInstall", "1");
        }

        ObjectBox.init(instance);

        CrashHandler.getCrashHander().init(this);

        userbean = new UserBean();

        //Toast初始化
        ToastUtils.init(instance);

        //生命周期监听初始化
        activityCallbacks = new ActivityCallbacks();
        registerActivityLifecycleCallbacks(activityCallbacks);

        UMConfigure.init(this, Config.UMENG_KEY, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        UMConfigure.setLogEnabled(false);

        registrationId = "none";
    }

}
