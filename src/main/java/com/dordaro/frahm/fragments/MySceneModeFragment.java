package com.dordaro.frahm.fragments;
// SKELETON: placeholder so the tree compiles; its owner replaces this file.
import android.content.Context;
import com.dordaro.frahm.BaseContainerFragment;
import com.jieli.bluetoothcontrol.BluetoothControl;
public class MySceneModeFragment extends BaseContainerFragment {
    public void updateUI(Context context, BluetoothControl bluetoothControl) { }
}
