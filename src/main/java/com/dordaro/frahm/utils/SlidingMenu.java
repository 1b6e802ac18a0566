package com.dordaro.frahm.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the left menu (its first child) and the content (its second child). The menu slides in only
 * while sliding is enabled; the app turns sliding off, so the menu stays hidden.
 */
public class SlidingMenu extends FrameLayout {

    private boolean mSlidingEnabled = true;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getMenu() {
        return getChildAt(0);
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
        if (!enabled) {
            getMenu().setVisibility(GONE);
        }
    }
}
