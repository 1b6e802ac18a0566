package com.dordaro.frahm.subfragments;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dordaro.frahm.BaseContainerFragment;
import com.dordaro.frahm.InformationActivity;
import com.dordaro.frahm.R;
import com.dordaro.frahm.lib.MyWindowManager;
import com.dordaro.frahm.lib.Topbar;

/**
 * Bluetooth screen, the first tab: the speaker the control reports as connected, and a button to
 * the system Bluetooth settings.
 */
public class SubBluetoothFragment extends BaseContainerFragment implements View.OnClickListener {

    public static final String TAG = "SubBluetoothFragment";
    /** MainTaskActivity.onActivityResult sets the connection flags for this request code. */
    private static final int REQUEST_BLUETOOTH_SETTINGS = 0xd4;
    private View convertView;
    private Context mContext;
    private TextView bluetoothDeviceName;
    private Button bluetoothSettings;

    public SubBluetoothFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.bluetooth_mode_fragment, container, false);
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        initComponents();
    }

    public void initComponents() {
        Topbar mTopbar = (Topbar) convertView.findViewById(R.id.top_bar);
        mTopbar.setLeftVisible(false);
        mTopbar.setTitle(R.string.bluetooth_connect);
        mTopbar.setRightVisible(true);
        mTopbar.setRightIcon(R.drawable.ic_info);
        mTopbar.setOnRightClickListener(new Topbar.OnRightClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InformationActivity.class));
            }
        });
        bluetoothDeviceName = (TextView) convertView.findViewById(R.id.bluetooth_device_name);
        bluetoothSettings = (Button) convertView.findViewById(R.id.bluetooth_settings);
        bluetoothSettings.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyWindowManager.showSmallWindow(mContext);
        // Read again on each resume, so a speaker connected in the Bluetooth settings shows on
        // the way back.
        showConnectedDevice();
    }

    /** Shows the connected speaker's name, its address when it has no name, or the not-connected text. */
    private void showConnectedDevice() {
        BluetoothDevice device = mBluetoothControl.getAudioConnectedDevice();
        Log.i(TAG, "connected device:" + device);
        if (device == null) {
            bluetoothDeviceName.setText(R.string.bluetooth_not_connected);
        } else if (device.getName() != null) {
            bluetoothDeviceName.setText(device.getName());
        } else {
            bluetoothDeviceName.setText(device.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bluetooth_settings:
                // Started through the activity: a fragment's own startActivityForResult changes
                // the request code that MainTaskActivity.onActivityResult sees.
                getActivity().startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS),
                        REQUEST_BLUETOOTH_SETTINGS);
                break;
            default:
                break;
        }
    }
}
