package com.dordaro.frahm.utils;
// SKELETON: placeholder so the tree compiles; its owner replaces this file.
import android.app.Activity;
import android.view.MotionEvent;
public class SwipeTouch {
    public interface OnScreenTouchListioner {
        void onScreenTouch(MotionEvent event);
        void onSwipeRight();
        void onSwipeLeft();
        void onSwipeTop();
        void onSwipeBottom();
        void onSwipHalfRight();
        void onSwipHalfLeft();
    }
    public SwipeTouch(Activity activity, int viewId) { }
    public void registerListioner(OnScreenTouchListioner listener) { }
    public void setListenerEnable(boolean enable) { }
}
