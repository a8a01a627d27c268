/*
 * Holds the single BoxStore that init builds; get returns null until init has run, so init must
 * come first.
 */
package com.app.bookstore.util;

import android.content.Context;

import com.app.bookstore.bean.novelrecordbean.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * The store of bean.novelrecordbean's model, which every screen uses.
 */
public class ObjectBox {

    private static BoxStore boxStore;

    public static void init(Context context) {
        // The application context is used so that the store never keeps an activity alive.
        boxStore = MyObjectBox.builder().androidContext(context.getApplicationContext()).build();
    }

    public static BoxStore get() {
        return boxStore;
    }
}
