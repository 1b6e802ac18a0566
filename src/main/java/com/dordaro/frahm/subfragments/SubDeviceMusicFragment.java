/*
 * Shows the track playing on a connected Bluetooth device and lets the user toggle play and pause,
 * change the volume, open a details screen and open a popup of controls. The inherited control
 * object reports to mHandler, which onResume installs, and updatePlayingInfo splits the playing
 * name into singer and song and caches the play times that the details screen receives. Volume
 * keys and volume broadcasts change a local level held between 0 and 30, which reaches the device
 * through a delayed handler message, so quick changes send only once. A device-change event
 * schedules a fresh root-directory request. The layout is inflated in onCreateView before init
 * looks up views; the receiver is registered in onResume and unregistered in onPause, and the
 * service is bound in onActivityCreated and unbound in onDestroyView.
 */
package com.dordaro.frahm.subfragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordaro.frahm.BaseContainerFragment;
import com.dordaro.frahm.DeviceMusicDetailsActivity;
import com.dordaro.frahm.InformationActivity;
import com.dordaro.frahm.R;
import com.dordaro.frahm.lib.CircleImageView;
import com.dordaro.frahm.lib.Constants;
import com.dordaro.frahm.lib.MyWindowManager;
import com.dordaro.frahm.lib.Topbar;
import com.dordaro.frahm.popwindow.DeviceMusicPopWindow;
import com.dordaro.frahm.utils.ConfigManager;
import com.dordaro.frahm.utils.NatureService;
import com.jieli.bluetoothcontrol.FilePathItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for device music mode; it handles clicks on the bottom bar, the play/pause button and
 * the more icon itself.
 */
