/*
 * Builds one TextView tab per adapter page in a horizontal LinearLayout that scrolls inside this
 * view. setViewPager rebuilds the strip and adds an internal listener to the pager; that listener
 * recolours the tabs, scrolls the selected one into view and passes every event on to the listener
 * given through setOnPageChangeListener. setDistributeEvenly affects only tabs built after it, so
 * it must be called before setViewPager; the indicator colours are read again on each selection.
 */
package com.dordaro.frahm.lib;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab strip for a ViewPager: one tab per page, titled by the adapter's getPageTitle. A tap on a
 * tab selects its page, and the selected tab is shown in the selected indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final String TAG = "SlidingTabLayout";

    private LinearLayout mTabStrip;
    private ViewPager mViewPager;
    /**
     * Receives each pager event passed on by InternalViewPagerListener; onPageSelected reaches it
     * after the tabs have been updated.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private boolean mDistributeEvenly;
    private int[] mIndicatorColors;
    /**
     * Text colour of a newly made TextView, used for every tab that is not selected.
     */
    private int mDefaultTextColor;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport lets the strip stretch to the full width when the tabs need less, which the
        // evenly spread layout relies on.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        mIndicatorColors = colors;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first; with a null pager the strip stays empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        // The pager must already have its adapter, because getAdapter is used here without a null
        // check.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setText(adapter.getPageTitle(i));
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tabView.setPadding(padding, padding, padding, padding);
            mDefaultTextColor = tabView.getCurrentTextColor();
            LinearLayout.LayoutParams params;
            if (mDistributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share of the strip; otherwise
                // each tab is as wide as its title plus padding.
                params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView, params);
        }
        // Marks the page already showing, since adding the listener does not call onPageSelected
        // for it.
        updateSelectedTab(mViewPager.getCurrentItem());
    }

    private void updateSelectedTab(int selected) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tabView = (TextView) mTabStrip.getChildAt(i);
            tabView.setSelected(i == selected);
            // The selected tab's colour cycles through the given colours by tab index, e.g. with
            // three colours tab 4 uses colours[1]; with no colours set, the selected tab keeps the
            // default colour and differs only by its selected state.
            if (i == selected && mIndicatorColors != null && mIndicatorColors.length > 0) {
                tabView.setTextColor(mIndicatorColors[i % mIndicatorColors.length]);
            } else {
                tabView.setTextColor(mDefaultTextColor);
            }
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected:" + position);
            updateSelectedTab(position);
            // getChildAt returns null when no tab exists at this position, e.g. if the adapter
            // gained pages after the strip was built.
            View tabView = mTabStrip.getChildAt(position);
            if (tabView != null) {
                // Scrolls the strip so the selected tab's left edge comes to the left edge of this
                // view, as far as the scroll range allows.
                smoothScrollTo(tabView.getLeft(), 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
