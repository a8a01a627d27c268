package com.app.bookstore.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps children left to right into rows. onLayout reuses the rows and heights saved by the last
 * onMeasure, so a measure pass must come first.
 */
public class FlowLayout extends ViewGroup {

    private List<List<View>> mAllChildViews = new ArrayList<>();
    private List<Integer> mLineHeight = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mAllChildViews.clear();
        mLineHeight.clear();

        // 获取 FlowLayout 的布局参数
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // 内容的宽度
        int contentWidth = selfWidth - getPaddingLeft() - getPaddingRight();
        // 记录 FlowLayout 需要的总宽度和总高度
        int totalW = getPaddingLeft() + getPaddingRight(), totalH = getPaddingTop() + getPaddingBottom();
        // 每一行的 View 集合
        List<View> lineViews = new ArrayList<>();
        // 一行的宽度和高度
        int lineW = 0, lineH = 0;
        int count = getChildCount();

        // 遍历测量所有子元素
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // 测量子元素
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // This cast relies on the generate*LayoutParams methods giving children margin params.
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            // 子元素水平和垂直方向实际需要的大小
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            // The row limit excludes padding. For example, AT_MOST 300 with padding 10+10 allows
            // 280 per row. If the first child is wider than the limit, an empty row of height 0 is
            // recorded before it.
            if (lineW + childWidth <= contentWidth) {
                // 子元素放在同一行
                lineViews.add(child);
                lineH = Math.max(lineH, childHeight);
                lineW += childWidth;
            } else {
                // 另起一行
                mAllChildViews.add(lineViews);
                mLineHeight.add(lineH);
                totalH += lineH;
                // totalW starts at the horizontal padding, and each row's width plus that padding
                // is compared with it. With padding 20 and rows of 100 and 150, totalW is 170.
                totalW = Math.max(totalW, lineW + getPaddingLeft() + getPaddingRight());
                lineViews = new ArrayList<>();
                lineViews.add(child);
                lineW = childWidth; // 新行的宽度从当前子元素的宽度开始
                lineH = childHeight; // 新行的高度从当前子元素的高度开始
            }
            // 如果是最后一个子元素，还要把它计入到当前行
            if (i == count - 1) {
                mAllChildViews.add(lineViews);
                mLineHeight.add(lineH);
                totalH += lineH;
                totalW = Math.max(totalW, lineW + getPaddingLeft() + getPaddingRight());
            }
        }

        int realWidth = (widthMode == MeasureSpec.EXACTLY) ? selfWidth : totalW;
        int realHeight = (heightMode == MeasureSpec.EXACTLY) ? selfHeight : totalH;
        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int curX = getPaddingLeft();
        int curY = getPaddingTop();

        for (int i = 0; i < mAllChildViews.size(); i++) {
            // 对每一行进行布局
            int lineH = mLineHeight.get(i);
            List<View> lineViews = mAllChildViews.get(i);
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                // Children in a row are top-aligned inside the row height, with margins applied on
                // each side.
                int left = curX + params.leftMargin;
                int top = curY + params.topMargin;
                int bottom = top + child.getMeasuredHeight();
                int right = left + child.getMeasuredWidth();

                child.layout(left, top, right, bottom);

                // 更新下一个子元素的坐标
                curX += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            }
            curX = getPaddingLeft(); // 换行时重置
            curY += lineH; // 更新下一行的起始Y坐标
        }
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get margin params, which the casts in onMeasure and onLayout require.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added in code without params get margin params too.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
