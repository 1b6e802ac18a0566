package com.dordaro.frahm.utils;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Watches the touches on one view of an activity, those its children take as well, and reports them
 * to the registered listener: every touch of a gesture that starts on the view, and on lift the swipe.
 * A horizontal swipe across at least half the view's width is a half swipe, a shorter one a swipe
 * right or left; a vertical one is a swipe to the top or the bottom.
 */
public class SwipeTouch {

    private static final String TAG = "SwipeTouch";

    public interface OnScreenTouchListener {
        void onScreenTouch(MotionEvent event);
        void onSwipeRight();
        void onSwipeLeft();
        void onSwipeTop();
        void onSwipeBottom();
        void onSwipeHalfRight();
        void onSwipeHalfLeft();
    }

    private View mView;
    private int mTouchSlop;
    private OnScreenTouchListener mListener;
    private boolean mListenerEnable = true;
    private boolean mTracking = false;
    private float mDownX;
    private float mDownY;

    public SwipeTouch(Activity activity, int viewId) {
        mView = activity.findViewById(viewId);
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        // The view's children may take the touches, so they are read where the window hands them
        // to the activity, before any view sees them.
        final Window.Callback callback = activity.getWindow().getCallback();
        activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(
                SwipeTouch.class.getClassLoader(), new Class<?>[]{Window.Callback.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if ("dispatchTouchEvent".equals(method.getName())) {
                            onTouch((MotionEvent) args[0]);
                        }
                        try {
                            return method.invoke(callback, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                }));
    }

    public void registerListener(OnScreenTouchListener listener) {
        mListener = listener;
    }

    public void setListenerEnable(boolean enable) {
        Log.d(TAG, "setListenerEnable:" + enable);
        mListenerEnable = enable;
    }

    private void onTouch(MotionEvent event) {
        if (mListener == null || !mListenerEnable) {
            mTracking = false;
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int[] location = new int[2];
                mView.getLocationInWindow(location);
                mDownX = event.getX();
                mDownY = event.getY();
                mTracking = mDownX >= location[0] && mDownX < location[0] + mView.getWidth()
                        && mDownY >= location[1] && mDownY < location[1] + mView.getHeight();
                break;
            case MotionEvent.ACTION_UP:
                if (mTracking) {
                    mListener.onScreenTouch(event);
                    mTracking = false;
                    onSwipe(event.getX() - mDownX, event.getY() - mDownY);
                }
                return;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
            default:
                break;
        }
        if (mTracking) {
            mListener.onScreenTouch(event);
        }
    }

    private void onSwipe(float dx, float dy) {
        Log.d(TAG, "onSwipe dx:" + dx + " dy:" + dy + " width:" + mView.getWidth());
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) * 2 >= mView.getWidth()) {
                if (dx > 0) {
                    mListener.onSwipeHalfRight();
                } else {
                    mListener.onSwipeHalfLeft();
                }
            } else if (Math.abs(dx) > mTouchSlop) {
                if (dx > 0) {
                    mListener.onSwipeRight();
                } else {
                    mListener.onSwipeLeft();
                }
            }
        } else if (Math.abs(dy) > mTouchSlop) {
            if (dy > 0) {
                mListener.onSwipeBottom();
            } else {
                mListener.onSwipeTop();
            }
        }
    }
}
