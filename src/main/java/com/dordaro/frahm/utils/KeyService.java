package com.dordaro.frahm.utils;

import android.view.KeyEvent;

/**
 * Names key codes for the log.
 */
public class KeyService {

    public static String parseKeyCode(int keyCode) {
        return KeyEvent.keyCodeToString(keyCode);
    }
}
