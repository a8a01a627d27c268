package com.app.bookstore.weight.popupWindow;

/**
 * One row of PopMenuMore: the caller's id, an icon and a title.
 */
public class PopMenuMoreItem {

    private int id;
    int resId;
    String text;

    public PopMenuMoreItem(int id, int resId, String text) {
        this.id = id;
        this.resId = resId;
        this.text = text;
    }

    public int getId() {
        return id;
    }
}
