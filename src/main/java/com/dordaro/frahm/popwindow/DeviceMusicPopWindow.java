package com.dordaro.frahm.popwindow;
// SKELETON: placeholder so the tree compiles; its owner replaces this file.
import android.content.Context;
import android.os.Handler;
import android.widget.PopupWindow;
import com.jieli.bluetoothcontrol.BluetoothControl;
public class DeviceMusicPopWindow extends PopupWindow {
    public DeviceMusicPopWindow(Context context, BluetoothControl bluetoothControl, Handler handler) { }
    public void setDeviceMusicPopWindow(Context context, BluetoothControl bluetoothControl, Handler handler) { }
    public void updateUI() { }
    public void updateVolumeStatus(int volume) { }
    public void changeVolume(int progress) { }
}
