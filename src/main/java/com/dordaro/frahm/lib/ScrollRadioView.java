package com.dordaro.frahm.lib;
// SKELETON: placeholder so the tree compiles; its owner replaces this file.
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
public class ScrollRadioView extends View {
    public interface OnValueChangeListener {
        void onChange(ScrollRadioView view, int oVal, float nVal);
        void onActionUp(float nVal);
        void onFling(float nVal);
    }
    public ScrollRadioView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setMinValue(float value) { }
    public void setSelectedValue(float value) { }
    public void setOnValueChangeListener(OnValueChangeListener listener) { }
}
