/*
 * Lazily created singleton around one OkHttpClient with a 10-second connect timeout and a
 * 20-second read timeout, which every request shares. Both methods call onBefore synchronously on
 * the caller's thread and then enqueue the call. On OkHttp's worker thread they report
 * requestSuccess or requestFailure, followed by onAfter. Form posts hand back the response body as
 * a string, and picture downloads write the bytes to disk and hand back the file's absolute path.
 */
package com.app.bookstore.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous calls to the book server; callbacks run on OkHttp's thread.
 */
public class OkHTTPManger {

    private static OkHTTPManger instance;
    /**
     * One client for the whole app, so OkHttp can pool connections and threads across calls.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    /**
     * Synchronized so that two threads cannot both see null and create separate instances.
     */
    public static synchronized OkHTTPManger getInstance() {
        if (instance == null) {
            instance = new OkHTTPManger();
        }
        return instance;
    }

    /**
     * POSTs the given parameters (most callers put theirs in the url) and hands the body text on.
     */
    public void postAsynBackString(String url, Map<String, String> params, final MyDataCallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        // A null map yields an empty form body, which is still sent as a POST.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.add(e.getKey(), e.getValue());
            }
        }
        final Request request = new Request.Builder().url(url).post(body.build()).build();
        callBack.onBefore(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.requestFailure(request, e);
                callBack.onAfter();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Codes outside 2xx take the same failure path: a 404 becomes
                    // IOException("HTTP 404"), and onAfter still runs once.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // string() reads the whole body into memory and closes it.
                callBack.requestSuccess(response.body().string());
                callBack.onAfter();
            }
        });
    }

    /**
     * Saves the picture as dirPath/novelId.jpg, then reports success.
     */
    public void downLoadPicFileAsyn(String url, String novelId, String dirPath, final MyDataCallBack callBack) {
        final Request request = new Request.Builder().url(url).build();
        // The name is the novel id plus .jpg, so downloading the same book's cover again
        // overwrites the earlier file.
        final File file = new File(dirPath, novelId + ".jpg");
        callBack.onBefore(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.requestFailure(request, e);
                callBack.onAfter();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Creates any missing parent folders; the result is ignored, so an existing folder
                // is fine.
                file.getParentFile().mkdirs();
                // try-with-resources closes the stream even when the write throws.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.body().bytes());
                }
                callBack.requestSuccess(file.getAbsolutePath());
                callBack.onAfter();
            }
        });
    }
}
