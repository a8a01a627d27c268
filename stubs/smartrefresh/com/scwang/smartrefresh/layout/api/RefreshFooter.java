package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout 1.x: the view shown below the content while loading more,
 * or when pulled up with no more data.
 */
public interface RefreshFooter {

    View getView();

    boolean setNoMoreData(boolean noMoreData);
}
