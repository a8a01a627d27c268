/*
 * Two screen-sized bitmaps swap roles on each turn. The loader draws the new page into mCurBitmap
 * while mPrevBitmap keeps the old one, and onDraw slides both by mOffset. A turn runs through
 * startTurn, which asks the listener and moves the loader, then finishTurn, which animates mOffset
 * to its end, then endTurn, which clears the direction and, on a cancel, tells the loader and
 * redraws. The loader is opened once it exists and the view has a size, whichever comes last.
 */
package com.app.bookstore.weight.readPage.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.app.bookstore.bean.NoveReadBean;

/**
 * The reading surface: its PageLoader draws the pages into this view's bitmaps. A tap in the middle
 * asks for the menu, a tap on the right (bottom in mode 4) or a swipe towards the left (up) turns
 * on, the other side turns back; a swipe let go backwards is cancelled. Mode 4 slides vertically,
 * mode 3 turns without animation, the other modes slide sideways.
 */
public class PageView extends View {
    /**
     * mDirection is NONE between turns; isRunning and onDraw read it.
     */
    private static final int NONE = 0, NEXT = 1, PREV = 2;
    private int mViewWidth, mViewHeight;
    private int mPageMode;
    private int mBgColor;
    // the page shown (after a turn: the new page) and the page turned away from
    private Bitmap mCurBitmap, mPrevBitmap;
    private PageLoader mPageLoader;
    private TouchListener mTouchListener;
    private int mDirection = NONE;
    // how far the turned-away page has moved along the turning axis
    private float mOffset;
    /**
     * The down point, and the last position along the turning axis, used for the touch slop, the
     * tap zones and the direction of movement.
     */
    private float mDownX, mDownY, mLastPos;
    /**
     * isMove means the gesture passed the touch slop. isCancel means the last step went back
     * against the turn. canTouch means this gesture may still act.
     */
    private boolean isMove, isCancel, canTouch;
    private final int mTouchSlop;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface TouchListener {
        boolean onTouch();

        void center();

        boolean prePage();

        boolean nextPage();

        void cancel();
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    /**
     * The loader may come before or after this view has its size: it is opened once both are there.
     */
    public PageLoader getPageLoader(boolean isLocal, NoveReadBean bean) {
        mPageLoader = isLocal ? new LocalPageLoader(this) : new NetPageLoader(this, bean);
        // If the view has no size yet, onSizeChanged opens the loader instead.
        if (isPrepare()) {
            // after the caller has set its listeners
            post(new Runnable() {
                @Override
                public void run() {
                    openLoader();
                }
            });
        }
        return mPageLoader;
    }

    private void openLoader() {
        if (mPageLoader == null || !isPrepare()) return;
        mPageLoader.setDisplaySize(mViewWidth, mViewHeight);
        // Each size change comes back here. The flag stops a second openBook, while the new size
        // is still passed on.
        if (!mPageLoader.isBookOpen) {
            mPageLoader.openBook();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap throws on a zero dimension, so a zero size is ignored.
        if (w == 0 || h == 0) return;
        mViewWidth = w;
        mViewHeight = h;
        // RGB_565 takes 2 bytes per pixel, so a 1080 by 1920 view uses about 4 MB per bitmap. Both
        // bitmaps are replaced, blank, on every size change.
        mCurBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        mPrevBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        openLoader();
    }

    public void setPageMode(int pageMode) {
        mPageMode = pageMode;
    }

    public void setBgColor(int color) {
        mBgColor = color;
    }

    public boolean isPrepare() {
        // The view counts as ready once onSizeChanged has allocated the bitmaps.
        return mCurBitmap != null;
    }

    public boolean isRunning() {
        return mDirection != NONE;
    }

    /**
     * The bitmap the loader paints background, header and footer on: the page itself.
     */
    public Bitmap getBgBitmap() {
        return mCurBitmap;
    }

    public void drawCurPage(boolean isUpdate) {
        if (!isPrepare() || mPageLoader == null) return;
        mPageLoader.onDraw(mCurBitmap, isUpdate);
    }

    /**
     * The loader has moved to another page: the shown page is kept for the turn, the new one drawn.
     */
    public void drawNextPage() {
        // The bitmaps are swapped, not copied: the shown one becomes mPrevBitmap, and the old
        // mPrevBitmap is overwritten with the loader's new page.
        Bitmap shown = mCurBitmap;
        mCurBitmap = mPrevBitmap;
        mPrevBitmap = shown;
        drawCurPage(false);
    }

    public void refreshPage() {
        drawCurPage(false);
    }

    public boolean autoPrevPage() {
        return autoTurn(false);
    }

    public boolean autoNextPage() {
        return autoTurn(true);
    }

    private boolean autoTurn(boolean next) {
        // Turns that do not come from touch skip the listener's veto and start with isCancel
        // false, so they always complete.
        if (isRunning() || !startTurn(next, false)) return false;
        isCancel = false;
        finishTurn();
        return true;
    }

    private boolean startTurn(boolean next, boolean byTouch) {
        if (mPageLoader == null || !mPageLoader.isBookOpen || !isPrepare()) return false;
        // For touch turns, the listener can refuse the turn by returning false before the loader
        // moves.
        if (byTouch && mTouchListener != null && !(next ? mTouchListener.nextPage() : mTouchListener.prePage())) {
            return false;
        }
        // If the loader refuses to move, no turn starts and mDirection stays NONE.
        if (!(next ? mPageLoader.next() : mPageLoader.prev())) return false;
        mDirection = next ? NEXT : PREV;
        mOffset = 0;
        return true;
    }

    private int turnLength() {
        // Mode 4 turns along the height; every other mode turns along the width.
        return mPageMode == 4 ? mViewHeight : mViewWidth;
    }

    private void finishTurn() {
        // Mode 3 skips the animation, so the page changes at once.
        if (mPageMode == 3) {
            endTurn();
            return;
        }
        // The slide ends at 0 to bring the old page back on a cancel, at -length to push it off
        // towards the left or top on a next turn, and at +length on a previous turn. In a
        // 1080-wide view, a next turn released at -300 animates from -300 to -1080.
        float end = isCancel ? 0 : mDirection == NEXT ? -turnLength() : turnLength();
        ValueAnimator animator = ValueAnimator.ofFloat(mOffset, end);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (float) animation.getAnimatedValue();
                // Each frame redraws with the new offset.
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endTurn();
            }
        });
        animator.start();
    }

    private void endTurn() {
        mDirection = NONE;
        if (isCancel) {
            // The loader already moved in startTurn, so a cancel tells it to go back, and the page
            // is drawn again from its restored state.
            mPageLoader.pageCancel();
            drawCurPage(false);
            if (mTouchListener != null) {
                mTouchListener.cancel();
            }
        }
        // The view also needs this without a cancel, to draw the final frame with mDirection set
        // to NONE.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Positions are read along the turning axis: y in mode 4 and x otherwise. move is the
        // distance from the down point and is negative towards the left or top.
        float pos = mPageMode == 4 ? event.getY() : event.getX();
        float move = pos - (mPageMode == 4 ? mDownY : mDownX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mLastPos = pos;
                isMove = false;
                isCancel = false;
                // A new gesture is ignored while a turn is animating, or when the listener
                // declines it.
                canTouch = !isRunning() && (mTouchListener == null || mTouchListener.onTouch());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canTouch) break;
                if (!isMove) {
                    // While both axes stay inside the slop, the gesture may still be a tap.
                    if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) break;
                    isMove = true;
                    // The first real move fixes the direction: towards the left or top means next.
                    // If the turn is refused, the rest of the gesture is ignored.
                    canTouch = startTurn(move < 0, true);
                    if (!canTouch) break;
                }
                if (pos != mLastPos) {
                    // The last step decides a cancel. During a next turn, a step back to the right
                    // or down marks it cancelled and a step forward clears the mark again. A step
                    // that ends where the last one did leaves the mark as it is.
                    isCancel = mDirection == NEXT ? pos > mLastPos : pos < mLastPos;
                }
                mLastPos = pos;
                // The offset is clamped to the turn's side, so dragging back past the down point
                // stops the old page at 0: during a next turn, a move of +40 gives 0.
                mOffset = mDirection == NEXT ? Math.min(move, 0) : Math.max(move, 0);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!canTouch) break;
                if (!isMove) {
                    // A tap in the central third of both the width and the height goes to center
                    // and turns no page.
                    if (mDownX > mViewWidth / 3f && mDownX < mViewWidth * 2 / 3f
                            && mDownY > mViewHeight / 3f && mDownY < mViewHeight * 2 / 3f) {
                        if (mTouchListener != null) {
                            mTouchListener.center();
                        }
                        break;
                    }
                    // Other taps split at the middle. In a 1080-wide view, a tap at x = 700 is
                    // past 540 and turns to the next page, while a tap at 200 turns back.
                    float half = (mPageMode == 4 ? mViewHeight : mViewWidth) / 2f;
                    if (!startTurn((mPageMode == 4 ? mDownY : mDownX) > half, true)) break;
                }
                // Both dragged turns and tapped turns finish here. For a tap, isCancel is still
                // false from ACTION_DOWN.
                finishTurn();
                break;
        }
        // The view always consumes the event, so the later MOVE and UP events of the same gesture
        // come here too.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colour fills the space behind the pages and is all that shows before the bitmaps
        // exist.
        canvas.drawColor(mBgColor);
        if (!isPrepare()) return;
        boolean scroll = mPageMode == 4;
        if (mDirection == NONE || mPageMode == 3) {
            drawPage(canvas, mCurBitmap, 0, scroll);
        } else if (mDirection == NEXT) {
            // On a next turn the old page moves out from 0 towards -length, and the new page
            // follows one length behind. At an offset of -300 in a 1080-wide view, the old page
            // sits at -300 and the new one at 780.
            drawPage(canvas, mPrevBitmap, mOffset, scroll);
            drawPage(canvas, mCurBitmap, mOffset + turnLength(), scroll);
        } else {
            // On a previous turn the new page comes in from -length, and the old page moves out
            // towards the right or bottom.
            drawPage(canvas, mCurBitmap, mOffset - turnLength(), scroll);
            drawPage(canvas, mPrevBitmap, mOffset, scroll);
        }
    }

    private void drawPage(Canvas canvas, Bitmap page, float pos, boolean vertical) {
        canvas.drawBitmap(page, vertical ? 0 : pos, vertical ? pos : 0, null);
    }
}
