/*
 * Drives a line-in playback screen with a play/pause button, a rotating image and a popup
 * (LineinPopWindow) opened from a "more" icon. Hardware volume keys in onKeyDown and two broadcast
 * actions both move currentProgress within 0 to MAX_VOLUME, show the value, and schedule a delayed
 * MSG_UPDATE_VOLUME that sends the level through mBluetoothControl. updatePlayingInfo and mHandler
 * bring the device's status and volume back. The shared Constants.UPDATE_BTN and UPDATE_VOLUME
 * flags decide whether those device values replace the local ones. onResume registers the receiver
 * and handler and sets both flags to true; onPause unregisters the receiver.
 */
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordaro.frahm.BaseContainerFragment;
import com.dordaro.frahm.InformationActivity;
import com.dordaro.frahm.R;
import com.dordaro.frahm.lib.CircleImageView;
import com.dordaro.frahm.lib.Constants;
import com.dordaro.frahm.lib.MyWindowManager;
import com.dordaro.frahm.lib.Topbar;
import com.dordaro.frahm.popwindow.LineinPopWindow;

public class SubLineinFragment extends BaseContainerFragment implements View.OnClickListener {

    public static final String TAG = "SubLineinFragment";
    private Button lineinBtnStartStop;
    private View convertView;
    private LineinPopWindow lineinPopWindow = null;
    private ImageView lineinMoreIcon;
    private CircleImageView circleImageView;
    private Context mContext;
    private byte mDevicePlayStatus = -1;
    /**
     * Local volume level, kept from 0 to MAX_VOLUME; MSG_UPDATE_VOLUME sends whatever it holds
     * when that message runs.
     */
    private int currentProgress;
    /**
     * Each volume change removes the pending update and posts a new one after this delay, so a
     * burst of changes less than 300 ms apart sends only the final level.
     */
    private final long DELAY_TIME = 300;
    private final int MSG_UPDATE_VOLUME = 0xC1;
    private static final int MAX_VOLUME = 30;
    private RelativeLayout bottomState;

    /**
     * Records whether the image is rotating, so startRotation and stopRotation are called only
     * when the state actually flips.
     */
    private boolean isRunning = false;

