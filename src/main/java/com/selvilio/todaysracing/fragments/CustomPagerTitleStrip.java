/*
 * A PagerTitleStrip that intercepts every touch, so its child title views never receive touch
 * events and the strip itself handles them.
 */
package com.selvilio.todaysracing.fragments;

import android.content.Context;
import android.support.v4.view.PagerTitleStrip;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomPagerTitleStrip extends PagerTitleStrip{
	
	public CustomPagerTitleStrip(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    return true;
	}
}
