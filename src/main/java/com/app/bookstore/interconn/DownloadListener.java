/*
 * Outcome callback for one chapter, keyed by novel and chapter id.
 */
package com.app.bookstore.interconn;

public interface DownloadListener {
    void onSuccess(String novelId, String chapterId);

    void onFail(String msg, String novelId, String chapterId);
}
