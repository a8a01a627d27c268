package com.app.bookstore.network;

import java.io.IOException;

import okhttp3.Request;

/**
 * Called on OkHttp's thread: callers post to the UI thread themselves.
 */
public interface MyDataCallBack {
    void onBefore(Request request);

    void onAfter();

    void requestSuccess(Object result);

    void requestFailure(Request request, IOException e);
}
