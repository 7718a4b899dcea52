// Stand-in for Handmark PullToRefresh's PullToRefreshBase: a vertical LinearLayout around a real
// view (getRefreshableView()). Dragging down more than PULL_DP from DOWN, while that view is at its
// top, calls OnRefreshListener.onRefresh(this) once (if one is set); setRefreshing() does the same. A
// header row (TextView, zero height unless refreshing) goes into a ListView as its first header
// row, otherwise above the view. Children added from layout XML go into the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public static final int PULL_DP = 60;

    private final T mRefreshableView;
    private final TextView mHeader;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mScrollingWhileRefreshingEnabled = true;
    private float mDownY = Float.NaN;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText("Pull to refresh");
        mHeader.setHeight(0);
        mRefreshableView = createRefreshableView(context, attrs);
        if (mRefreshableView instanceof ListView) {
            ((ListView) mRefreshableView).addHeaderView(mHeader, null, false);
        } else {
            addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshingEnabled = enabled;
    }

    /** Shows the header and calls the listener, as a finished pull does; without a listener it does nothing. */
    public void setRefreshing() {
        if (mOnRefreshListener == null) return;
        mRefreshing = true;
        mHeader.setHeight((int) (40 * getResources().getDisplayMetrics().density));
        mOnRefreshListener.onRefresh(this);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setHeight(0);
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mHeader.setText("Last updated: " + label);
            }
        };
    }

    private boolean isAtTop() {
        if (mRefreshableView instanceof AbsListView) return !mRefreshableView.canScrollVertically(-1);
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mRefreshing && !mScrollingWhileRefreshingEnabled) return true;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = isAtTop() ? ev.getY() : Float.NaN;
        } else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
                && ev.getY() - mDownY > PULL_DP * getResources().getDisplayMetrics().density
                && !mRefreshing && isAtTop()) {
            mDownY = Float.NaN;
            setRefreshing();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child != mHeader && child != mRefreshableView && mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }
}
