package com.dordaro.frahm.lib;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The equalizer's title bar: a Topbar whose left icon can be set.
 */
public class EqualizerTopbar extends Topbar {

    public EqualizerTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftIcon(int resId) {
        mLeftIcon.setImageResource(resId);
        mLeftIcon.setVisibility(VISIBLE);
    }
}