    public SubLineinFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.linein_mode_fragment, container, false);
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
        lineinMoreIcon = (ImageView) convertView.findViewById(R.id.linein_more_icon);
        lineinMoreIcon.setOnClickListener(this);
        lineinBtnStartStop = (Button) convertView.findViewById(R.id.linein_btnStartStop);
        lineinBtnStartStop.setOnClickListener(this);
        Topbar mTopbar = (Topbar) convertView.findViewById(R.id.top_bar);
        mTopbar.setLeftVisible(false);
        mTopbar.setTitle(R.string.line_in);
        mTopbar.setRightVisible(true);
        mTopbar.setRightIcon(R.drawable.ic_info);
        mTopbar.setOnRightClickListener(new Topbar.OnRightClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InformationActivity.class));
            }
        });
        circleImageView=(CircleImageView)convertView.findViewById(R.id.circleImageView);
    }

    @Override
    public void updatePlayingInfo(Object obj) {
        super.updatePlayingInfo(obj);
        byte status = mBluetoothControl.getDevicePlayStatus();
        Log.e(TAG,"status:"+status);
        // onClick clears UPDATE_BTN, so after a tap the device's status does not redraw the button
        // until onResume sets the flag to true again.
        if (Constants.UPDATE_BTN) {
            updatePlayPauseButton(status);
        }

        if (Constants.UPDATE_VOLUME) {
            // UPDATE_VOLUME is cleared by broadcast volume changes, which stops device reports
            // here from overwriting the local level until the next onResume.
            currentProgress = mBluetoothControl.getDevicePlayVolume();
        }

        // The popup is refreshed only if it has already been created.
        if(lineinPopWindow!=null){
            lineinPopWindow.setLineinPopWindow(mContext,mBluetoothControl);
            lineinPopWindow.updateUI();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // This undoes the registration made in onResume.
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
        mBluetoothControl.setMsgHandler(mHandler);
    }

    public void registerBroadcastReceiver() {
        Log.i(TAG, "getActivity():" + getActivity());
        if (getActivity() != null) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("com.jieli.bluetooth.action_volume_up");
            myIntentFilter.addAction("com.jieli.bluetooth.action_volume_down");
            // 注册广播
            Log.i(TAG, "mReceiver");
            getActivity().registerReceiver(mReceiver, myIntentFilter);
        }
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive:" + action);
            if (action.equals("com.jieli.bluetooth.action_volume_up")) {
                Log.i(TAG, "receive Constants.ACTION_VOLUME_UP");
                Constants.UPDATE_VOLUME = false;


                // Unlike onKeyDown, this path schedules a send and shows the toast even at the
                // limit; for example, at 30 it computes 31, clamps back to 30, and sends 30 again.
                currentProgress++;

                if (currentProgress > MAX_VOLUME) {
                    currentProgress = MAX_VOLUME;
                }

                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_VOLUME,
                        currentProgress), DELAY_TIME);

                // The popup is created here if needed, but not shown, so it already holds the new
                // level when it is opened later.
                if(lineinPopWindow==null){
                    lineinPopWindow = new LineinPopWindow(mContext,mBluetoothControl);
                }
                lineinPopWindow.updateVolumeStatus(currentProgress);

                showToastShort(getString(R.string.current_volume,currentProgress));
            } else if (action.equals("com.jieli.bluetooth.action_volume_down")) {
                Constants.UPDATE_VOLUME = false;


                currentProgress--;

                // At 0 the value drops to -1 and is clamped back to 0, and 0 is sent again.
                if (currentProgress < 0) {
                    currentProgress = 0;
                }

                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_VOLUME,
                        currentProgress), DELAY_TIME);

                if(lineinPopWindow==null){
                    lineinPopWindow = new LineinPopWindow(mContext,mBluetoothControl);
                }
                lineinPopWindow.updateVolumeStatus(currentProgress);
                showToastShort(getString(R.string.current_volume,currentProgress));

            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At a limit the key changes nothing and no send is scheduled; for example, at 30 an up
        // press gives 31, which clamps to 30, while at 29 it gives 30 and posts the update.
        // onKeyDown leaves UPDATE_VOLUME as it is.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            currentProgress++;

            if (currentProgress > MAX_VOLUME) {
                currentProgress = MAX_VOLUME;
            } else {
                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_VOLUME,
                        currentProgress), DELAY_TIME);

                if (lineinPopWindow != null) {
                    lineinPopWindow.updateVolumeStatus(currentProgress);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            currentProgress--;

            if (currentProgress < 0) {
                currentProgress = 0;
            } else {
                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_VOLUME,
                        currentProgress), DELAY_TIME);

                if (lineinPopWindow != null) {
                    lineinPopWindow.updateVolumeStatus(currentProgress);
                }
            }
        } else
            return super.onKeyDown(keyCode, event);
        // Both volume keys are reported as handled even at a limit; other keys go to the
        // superclass.
        return true;
    }

    @Override
    public void updatePlayPauseButton(byte status) {

        // Status 0 is playing and 1 is paused, as the case comments say; any other value leaves
        // the button and rotation unchanged.
        switch (status) {
            // playing
            case 0:
                lineinBtnStartStop.setBackgroundResource(R.drawable.pause_drawable);
                lineinBtnStartStop.setEnabled(true);
                if(!isRunning){
                    circleImageView.startRotation();
                    isRunning = true;
                }
                break;
            // paused
            case 1:
                lineinBtnStartStop.setBackgroundResource(R.drawable.play_drawable);
                lineinBtnStartStop.setEnabled(true);
                if(isRunning){
                    circleImageView.stopRotation();
                    isRunning = false;
                }
                break;
        }
    }

    public void showPopFormBottom(View v) {
        // The popup is built on first use and gets updateUI once then; later openings reuse the
        // same instance.
        if(lineinPopWindow==null){
            lineinPopWindow = new LineinPopWindow(mContext,mBluetoothControl);
            lineinPopWindow.updateUI();
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int width = lineinPopWindow.getWidth();
        int height = lineinPopWindow.getHeight();
        v.getLocationOnScreen(location);
        if (lineinPopWindow != null) {

            // The popup is shown at the bottom centre of the anchor view only if it is not already
            // showing.
            if (!lineinPopWindow.isShowing()){
                lineinPopWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.linein_btnStartStop:

                // The command depends on the device's reported status, not on the button image,
                // and the button is redrawn before the device answers.
                Log.e(TAG, "mBluetoothControl.getDevicePlayStatus():" + mBluetoothControl.getDevicePlayStatus());
                Constants.UPDATE_BTN = false;
                if (mBluetoothControl.getDevicePlayStatus() == 0) {
                    lineinBtnStartStop.setBackgroundResource(R.drawable.popupwindow_play_drawable);
                    lineinBtnStartStop.setEnabled(true);
                    byte param[] = new byte[1];
                    // A parameter of 1 is sent while the status is playing (logged as pause), and
                    // 0 while paused (logged as play); any other status sends nothing, but
                    // UPDATE_BTN still stays false.
                    param[0] = 1;
                    Log.e(TAG,"pause");
                    mBluetoothControl.tryToSendControlCmd((short) 1, (short) 4, (short) 2, param);

                } else if (mBluetoothControl.getDevicePlayStatus() == 1) {

                    lineinBtnStartStop.setBackgroundResource(R.drawable.popupwindow_pause_drawable);
                    lineinBtnStartStop.setEnabled(true);
                    byte param[] = new byte[1];
                    param[0] = 0;
                    Log.e(TAG,"play");
                    mBluetoothControl.tryToSendControlCmd((short) 1, (short) 4, (short) 2, param);

                }

                break;

            case R.id.linein_more_icon:
                // The popup is anchored to the activity's main_view rather than to the icon that
                // was tapped. Taps on bottomState reach the default branch and do nothing.
                showPopFormBottom(getActivity().findViewById(R.id.main_view));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed before the view is destroyed, so its window does not outlive the
        // views it is attached to.
        if (lineinPopWindow != null) {
            if (lineinPopWindow.isShowing()) {
                lineinPopWindow.dismiss();
            }
        }
        super.onDestroyView();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Device media not ready
                case 12321:
                    Intent intent = new Intent( "com.jieli.phone.music.device.media.no.ready" );
                    mContext.sendBroadcast( intent );
                    break;
                // Device play info changed
                case 12312:
                    // The play mode is read, but only the volume that follows affects state here.
                    int mode = mBluetoothControl.getDevicePlayMode();
                    mBluetoothControl.getPlayModeName(mode);
                    int vol = mBluetoothControl.getDevicePlayVolume();

                    // The device volume is adopted only when it differs from the local value and no
                    // local value waits to be sent. The popup is only told when it is visible. The
                    // mask makes no difference for values from 0 to 30.
                    if (currentProgress != vol && !mHandler.hasMessages(MSG_UPDATE_VOLUME)) {
                        currentProgress = vol;
                        if (lineinPopWindow != null && lineinPopWindow.isShowing()) {
                            lineinPopWindow.changeVolume(currentProgress & 0xff);
                        }
                    }
                    break;
                case MSG_UPDATE_VOLUME:
                    byte volume[] = new byte[1];
                    // One byte carries the level; for example, 12 is sent as {12}, and any level
                    // of 0 or less is sent as {0}.
                    volume[0] = (byte) (currentProgress & 0xFF);

                    if (currentProgress > 0) {
                        mBluetoothControl.tryToSendControlCmd(
                                (short) 131, volume);
                    } else if(currentProgress <= 0){
                        byte volume_off[] = new byte[1];
                        volume_off[0] = 0;
                        mBluetoothControl.tryToSendControlCmd((short) 131, volume_off);
                    }

                    break;
            }
            // Every message also goes to the default Handler processing after the switch.
            super.handleMessage(msg);
        }
    };

}
