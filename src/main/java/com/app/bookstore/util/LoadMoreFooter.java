package com.app.bookstore.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * The lists' load-more footer: "loading" while a page is fetched, "no more" once the last page is in.
 */
public class LoadMoreFooter extends TextView implements RefreshFooter {

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, DpUtil.dip2px(context, 12), 0, DpUtil.dip2px(context, 12));
        setTextColor(0xFF888888);
        setNoMoreData(false);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        setText(noMoreData ? "没有更多数据了" : "正在加载...");
        return true;
    }
}
