/*
 * Launcher step that starts MainTaskActivity and finishes at once, so pressing back on the main
 * screen does not come back here.
 */
package com.dordaro.frahm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The launcher: opens the main screen and finishes.
 */
public class WelcomeActivity extends BaseActivity {

    private static final String TAG = "WelcomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "start MainTaskActivity");
        startActivity(new Intent(this, MainTaskActivity.class));
        finish();
    }
}
