package com.app.bookstore.weight.banner;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Binds a Banner's pages to a list: one page per item, its picture and its tip text.
 */
public abstract class BannerAdapter<T> {
    private List<T> mDatas;

    public BannerAdapter(List<T> datas) {
        mDatas = datas;
    }

    protected abstract void bindTips(TextView tv, T t);

    public abstract void bindImage(ImageView imageView, T t);

    int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    void bind(ImageView imageView, int position) {
        bindImage(imageView, mDatas.get(position));
    }

    void bindTips(TextView tv, int position) {
        bindTips(tv, mDatas.get(position));
    }
}
