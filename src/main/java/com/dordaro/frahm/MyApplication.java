/*
 * Keeps app-wide state shared by the screens: the one BluetoothControl, the mode screen and
 * Handler registered by the current screen, a list of activities to close together, and several
 * boolean flags with setters. A screen registers its Handler while in front and clears it with
 * null when it leaves, as DeviceMusicDetailsActivity does, so getCurrentActivityHandler can return
 * null. Fragments reach the control through getApplicationContext, so all of them share the same
 * instance.
 */
package com.dordaro.frahm;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.jieli.bluetoothcontrol.BluetoothControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the one BluetoothControl, the mode screen that MainTaskActivity feeds and the Handler of the
 * activity in front.
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    private BluetoothControl mBluetoothControl;
    private BaseContainerFragment mCurrentActivityFragment;
    private Handler mCurrentActivityHandler;
    private final List<Activity> mActivityList = new ArrayList<Activity>();
    private boolean mChangeUsbSdFlag;
    private boolean mAlarmOn;
    private boolean mMatchVersionFlag;
    private boolean mMatchVersionFlag50;
    private boolean mMatchVersionFlag00;
    private boolean mVolumeSeekbar;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or fragment is created, so the control
        // exists before BaseContainerFragment.onAttach asks for it.
        mBluetoothControl = new BluetoothControl();
    }

    public BluetoothControl getBluetoothControl() {
        return mBluetoothControl;
    }

    public BaseContainerFragment getCurrentActivityFragment() {
        return mCurrentActivityFragment;
    }

    public void setCurrentActivityFragment(BaseContainerFragment fragment) {
        mCurrentActivityFragment = fragment;
    }

    public Handler getCurrentActivityHandler() {
        return mCurrentActivityHandler;
    }

    public void setCurrentActivityHandler(Handler handler) {
        mCurrentActivityHandler = handler;
    }

    /**
     * The contains check keeps an activity from being listed twice when it registers again, so
     * clearAllActivity calls finish once per activity.
     */
    public void setCurrentActivity(Activity activity) {
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    /** Finishes every activity given to setCurrentActivity. */
    public void clearAllActivity() {
        // finish only asks each activity to end and does not touch this list, so iterating it here
        // is not disturbed; clearing afterwards drops the references.
        for (Activity activity : mActivityList) {
            activity.finish();
        }
        mActivityList.clear();
    }

    public void setChangeUsbSdFlag(boolean flag) {
        mChangeUsbSdFlag = flag;
    }

    public void setAlarmOn(boolean on) {
        mAlarmOn = on;
    }

    public void setMatchVersionFlag(boolean flag) {
        mMatchVersionFlag = flag;
    }

    public void setMatchVersionFlag50(boolean flag) {
        mMatchVersionFlag50 = flag;
    }

    public void setMatchVersionFlag00(boolean flag) {
        mMatchVersionFlag00 = flag;
    }

    public void setVolumeSeekbar(boolean flag) {
        mVolumeSeekbar = flag;
    }
}
