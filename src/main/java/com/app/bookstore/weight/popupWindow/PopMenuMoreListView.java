/*
 * Measures a ListView as wide as its widest attached row, for use in a popup menu: each child is
 * measured with an unspecified width, the largest result is kept, and the list then measures
 * itself with that exact width while the height spec passes through unchanged.
 */
package com.app.bookstore.weight.popupWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PopMenuMoreListView extends ListView {
	
	public PopMenuMoreListView(Context context) {
		super(context);
	}

	public PopMenuMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopMenuMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 以子项中最大的宽度作为列表宽度进行测量。
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        // Only rows already attached are measured. With no children the width is left unspecified,
        // and the list takes its first row's width.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            if (childWidth > width)
                width = childWidth;
        }
        // With rows measuring 120, 180 and 90 px, width ends at 180 and the list is measured at
        // exactly 180 px.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, getChildCount() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED), heightMeasureSpec);
	}
}
