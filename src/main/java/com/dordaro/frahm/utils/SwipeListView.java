package com.dordaro.frahm.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows are wider than the list by a right part of getRightViewWidth() pixels. A
 * left swipe on a row moves it left until its right part shows; a right swipe moves it back. At
 * the release the row goes all the way to the side that is nearer.
 */
public class SwipeListView extends ListView {
    private static final String TAG = "SwipeListView";
    // Width of a row's right part
    private static final int RIGHT_VIEW_WIDTH_DP = 80;

    private int mRightViewWidth;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownScrollX;
    private boolean mSwiping;
    private View mItemView;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightViewWidth = (int) (RIGHT_VIEW_WIDTH_DP * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            mItemView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            mDownScrollX = mItemView == null ? 0 : mItemView.getScrollX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipeStart(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mSwiping) {
            isSwipeStart(ev);
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        int scrollX = (int) Math.max(0, Math.min(mRightViewWidth, mDownScrollX + mDownX - ev.getX()));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mItemView.scrollTo(scrollX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSwiping = false;
                mItemView.scrollTo(scrollX > mRightViewWidth / 2 ? mRightViewWidth : 0, 0);
                Log.i(TAG, "row scrolled to " + mItemView.getScrollX());
                break;
        }
        return true;
    }

    /** A sideways move past the touch slop on a row starts a swipe; the list's own tap ends. */
    private boolean isSwipeStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (mItemView != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mSwiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return mSwiping;
    }
}
