package com.dordaro.frahm.subfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordaro.frahm.BaseContainerFragment;
import com.dordaro.frahm.InformationActivity;
import com.dordaro.frahm.R;
import com.dordaro.frahm.lib.Constants;
import com.dordaro.frahm.lib.MyWindowManager;
import com.dordaro.frahm.lib.Topbar;
import com.dordaro.frahm.popwindow.UdiskPopWindow;

/**
 * USB disk screen with a play/pause button and a popup for previous, next and volume. Volume
 * changes from the volume keys are debounced before being sent to the device.
 */
public class SubUdiskFragment extends BaseContainerFragment implements View.OnClickListener {

    public static final String TAG = "SubUdiskFragment";
    private Button udiskBtnStartStop;
    private View convertView;
    private UdiskPopWindow udiskPopWindow = null;
    private ImageView udiskMoreIcon;
    private Context mContext;
    private int currentProgress;
    /**
     * Volume steps within 300 ms of each other collapse into one command carrying the last value.
     */
    private final long DELAY_TIME = 300;
    private final int MSG_UPDATE_VOLUME = 0xC1;
    /**
     * The valid volume range is 0 to 30 inclusive.
     */
    private static final int MAX_VOLUME = 30;
    private RelativeLayout bottomState;

    public SubUdiskFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.udisk_mode_fragment, container, false);
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        initComponents();
    }

    public void initComponents() {
        bottomState = (RelativeLayout) convertView.findViewById(R.id.bottom_state);
        bottomState.setOnClickListener(this);
        udiskMoreIcon = (ImageView) convertView.findViewById(R.id.udisk_more_icon);
        udiskMoreIcon.setOnClickListener(this);
        udiskBtnStartStop = (Button) convertView.findViewById(R.id.udisk_btnStartStop);
        udiskBtnStartStop.setOnClickListener(this);
        Topbar mTopbar = (Topbar) convertView.findViewById(R.id.top_bar);
        mTopbar.setLeftVisible(false);
        mTopbar.setTitle(R.string.usb_disk);
        mTopbar.setRightVisible(true);
        mTopbar.setRightIcon(R.drawable.ic_info);
        mTopbar.setOnRightClickListener(new Topbar.OnRightClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InformationActivity.class));
            }
        });
    }

    @Override
    public void updatePlayingInfo(Object obj) {
        super.updatePlayingInfo(obj);
        byte status = mBluetoothControl.getDevicePlayStatus();
        Log.e(TAG, "status:" + status);
        // The flag is false after a local tap on the button, so the icon set by the tap is not
        // overwritten from the device until the next onResume.
        if (Constants.UPDATE_BTN) {
            updatePlayPauseButton(status);
        }

        // The flag is false after a broadcast volume step, so the locally adjusted value is not
        // replaced by the device's value before it is sent.
        if (Constants.UPDATE_VOLUME) {
            currentProgress = mBluetoothControl.getDevicePlayVolume();
        }

        if (udiskPopWindow != null) {
            udiskPopWindow.setUdiskPopWindow(mContext, mBluetoothControl);
            udiskPopWindow.updateUI();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyWindowManager.showSmallWindow(mContext);
        registerBroadcastReceiver();
        Constants.UPDATE_BTN = true;
        Constants.UPDATE_VOLUME = true;
    }

    public void registerBroadcastReceiver() {
        Log.i(TAG, "getActivity():" + getActivity());
        if (getActivity() != null) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("com.jieli.bluetooth.action_volume_up");
            myIntentFilter.addAction("com.jieli.bluetooth.action_volume_down");
            getActivity().registerReceiver(mReceiver, myIntentFilter);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive:" + action);
            if (action.equals("com.jieli.bluetooth.action_volume_up")) {
                Constants.UPDATE_VOLUME = false;

                // One broadcast is one step, clamped to 0 to 30. The popup is made on demand, with
                // its timer, so it shows the value even if it has never been opened.
                currentProgress++;

                if (currentProgress > MAX_VOLUME) {
                    currentProgress = MAX_VOLUME;
                }

                // Only the newest value is sent once the delay expires.
                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_VOLUME,
                        currentProgress), DELAY_TIME);

                if (udiskPopWindow == null) {
                    udiskPopWindow = new UdiskPopWindow(mContext, mBluetoothControl);
                    udiskPopWindow.timer();
                }
                udiskPopWindow.updateVolumeStatus(currentProgress);

                showToastShort(getString(R.string.current_volume, currentProgress));
            } else if (action.equals("com.jieli.bluetooth.action_volume_down")) {
                Constants.UPDATE_VOLUME = false;

                currentProgress--;

                if (currentProgress < 0) {
                    currentProgress = 0;
                }

                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_VOLUME,
                        currentProgress), DELAY_TIME);

                if (udiskPopWindow == null) {
                    udiskPopWindow = new UdiskPopWindow(mContext, mBluetoothControl);
                    udiskPopWindow.timer();
                }
                udiskPopWindow.updateVolumeStatus(currentProgress);
                showToastShort(getString(R.string.current_volume, currentProgress));
            }
        }
    };

    @Override
    public void updatePlayPauseButton(byte status) {
        // Status 0 means playing and 1 means paused. Any other value leaves the button unchanged.
        switch (status) {
            // playing
            case 0:
                udiskBtnStartStop.setBackgroundResource(R.drawable.pause_drawable);
                udiskBtnStartStop.setEnabled(true);
                break;
            // paused
            case 1:
                udiskBtnStartStop.setBackgroundResource(R.drawable.play_drawable);
                udiskBtnStartStop.setEnabled(true);
                break;
        }
    }

    public void showPopFormBottom(View v) {
        // The popup is made once; while it shows, its timer keeps its volume bar following the device.
        if (udiskPopWindow == null) {
            udiskPopWindow = new UdiskPopWindow(mContext, mBluetoothControl);
        }
        if (!udiskPopWindow.isShowing()) {
            udiskPopWindow.timer();
            udiskPopWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.udisk_btnStartStop:
                Log.e(TAG, "mBluetoothControl.getDevicePlayStatus():" + mBluetoothControl.getDevicePlayStatus());
                // The new icon is shown before the device confirms. Turning off UPDATE_BTN keeps
                // status updates from reverting it until the next onResume.
                Constants.UPDATE_BTN = false;
                if (mBluetoothControl.getDevicePlayStatus() == 0) {
                    udiskBtnStartStop.setBackgroundResource(R.drawable.popupwindow_play_drawable);
                    udiskBtnStartStop.setEnabled(true);
                    byte param[] = new byte[1];
                    // Payload 0x01 pauses and 0x00 plays, as in UdiskPopWindow.
                    param[0] = (byte) 0x01;
                    Log.e(TAG, "pause");
                    mBluetoothControl.tryToSendControlCmd((short) 1, (short) 5, (short) 2, param);
                } else if (mBluetoothControl.getDevicePlayStatus() == 1) {
                    udiskBtnStartStop.setBackgroundResource(R.drawable.popupwindow_pause_drawable);
                    udiskBtnStartStop.setEnabled(true);
                    byte param[] = new byte[1];
                    param[0] = (byte) 0x00;
                    Log.e(TAG, "play");
                    mBluetoothControl.tryToSendControlCmd((short) 1, (short) 5, (short) 2, param);
                }
                break;

            case R.id.udisk_more_icon:
                // The popup is anchored to the activity's main_view, not to this fragment's view.
                showPopFormBottom(getActivity().findViewById(R.id.main_view));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed before the view goes away, so neither it nor its timer outlives
        // its window; dismiss also stops the timer of a popup that was never shown.
        if (udiskPopWindow != null) {
            udiskPopWindow.dismiss();
        }
        super.onDestroyView();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_VOLUME:
                    // A positive value is sent as is. Zero sends an explicit 0 byte.
                    if (currentProgress > 0) {
                        byte volume[] = new byte[1];
                        volume[0] = (byte) (currentProgress & 0xFF);
                        mBluetoothControl.tryToSendControlCmd((short) 131, volume);
                    } else {
                        byte volume_off[] = new byte[1];
                        volume_off[0] = 0;
                        mBluetoothControl.tryToSendControlCmd((short) 131, volume_off);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
