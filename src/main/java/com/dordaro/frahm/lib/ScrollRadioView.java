/*
 * mValue, in tenths of a MHz, and mOffset, in pixels, describe one position: offset = (value -
 * min) * lineSpace. During a drag, scrollToOffset moves the offset and derives the value by
 * rounding to the nearest line; snapToValue goes the other way and puts a line exactly under the
 * marker. A fast release hands the offset to a Scroller, and mFlingRunnable steps it once per
 * animation frame until it stops. mTouching and mFlinging make setSelectedValue ignore outside
 * values while a gesture lasts.
 */
package com.dordaro.frahm.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.dordaro.frahm.R;

/**
 * The radio's frequency dial: a ruler in MHz with a line every 0.1 MHz from the minimum given to
 * 108.0 and a marker in the middle. A drag moves the ruler under the marker and reports each new
 * value with onChange; the release reports onActionUp with the value under the marker; a fling
 * runs on and reports onFling with the value where it stops. Values are kept in tenths of a MHz.
 */
public class ScrollRadioView extends View {
    private static final String TAG = "ScrollRadioView";
    // 108.0 MHz in tenths
    private static final int MAX_VALUE = 1080;
    // Distance between two 0.1 MHz lines
    private static final int LINE_SPACE_DP = 10;

    /**
     * nVal and the values of onActionUp and onFling are in MHz, that is tenths divided by 10; oVal
     * is passed in tenths.
     */
    public interface OnValueChangeListener {
        void onChange(ScrollRadioView view, int oVal, float nVal);

        void onActionUp(float nVal);

        void onFling(float nVal);
    }

    private int mMinValue;
    private int mValue;
    // Pixels the ruler has moved left from its minimum
    private float mOffset;
    private float mLineSpace;
    private float mLastX;
    private boolean mTouching;
    private boolean mFlinging;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private Scroller mScroller;
    private Paint mLinePaint;
    private Paint mMarkerPaint;
    private Paint mTextPaint;
    private OnValueChangeListener mListener;

    /**
     * While the Scroller still runs, each frame moves the dial and may fire onChange; when it
     * ends, the dial snaps to the nearest line and onFling reports that value once.
     */
    private Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollToOffset(mScroller.getCurrX());
                postOnAnimation(this);
            } else {
                mFlinging = false;
                snapToValue();
                Log.i(TAG, "onFling:" + mValue);
                if (mListener != null) {
                    mListener.onFling(mValue / 10f);
                }
            }
        }
    };

    public ScrollRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The spacing is 10 dp in pixels, e.g. 30 px per line at density 3.
        mLineSpace = LINE_SPACE_DP * density;
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(getResources().getColor(R.color.selected_blue));
        mLinePaint.setStrokeWidth(density);
        mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkerPaint.setColor(getResources().getColor(R.color.green));
        mMarkerPaint.setStrokeWidth(3 * density);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(getResources().getColor(R.color.selected_blue));
        mTextPaint.setTextSize(12 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMinValue(float value) {
        // E.g. 87.5 becomes 875 tenths; a current value below the new minimum is raised to it
        // before snapping.
        mMinValue = Math.round(value * 10);
        if (mValue < mMinValue) {
            mValue = mMinValue;
        }
        snapToValue();
    }

    public void setSelectedValue(float value) {
        // The speaker's reports don't move the dial while the user holds or flings it.
        if (mTouching || mFlinging) {
            return;
        }
        // Rounded to tenths and clamped to [min, 1080], e.g. 110.2 becomes 1080 and 98.26 becomes
        // 983.
        mValue = Math.max(mMinValue, Math.min(MAX_VALUE, Math.round(value * 10)));
        snapToValue();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private void scrollToOffset(float offset) {
        // The offset is clamped to the ruler's length; e.g. with min 875 and 30 px lines, an
        // offset of 100 px gives 875 + round(3.33) = 878, that is 87.8 MHz.
        mOffset = Math.max(0, Math.min((MAX_VALUE - mMinValue) * mLineSpace, offset));
        int value = mMinValue + Math.round(mOffset / mLineSpace);
        // onChange fires only when the nearest line changes, not on every pixel of movement.
        if (value != mValue) {
            int oldValue = mValue;
            mValue = value;
            if (mListener != null) {
                mListener.onChange(this, oldValue, mValue / 10f);
            }
        }
        invalidate();
    }

    private void snapToValue() {
        // Drops any fraction of a line left by a drag or fling so the value's line sits exactly
        // under the marker.
        mOffset = (mValue - mMinValue) * mLineSpace;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tracker is obtained on the first event of a gesture and recycled on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a fling stops it without reporting onFling.
                removeCallbacks(mFlingRunnable);
                mScroller.forceFinished(true);
                mFlinging = false;
                mTouching = true;
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left lowers x, which raises the offset and so the frequency.
                scrollToOffset(mOffset + mLastX - event.getX());
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                mTouching = false;
                // Velocity in pixels per second, capped at the system's maximum fling velocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mFlinging = true;
                    // The velocity is negated because a leftward swipe has negative x velocity but
                    // must raise the offset; the bounds match the clamp in scrollToOffset.
                    mScroller.fling((int) mOffset, 0, -velocity, 0, 0, (int) ((MAX_VALUE - mMinValue) * mLineSpace), 0, 0);
                    postOnAnimation(mFlingRunnable);
                } else {
                    snapToValue();
                    Log.i(TAG, "onActionUp:" + mValue);
                    if (mListener != null) {
                        mListener.onActionUp(mValue / 10f);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                snapToValue();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        int height = getHeight();
        // Only the lines between the two edges are drawn.
        int first = Math.max(mMinValue, mMinValue + (int) ((mOffset - centerX) / mLineSpace));
        int last = Math.min(MAX_VALUE, mMinValue + (int) ((mOffset + centerX) / mLineSpace) + 1);
        for (int i = first; i <= last; i++) {
            float x = centerX + (i - mMinValue) * mLineSpace - mOffset;
            float lineHeight = height / 5f;
            // Whole MHz lines are half the height and labelled with the MHz number; half-MHz lines
            // are a third of the height; all others are a fifth.
            if (i % 10 == 0) {
                lineHeight = height / 2f;
                canvas.drawText(String.valueOf(i / 10), x, height - mTextPaint.descent(), mTextPaint);
            } else if (i % 5 == 0) {
                lineHeight = height / 3f;
            }
            canvas.drawLine(x, 0, x, lineHeight, mLinePaint);
        }
        // The marker is drawn last, so it sits on top of the ruler at the view's centre.
        canvas.drawLine(centerX, 0, centerX, height * 2 / 3f, mMarkerPaint);
    }
}
