/*
 * A ViewPager that records the last selected page index and switches TopFragmentActivity's swipe
 * flag off while pages scroll and back on at each scroll-state change. Because it never intercepts
 * touches, the pager does not take gestures away from its child views.
 */
package com.selvilio.todaysracing.fragments;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selvilio.todaysracing.ui.TopFragmentActivity;

public class CustomViewPager extends ViewPager {
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Holds 0 until the first onPageSelected call.
	 */
	public int selectedPosition;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.addOnPageChangeListener(mPageChangeLister);
	}

	ViewPager.OnPageChangeListener mPageChangeLister = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int pos) {
			setSelectedPosition(pos);	
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Called repeatedly while a page moves, so swipe stays off during scrolling.
			TopFragmentActivity.setSwipe(false);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Runs on every state change, including the start of a drag, turning swipe back on.
			TopFragmentActivity.setSwipe(true);
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
