package com.dordaro.frahm.utils;
// SKELETON: placeholder so the tree compiles; its owner replaces this file.
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
public class SwipeListView extends ListView {
    public SwipeListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public int getRightViewWidth() { return 0; }
}
