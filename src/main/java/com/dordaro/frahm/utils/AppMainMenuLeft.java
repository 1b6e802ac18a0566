package com.dordaro.frahm.utils;

import android.app.Activity;
import android.view.View;

import com.jieli.bluetoothcontrol.BluetoothControl;

/**
 * Holds the main screen's left menu. Sliding is off in the app, so nothing shows the menu.
 */
public class AppMainMenuLeft {

    private static final String TAG = "AppMainMenuLeft";
    private final Activity mActivity;
    private final View mMenu;
    private final BluetoothControl mBluetoothControl;

    public AppMainMenuLeft(Activity activity, View menu, BluetoothControl bluetoothControl) {
        mActivity = activity;
        mMenu = menu;
        mBluetoothControl = bluetoothControl;
    }
}