public class SubDeviceMusicFragment extends BaseContainerFragment implements
        OnClickListener {
    public static final String TAG = "SubDeviceMusicFragment";
    private TextView deviceMusicName;
    private RelativeLayout bottomState;
    private Button deviceMusicBtnStartStop;
    private Context mContext;
    /**
     * Delay in milliseconds before a volume change is sent; each new change cancels the pending
     * one, so changes closer together than this collapse into one send.
     */
    private final long DELAY_TIME = 300;
    /**
     * What-code of the pending volume send; the 12312 handler checks for it so a device report
     * does not overwrite a level still waiting to be sent.
     */
    private final int MSG_UPDATE_VOLUME = 0xC1;
    /**
     * Upper bound of currentProgress; the lower bound is 0.
     */
    private final int MAX_VOLUME = 30;
    private final int PLAY_PAUSE = 0xe3;
    /**
     * Posted 250 ms after a tap on the bottom bar; taps inside that window replace the pending
     * message, so one details screen opens.
     */
    private final int TRY_TO_DETAILS = 0xb1;

    /**
     * Local volume level, kept between 0 and MAX_VOLUME; it starts at 0 until a key, a broadcast
     * or a device report in the 12312 message changes it.
     */
    private int currentProgress;
    /**
     * Singer and song are filled by updatePlayingInfo and passed as extras to the details
     * activity.
     */
    private String currentSingerName;
    private String currentMusicName;
    private String musicFileName;


    private DeviceMusicPopWindow deviceMusicPopWindow;
    private ImageView deviceMusicMoreIcon;
    private Intent toDetailsIntent = null;
    /**
     * Play status read in updatePlayingInfo; 0 means playing and 1 paused, as
     * updatePlayPauseButton treats them.
     */
    private byte status;
    /**
     * Times copied from the control on each playing-info update and forwarded unchanged to the
     * details activity.
     */
    private int startTime;
    private int totalTime;
    private int currentTime;
    private byte playStatus;
    private int listViewPosition = 0;

    /**
     * Always false here; it is sent as the music_status extra.
     */
    private boolean musicStatus = false;

    private View convertView;
    private CircleImageView circleImageView;
    /**
     * True while the cover rotation runs, so startRotation and stopRotation are called only when
     * the state changes.
     */
    private boolean isRunning = false;
    /**
     * Filled by the service connection callback; it stays null until the bind completes.
     */
    private NatureService.NatureBinder natureBinder;

    /**
     * Number of entries asked for in each file-name request.
     */
    private static int READ_ITEM_NUMBER = 10;
    /**
     * Flush flag passed with the root-directory request.
     */
    private static int NO_FLUSH = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept because init finds every view through it, so this must run before
        // init.
        convertView = inflater.inflate(R.layout.device_music_mode_fragment,
                container, false);
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is set first because connectToNatureService binds through it.
        mContext = getActivity();
        init();
        connectToNatureService();
    }

    /**
     * Asks the device for up to READ_ITEM_NUMBER names, starting one past
     * item.had_FileOrFolder_index; for example an index of 9 starts the read at 10.
     */
    private void send2RemoteDevice(FilePathItem item, List<Integer> mIntArray, int flush_flag) {
        mBluetoothControl.requestFileNames(item, mIntArray, READ_ITEM_NUMBER, flush_flag, item.had_FileOrFolder_index + 1);
    }
    /**
     * Clears the stored list, then builds a root item whose two path lists each hold one entry at
     * position 0, the root cluster and the root name, and requests its contents without flushing.
     */
    private void requestRootDirectory() {
        mBluetoothControl.resetStoreCacheList();
        FilePathItem rootItem = FilePathItem.getDefaultRootItem();
        rootItem.request_paths_intArray = new ArrayList<Integer>();
        rootItem.request_paths_strArray = new ArrayList<String>();
        rootItem.request_paths_intArray.add(0, FilePathItem.ROOT_CLUSTER);
        rootItem.request_paths_strArray.add(0, FilePathItem.ROOT_NAME);
        send2RemoteDevice(rootItem, rootItem.request_paths_intArray, NO_FLUSH);
    }
    /**
     * BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
     * serviceConnection.
     */
    private void connectToNatureService() {
        Intent intent = new Intent(mContext, NatureService.class);
        mContext.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * get the binder object of NatureService.java
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only if the service returns a NatureBinder from its bind.
            natureBinder = (NatureService.NatureBinder) service;
        }
    };

    /**
     * Looks up the views and attaches the listeners; it runs from onActivityCreated and again on
     * every onResume, repeating the setup on the same views.
     */
    public void init() {
        Topbar mTopbar = (Topbar) convertView.findViewById(R.id.top_bar);
        mTopbar.setLeftVisible(false);
        mTopbar.setTitle(R.string.device_music);
        mTopbar.setRightVisible(true);
        mTopbar.setRightIcon(R.drawable.ic_info);
        // The right icon of the top bar opens InformationActivity.
        mTopbar.setOnRightClickListener(new Topbar.OnRightClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        InformationActivity.class));
            }
        });
        bottomState = (RelativeLayout) convertView.findViewById(R.id.bottom_state);
        bottomState.setOnClickListener(this);
        deviceMusicMoreIcon = (ImageView) convertView.findViewById(R.id.device_music_more_icon);
        deviceMusicMoreIcon.setOnClickListener(this);
        circleImageView = (CircleImageView) convertView.findViewById(R.id.circleImageView);
        deviceMusicBtnStartStop = (Button) convertView.findViewById(R.id.device_music_btnStartStop);
        deviceMusicBtnStartStop.setOnClickListener(this);
        deviceMusicName = (TextView) convertView.findViewById(R.id.device_music_name);
    }


    @Override
    public void onDestroyView() {
        // An open popup is dismissed before the fragment's views are torn down, and the binding
        // made in onActivityCreated is released.
        if (deviceMusicPopWindow != null && deviceMusicPopWindow.isShowing()) {
            deviceMusicPopWindow.dismiss();
        }
        mContext.unbindService(serviceConnection);
        super.onDestroyView();
    }

    @Override
    public void updatePlayingInfo(Object obj) {
        // 更新当前播放信息
        super.updatePlayingInfo(obj);
        // The button is redrawn only while Constants.UPDATE_BTN is true; a play/pause tap clears
        // it so the icon set by the tap is kept, and onResume sets it again.
        status = mBluetoothControl.getDevicePlayStatus();
        if (Constants.UPDATE_BTN) {
            updatePlayPauseButton(status);
        }
        String title = null;
        // Names of 25 characters or more are cut to their first 10 plus "...", so a 30-character
        // name becomes 13 characters and, after the four-character trim below, shows as its first
        // 9.
        if (mBluetoothControl.getPlayingName().length() >= 25) {
            title = mBluetoothControl.getPlayingName().substring(0, 10)
                    + "...";
        } else {
            title = mBluetoothControl.getPlayingName();
        }
        int stringFlag = title.indexOf("-");
        // A dash at position 0 is not treated as a separator, so "-Song.mp3" gives no singer and
        // the whole title as the song.
        if (stringFlag > 0) {
            // A limit of 2 splits only at the first dash, so later dashes stay in the song part.
            // For example, "A-B-C.mp3" gives the singer "A" and "B-C.mp3", which becomes "B-C"
            // after the last four characters are dropped. A song part shorter than that is kept whole.
            String[] strings = title.split("-", 2);
            currentSingerName = strings[0];
            currentMusicName = strings[1].length() < 4 ? strings[1]
                    : strings[1].substring(0, strings[1].length() - 4);
            Log.d(TAG, "currentSingerName=" + currentSingerName + " , currentMusicName=" + currentMusicName);
        } else {
            currentSingerName = null;
            currentMusicName = title;
        }
        // A missing singer falls back to the localized unknown-singer text.
        if(currentSingerName == null){
            currentSingerName = getString(R.string.unknown_singer) ;
        }
        if (currentMusicName == null){
            currentMusicName = title;
        }
        // An empty name leaves the previously shown title on screen.
        if (title != null && title.length() > 0) {
            // The last four characters of the title are dropped before display. For example,
            // "Artist-Song.mp3" is shown as "Artist-Song". A title shorter than that is shown whole.
            String shownTitle = title.length() < 4 ? title : title.substring(0, title.length() - 4);
            Log.i(TAG, "----title:" + shownTitle);
            deviceMusicName.setText(shownTitle);
        }

        totalTime = mBluetoothControl.getTotalTime();

        startTime = mBluetoothControl.getStartTime();

        currentTime = mBluetoothControl.getCurrentTime();

        // An existing popup is given the current control and handler again before it is redrawn;
        // no popup is created here.
        if (null != deviceMusicPopWindow) {
            deviceMusicPopWindow.setDeviceMusicPopWindow(mContext,
                    mBluetoothControl, mHandler);
            deviceMusicPopWindow.updateUI();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets updatePlayingInfo redraw the play/pause button again after a tap disabled that.
        Constants.UPDATE_BTN = true;
        MyWindowManager.showSmallWindow(mContext);
        // While the fragment is resumed, messages from the control reach mHandler.
        mBluetoothControl.setMsgHandler(mHandler);
        init();
        // Registered on every resume and unregistered in onPause, so the receiver is never
        // registered twice.
        registerBroadcastReceiver();
    }

    /**
     * Listens for volume up, volume down and device change; nothing is registered while the
     * fragment is detached.
     */
    public void registerBroadcastReceiver() {
        if (getActivity() != null) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("com.jieli.bluetooth.action_volume_up");
            myIntentFilter.addAction("com.jieli.bluetooth.action_volume_down");
            myIntentFilter.addAction("com.jieli.bluetooth.device.change");
            // 注册广播
            getActivity().registerReceiver(mReceiver, myIntentFilter);
        }
    }

    /**
     * Volume keys are consumed and return true, while other keys go to the superclass. At a bound
     * nothing is sent: at 30 an up press stays at 30 with no message and no popup update, while at
     * 29 it goes to 30 and schedules a send.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            currentProgress++;
            if (currentProgress > MAX_VOLUME) {
                currentProgress = MAX_VOLUME;
            } else {
                // Removing the pending message first means three quick presses from 10 send one
                // message for 13 after 300 ms.
                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(
                        MSG_UPDATE_VOLUME, currentProgress), DELAY_TIME);
                if (deviceMusicPopWindow != null) {
                    deviceMusicPopWindow.updateVolumeStatus(currentProgress);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            currentProgress--;
            if (currentProgress < 0) {
                currentProgress = 0;
            } else {
                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(
                        MSG_UPDATE_VOLUME, currentProgress), DELAY_TIME);
                if (deviceMusicPopWindow != null) {
                    deviceMusicPopWindow.updateVolumeStatus(currentProgress);
                }
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * listens for device change and volume broadcasts
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // After a device change the root directory is requested 2.5 s later, and UPDATE_DEVICE
            // is cleared.
            if (action.equals("com.jieli.bluetooth.device.change")) {
                Log.i(TAG, "-----------------ACTION_CHANGE_DEVICE");
                mHandler.postDelayed(requestRootRunnable, 2500);
                Constants.UPDATE_DEVICE = false;

            } else if (action.equals("com.jieli.bluetooth.action_volume_up")) {
                Log.i(TAG, "receive Constants.ACTION_VOLUME_UP");
                currentProgress++;
                if (currentProgress > MAX_VOLUME) {
                    currentProgress = MAX_VOLUME;
                }
                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(
                        MSG_UPDATE_VOLUME, currentProgress), DELAY_TIME);
                if (null == deviceMusicPopWindow) {
                    deviceMusicPopWindow = new DeviceMusicPopWindow(mContext,
                            mBluetoothControl, mHandler);
                }
                deviceMusicPopWindow.updateVolumeStatus(currentProgress);
                showToastShort(getString(R.string.current_volume,
                        currentProgress));
            } else if (action.equals("com.jieli.bluetooth.action_volume_down")) {
                currentProgress--;
                if (currentProgress < 0) {
                    currentProgress = 0;
                }
                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(
                        MSG_UPDATE_VOLUME, currentProgress), DELAY_TIME);

                if (null == deviceMusicPopWindow) {
                    deviceMusicPopWindow = new DeviceMusicPopWindow(mContext,
                            mBluetoothControl, mHandler);
                }
                deviceMusicPopWindow.updateVolumeStatus(currentProgress);
                showToastShort(getString(R.string.current_volume,
                        currentProgress));
            }
        }
    };




    /**
     * Values other than 0 and 1 leave the button and rotation unchanged.
     */
    @Override
    public void updatePlayPauseButton(byte status) {
        // 0: playing, 1: paused
        switch (status) {
            case 0:
                deviceMusicBtnStartStop
                        .setBackgroundResource(R.drawable.pause_drawable);
                deviceMusicBtnStartStop.setEnabled(true);
                if (!isRunning) {
                    circleImageView.startRotation();
                    isRunning = true;
                }
                break;
            case 1:
                deviceMusicBtnStartStop
                        .setBackgroundResource(R.drawable.play_drawable);
                deviceMusicBtnStartStop.setEnabled(true);
                if (isRunning) {
                    circleImageView.stopRotation();
                    isRunning = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same receiver instance that onResume registered is removed; a detached fragment
        // skips this.
        if (mReceiver != null && getActivity() != null) {
            Log.e(TAG, "getActivity:" + getActivity() + "---mReceiver:" + mReceiver);
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_state:
                mHandler.removeMessages(TRY_TO_DETAILS);
                mHandler.sendEmptyMessageDelayed(TRY_TO_DETAILS, 250);
                break;
            case R.id.device_music_btnStartStop:
                // Reads the device status, switches the icon at once and sends payload 1 when
                // playing or 0 when paused; any other status sends nothing. UPDATE_BTN is cleared
                // first so playing-info updates do not redraw the button until the next onResume.
                byte[] disBuf;
                Constants.UPDATE_BTN = false;
                Log.e(TAG, "mBluetoothControl.getDevicePlayStatus():"
                        + mBluetoothControl.getDevicePlayStatus());
                if (mBluetoothControl.getDevicePlayStatus() == 0) {
                    deviceMusicBtnStartStop
                            .setBackgroundResource(R.drawable.play_drawable);
                    deviceMusicBtnStartStop.setEnabled(true);
                    disBuf = new byte[]{0x01};
                    Log.e(TAG, "pause");
                    mBluetoothControl.tryToSendControlCmd(
                            (short) 1,
                            (short) 1,
                            (short) 3, disBuf);
                } else if (mBluetoothControl.getDevicePlayStatus() == 1) {
                    deviceMusicBtnStartStop
                            .setBackgroundResource(R.drawable.pause_drawable);
                    deviceMusicBtnStartStop.setEnabled(true);
                    disBuf = new byte[]{0x00};
                    Log.e(TAG, "play");
                    mBluetoothControl.tryToSendControlCmd(
                            (short) 1,
                            (short) 1,
                            (short) 3, disBuf);
                }
                break;

            case R.id.device_music_more_icon:
                // The popup is anchored to the activity's main_view.
                showPopFormBottom(getActivity().findViewById(R.id.main_view));
                break;

            default:
                break;
        }

    }

    /**
     * Creates the popup on first use, redrawing it only at creation, then shows it at the bottom
     * centre of the window unless it is already showing.
     */
    public void showPopFormBottom(View v) {
        if (null == deviceMusicPopWindow) {
            deviceMusicPopWindow = new DeviceMusicPopWindow(mContext,
                    mBluetoothControl, mHandler);
            deviceMusicPopWindow.updateUI();
        }

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int width = deviceMusicPopWindow.getWidth();
        int height = deviceMusicPopWindow.getHeight();

        v.getLocationOnScreen(location);
        if (null != deviceMusicPopWindow) {
            if (!deviceMusicPopWindow.isShowing()) {
                deviceMusicPopWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

    /**
     * Resets the stored list, requests the root, then removes any other queued copies of itself,
     * so two device changes a second apart give one request, run 2.5 s after the first.
     */
    Runnable requestRootRunnable = new Runnable() {
        @Override
        public void run() {
            mBluetoothControl.resetStoreCacheList();
            requestRootDirectory();
            mHandler.removeCallbacks(requestRootRunnable);
        }
    };

    /**
     * Created with no Looper argument, it handles messages on the thread that creates the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRY_TO_DETAILS:
                    // The music class sent to the details screen is always 1.
                    int musicClass = 1;
                    // The intent is built once; its extras are filled on each launch.
                    if (null == toDetailsIntent) {
                        // The details screen receives the values cached by the last
                        // updatePlayingInfo call.
                        toDetailsIntent = new Intent(getActivity(),
                                DeviceMusicDetailsActivity.class);
                    }
                        toDetailsIntent.putExtra("status",
                                status);
                        toDetailsIntent.putExtra("startTime",
                                startTime);
                        toDetailsIntent.putExtra(
                                "currentTime",
                                currentTime);
                        toDetailsIntent.putExtra("totalTime",
                                totalTime);

                        toDetailsIntent.putExtra("music_status", musicStatus);
                        toDetailsIntent.putExtra("musicClass", musicClass);
                        Log.i(TAG, "-----------chuan di:" + currentMusicName);

                        toDetailsIntent.putExtra("song_name",
                                currentMusicName);
                        toDetailsIntent.putExtra("singer_name",
                                currentSingerName);
                    startActivity(toDetailsIntent);
                    break;

                case MSG_UPDATE_VOLUME:
                    // Sends the level read when the message runs, masked to one byte; a level of 0
                    // or less sends 0. With currentProgress held between 0 and 30 both branches
                    // send the same byte.
                    byte[] disBuf = new byte[]{(byte) (currentProgress & 0xFF)};
                    if (currentProgress > 0)
                        mBluetoothControl.tryToSendControlCmd(
                                (short) 131,
                                disBuf);
                    else if (currentProgress <= 0) {
                        disBuf = new byte[]{0x00};
                        mBluetoothControl
                                .tryToSendControlCmd(
                                        (short) 131,
                                        disBuf);
                    }
                    break;

                // Reads the play mode name and the device volume; the name result is not kept.
                case 12312:
                    // sync play mode and the volume reported by the device
                    mBluetoothControl
                            .getPlayModeName(mBluetoothControl.getDevicePlayMode());
                    int vol = mBluetoothControl.getDevicePlayVolume();
                    if (currentProgress != vol && !mHandler.hasMessages(MSG_UPDATE_VOLUME)) {
                        // The volume the device reports replaces the local level, unless a local
                        // level is still waiting to be sent. The open popup is redrawn only when
                        // the level changed and the popup is showing.
                        currentProgress = vol;
                        if (deviceMusicPopWindow != null
                                && deviceMusicPopWindow.isShowing()) {
                            deviceMusicPopWindow.changeVolume(currentProgress & 0xFF);
                        }
                    }
                    break;

                // Relays this control message as a broadcast with the action shown.
                case 12321:
                    Log.e(TAG, "1--------no media devices---mProgressDialog:");
                    Intent intent = new Intent(
                            "com.jieli.phone.music.device.media.no.ready");
                    mContext.sendBroadcast(intent);
                    break;

                // arg1 holds the current device; a root request is scheduled only when it differs
                // from the saved value, and the new value is saved either way.
                case 12361:
                    Log.i(TAG, "-----------MESSGAE_CHANGE_DEVICE");
                    int currentDevice = msg.arg1;
                    if (currentDevice != ConfigManager.getInstance(mContext).getUpdateMenu()) {
                        mHandler.postDelayed(requestRootRunnable, 2500);
                    }
                    ConfigManager.getInstance(mContext).saveUpdateMenu(currentDevice);
                    Log.e(TAG, "---------currentDevice:" + currentDevice);

                    Log.e(TAG, "----------save current device:" + ConfigManager
                            .getInstance(mContext).getUpdateMenu());

                    // Set on every device-change message, whether or not the device changed.
                    Constants.BLUETOOTH_CHANGE_DEVICE = true;
                    break;

                default:
                    break;
            }
            // Every message also goes to the default handling after the switch.
            super.handleMessage(msg);
        }
    };
}
