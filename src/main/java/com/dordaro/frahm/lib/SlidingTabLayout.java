package com.dordaro.frahm.lib;
// SKELETON: placeholder so the tree compiles; its owner replaces this file.
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
public class SlidingTabLayout extends HorizontalScrollView {
    public SlidingTabLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setDistributeEvenly(boolean distributeEvenly) { }
    public void setSelectedIndicatorColors(int... colors) { }
    public void setViewPager(ViewPager viewPager) { }
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) { }
}
