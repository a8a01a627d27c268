/*
 * A FrameLayout with a ViewPager that fills it and a tip text laid over its bottom edge. Setting
 * an adapter alone shows nothing. notifyDataHasChanged builds the pages from the adapter, binds
 * the first tip and starts the turn loop, so it must follow setBannerAdapter. The loop is one
 * Runnable that posts itself on this view every INTERVAL milliseconds. Attaching to a window
 * restarts the loop and detaching stops it.
 */
package com.app.bookstore.weight.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Rotating picture banner: pages come from a BannerAdapter, turn every few seconds while shown,
 * and a tap reports the page's position in the adapter's list.
 */
public class Banner extends FrameLayout {
    private static final int INTERVAL = 4000;
    private final ViewPager mPager;
    private final TextView mTips;
    private BannerAdapter mAdapter;
    private OnBannerItemClickListener mListener;

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            // The pages wrap from the last to the first: with 3 pages, item 2 becomes (2 + 1) % 3
            // = 0. With 0 or 1 page nothing moves, but the loop keeps running.
            if (count > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
            }
            // Each run posts itself again, so turning goes on until removeCallbacks removes it.
            postDelayed(this, INTERVAL);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mTips = new TextView(context);
        mTips.setTextColor(0xFFFFFFFF);
        mTips.setShadowLayer(2, 0, 0, 0xFF000000);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The tip text follows the selected page, whether the timer or a swipe selected
                // it.
                mAdapter.bindTips(mTips, position);
            }
        });
    }

    public void setBannerAdapter(BannerAdapter adapter) {
        mAdapter = adapter;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mListener = listener;
    }

    /** Rebuilds the pages from the adapter's list and starts turning them again from the first. */
    public void notifyDataHasChanged() {
        // A new PagerAdapter is built on each call, and it reads the count and the items from
        // mAdapter at the moment they are needed. Setting it makes the pager rebuild its pages.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mAdapter.getCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mAdapter.bind(iv, position);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // The page index is also the item's index in the adapter's list.
                            mListener.onItemClick(position);
                        }
                    }
                });
                // The page is added to the container and returned as its key. isViewFromObject
                // then matches it by identity, and destroyItem removes the same view.
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // An empty list leaves the tip text as it was.
        if (mAdapter.getCount() > 0) {
            mAdapter.bindTips(mTips, 0);
        }
        // Removing the pending turn first keeps only one in the queue, so repeated calls do not
        // make the banner turn faster.
        removeCallbacks(mTurn);
        postDelayed(mTurn, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first turn after attaching comes a full interval later. Without an adapter nothing
        // is posted.
        removeCallbacks(mTurn);
        if (mAdapter != null) {
            postDelayed(mTurn, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
