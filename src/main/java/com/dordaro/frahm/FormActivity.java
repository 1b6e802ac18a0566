package com.dordaro.frahm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * The first-run form: a short welcome and a button that marks the form as seen in the preferences
 * "FRAHM" (FORM=true), so that MainTaskActivity opens it no more.
 */
public class FormActivity extends BaseActivity {

    private static final String TAG = "FormActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form);
        findViewById(R.id.form_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences mMyPref = getSharedPreferences("FRAHM", Context.MODE_PRIVATE);
                mMyPref.edit().putBoolean("FORM", true).commit();
                Log.i(TAG, "form done");
                finish();
            }
        });
    }
}
