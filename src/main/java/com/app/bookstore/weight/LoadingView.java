/*
 * An image view that starts spinning as soon as it is constructed, using the loading_rotate
 * animation resource.
 */
package com.app.bookstore.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.app.bookstore.R;

public class LoadingView extends AppCompatImageView {
	private Animation animRotating = null;
	
	public LoadingView(Context context) {
		super(context);
		initView(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		animRotating = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
		// A linear interpolator replaces the resource's own and keeps the speed constant.
		// clearAnimation drops any animation already attached before this one starts.
		animRotating.setInterpolator(new LinearInterpolator());
		clearAnimation();
		startAnimation(animRotating);
	}

}
