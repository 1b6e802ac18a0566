/*
 * Hosts one tab per playback mode of a connected Bluetooth audio device and keeps the selected tab
 * in step with the mode the device reports. BluetoothControl delivers device messages to
 * mMsgHandler, which copies each one to the application's current activity handler, rebroadcasts
 * ID3 and directory flags, and builds the tabs from the mode list through getDisplayModeInfo,
 * prepareForShow, showView and setTabHostIndicator. While the activity is resumed, a timer posts
 * runUpdate every 2 s; it polls the device mode, maps it to a tab tag and calls
 * updateDevicePlayMode, which selects that tab and forwards status to the fragment. A tab change,
 * once checkState is set, goes through switchToMode and tryToEnterMode: they send the switch
 * command and show a progress dialog, which closes on confirmation or after a timeout. onResume
 * binds NatureService and starts both timers, and onPause cancels them and sets mIsPaused, so
 * paused updates are only stored.
 */
package com.dordaro.frahm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.dordaro.frahm.fragments.BluetoothFragment;
import com.dordaro.frahm.fragments.DeviceMusicFragment;
import com.dordaro.frahm.fragments.LightControlFragment;
import com.dordaro.frahm.fragments.LineinFragment;
import com.dordaro.frahm.fragments.PhoneMusicFragment;
import com.dordaro.frahm.fragments.RadioFragment;
import com.dordaro.frahm.fragments.UdiskFragment;
import com.dordaro.frahm.lib.Constants;
import com.dordaro.frahm.utils.AppMainMenuLeft;
import com.dordaro.frahm.utils.BufChangeHex;
import com.dordaro.frahm.utils.ConfirmDialog;
import com.dordaro.frahm.utils.KeyService;
import com.dordaro.frahm.utils.NatureService;
import com.dordaro.frahm.utils.SlidingMenu;
import com.dordaro.frahm.utils.SwipeTouch;
import com.facebook.AccessToken;
import com.jieli.bluetoothcontrol.BluetoothControl;
import com.jieli.bluetoothcontrol.PlayModeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  this activity hosts the mode tabs
 *  1.add tab view hold
 *  2.Receive broadcast update data
 */
public class MainTaskActivity extends BaseActivity implements SwipeTouch.OnScreenTouchListener{

    private static final String TAG = "MainTaskActivity";
    /**
     * Gates the extra debug logging in the message handler and the mode-switch methods; it is
     * public and static, so it can be read without an instance.
     */
    public static final boolean DBG = true;
    /**
     * Set true after the first player-status message (12312) clears the device database, so later
     * status messages skip the clear; being static it stays set for the life of the process, even
     * across new instances of this activity.
     */
    public static boolean isDbClean = false;
    /**
     * Tab tags: each string is both the FragmentTabHost tag and the entry stored in mModeNameList,
     * so getModeIndex, popTabFragment and setCurrentTabByTag all look tabs up by these values.
     */
    private static final String PHONE_MUSIC = "phone_music";
    private static final String DEVICE_MUSIC = "device_music";
    private static final String BLUE = "blue";
    private static final String FM = "fm";
    private static final String LINEIN = "linein";
    private static final String LIGHT = "light";
    private static final String UDISK = "usb";

    /**
     * Request and result codes; onActivityResult below checks only 0xd4, the 1000/1001 pair and
     * RESULT_OK.
     */
    private static final int FM_UI_REQUEST = 0x100;
    private static final int AUX_UI_REQUEST = 0x101;
    public static final int FM_RESULT_OK = 0x102;
    public static final int AUX_RESULT_OK = 0x103;
    public static final int REQUEST_CLOSE_ACTIVTY = 0x200;

    private boolean mNeedShowRetry = false;
    /**
     * Starts true and is cleared only in onResume; while it is true, updateDevicePlayMode only
     * stores its message in mPauseMsgObject instead of changing tabs.
     */
    private boolean mIsPaused = true;

    /**
     * Shared controller from the application; it receives mMsgHandler in onCreate, again in
     * onResume and again after the pairing broadcast, so device messages keep landing in this
     * activity.
     */
    private BluetoothControl mBluetoothControl = null;
    private Toast mToast = null;

    //判断是否有断开连接的普通通知框,是否有断开连接的布布通知框

    public static ConfirmDialog mInfoNoticeDialog;
    /**
     * Static dialog references: each show method builds a fresh ConfirmDialog and stores it here,
     * and onDestroy dismisses the info, disconnect and exit dialogs if they are still showing.
     */
    public static ConfirmDialog mDisconnectNoticeDialog;
    public static ConfirmDialog mBusyDialog;
    public static ConfirmDialog mExitDialog;
    /**
     * Modes shown as tabs, without light and main entries; prepareForShow inserts a copy of the
     * last entry at position 0, so list position i lines up with tab index i while each entry maps
     * to a distinct tab.
     */
    private List<PlayModeInfo> mPlayModeList;
    private MyApplication mApplication;

    /**
     * -1 until the first resumed update; updateDevicePlayMode compares each new device mode with
     * this value to detect a change.
     */
    private byte mDevicePlayMode = -1;
    private byte mDevicePlayStatus = -1;

    private String mDevicePlayModeName = "";
    /**
     * Message kept by updateDevicePlayMode while paused; runUpdate and the change_my_mode
     * broadcast pass it back in on later calls.
     */
    protected Message mPauseMsgObject = null;

    /**
     * Created lazily by the tryToEnter methods and reused; the delayed runnable in
     * cancelProgressDialogAndDelayHandler sets it back to null, so the next switch builds a new
     * dialog.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Mode the app is waiting for; a non-null value means a switch is pending. It is cleared when
     * the device reports that mode or when a no-media or lights-unsupported notice is shown.
     */
    private PlayModeInfo mSwitchModeInfo = null;
    /**
     * Tab tags in the order the tabs were added; a tag's position here equals its tab index in
     * mTabHost, which is why getModeIndex results can go straight to setCurrentTab.
     */
    private List<String> mModeNameList;
    private BaseContainerFragment mFragment;
    private Context mContext;

    private FragmentTabHost mTabHost;
    private BaseContainerFragment mBaseContainerFragment;
    /**
     * Tab tag of the mode the device last reported, set from mode numbers in runUpdate and message
     * 12343; it starts empty, so before any report the back key and switch checks treat it as not
     * phone music.
     */
    private String mode = new String();
    /**
     * Stays false until updateDevicePlayMode first moves to a tab other than index 0; until then
     * tab changes send no mode switch to the device.
     */
    private boolean checkState=false;
    private SwipeTouch mSwipeTouch;
    /**
     * Tab index last computed in updateDevicePlayMode; switchToMode and switchToModePassive read
     * it for the USB disk case at index 0.
     */
    private int currentIndex;
    public static int UPDATE_TIME =500;
    /**
     * Scratch tab index shared by switchToMode and switchToModePassive; switchToModePassive reuses
     * the previous value when its tag is null.
     */
    private int index;
    /**
     * Last tag passed to switchToMode; updateDevicePlayMode compares it with BLUE.
     */
    private String modeName;
    /**
     * Binder from NatureService, null until onServiceConnected; the mode-switch paths use it to
     * stop its playback when leaving phone music or Bluetooth.
     */
    private NatureService.NatureBinder natureBinder;
    /**
     * Written every 100 ms by idleRunnable while the activity is resumed; -1 until the first poll.
     */
    private int cswState=-1;
    /**
     * String resource id chosen by showLayoutVersion and shown by the sdk_version menu item.
     */
    private int sdkVersion;
    /**
     * Copied from arg1 of message 12342.
     */
    private int timeout;
    private boolean suspensionLight;
    private int suspensionState;
    private boolean myLightState;
    private int versionForSDK;
    /**
     * Raw device mode list cached by updatePlayModeList and read by the modeListTimer task;
     * updatePlayModeList removes the light entries from it in place.
     */
    private  List<PlayModeInfo> list;

