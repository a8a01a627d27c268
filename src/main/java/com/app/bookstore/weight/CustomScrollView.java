/*
 * A ScrollView that takes over a touch gesture from its children once the finger has moved
 * vertically farther than the system touch slop. Shorter movements are left to ScrollView's own
 * interception rules.
 */
package com.app.bookstore.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private int downY;
    private int slop;

    public CustomScrollView(Context context) {
        super(context);
        setSlop(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSlop(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSlop(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int)ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) ev.getRawY();
                // Raw screen Y is compared with the down point, and horizontal movement is
                // ignored. Returning true intercepts the rest of the gesture.
                if (Math.abs(y - downY) > slop)
                    return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void setSlop(Context context) {
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
