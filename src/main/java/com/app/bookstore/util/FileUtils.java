package com.app.bookstore.util;

import com.app.bookstore.application.App;

public class FileUtils {

    /**
     * The folder the covers are saved in (no trailing slash).
     */
    public static String getInnerSDCardPath() {
        return App.getInstance().getFilesDir().getAbsolutePath();
    }
}
