/*
 * A PopupWindow whose content view comes from the subclass's createConvertView. That method is
 * called inside this constructor, before the subclass's own field initializers have run, so it can
 * rely only on mContext. setSize then receives the screen width and height in pixels.
 */
package com.app.bookstore.weight.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup built from the view its subclass creates, sized from the screen; a touch outside closes it.
 */
public abstract class BasePopupWindow extends PopupWindow {
    protected Context mContext;
    protected View mConvertView;

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        mConvertView = createConvertView();
        setContentView(mConvertView);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        setSize(dm.widthPixels, dm.heightPixels);
        // A focusable popup with a background drawable is what lets a touch outside, or the back
        // key, dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected abstract View createConvertView();

    protected abstract void setSize(int width, int height);
}
