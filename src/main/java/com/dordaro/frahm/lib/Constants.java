package com.dordaro.frahm.lib;

/**
 * Flags shared by the screens. The UPDATE flags start true: device state flows into the UI until a
 * local change turns one off.
 */
public class Constants {
    public static boolean UPDATE_BTN = true;
    public static boolean UPDATE_VOLUME = true;
    public static boolean UPDATE_CHECKBOX = true;
    public static boolean UPDATE_DEVICE = true;
    public static boolean BLUETOOTH_CONNECT_FLAG = false;
    public static boolean BLUETOOTH_PROGRESS_FLAG = false;
    public static boolean BLUETOOTH_FRAGMENT_FLAG = false;
    public static boolean BLUETOOTH_CHANGE_DEVICE = false;
}