    /**
     * Views rearranged by setTabScroll so that the tab strip scrolls horizontally.
     */
    private LinearLayout ll;
    private HorizontalScrollView hs;
    private TabWidget tw;

    /**
     * Built at the end of onCreate over slidingMenu's menu view, which InitView must have looked
     * up first.
     */
    private AppMainMenuLeft appMainMenuLeft;
    private SlidingMenu slidingMenu;
    private CharSequence mTitle;
    /**
     * updateTimer and idleCmdTimer are replaced on each onResume and cancelled in onPause; their
     * tasks run on timer threads and only post runnables to mMsgHandler, so the polling itself
     * runs on the main thread.
     */
    private TimerTask idleCmdTimerTask;
    private Timer idleCmdTimer;
    private Timer updateTimer;
    private int pauseIndex;
    private String deviceMac;
    private byte ver;
    private int switchMode;
    private List<PlayModeInfo> showTabMode;

    /**
     * 5000 ms: how long the mode-change progress dialog waits before mProgressTimeoutRunnable
     * starts closing it.
     */
    private static final int SWITCH_DELAY_TIME = 5 * 1000;

    /**
     * Wraps the base context with MyContextWrapper and the en_US tag before anything else in the
     * activity uses it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(MyContextWrapper.wrap(newBase, "en_US"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.app_main);
        // When neither the FORM flag in the FRAHM preferences nor a login access token is present,
        // FormActivity is started on top; this activity keeps initialising either way.
        SharedPreferences mMyPref = getSharedPreferences("FRAHM", Context.MODE_PRIVATE);
        boolean isFormFilled = mMyPref.getBoolean("FORM", false);
        if (!isFormFilled && !isLoggedIn()){
            Intent formIntent = new Intent(MainTaskActivity.this, FormActivity.class);
            startActivity(formIntent);
        }


        mApplication = (MyApplication) this.getApplication();
        mContext = mApplication.getApplicationContext();

        // use for invoke driver:
        mBluetoothControl = mApplication.getBluetoothControl();
        // From here on, device messages go to mMsgHandler.
        mBluetoothControl.setMsgHandler(mMsgHandler);
        // Opens the system Bluetooth settings screen above this activity on every creation.
        Intent bluetoothSettings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(bluetoothSettings);

        // InitView assigns slidingMenu and sets up the tab host; setTabScroll then reparents the
        // tab widget, and slidingMenu must be set before AppMainMenuLeft is built below.
        InitView();
        setTabScroll();
        mSwipeTouch = new SwipeTouch(this, R.id.realtabcontent);
        mSwipeTouch.registerListener(this);


        // Actions from the device library and other screens; onReceive dispatches on them, and
        // onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jieli.bluetoothconctrol.MSG_BT_DISCONNECTED");
        intentFilter.addAction("com.jieli.version_success_paired");
        intentFilter.addAction("com.jieli.phone.music.device.media.no.ready");
        intentFilter.addAction("com.jieli.light");
        intentFilter.addAction("com.jieli.bluetooth.settings");
        intentFilter.addAction("com.jieli.firework.upgrade.success");
        intentFilter.addAction("com.jieli.change_my_mode");

        registerReceiver(mReceiver, intentFilter);

        appMainMenuLeft = new AppMainMenuLeft(MainTaskActivity.this,slidingMenu.getMenu(),mBluetoothControl);
    }

    /**
     * True when the login SDK holds a current access token; together with the FORM flag this
     * decides whether the form screen opens.
     */
    private boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * Called from every onResume; it binds through the application context with BIND_AUTO_CREATE,
     * and onDestroy unbinds once through the same context.
     */
    private void connectToNatureService() {
        Log.e(TAG, "connectToNatureService");
        Intent serviceIntent = new Intent(mContext, NatureService.class);
        mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * onServiceConnected keeps the binder and calls notifyActivity on it; a disconnection leaves
     * natureBinder as it was.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            natureBinder = (NatureService.NatureBinder) service;
            if(natureBinder != null){
                natureBinder.notifyActivity();
            }
        }
    };
    /**
     * Posted every 100 ms by idleTimer; it only stores the controller's idle state in cswState.
     */
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            cswState = mBluetoothControl.getIdleCswState();
            Log.i(TAG,"----cswState:"+cswState);
        }
    } ;

    /**
     * Posted by timer() every 2 s. It polls the device play mode, maps it to a tab tag, stops
     * NatureService playback when the new mode is neither phone music nor Bluetooth, and then
     * updates tabs and the fragment.
     */
    private Runnable runUpdate = new Runnable(){
        public void run(){
            Log.e("Nike","playMode:"+mBluetoothControl.getDevicePlayMode());
           // Mode number to tag: 0 phone music, 1 device music, 2 and 3 both FM, 4 line-in, 5 USB
           // disk; any other value leaves mode unchanged. Message 12343 uses the same table.
           switchMode = mBluetoothControl.getDevicePlayMode();
            if(switchMode == 0) {
                mode = PHONE_MUSIC;
            }else if(switchMode == 1){
                mode = DEVICE_MUSIC;
            }else if (switchMode == 2){
                mode = FM;
            }else if (switchMode == 3){
                mode = FM;
            }else if (switchMode == 4){
                mode = LINEIN;
            }else if (switchMode == 5){
                mode = UDISK;
            }

           // Skipped until the service has connected.
           if(natureBinder != null) {
               if (!mode.equals(PHONE_MUSIC) && !mode.equals(BLUE)) {
                   if (natureBinder.isPlaying()) {
                       natureBinder.stopPlay();
                   }
               }
           }
            switchToModePassive(mode);

            // Tabs and the fragment are refreshed only when the controller's getMode agrees with
            // the polled play mode.
            if(mBluetoothControl.getMode() == switchMode){
                updateDevicePlayMode(mPauseMsgObject);
            }


            // The light state is read as an unsigned byte, giving a value from 0 to 255.
            suspensionState = mBluetoothControl.getCurrentLightState() & 0xFF;
            Log.e(TAG,"suspensionState:"+suspensionState);
            if(suspensionState != -1) {
                if (suspensionState == 0) {
                } else {
                    if (1 == suspensionState) {
                    }
                }
            }

            Log.e(TAG, "suspensionLight:" + suspensionLight + "----myLightState:" + myLightState);
            if (suspensionLight == true && myLightState == true) {
            }

            // Drops any further queued copies of runUpdate; the timer posts a new one every 2 s
            // anyway.
            mMsgHandler.removeCallbacks(runUpdate);
        }
    };

    /**
     * Runs on the main thread; each branch handles one action and they are independent of each
     * other.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The extra carries the tab tag directly, skipping the number-to-tag table in
            // runUpdate. The local mode shadows the field, so the field is not changed here, and
            // switchToModePassive compares this extra against the field.
            if ("com.jieli.change_my_mode".equals(action)) {
                String mode = intent.getStringExtra("mode");
                Log.e(TAG,"-------------------1215--mode:"+mode);

                    Log.e("Nike", "playMode:" + mBluetoothControl.getDevicePlayMode());
                    if (natureBinder != null) {
                        if (!mode.equals(PHONE_MUSIC) && !mode.equals(BLUE)) {
                            if (natureBinder.isPlaying()) {
                                natureBinder.stopPlay();
                            }
                        }
                    }
                    switchToModePassive(mode);
                // Passes the stored paused message; while paused, this only stores it back.
                updateDevicePlayMode(mPauseMsgObject);

                suspensionState = mBluetoothControl.getCurrentLightState() & 0xFF;
                Log.e(TAG,"suspensionState:"+suspensionState);
                if(suspensionState != -1) {
                    if(suspensionState == 0) {
                    } else {
                        if(1 == suspensionState) {
                        }
                    }
                }

                Log.e(TAG, "suspensionLight:" + suspensionLight + "----myLightState:" + myLightState);
                if (suspensionLight == true && myLightState == true) {
                }
            } else if ("com.jieli.bluetoothconctrol.MSG_BT_DISCONNECTED".equals(action)) {
                Log.i(TAG, "BroadcastReceiver: ACTION_RFCOMM_DISCONNECTED");
                if (DBG) {
                    Log.d(TAG, "user_exit=" + user_exit);
                }

                // The disconnect dialog is shown once: user_exit stays true afterwards, so later
                // disconnect broadcasts are only logged.
                if(!user_exit){
                    user_exit = true;
                    showDisconnectNoticeDialog(R.string.No_bluetooth_please_connect_with_the_device);
                }

            } else if ("com.jieli.version_success_paired".equals(action)) {
                // After pairing, takes the controller's handler back and asks for the mode list
                // 500 ms later through updatePlayModeListRunnable.
                mBluetoothControl.setMsgHandler(mMsgHandler);
                mMsgHandler.postDelayed(updatePlayModeListRunnable, 500);

            } else if ("com.jieli.phone.music.device.media.no.ready".equals(action)) {
                Log.e(TAG, "receive " + "com.jieli.phone.music.device.media.no.ready");
                // Acts only while a switch is pending and its dialog is showing: it closes the
                // dialog, names the target mode in a notice and drops the pending switch. Message
                // 12321 does the same.
                if (mSwitchModeInfo != null) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        cancelProgressDialogAndDelayHandler();
                        showInfoNoticeDialog(getResources().getString(R.string.No_Device_can_not_change) + " [ "
                                + filterLanguage(mSwitchModeInfo) + " ]  .");
                        mSwitchModeInfo = null;
                    }
                }
            } else if ("com.jieli.light".equals(action)) {
                // Clears the pending switch even when no dialog is showing.
                cancelProgressDialogAndDelayHandler();
                showInfoNoticeDialog(getResources().getString(R.string.lights_not_supported));
                mSwitchModeInfo = null;
            } else if ("com.jieli.bluetooth.settings".equals(action)) {
                Log.i(TAG, "receive message:"+intent.getStringExtra("deviceAddress"));
                deviceMac = intent.getStringExtra("deviceAddress");

            }else if ("com.jieli.firework.upgrade.success".equals(action)) {
                // After the firework.upgrade.success broadcast, restarts at WelcomeActivity,
                // finishes this activity and ends the process with System.exit(0).
                Intent mIntent = new Intent(MainTaskActivity.this,
                        WelcomeActivity.class);
                startActivity(mIntent);
                finish();
                System.exit(0);
            }
        }
    };

    /**
     * Main-thread handler given to BluetoothControl. Each message is first copied, with what,
     * arg1, arg2 and obj, to the application's current activity handler when one exists, and is
     * then handled below by its code.
     */
    private Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                Handler handler = mApplication.getCurrentActivityHandler();
                if (handler != null) {
                    Message msgPre = handler.obtainMessage(msg.what, msg.arg1,
                            msg.arg2, msg.obj);
                    msgPre.sendToTarget();
                }

            if(DBG) {
                Log.d("MessageSwitch", String.valueOf(msg.what));
            }

            switch (msg.what) {
                case 12342:
                    timeout = msg.arg1;

                    break;
                // 12306 and 12310 also set the USB/SD change flag and then fall through, with no
                // break, into the shared playing-info path below.
                case 12306:
                case 12310:
                    mApplication.setChangeUsbSdFlag(true);
                case 12307:
                case 12313:
                case 12320: {
                    // This local mFragment shadows the field. The fragment gets the raw message
                    // first, and then the ID3 and directory flags are rebroadcast.
                    BaseContainerFragment mFragment = mApplication.getCurrentActivityFragment();
                    if (mFragment != null) {
                        mFragment.updatePlayingInfo(msg);
                    }
                    boolean receivingIDv3 = mBluetoothControl.getIsReceivingIDv3();
                    boolean noIDv3 = mBluetoothControl.getIsNoIDv3();
                    boolean receivingDir = mBluetoothControl.getIsReceivingDirData();

                    Log.w(TAG, "-BluetoothControl- receivingID3 ="+String.valueOf(receivingIDv3));

                    // Exactly one of receiving_id3_data or update_id3_data is sent here, and a
                    // second update_id3_data follows when noIDv3 is true; for example, receiving
                    // false with noIDv3 true sends update_id3_data twice.
                    if (receivingIDv3 == true) {
                        Intent intent = new Intent(
                                "com.jieli.bluetooth.receiving_id3_data");
                        intent.putExtra("receivingIDv3", receivingIDv3);
                        intent.putExtra("noIDv3", noIDv3);
                        sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(
                                "com.jieli.bluetooth.update_id3_data");
                        intent.putExtra("receivingIDv3", receivingIDv3);
                        intent.putExtra("noIDv3", noIDv3);
                        sendBroadcast(intent);
                    }

                    if (noIDv3 == true) {
                        Intent updateIntent = new Intent(
                                "com.jieli.bluetooth.update_id3_data");
                        updateIntent.putExtra("receivingIDv3", receivingIDv3);
                        updateIntent.putExtra("noIDv3", noIDv3);
                        sendBroadcast(updateIntent);
                    }

                    // receiving_dir_data is sent while a directory listing is arriving, otherwise
                    // update_playing_file_flag.
                    if (receivingDir == true) {
                        Intent intentRecvingDir = new Intent(
                                "com.jieli.bluetooth.receiving_dir_data");
                        intentRecvingDir.putExtra("receivingDir", receivingDir);
                        sendBroadcast(intentRecvingDir);
                    }else{
                        Intent intentRecvingDir = new Intent(
                                "com.jieli.bluetooth.update_playing_file_flag");
                        intentRecvingDir.putExtra("receivingDir", receivingDir);
                        sendBroadcast(intentRecvingDir);
                    }

                }
                break;
                // Logged as MODE_LIST_UPDATE: drops entries whose app name contains light, removes
                // main through getDisplayModeInfo and builds the tabs. The i-- keeps the index on
                // the element that slid into the freed slot; for example, [light, light, music]
                // loses both lights.
                case 12322:
                    Log.e(TAG, "MODE_LIST_UPDATE");
                    List<PlayModeInfo> list = mBluetoothControl.getPlayModeInfoList();
                    for(int i = 0; i < list.size(); i++){
                        PlayModeInfo info = list.get(i);
                        if(info.mAppName.contains("light")){
                            list.remove(i--);
                        }
                    }
                    mPlayModeList = getDisplayModeInfo(list);
                    prepareForShow(mPlayModeList);
                    break;
                case 12309:
                    if (DBG)
                        Log.i(TAG, "MSG: MESSAGE_RFCOMM_DISCONNECTED");
                    break;
                case 12312:
                    if (DBG) {
                        Log.e(TAG, "arg2 = " + (msg.arg2 & 0xFF));
                    }
                    // The player status is the low byte of arg2; 0xC turns the application's alarm
                    // flag on and 0xD turns it off.
                    int playerStatus = msg.arg2 & 0xFF;
                    if(0xC == (msg.arg2 & 0xFF)) {
                        mApplication.setAlarmOn(true);
                    }

                    if(0xD == (msg.arg2 & 0xFF)) {
                        mApplication.setAlarmOn(false);
                    }

                    // Name of the current device play mode; used for the one-time database clear
                    // and to decide whether netradio_status is sent.
                    String name = mBluetoothControl.getPlayModeName(mBluetoothControl.getDevicePlayMode());
                    // Runs at most once per process: it broadcasts database_clear only in music
                    // mode, clears the controller's data and then sets isDbClean. If clearDdData
                    // throws, isDbClean stays false and the next status message tries again.
                    if(!isDbClean) {
                        try {
                            if(name.equals("music")){
                                Intent intent = new Intent();
                                intent.setAction("com.jieli.bluetooth.database_clear");
                                sendBroadcast(intent);
                            }
                            mBluetoothControl.clearDdData();
                            isDbClean = true;
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // netradio_status carries the status byte only for these six mode names.
                    if(name.equals("music") || name.equals("radio") || name.equals("udisk") || name.equals("light") || name.equals("linein") || name.equals("bt_case")) {
                        Intent intent = new Intent("com.jieli.bluetooth.netradio_status");
                        intent.putExtra("playerStatus",playerStatus);
                        sendBroadcast(intent);
                    }

                    break;
                // Same handling as the media.no.ready broadcast.
                case 12321:
                    Log.e(TAG,"1--------no media devices---mProgressDialog:"+mProgressDialog);
                    if (mSwitchModeInfo != null) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            cancelProgressDialogAndDelayHandler();
                            showInfoNoticeDialog(getResources().getString(R.string.No_Device_can_not_change) + " [ "
                                    + filterLanguage(mSwitchModeInfo) + " ]  .");
                            mSwitchModeInfo = null;
                        }
                    }
                    break;
                case 12343:{
                    Log.e("Nike","Flags.MESSAGE_UPDATE_MODE---switchMode:"+switchMode);

                    // Only switchMode and mode are updated in this case; no tab changes here, and
                    // the log above prints the value from before this assignment.
                    switchMode = msg.arg1;

                    if(switchMode == 0) {
                        mode = PHONE_MUSIC;
                    }else if(switchMode == 1){
                        mode = DEVICE_MUSIC;
                    }else if (switchMode == 2){
                        mode = FM;
                    }else if (switchMode == 3){
                        mode = FM;
                    }else if (switchMode == 4){
                        mode = LINEIN;
                    }else if (switchMode == 5){
                        mode = UDISK;
                    }
                }
                break;
                case 12345: {
                    // Refreshes suspensionState from the controller's light-state byte.
                    suspensionState = mBluetoothControl.getCurrentLightState()& 0xFF;
                    Log.e(TAG,"suspensionState:"+suspensionState);
                    if(suspensionState != -1) {
                        if(suspensionState == 0) {
                        } else {
                            if(1 == suspensionState) {
                            }
                        }
                    }

                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Logs the byte payload of message 30583 as hex; every other message only logs a null line.
     */
    private Handler socketHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 30583:
                    byte[] data = (byte[]) msg.obj;
                    Log.i(TAG, "receive data = " + BufChangeHex.encodeHexStr(data));
                    break;

                default:
                    Log.d(TAG, "receive data = null ");
                    break;
            }
        }

    };


    /**
     * Tag of the tab last selected by updateDevicePlayMode; it starts as phone music.
     */
    protected String mLastTag = PHONE_MUSIC;

    /**
     * Posted 500 ms after the pairing broadcast.
     */
    private final Runnable updatePlayModeListRunnable = new Runnable() {
        @Override
        public void run() {
            MainTaskActivity.this.updatePlayModeList();
        }
    };
    int times = 0;
    /**
     * Does nothing once mPlayModeList exists. Otherwise it asks the controller for its list: with
     * none yet, it sends command 133 and returns without building tabs; with a list, it filters
     * out light and main entries and builds the tabs.
     */
    public  void updatePlayModeList() {
        Log.e(TAG,"- updatePlayModeList -");
        if (mPlayModeList == null) {
            list = mBluetoothControl.getPlayModeInfoList();
            if (list == null) {
                Log.e(TAG, "- updatePlayModeList ==null -");
                mBluetoothControl.tryToSendControlCmd((short) 133);
            } else {
                Log.e(TAG,"- updatePlayModeList !=null -");
                for(int i = 0; i < list.size(); i++){
                    PlayModeInfo info = list.get(i);
                    if(info.mAppName.contains("light")){
                        list.remove(i--);
                    }
                }
                mPlayModeList = getDisplayModeInfo(list);
                prepareForShow(mPlayModeList);
            }
        }
    }
    /**
     * Each call creates a new Timer that posts runUpdate after 500 ms and then every 2000 ms;
     * onPause cancels it, so each call must be balanced by that cancel.
     */
    public void timer(){
        updateTimer = new Timer();
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mMsgHandler.post(runUpdate);
            }
        },500, 2000);
    }

    /**
     * One-shot task 3000 ms later on a timer thread: while list is still null it sends command 133
     * and cancels the timer, otherwise it builds tabs from the cached list, which
     * updatePlayModeList has already filtered.
     */
    public void modeListTimer(){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (list == null) {
                    Log.e(TAG, "- updatePlayModeList ==null -");
                    mBluetoothControl.tryToSendControlCmd((short) 133);
                    timer.cancel();
                } else {
                    Log.e(TAG,"- updatePlayModeList !=null -");
                    mPlayModeList = getDisplayModeInfo(list);
                    prepareForShow(mPlayModeList);
                }

            }
        },3000);
    }

    /**
     * Posts idleRunnable after 100 ms and then every 100 ms until onPause cancels the timer.
     */
    public void idleTimer(){
        idleCmdTimer = new Timer();
        idleCmdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mMsgHandler.post(idleRunnable);
            }
        },100, 100);
    }

    /**
     * Maps a version value to an SDK string and a layout level: 1 gives 1, 2 gives 2, 80 gives 50,
     * and anything else gives 0.
     */
    private void showLayoutVersion(int ver) {
        if (ver == 1) {
            sdkVersion = R.string.CFG_SDK_VERSION_01;
            setVersionMatchLayout(1);
            Log.e(TAG, "------1------");
        }else if (ver ==2){
            sdkVersion = R.string.CFG_SDK_VERSION_02;
            setVersionMatchLayout(2);
            Log.e(TAG, "------2------");
        }else if (ver ==80){
            sdkVersion = R.string.CFG_SDK_VERSION_50;
            setVersionMatchLayout(50);
            Log.e(TAG, "------50-----");
        }else{
            sdkVersion = R.string.CFG_SDK_VERSION;
            setVersionMatchLayout(0);
            Log.e(TAG, "------0------");
        }
    }

    /**
     * Sets four application flags for each level; for example, level 50 gives MatchVersionFlag
     * true, Flag50 false, Flag00 true and the volume seekbar on. Other levels change nothing, but
     * showLayoutVersion passes only 0, 1, 2 and 50.
     */
    private void setVersionMatchLayout(int i) {

        if(i == 0) {
            mApplication.setMatchVersionFlag(false);
            mApplication.setMatchVersionFlag50(true);
            mApplication.setMatchVersionFlag00(false);
            mApplication.setVolumeSeekbar(false);
        } else if(i == 1) {
            mApplication.setMatchVersionFlag(false);
            mApplication.setMatchVersionFlag50(true);
            mApplication.setMatchVersionFlag00(true);
            mApplication.setVolumeSeekbar(true);
        } else if(i == 2){
            mApplication.setMatchVersionFlag(true);
            mApplication.setMatchVersionFlag50(true);
            mApplication.setMatchVersionFlag00(true);
            mApplication.setVolumeSeekbar(true);
        }else if(i == 50){
            mApplication.setMatchVersionFlag(true);
            mApplication.setMatchVersionFlag50(false);
            mApplication.setMatchVersionFlag00(true);
            mApplication.setVolumeSeekbar(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the two version items, which toast a string; false leaves other
        // items unhandled.
        boolean bRet = true;

        switch (item.getItemId()) {
            case R.id.sdk_version:
                Toast.makeText(this, getResources().getString(sdkVersion), Toast.LENGTH_SHORT).show();
                break;
            case R.id.app_version:
                Toast.makeText(this, getResources().getString(R.string.APP_VERSION), Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                bRet = false;
                break;
        }
        return bRet;
    }



    /**
     * Returns the modes to show, without the "main" mode.
     **/

    private List<PlayModeInfo> getDisplayModeInfo(List<PlayModeInfo> modeInfoList) {
        // Returns null for null input; otherwise a new list in input order without entries whose
        // mode name is main, leaving the input list unchanged.
        List<PlayModeInfo> list = null;
        if (modeInfoList != null) {
            list = new ArrayList<PlayModeInfo>();

            for (int i = 0; i < modeInfoList.size(); i++) {
                PlayModeInfo info = modeInfoList.get(i);

                if (!info.mModeName.equals("main")) {

                    list.add(info);
                }
            }
        }

        return list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is broadcast as com.jieli.keycode first, whatever the mode.
        Log.v(TAG, "0612:"+KeyService.parseKeyCode(keyCode));
        Intent k_intent = new Intent("com.jieli.keycode");
        k_intent.putExtra("keycode", keyCode);
        sendBroadcast(k_intent);

        // mode starts empty, so before any mode is known the back key opens the exit dialog here.
        if(keyCode == KeyEvent.KEYCODE_BACK && !mode.equals(PHONE_MUSIC)){
            showExitDialog(R.string.exit_title);
        }
        // In phone music mode the key gets normal handling. In any other mode, volume keys are
        // rebroadcast as device volume actions and true consumes every key, so the system volume
        // does not change.
        if(mode.equals(PHONE_MUSIC)){
            return super.onKeyDown(keyCode, event);
        }else{
            if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                // Reuses k_intent, so the volume broadcast also carries the keycode extra.
                k_intent.setAction("com.jieli.bluetooth.action_volume_up");
                sendBroadcast(k_intent);
                Log.i(TAG, "send Constants.ACTION_VOLUME_UP");
            }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                k_intent.setAction("com.jieli.bluetooth.action_volume_down");
                sendBroadcast(k_intent);
                Log.i(TAG, "send Constants.ACTION_VOLUME_DOWN");
            }
            return true;
        }
    }


    /**
     * Synchronized on the activity. While paused it only keeps arg. Otherwise it reads mode,
     * status and name from the controller; on a mode change it picks the tab and swipe setting and
     * ends a pending switch that reached its target. It then forwards arg to a visible current
     * fragment and the play status to the current activity handler.
     */
    private synchronized void updateDevicePlayMode(Object arg) {
        if (DBG)
            Log.d(TAG, "Main updateDevicePlayMode");
        if (mIsPaused) {
            // Callers pass a Message or the stored mPauseMsgObject, which may still be null.
            mPauseMsgObject = (Message) arg;
        } else {
            byte lastmode = mDevicePlayMode;

            mDevicePlayMode = mBluetoothControl.getDevicePlayMode();
            mDevicePlayStatus = mBluetoothControl.getDevicePlayStatus();
            String name = mBluetoothControl.getPlayModeName(mDevicePlayMode);
            mDevicePlayModeName = name;
            Log.i(TAG, "--------lastmode:"+lastmode+"---mDevicePlayMode:"+mDevicePlayMode+"---name:"+name);
            // A repeated mode 0 counts as a change unless the last tag passed to switchToMode was
            // BLUE, so the tab selection below runs again.
            if(modeName != BLUE && lastmode == 0 && mDevicePlayMode == 0){
                lastmode = -1;
            }
            if (mDevicePlayMode != -1) {
                if (lastmode != mDevicePlayMode) {
                    // Defaults to the Bluetooth tab, which light keeps. Swipe stays on for
                    // bt_case, music and unrecognised names and is turned off for the others.
                    String tab = BLUE;

                    mSwipeTouch.setListenerEnable(true);
                    if(name.equals("bt_case")){
                        tab = PHONE_MUSIC;
                        mSwipeTouch.setListenerEnable(true);
                    }else if(name.equals("music")){
                        tab = DEVICE_MUSIC;
                        mSwipeTouch.setListenerEnable(true);
                    }else if(name.equals("phone_music")){
                        tab = PHONE_MUSIC;
                        mSwipeTouch.setListenerEnable(false);
                    }else if(name.equals("light")){
                        mSwipeTouch.setListenerEnable(false);
                    }else if(name.equals("linein")){
                        tab = LINEIN;
                        mSwipeTouch.setListenerEnable(false);
                    }else if(name.equals("radio")){
                        tab = FM;
                        mSwipeTouch.setListenerEnable(false);
                    }else if(name.equals("udisk")){
                        tab = UDISK;
                        mSwipeTouch.setListenerEnable(false);
                    }
                    // -1 when the tag has no tab yet; the first tab, Bluetooth, is then selected.
                    currentIndex = getModeIndex(tab);

                    Log.i(TAG,"------------currentIndex:"+currentIndex);

                    if (currentIndex != -1) {
                        if(mIsPaused == false) {
                            Log.e(TAG,"currentIndex:"+currentIndex);
                            // Index 0 is the Bluetooth tab, which InitView always adds first;
                            // returning here skips the pending-switch check, the fragment update
                            // and the status message.
                            if (currentIndex == 0) {
                                return;
                            }else{
                                mTabHost.setCurrentTab(currentIndex);
                                // Set after setCurrentTab, so the listener fired by this first
                                // change still sees checkState false and sends no command.
                                checkState=true;
                                mLastTag =	tab;
                            }
                        }
                    } else if(currentIndex == -1) {
                        mTabHost.setCurrentTab(0);
                    }

                    if (mSwitchModeInfo != null) {
                        // A pending switch ends when the device reports its target mode number.
                        if (mSwitchModeInfo.mMode == mDevicePlayMode) {
                            if(mIsPaused == false) {
                                cancelProgressDialogAndDelayHandler();
                                mSwitchModeInfo = null;
                            }
                        }
                    }
                }

                // send the current mode info to the  fragment
                mFragment = mApplication.getCurrentActivityFragment();
                Log.d(TAG, "mFragment=" + mFragment);
                if (mFragment != null && mFragment.isVisible()) {
                    mFragment.updatePlayingInfo(arg);
                }
                // send the play status to the current activity handler
                Handler mCurrentActivityHandler = ((MyApplication) getApplication()).getCurrentActivityHandler();
                // The status travels in arg1, with what left at 0.
                if (mCurrentActivityHandler != null) {
                    Log.v(TAG, "- in act Handler -");
                    Message mMessage = new Message();
                    mMessage.arg1 = mDevicePlayStatus;
                    mCurrentActivityHandler.sendMessage(mMessage);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        Log.e(TAG, "-onResume -");
        connectToNatureService();
        // Cleared before the timers start, so the first runUpdate, 500 ms later, already updates
        // tabs. The service is bound again on every resume.
        mIsPaused = false;
        mBluetoothControl.setMsgHandler(mMsgHandler);
        mApplication.setCurrentActivity(MainTaskActivity.this);
        WindowManager wm = getWindowManager();
        timer();
        idleTimer();
        Display display = wm.getDefaultDisplay();
        // Screen size and model are only logged.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        Log.i(TAG,"----screenWidth:"+screenWidth+"---screenHeight:"+screenHeight);
        String deviceName = Build.MODEL;
        Log.i(TAG,"--手机型号:"+deviceName);

        super.onResume();
    }


    @Override
    protected void onPause() {
        Log.e(TAG, "-onPause -");
        // Set first, so a runUpdate already queued on the handler only stores its message.
        mIsPaused = true;
        // onResume starts both timers again
        updateTimer.cancel();
        // Cancelling stops further posts; a runnable that was already posted still runs once.
        idleCmdTimer.cancel();

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Pops the back stack of the current tab's container fragment; when nothing was popped, or
        // the tag matched none of the seven tags, the exit dialog opens.
        boolean isPop = false;
        Log.i(TAG,"----------onBackPressed");
        String mTab = mTabHost.getCurrentTabTag();

        if(mTab.equals(BLUE)){
            isPop = popTabFragment(BLUE);
        }else if(mTab.equals(PHONE_MUSIC)){
            isPop = popTabFragment(PHONE_MUSIC);
        }else if(mTab.equals(DEVICE_MUSIC)){
            isPop = popTabFragment(DEVICE_MUSIC);
        }else if(mTab.equals(LIGHT)){
            isPop = popTabFragment(LIGHT);
        }else if(mTab.equals(FM)){
            isPop = popTabFragment(FM);
        }else if(mTab.equals(LINEIN)){
            isPop = popTabFragment(LINEIN);
        }else if(mTab.equals(UDISK)){
            isPop = popTabFragment(UDISK);
        }

        if(!isPop){
            showExitDialog(R.string.exit_title);
        }
    }

    private boolean popTabFragment(String tag) {
        // Expects the fragment under this tag to be a BaseContainerFragment; its boolean result
        // decides whether onBackPressed shows the exit dialog.
        FragmentManager fm = getSupportFragmentManager();
        BaseContainerFragment fragment = (BaseContainerFragment) fm
                .findFragmentByTag(tag);
        return fragment.popFragment();

    }

    /**
     * Set by the first disconnect broadcast and never reset in this class, which limits the
     * disconnect dialog to once per activity instance.
     */
    private boolean user_exit=false;

    @Override
    protected void onDestroy() {
        // Dialogs still showing are dismissed so that no window outlives the activity; afterwards
        // the controller's socket is released, the service unbound and the receiver unregistered,
        // while the timers were already cancelled in onPause.
        if (mInfoNoticeDialog != null) {
            if (mInfoNoticeDialog.isShowing()) {
                mInfoNoticeDialog.dismiss();
            }
        }

        if (mDisconnectNoticeDialog != null) {
            if (mDisconnectNoticeDialog.isShowing()) {
                mDisconnectNoticeDialog.dismiss();
            }
        }

        if (mExitDialog != null) {
            if (mExitDialog.isShowing()) {
                mExitDialog.dismiss();
            }
        }

        mBluetoothControl.releaseSocket();
        mContext.unbindService(serviceConnection);

        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Moves the TabWidget out of its LinearLayout parent into a new HorizontalScrollView inserted
     * at position 0, so tabs wider than the screen scroll. The widget is removed before addView
     * because a view can have only one parent.
     */
    private void setTabScroll(){
        tw = (TabWidget)findViewById(android.R.id.tabs);
        ll = (LinearLayout)tw.getParent();

        hs = new HorizontalScrollView(this);
        hs.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        ll.addView(hs, 0);

        ll.removeView(tw);
        hs.addView(tw);
        hs.setHorizontalScrollBarEnabled(false);
    }
    /**
     * <b>
     * <>
     * set up the sliding menu and the tab host
     * </>
     * </b>
     */

    private void InitView()
    {
        Log.i(TAG,"----------onBackPressed");
        slidingMenu = (SlidingMenu)findViewById(R.id.app_main_sliding_menu);
        // Sliding is turned off, but the menu view is still handed to AppMainMenuLeft in onCreate.
        slidingMenu.setSlidingEnabled(false);
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup has to run before any addTab; the Bluetooth tab is added first and stays at index
        // 0.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        setTabHostIndicator(BLUE, R.string.bluetooth_connect,R.drawable.mini_bluetooth,BluetoothFragment.class);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Log.i(TAG, "----------setOnTabChangedListener="+tabId);

                // Only once checkState is set does a tab change reset the two Constants flags and
                // ask the device to switch.
                if(checkState){
                    Constants.BLUETOOTH_PROGRESS_FLAG=false;
                    Constants.UPDATE_CHECKBOX=true;
                    switchToMode(tabId);
                }
            }
        });
    }

    /**
     * Handles a tab change. It stops NatureService playback unless the tab is Bluetooth or both
     * the tab and the current mode are phone music, and it sends a switch only when the tab
     * differs from the device mode and is neither Bluetooth nor the USB case at index 0.
     */
    private void switchToMode(String mTab){

        Log.e(TAG, "A--tag:"+mTab+"---mode:"+mode);
        if(natureBinder != null){
            if (!mTab.equals(PHONE_MUSIC) || !mode.equals(PHONE_MUSIC)) {
                if (!mTab.equals(BLUE)) {
                    if (natureBinder.isPlaying()) {
                        natureBinder.stopPlay();
                    }
                }
            }
        }
        modeName = mTab;

        // These three cases send no command and set BLUETOOTH_FRAGMENT_FLAG instead.
        if(mode.equals(mTab)){
            Constants.BLUETOOTH_FRAGMENT_FLAG=true;
        } else if(mTab.equals(BLUE)){
            Constants.BLUETOOTH_FRAGMENT_FLAG=true;
        }else if(currentIndex ==0 && mode.equals(UDISK)){
            Constants.BLUETOOTH_FRAGMENT_FLAG=true;
        }else if(mTab.equals(LIGHT)){
            // The light tab first switches to FM when an FM tab exists, then to light; each
            // tryToEnterMode call posts its own timeout.
            index = getModeIndex(FM);
            if (index >= 0 && mPlayModeList  != null  &&  mPlayModeList.size() > index) {
                PlayModeInfo info = mPlayModeList.get(index);
                tryToEnterMode(info);
            }
            index = getModeIndex(mTab);
            if (mPlayModeList  != null  &&  mPlayModeList.size() > index) {
                PlayModeInfo info = mPlayModeList.get(index);
                tryToEnterMode(info);
            }
        }else{
            // The tab index lines up with mPlayModeList because prepareForShow put a filler at 0;
            // for example, tabs [blue, phone_music, fm] with list [radio, bt_case, radio] give FM
            // index 2 and entry radio.
            index = getModeIndex(mTab);
            if (mPlayModeList  != null  &&  mPlayModeList.size() > index) {
                PlayModeInfo info = mPlayModeList.get(index);
                tryToEnterMode(info);
            }
        }
    }

    /**
     * Reacts to a mode the device reported: when the tag differs from mode and is neither
     * Bluetooth nor the USB case at index 0, it shows the switching dialog without sending a
     * command.
     */
    private void switchToModePassive(String mTab){
        Log.e(TAG,"B---tag:"+mTab+"---mode:"+mode);
        if(!mode.equals(mTab)){
            if(!mTab.equals(BLUE)){
                if(currentIndex !=0 || !mode.equals(UDISK)) {
                    // A null tag keeps the index from the previous call.
                    if (mTab != null) {
                        index = getModeIndex(mTab);
                    }
                    if (index >= 0) {
                        if (mPlayModeList != null && mPlayModeList.size() > index) {
                            PlayModeInfo info = mPlayModeList.get(index);
                            tryToEnterModePassive(info);
                        }
                    }
                }
            }

        }
    }
    /**
     * Like tryToEnterMode but sends nothing: it records the pending mode, shows the non-cancelable
     * dialog and arms the 5 s timeout.
     */
    private void tryToEnterModePassive(PlayModeInfo info){
        if (null !=  info ) {
            if (DBG)
                Log.d("PassiveModeChange", "Changing to " + info.mModeName);
            mSwitchModeInfo = info;

            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setCancelable(false);
            }

            // Show the ProgressDialog on this thread
            mProgressDialog.setTitle(R.string.progress_mode_change);
            mProgressDialog.setMessage(getString(R.string.progress_set_msg_change)
                    + " [ " + filterLanguage(info) + " ] "
                    + getString(R.string.progress_set_msg_change_wait));
            mProgressDialog.show();
            // Every post adds another callback; removeCallbacks in
            // cancelProgressDialogAndDelayHandler removes all of them at once.
            mMsgHandler.postDelayed(mProgressTimeoutRunnable, SWITCH_DELAY_TIME);
        }
    }
    /**
     * Records the target in mSwitchModeInfo, sends command 132 with the target mode number,
     * repeats it 300 ms later and shows a spinner naming the mode. The dialog closes when
     * updateDevicePlayMode sees the target, when a no-media or light notice cancels it, or after
     * the 5 s timeout.
     */
    private void tryToEnterMode(final PlayModeInfo info) {

        if (null !=  info ) {
            if (DBG)
                Log.d("ModeChange", "Changing to " + info.mModeName);
            mSwitchModeInfo = info;
            mBluetoothControl.tryToSendControlCmd((short) 132, (short) mSwitchModeInfo.mMode, null);

            // send the mode switch command once more after a short delay
            mMsgHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Uses the final info parameter, so the repeat targets this call's mode even
                    // if mSwitchModeInfo changes within the 300 ms.
                    mBluetoothControl.tryToSendControlCmd((short) 132, (short) info.mMode, null);
                }
            }, 300);

            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setCancelable(false);
            }

            // Show the ProgressDialog on this thread
            mProgressDialog.setTitle(R.string.progress_mode_change);
            mProgressDialog.setMessage(getString(R.string.progress_set_msg_change)
                    + " [ " + filterLanguage(info) + " ] "
                    + getString(R.string.progress_set_msg_change_wait));
            mProgressDialog.show();
            mMsgHandler.postDelayed(mProgressTimeoutRunnable, SWITCH_DELAY_TIME);
        }
    }


    private String filterLanguage(PlayModeInfo info) {
        // Maps a mode name to a display label; unknown names fall back to the Bluetooth label and
        // null info returns null, while bt_case and phone_music share one label. This local
        // modeName shadows the field.
        String modeName = null;
        if (info != null) {
            int sid = R.string.bluetooth_connect;

            if(info.mModeName.equals("bt_case")){
                sid = R.string.phone_music;
            }else if(info.mModeName.equals("phone_music")){
                sid = R.string.phone_music;
            }else if(info.mModeName.equals("music")){
                sid = R.string.device_music;
            }else if(info.mModeName.equals("light")){
                sid = R.string.light;
            }else if(info.mModeName.equals("radio")){
                sid = R.string.radio;
            }else if(info.mModeName.equals("linein")){
                sid = R.string.line_in;
            }else if(info.mModeName.equals("udisk")){
                sid = R.string.usb_disk;
            }

            modeName = getResources().getString(sid);
        }
        return modeName;

    }

    private void cancelProgressDialogAndDelayHandler() {
        // The pending timeout is removed right away, but the dialog closes 3500 ms later and
        // mProgressDialog is then set to null, so the next switch builds a fresh dialog; any
        // exception from cancel() is ignored.
        mMsgHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    try {
                        mProgressDialog.cancel();
                    } catch (Exception exception) {
                    }
                }
                mProgressDialog = null;
            }
        }, 3500);
        mMsgHandler.removeCallbacks(mProgressTimeoutRunnable);
    }

    private void showInfoNoticeDialog(String value) {
        // Replaces any showing info notice with a new one that shows only the OK button.
        if (mInfoNoticeDialog != null) {
            if (mInfoNoticeDialog.isShowing()) {
                mInfoNoticeDialog.dismiss();
            }
        }
        mInfoNoticeDialog = new ConfirmDialog(this, value);
        mInfoNoticeDialog.setCanceledOnTouchOutside(false);
        mInfoNoticeDialog.setNotifyVisibility(View.VISIBLE);
        mInfoNoticeDialog.setNotify(getString(R.string.dialog_notify));
        mInfoNoticeDialog.setNotifyIcon(android.R.drawable.ic_dialog_info);
        mInfoNoticeDialog.setDialogOkAndCancelVisibility(View.GONE);
        mInfoNoticeDialog.setDialogOkVisibility(View.VISIBLE);
        mInfoNoticeDialog.setLeft(R.string.dialog_notify_btn_no);
        mInfoNoticeDialog.setRight(R.string.dialog_notify_btn_yes);

        if(!mInfoNoticeDialog.isShowing()){
            mInfoNoticeDialog.show();
        }

        mInfoNoticeDialog.setOnClickListener(new ConfirmDialog.OnDialogClickListener() {

            @Override
            public void onDialogClick(Dialog dialog, int which) {
                if ( which == Dialog.BUTTON_POSITIVE) {
                    // Selects the tab for mode again; because that tag equals mode, the
                    // switchToMode call the change may trigger sends no command.
                    mTabHost.setCurrentTabByTag(mode);
                    mInfoNoticeDialog.dismiss();
                }
            }
        });
    }

    /**
     * Non-cancelable disconnect notice. OK tries to reconnect the socket to the audio-connected
     * device if there is one, then restarts at WelcomeActivity and ends the process.
     */
    private void showDisconnectNoticeDialog(int value) {

        mDisconnectNoticeDialog = new ConfirmDialog(this, value);

        if (mDisconnectNoticeDialog != null) {
            if (mDisconnectNoticeDialog.isShowing()) {
                mDisconnectNoticeDialog.dismiss();
            }
        }

        mDisconnectNoticeDialog.setNotifyVisibility(View.VISIBLE);
        mDisconnectNoticeDialog.setNotify(getString(R.string.dialog_notify));
        mDisconnectNoticeDialog.setNotifyIcon(android.R.drawable.ic_dialog_info);
        mDisconnectNoticeDialog.setDialogOkAndCancelVisibility(View.GONE);
        mDisconnectNoticeDialog.setDialogOkVisibility(View.VISIBLE);
        mDisconnectNoticeDialog.setCancelable(false);

        if(!mDisconnectNoticeDialog.isShowing()){
            mDisconnectNoticeDialog.show();
        }

        mDisconnectNoticeDialog.setOnClickListener(new ConfirmDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, int which) {
                if ( which == Dialog.BUTTON_POSITIVE) {
                    mDisconnectNoticeDialog.dismiss();

                    BluetoothDevice device = mBluetoothControl.getAudioConnectedDevice();
                    if (device != null) {
                        mBluetoothControl.tryToConnectBluetoothSocket(device.getAddress());
                    }

                    Intent welcomeIntent = new Intent(MainTaskActivity.this, WelcomeActivity.class);
                    startActivity(welcomeIntent);
                    finish();
                    System.exit(0);

                }
            }
        });
    }

    /**
     * Non-cancelable notice with only an OK button, which just dismisses it.
     */
    private void showBusyNoticeDialog(int value) {

        mBusyDialog = new ConfirmDialog(this, value);

        if (mBusyDialog != null) {
            if (mBusyDialog.isShowing()) {
                mBusyDialog.dismiss();
            }
        }

        mBusyDialog.setNotifyVisibility(View.VISIBLE);
        mBusyDialog.setNotify(getString(R.string.dialog_notify));
        mBusyDialog.setNotifyIcon(android.R.drawable.ic_dialog_info);
        mBusyDialog.setDialogOkAndCancelVisibility(View.GONE);
        mBusyDialog.setDialogOkVisibility(View.VISIBLE);
        mBusyDialog.setCancelable(false);

        if(!mBusyDialog.isShowing()){
            mBusyDialog.show();
        }

        mBusyDialog.setOnClickListener(new ConfirmDialog.OnDialogClickListener() {

            @Override
            public void onDialogClick(Dialog dialog, int which) {
                if ( which == Dialog.BUTTON_POSITIVE) {
                    mBusyDialog.dismiss();
                }
            }
        });
    }

    /**
     * Restarts the 5 s timeout from now, but only while the dialog is showing.
     */
    private void resetProgressDialogDelayHandler() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mMsgHandler.removeCallbacks(mProgressTimeoutRunnable);
            mMsgHandler.postDelayed(mProgressTimeoutRunnable, SWITCH_DELAY_TIME);
        }
    }

    /**
     * Fires SWITCH_DELAY_TIME after a switch that got no confirmation; it closes the dialog but
     * leaves mSwitchModeInfo set.
     */
    private final Runnable mProgressTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelProgressDialogAndDelayHandler();
        }
    };


    /**
     * Yes/no exit confirmation; yes finishes this activity, clears the application's activity list
     * and ends the process. Only the positive button is handled in this listener.
     */
    private void showExitDialog(int value) {

        mExitDialog = new ConfirmDialog(this, value);

        if (mExitDialog != null) {
            if (mExitDialog.isShowing()) {
                mExitDialog.dismiss();
            }
        }
        mExitDialog.setNotifyVisibility(View.VISIBLE);
        mExitDialog.setNotify(getString(R.string.dialog_notify));
        mExitDialog.setNotifyIcon(android.R.drawable.ic_dialog_info);
        mExitDialog.setDialogOkAndCancelVisibility(View.VISIBLE);
        mExitDialog.setLeft(R.string.dialog_notify_btn_no);
        mExitDialog.setRight(R.string.dialog_notify_btn_yes);

        if(!mExitDialog.isShowing()){
            mExitDialog.show();
        }

        mExitDialog.setOnClickListener(new ConfirmDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, int which) {
                if ( which == Dialog.BUTTON_POSITIVE) {
                    mExitDialog.dismiss();
                    finish();
                    mApplication.clearAllActivity();
                    System.exit(0);
                }
            }
        });
    }

    private void prepareForShow(List<PlayModeInfo> ls) {
        // Inserts a copy of the last entry at the front so that positions match tab indexes, with
        // position 0 standing for the Bluetooth tab, and showView starts at 1; for example,
        // [bt_case, music] becomes [music, bt_case, music]. The list passed in is modified, and an
        // empty one adds no tabs.
        if (ls.size() > 0) {

            PlayModeInfo tmp = ls.get(ls.size()- 1);
            ls.add(0, tmp);

            showView(ls);

            setTabsWidth();
        }
    }

    private void showView(List<PlayModeInfo> mPlayModeLs) {
        // Adds one tab per mode name from index 1 on; unknown names add nothing, and
        // setTabHostIndicator skips a tag that is already present.
        for (int i = 1; i < mPlayModeLs.size(); i++) {
            String name = mPlayModeLs.get(i).mModeName;

            if(name.equals("bt_case")){
                setTabHostIndicator(PHONE_MUSIC, R.string.phone_music,R.drawable.mini_phone_music,PhoneMusicFragment.class);
            }else if(name.equals("phone_music")){
                setTabHostIndicator(PHONE_MUSIC, R.string.phone_music,R.drawable.mini_phone_music,PhoneMusicFragment.class);
            }else if(name.equals("music")){
                setTabHostIndicator(DEVICE_MUSIC, R.string.device_music,R.drawable.mini_device_music,DeviceMusicFragment.class);
            }else if(name.equals("radio")){
                setTabHostIndicator(FM, R.string.radio,R.drawable.mini_fm,RadioFragment.class);
            }else if(name.equals("linein")){
                setTabHostIndicator(LINEIN, R.string.line_in,R.drawable.mini_linein,LineinFragment.class);
            }else if(name.equals("light")){
                setTabHostIndicator(LIGHT, R.string.light,R.drawable.mini_light,LightControlFragment.class);
            }else if(name.equals("udisk")){
                setTabHostIndicator(UDISK, R.string.usb_disk,R.drawable.mini_udisk,UdiskFragment.class);
            }
        }

    }
    /**
     * set tab width equal
     */
    @SuppressWarnings("deprecation")
    private void setTabsWidth() {
        // Each tab gets 2/9 of the screen width, with the multiply done first so integer division
        // keeps precision; for example, 1080 px gives 240 px, so four and a half tabs fit and the
        // rest scroll.
        Display mDsp = this.getWindowManager().getDefaultDisplay();
        int screenWidth = mDsp.getWidth();
        for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++){
            mTabHost.getTabWidget().getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 9, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Linear search that returns the position of tag in mModeNameList, or -1 when the tag is
     * absent or no tab exists yet.
     */
    private int  getModeIndex(String tag) {
        if (mModeNameList != null) {
            int index = 0;
            for (String name : mModeNameList) {
                if (!name.equals(tag)) {
                    index++;
                } else {
                    return index;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Creates the list on first use; only setTabHostIndicator calls it, so the order follows the
     * tabs in mTabHost.
     */
    private void addMode(String name) {
        if (mModeNameList == null) {
            mModeNameList = new ArrayList<String>();
        }
        mModeNameList.add(name);
    }

    /**
     * <b>
     * <>
     * set the tab tag and the indicate text content
     * </>
     * </b>
     */
    private void setTabHostIndicator(String tabTag,int txtID,int imgID,Class<?> cls) {

        // The index check keeps tags unique, and mTabHost and mModeNameList grow together so their
        // positions stay in step.
        if (-1 != getModeIndex(tabTag)) {
            Log.i(TAG, "Mode " + tabTag + " is exist!");
        } else {
            addMode(tabTag);
            mTabHost.addTab(setIndicator(this,mTabHost.newTabSpec(tabTag), R.drawable.tab_indicator_gen,txtID
                    ,imgID), cls, null);
        }
    }

    private TabHost.TabSpec setIndicator(Context ctx, TabHost.TabSpec spec,
                                 int resid, int txtId, int imgId) {
        // Inflates tab_item without a parent, sets its background, label and icon, and uses it as
        // the tab's custom indicator view.
        View v = LayoutInflater.from(ctx).inflate(R.layout.tab_item, null);
        v.setBackgroundResource(resid);
        TextView tv = (TextView) v.findViewById(R.id.txt_tabtxt);
        ImageView img = (ImageView) v.findViewById(R.id.img_tabtxt);
        tv.setText(txtId);
        img.setBackgroundResource(imgId);
        return spec.setIndicator(v);

    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        Log.i(TAG,"onActivityResult:"+requestcode);
        // Checked in order: request 0xd4 sets the connect flag and clears the progress flag,
        // request 1000 with result 1001 is ignored, and any other RESULT_OK restarts at
        // WelcomeActivity and finishes this activity; 0xd4 wins even when the result is RESULT_OK.
        if (requestcode == 0xd4) {
            Constants.BLUETOOTH_CONNECT_FLAG=true;
            Constants.BLUETOOTH_PROGRESS_FLAG=false;
        }else if((requestcode ==1000) && (resultcode == 1001)){
        }else if(resultcode == RESULT_OK){
            Intent welcomeIntent =new Intent(MainTaskActivity.this,WelcomeActivity.class);
            startActivity(welcomeIntent);
            MainTaskActivity.this.finish();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScreenTouch(MotionEvent event) {
    }

    @Override
    public void onSwipeRight() {
        // Full-width swipes are only logged.
        Log.d(TAG, "onSwipeRight");

    }

    @Override
    public void onSwipeLeft() {
        Log.d(TAG, "onSwipeLeft");
    }

    @Override
    public void onSwipeTop() {

    }

    @Override
    public void onSwipeBottom() {

    }

    @Override
    public void onSwipeHalfRight() {
        // Half swipes send control command 1 to the right and 0 to the left; SwipeTouch delivers
        // them under the listener setting that updateDevicePlayMode chooses for each mode.
        Log.e(TAG, "onSwipeHalfRight");
        mBluetoothControl.tryToSendControlCmd((short) 1);
    }

    @Override
    public void onSwipeHalfLeft() {
        Log.e(TAG, "onSwipeHalfLeft");
        mBluetoothControl.tryToSendControlCmd((short) 0);

    }



}
