/*
 * The in-memory queue and the mbDownloading flag are changed only on the main thread, through the
 * Handler, onStartCommand and the Runnable that finishOne posts, so one DownloadTask runs at a
 * time. downloadNext takes the head of the queue. The task's success or failure callback leads to
 * finishOne, which clears the flag and starts the next chapter, so chapters run strictly in queue
 * order. Replies go to whichever client sent the latest request.
 */
package com.app.bookstore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.app.bookstore.application.App;
import com.app.bookstore.bean.novelrecordbean.DownloadQueueBean;
import com.app.bookstore.bean.novelrecordbean.DownloadQueueBean_;
import com.app.bookstore.interconn.DownloadListener;
import com.app.bookstore.util.ObjectBox;
import com.app.bookstore.util.ToastUtils;
import com.app.bookstore.util.dowloadtask.DownloadTask;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节下载服务：what=1 带来 "chapter" 章节id列表和 "bookid"，先记入下载队列，再逐章交给 DownloadTask；
 * 每存好一章，用 what=2 把 "chapter" 回给发送方。启动时接着下载库里未完成的队列。
 */
public class DownloadService extends Service {

    private static final int RECEIVE_MESSAGE_CODE = 1;
    private static final int SEND_MESSAGE_CODE = 2;

    /**
     * Chapters not yet started; the chapter being downloaded has already been removed from this
     * list.
     */
    private List<DownloadQueueBean> mQueue = new ArrayList<>();
    /**
     * True while a DownloadTask is in flight; it stops downloadNext from starting a second one.
     */
    private boolean mbDownloading = false;
    /**
     * Taken from replyTo of each request, so it follows the most recent sender; it stays null when
     * the service is only started, not messaged.
     */
    private Messenger mClient;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RECEIVE_MESSAGE_CODE) {
                mClient = msg.replyTo;
                Bundle bundle = msg.getData();
                Box<DownloadQueueBean> box = ObjectBox.get().boxFor(DownloadQueueBean.class);
                // Each chapter is written to the box, so onStartCommand can reload it later, and
                // is also appended to the in-memory queue.
                for (String chapterId : bundle.getStringArrayList("chapter")) {
                    DownloadQueueBean bean = new DownloadQueueBean();
                    // Rows are tagged with the current user, and onStartCommand reloads only rows
                    // matching that user id.
                    bean.userId = App.UserInfo().getUserId();
                    bean.novelId = bundle.getString("bookid");
                    bean.chapterId = chapterId;
                    box.put(bean);
                    mQueue.add(bean);
                }
                // Does nothing while a download is running; the new chapters wait their turn.
                downloadNext();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new Messenger over the same Handler, so all clients feed one queue.
        return new Messenger(mHandler).getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Skipped while a download runs, so a repeated start cannot replace the live queue;
        // without a user id nothing is reloaded.
        if (!mbDownloading && App.UserInfo().getUserId() != null) {
            mQueue = ObjectBox.get().boxFor(DownloadQueueBean.class).query()
                    .equal(DownloadQueueBean_.userId, App.UserInfo().getUserId()).build().find();
            downloadNext();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // reload again.
        return START_STICKY;
    }

    private void downloadNext() {
        if (mbDownloading || mQueue.isEmpty()) {
            return;
        }
        mbDownloading = true;
        DownloadQueueBean bean = mQueue.remove(0);
        new DownloadTask(new DownloadListener() {
            @Override
            public void onSuccess(String novelId, String chapterId) {
                Message message = Message.obtain(null, SEND_MESSAGE_CODE);
                Bundle bundle = new Bundle();
                bundle.putString("chapter", chapterId);
                message.setData(bundle);
                try {
                    // A client that never sent a request gets no reply, but the chapter still
                    // counts as finished.
                    if (mClient != null) {
                        mClient.send(message);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Both outcomes go through finishOne; a failed chapter is already off the queue,
                // so this run moves on without retrying it.
                finishOne(null);
            }

            @Override
            public void onFail(String msg, String novelId, String chapterId) {
                finishOne(msg);
            }
        }).downNovel(bean.novelId, bean.chapterId);
    }

    private void finishOne(final String strError) {
        // Posted to the Handler because the task's callback may arrive on another thread; this
        // keeps the flag and the queue on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (strError != null) {
                    ToastUtils.showToast(strError);
                }
                mbDownloading = false;
                downloadNext();
            }
        });
    }
}
