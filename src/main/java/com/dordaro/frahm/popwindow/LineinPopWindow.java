package com.dordaro.frahm.popwindow;
// SKELETON: placeholder so the tree compiles; its owner replaces this file.
import android.content.Context;
import android.widget.PopupWindow;
import com.jieli.bluetoothcontrol.BluetoothControl;
public class LineinPopWindow extends PopupWindow {
    public LineinPopWindow(Context context, BluetoothControl bluetoothControl) { }
    public void setLineinPopWindow(Context context, BluetoothControl bluetoothControl) { }
    public void updateUI() { }
    public void updateVolumeStatus(int volume) { }
    public void changeVolume(int progress) { }
}
