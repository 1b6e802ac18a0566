/*
 * Builds the about screen from the information layout and sets up its Topbar with the app name and
 * only the left side shown; a tap on head_left_icon finishes the activity.
 */
package com.dordaro.frahm;

import android.os.Bundle;
import android.view.View;

import com.dordaro.frahm.lib.Topbar;

/**
 * Shows the app's name and version; the left icon of its title bar goes back.
 */
public class InformationActivity extends BaseActivity {

    private static final String TAG = "InformationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);
        Topbar mTopbar = (Topbar) findViewById(R.id.top_bar);
        mTopbar.setLeftVisible(true);
        mTopbar.setTitle(R.string.app_name);
        mTopbar.setRightVisible(false);
        // The listener goes on head_left_icon found in the activity's whole layout, not through
        // the Topbar object.
        findViewById(R.id.head_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
