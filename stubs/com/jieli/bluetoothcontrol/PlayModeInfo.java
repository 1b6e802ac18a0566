/*
 * Stand-in for the speaker SDK's data holder of one play mode in the speaker's mode list (see
 * BluetoothControl in this folder): the app that serves it, the mode's name and its number.
 */
package com.jieli.bluetoothcontrol;

public class PlayModeInfo {
    public String mAppName;
    public String mModeName;
    public byte mMode;

    public PlayModeInfo(String appName, String modeName, byte mode) {
        mAppName = appName;
        mModeName = modeName;
        mMode = mode;
    }
}
