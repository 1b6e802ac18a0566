/*
 * Shows one app-wide floating TextView with the app name. The view is kept in a static field, so
 * later calls make it visible again instead of adding another window. It is built and added
 * through the application context, not the calling activity.
 */
package com.dordaro.frahm.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dordaro.frahm.R;

/**
 * The app's small floating window, with the app's name.
 */
public class MyWindowManager {

    private static final String TAG = "MyWindowManager";
    private static TextView mSmallWindow;

    /** Makes the small window once and shows it again if it is hidden. */
    public static void showSmallWindow(Context context) {
        if (context == null) {
            return;
        }
        if (mSmallWindow == null) {
            WindowManager windowManager = (WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            mSmallWindow = new TextView(context.getApplicationContext());
            mSmallWindow.setText(R.string.app_name);
            // The window type is TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE before it;
            // FLAG_NOT_FOCUSABLE leaves key input to the windows below.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            // addView can throw when the overlay permission is missing; the field goes back to
            // null so the next call tries again instead of showing a view that was never added.
            try {
                windowManager.addView(mSmallWindow, params);
            } catch (RuntimeException e) {
                Log.e(TAG, "no permission to show the small window", e);
                mSmallWindow = null;
                return;
            }
        }
        mSmallWindow.setVisibility(View.VISIBLE);
    }
}
