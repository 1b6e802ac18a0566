/*
 * An ImageView that clips its drawing to the largest circle centred in the view and can spin about
 * its centre. startRotation runs an endless, constant-speed turn of one revolution every 10
 * seconds; stopRotation clears it at once.
 */
package com.dordaro.frahm.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The round cover image, which spins while the music plays.
 */
public class CircleImageView extends ImageView {

    private static final long ROTATION_TIME = 10000;
    private final Path mClipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so the circle follows size changes; reset keeps
        // circles from piling onto the old one.
        mClipPath.reset();
        // Radius is half the shorter side, e.g. a 200x120 view gives radius 60 centred at (100,
        // 60).
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }

    public void startRotation() {
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(ROTATION_TIME);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        startAnimation(rotation);
    }

    public void stopRotation() {
        clearAnimation();
    }
}
