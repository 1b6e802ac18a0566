/*
 * Inflates its own layout into itself and looks up the two icons and the title once. The setters
 * then show or hide either icon, set the title and right icon from resources, and pass right-icon
 * clicks to the caller's listener.
 */
package com.dordaro.frahm.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordaro.frahm.R;

/**
 * The title bar of the screens: a left icon, a title and a right icon.
 */
public class Topbar extends RelativeLayout {

    public interface OnRightClickListener {
        void onClick(View v);
    }

    protected ImageView mLeftIcon;
    protected TextView mTitle;
    protected ImageView mRightIcon;

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the layout's views its children, so the lookups below must
        // come after this call.
        LayoutInflater.from(context).inflate(R.layout.topbar, this, true);
        mLeftIcon = (ImageView) findViewById(R.id.head_left_icon);
        mTitle = (TextView) findViewById(R.id.head_title);
        mRightIcon = (ImageView) findViewById(R.id.head_right_icon);
    }

    public void setLeftVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden icon takes no room in the bar.
        mLeftIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setRightVisible(boolean visible) {
        mRightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightIcon(int resId) {
        mRightIcon.setImageResource(resId);
    }

    public void setOnRightClickListener(final OnRightClickListener listener) {
        // Each call replaces any earlier listener, and the wrapper passes the clicked view on
        // unchanged.
        mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
