/*
 * Bound service that measures reading time with SystemClock.elapsedRealtime, which keeps counting
 * in deep sleep and ignores changes to the wall clock. The start mark is set on bind and on
 * rebind. Each sendReadTime call reports the whole seconds since the mark and then moves the mark
 * to now, so consecutive reports never overlap.
 */
package com.app.bookstore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;

import java.io.IOException;

import okhttp3.Request;

/**
 * Measures how long the reader is bound to it and reports that time, in seconds, to the server.
 */
public class ReadTimeService extends Service {
    private final TimeBinder mBinder = new TimeBinder();
    private long mStartTime;

    @Override
    public IBinder onBind(Intent intent) {
        mStartTime = SystemClock.elapsedRealtime();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind on a later bind, which resets the mark, so
        // time spent unbound is not counted.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        mStartTime = SystemClock.elapsedRealtime();
    }

    public class TimeBinder extends Binder {

        /**
         * Reports the time read since the reader bound (or since the last report) for this book.
         */
        public void sendReadTime(String novelId, String userId) {
            long now = SystemClock.elapsedRealtime();
            // Integer division drops the fraction: 2,999 ms reports 2 seconds, and the mark moves
            // to now, so that remainder is not carried into the next report.
            long seconds = (now - mStartTime) / 1000;
            mStartTime = now;
            // Every callback is empty, so a failed report is neither retried nor shown.
            OkHTTPManger.getInstance().postAsynBackString(Constant.SENDREADTIME + "?userId=" + userId
                    + "&novelId=" + novelId + "&time=" + seconds, null, new MyDataCallBack() {
                @Override
                public void onBefore(Request request) {
                }

                @Override
                public void requestFailure(Request request, IOException e) {
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void requestSuccess(Object result) {
                }
            });
        }
    }
}
