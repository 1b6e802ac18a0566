/*
 * Drives the FM radio screen of a Bluetooth-connected device. It shows the playing frequency on a
 * scrollable dial and a large label, lists the device's saved stations, and turns dial gestures,
 * list taps, long presses and button clicks into control commands sent through mBluetoothControl.
 * Device state comes back through updatePlayingInfo, which refreshes the frequency views,
 * play/pause button, list highlight, volume and popup window. Volume broadcasts, handled only
 * between onResume and onPause, change a local volume that a Handler sends to the device after a
 * 300 ms pause. The shared flags Constants.UPDATE_VOLUME and Constants.UPDATE_BTN stop device
 * reports from overwriting a volume or button state the user just changed.
 */
package com.dordaro.frahm.subfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordaro.frahm.BaseContainerFragment;
import com.dordaro.frahm.InformationActivity;
import com.dordaro.frahm.MyApplication;
import com.dordaro.frahm.R;
import com.dordaro.frahm.lib.Constants;
import com.dordaro.frahm.lib.MyWindowManager;
import com.dordaro.frahm.lib.ScrollRadioView;
import com.dordaro.frahm.lib.Topbar;
import com.dordaro.frahm.popwindow.RadioPopWindow;
import com.dordaro.frahm.utils.ConfigManager;
import com.dordaro.frahm.utils.ConfirmDialog;
import com.dordaro.frahm.utils.SwipeListView;
import com.jieli.bluetoothcontrol.DataTypeChangeHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gets dial callbacks through OnValueChangeListener and clicks on the bottom bar, more icon and
 * play button through OnClickListener. mBluetoothControl is inherited and is the single channel
 * for every device read and command here.
 */
public class SubRadioFragment extends BaseContainerFragment implements View.OnClickListener, ScrollRadioView.OnValueChangeListener {
    public static final String TAG = "SubRadioFragment";
    private View convertView;
    private RadioPopWindow radioPopWindow = null;
    private RelativeLayout bottomState;
    private ImageView moreIcon;
    private Button btnStartStop;
    private ProgressDialog searchChannelProgressDialog;//调频等待的过渡对话框
    private TextView currentRadio;
    private MyApplication myApplication;
    private Context mContext;
    private TextView mTextViewOfFrequency;
    private ScrollRadioView mScrollRadioView;
    private byte mDevicePlayStatus = -1;
    private float frequency;
    /**
     * Local copy of the device volume. The broadcast receiver keeps it within 0..MAX_VOLUME, and
     * updatePlayingInfo overwrites it from the device only while Constants.UPDATE_VOLUME is true.
     */
    private int currentProgress;
    /**
     * Debounce delay. Each volume key press cancels the pending send and reschedules it, so a
     * burst of presses within 300 ms sends one command carrying the last value.
     */
    private final long DELAY_TIME = 300;
    private final int MSG_UPDATE_VOLUME = 0xc1;
    private final int MAX_VOLUME = 30;

    /**
     * Reacts to the two volume actions registered in registerBroadcastReceiver by stepping the
     * local volume, scheduling the device update, mirroring the value in the popup and showing a
     * short toast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive:" + action);
            if (action.equals("com.jieli.bluetooth.action_volume_up")) {
                // Clearing the flag stops updatePlayingInfo from replacing the value being changed
                // here with the device's older volume report. Within this class, onResume sets it
                // back to true.
                Constants.UPDATE_VOLUME = false;
                Log.i(TAG, "receive Constants.ACTION_VOLUME_UP--currentProgress:" + currentProgress);
                // Clamped at the top: at 30 the increment gives 31, which is pulled back to 30, so
                // repeated presses at maximum resend 30.
                currentProgress++;
                if (currentProgress > MAX_VOLUME)
                    currentProgress = MAX_VOLUME;
                // Dropping the queued message before posting a new one is what makes the send
                // happen once, after the last press.
                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_VOLUME, currentProgress), DELAY_TIME);
                // The popup is created lazily here too, so the volume is recorded in it even if
                // the user has never opened it.
                if (radioPopWindow == null)
                    radioPopWindow = new RadioPopWindow(mContext, mBluetoothControl);
                radioPopWindow.updateVolumeStatus(currentProgress);
                showToastShort(getString(R.string.current_volume, currentProgress));
            } else if (action.equals("com.jieli.bluetooth.action_volume_down")) {
                Constants.UPDATE_VOLUME = false;
                // Clamped at the bottom: at 0 the decrement gives -1, which is reset to 0.
                currentProgress--;
                if (currentProgress < 0)
                    currentProgress = 0;
                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_VOLUME, currentProgress), DELAY_TIME);
                if (radioPopWindow == null)
                    radioPopWindow = new RadioPopWindow(mContext, mBluetoothControl);
                radioPopWindow.updateVolumeStatus(currentProgress);
                showToastShort(getString(R.string.current_volume, currentProgress));
            }

        }
    };

    /**
     * Handler bound to the looper of the thread that constructs the fragment, so its messages run
     * there in posting order.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12312:
                    // Reads the device volume. If it differs from the local copy, the local copy
                    // adopts it and the popup shows it, but only when the popup is on screen.
                    mBluetoothControl.getPlayModeName(mBluetoothControl.getDevicePlayMode());
                    {
                        int vol = mBluetoothControl.getDevicePlayVolume();
                        if (currentProgress != vol) {
                            currentProgress = vol;
                            if (radioPopWindow != null && radioPopWindow.isShowing()) {
                                radioPopWindow.changeVolume(currentProgress & 0xFF);
                            }
                        }
                    }
                    break;
                case MSG_UPDATE_VOLUME:
                    // The volume goes out as a single byte, and & 0xFF keeps its low eight bits,
                    // so 30 is sent as 30. The branch below sends 0 whenever the value is zero or
                    // less.
                    byte[] volume = {(byte) (currentProgress & 0xFF)};// 当前音量
                    if (currentProgress > 0) {
                        mBluetoothControl.tryToSendControlCmd((short) 131, volume);
                    } else if (currentProgress <= 0) {
                        byte[] minVolume = {0};
                        mBluetoothControl.tryToSendControlCmd((short) 131, minVolume);
                    }
                    break;
                case 0x3021:
                    // Relays this message code as an app-wide broadcast and carries no data.
                    Intent intent = new Intent("com.jieli.phone.music.device.media.no.ready");
                    mContext.sendBroadcast(intent);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept because initUIAndListener looks up every view from it.
        convertView = inflater.inflate(R.layout.radio_mode_fragment, container, false);
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "---onActivityCreated---");
        // Order matters here. Views are bound first, then the adapter is built from the device's
        // station list, then rows are flagged for the current frequency. updateUI and the list
        // click handler both rely on mScrollRadioView and mStationListAdapter already existing.
        myApplication = (MyApplication) getActivity().getApplication();
        mContext = getActivity();
        initUIAndListener();
        initStationList();
        showStationList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with registerBroadcastReceiver in onResume, so volume broadcasts are handled
        // only while the fragment is resumed.
        if (mReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "---onResume---");
        // Both suppression flags are re-enabled on resume, so device reports again drive the
        // volume and the play button.
        Constants.UPDATE_VOLUME = true;
        // Sets the dial's lower bound to 87.5 MHz, the same value getShownFrequencyNoMHz yields
        // for 875.
        mScrollRadioView.setMinValue(87.5f);

        MyWindowManager.showSmallWindow(mContext);
        registerBroadcastReceiver();
        Constants.UPDATE_BTN = true;
    }


    /**
     * Registers the same mReceiver instance for the two volume actions. It does nothing when the
     * fragment is detached, because there is no activity to register with.
     */
    public void registerBroadcastReceiver() {
        Log.i(TAG, "getActivity():" + getActivity());
        if (getActivity() != null) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("com.jieli.bluetooth.action_volume_up");
            myIntentFilter.addAction("com.jieli.bluetooth.action_volume_down");
            Log.i(TAG, "mReceiver");
            // 注册广播
            getActivity().registerReceiver(mReceiver, myIntentFilter);
        }

    }

    @Override
    public void onDestroyView() {
        // The popup and the dialogs are dismissed before the view is torn down, so none outlives it.
        if (radioPopWindow != null && radioPopWindow.isShowing()) {
            radioPopWindow.dismiss();
        }
        if (radioDelOrSaveDialog != null && radioDelOrSaveDialog.isShowing()) {
            radioDelOrSaveDialog.dismiss();
        }
        if (radioDelDialog != null && radioDelDialog.isShowing()) {
            radioDelDialog.dismiss();
        }
        if (searchChannelProgressDialog != null && searchChannelProgressDialog.isShowing()) {
            searchChannelProgressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onChange(ScrollRadioView view, int oVal, float nVal) {

        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onActionUp(float nVal) {

        // Example: releasing the dial at 98.7 gives about 987.0f, possibly 986.99994. The "##0"
        // pattern rounds that to "987" and parses it to 987. The command carries the byte 7
        // followed by bytes 0 and 1 of little_intToByte(987, 2).
        float freq = nVal * 10;
        Log.e("Nike", "onActionUp==>frequency:" + Integer.valueOf(new DecimalFormat("##0").format(freq)));
        byte[] hz = {
                7,
                DataTypeChangeHelper.little_intToByte(Integer.valueOf(new DecimalFormat("##0").format(freq)), 2)[0],
                DataTypeChangeHelper.little_intToByte(Integer.valueOf(new DecimalFormat("##0").format(freq)), 2)[1],};
        mBluetoothControl.tryToSendControlCmd((short) 1, (short) 3, (short) 3, hz);
    }

    @Override
    public void onFling(float nVal) {
        // Identical to onActionUp, so a fling also tunes to the value where the dial lands.
        float freq = nVal * 10;
        Log.e("Nike", "onFling==>frequency:" + Integer.valueOf(new DecimalFormat("##0").format(freq)));
        byte[] hz = {
                7,
                DataTypeChangeHelper.little_intToByte(Integer.valueOf(new DecimalFormat("##0").format(freq)), 2)[0],
                DataTypeChangeHelper.little_intToByte(Integer.valueOf(new DecimalFormat("##0").format(freq)), 2)[1],};
        mBluetoothControl.tryToSendControlCmd((short) 1, (short) 3, (short) 3, hz);
    }


    // 通过频率值得到不带单位的频率字符串，
    // 比如传入 875，885，895,输出字符串87.5,88.5,89.5
    private static String getShownFrequencyNoMHz(int mCurrentPlayingFrequency) {
        // Integer division gives the MHz part and the remainder gives the tenth. For example, 1085
        // becomes "108" + "." + "5" = "108.5", and 0 becomes "0.0".
        return (mCurrentPlayingFrequency / 10) + "." + (mCurrentPlayingFrequency % 10);
    }

    @Override
    public void updatePlayingInfo(Object obj) {
        super.updatePlayingInfo(obj);
        // The status is read once and handed to updatePlayPauseButton only while UPDATE_BTN is
        // true, which a tap on the play button turns off.
        byte status = mBluetoothControl.getDevicePlayStatus();
        updateUI();

        if (Constants.UPDATE_VOLUME) {
            currentProgress = mBluetoothControl.getDevicePlayVolume();
        }
        Log.i(TAG, "---currentProgress:" + currentProgress);
        Log.i(TAG, "--------updatePlayingInfo--status:" + status);
        if (Constants.UPDATE_BTN) {
            updatePlayPauseButton(status);
        }
        // The 1-based channel index goes to the adapter, which highlights the row at position
        // channel - 1.
        currentChannel = mBluetoothControl.getRadioPlayingFrequencyIndex();
        Log.e(TAG, "0608==>currentChannel:" + currentChannel);
        if (mStationListAdapter != null) {
            mStationListAdapter.setCurrentChannel(currentChannel);
        }
        // The popup, once created, is rebound to the current context and control and redrawn on
        // every update. The listener set here only logs.
        if (radioPopWindow != null) {
            radioPopWindow.setRadioPopWindow(mContext, mBluetoothControl);
            radioPopWindow.updateUI();
            radioPopWindow.setUpdateStateListener(new RadioPopWindow.OnUpdateStateListener() {
                @Override
                public void set() {
                    Log.e(TAG, "--------setUpdateStateListener--------");
                }
            });
        }
    }

    @Override
    public void updatePlayPauseButton(byte status) {
        // Status 8 (playing) shows the pause icon and 9 shows the play icon. Any other status
        // leaves the button as it was.
        switch (status) {
            case 8:                        // 播放状态，更新
                btnStartStop.setBackgroundResource(R.drawable.pause_drawable);
                btnStartStop.setEnabled(true);
                break;
            case 9:
                btnStartStop.setBackgroundResource(R.drawable.play_drawable);
                btnStartStop.setEnabled(true);
                break;
        }

    }

    /**
     * Frequency in tenths of MHz, for example 876 for 87.6. It stays 0 until updateUI receives a
     * value in its accepted range.
     */
    private int mCurrentPlayingFrequency;// 当前电台的频率点，87.6,87.7,...108.0
    /**
     * Each map holds the keys station_index, station_frequency and station_selected.
     */
    private List<Map<String, Integer>> mStationList; // 存储收藏了的电台的频率
    private StationListAdapter mStationListAdapter;
    /**
     * 1-based index of the playing saved station. Zero or less means no row is highlighted.
     */
    private short currentChannel;

    /**
     * Syncs the screen with the device. It opens or closes the search dialog from the status, then
     * updates the stored frequency, the label, the dial and the station list.
     */
    private void updateUI() {
        if (mBluetoothControl.getDevicePlayStatus() == 5) { // 正在搜索
            showSearchChannelProgressDialog();
        } else {// 不需要搜索了
            if (searchChannelProgressDialog != null && searchChannelProgressDialog.isShowing()) {
                searchChannelProgressDialog.cancel();
            }
        }
        short frequency = mBluetoothControl.getRadioPlayingFrequency();// 获取当前电台的频率
        Log.e(TAG, "frequency:" + frequency);
        // Only values from 870 up to but not including 1090 are taken. 1085 is accepted, while
        // 1090 or 0 keeps the previous frequency.
        if (frequency >= 870 && frequency < 1090) {
            mCurrentPlayingFrequency = frequency;// 保存当前频率的变量
        }

        mStationList = mBluetoothControl.getRadioStationInfoList();// 获取存储了的电台频率列表
        // 保存当前频率
        ConfigManager.getInstance(mContext).saveCurrentFrequency(Float.valueOf(getShownFrequencyNoMHz(mCurrentPlayingFrequency).replaceAll("[,]", ".")));
        mTextViewOfFrequency.setText(getShownFrequencyNoMHz(mCurrentPlayingFrequency).replaceAll("[,]", "."));// 设置放大的频率值，如：87.6,87.7..103.8,103.9,104.0
        currentRadio.setText(getShownFrequency(mCurrentPlayingFrequency).replaceAll("[,]", "."));

        // The dial is not moved while the frequency is still 0, that is, before any valid reading,
        // because "0.0" parses to 0.
        if (Float.valueOf(getShownFrequencyNoMHz(mCurrentPlayingFrequency).replaceAll("[,]", ".")) != 0) {
            mScrollRadioView.setSelectedValue(Float.valueOf(getShownFrequencyNoMHz(mCurrentPlayingFrequency).replaceAll("[,]", ".")));
        }
        // Both branches give the adapter the fresh device list. Only a non-empty list also gets
        // the row matching the current frequency flagged.
        if (mStationList != null && mStationList.size() > 0) { // 先设置好频率列表的序号
            mStationListAdapter.refresh(mStationList);
            setStationSelected(mCurrentPlayingFrequency);// 选择当前的电台为选中状态
        } else {
            mStationListAdapter.refresh(mStationList);
        }
    }

    private void showSearchChannelProgressDialog() {
        // A new dialog is built only when none is showing, so repeated updates in status 5 do not
        // stack dialogs.
        if (searchChannelProgressDialog == null || !searchChannelProgressDialog.isShowing()) {
            searchChannelProgressDialog = new ProgressDialog(getActivity());
            searchChannelProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
            searchChannelProgressDialog.setTitle(R.string.mProgressDialog_title);
            searchChannelProgressDialog.setMessage(getResources().getString(R.string.mProgressDialog_msg));// 设置ProgressDialog 提示信息
            searchChannelProgressDialog.setIndeterminate(false);// 设置ProgressDialog的进度条是否不明确
            searchChannelProgressDialog.setCancelable(false);// 设置ProgressDialog 是否可以按退回按键取消
            // 监听键盘按下事件，用于停止调频
            searchChannelProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean mResult = false;
                    // Back is consumed and sends command 17997 to the device. Since the dialog is
                    // not cancelable, it closes when updateUI sees a status other than 5, or in
                    // onDestroyView.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // 取消
                        mBluetoothControl.tryToSendControlCmd((short) 17997);
                        mResult = true;
                    }
                    return mResult;
                }
            });
            searchChannelProgressDialog.show();// 显示
        }
    }

    /**
     * Binds views from convertView, so it must run after onCreateView. A long press on the large
     * frequency label opens the save/delete prompt for the current frequency.
     */
    public void initUIAndListener() {
        Topbar mTopbar = (Topbar) convertView.findViewById(R.id.top_bar);
        mTopbar.setLeftVisible(false);
        mTopbar.setTitle(R.string.radio);
        mTopbar.setRightVisible(true);
        mTopbar.setRightIcon(R.drawable.ic_info);
        mTopbar.setOnRightClickListener(new Topbar.OnRightClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InformationActivity.class));
            }
        });
        bottomState = (RelativeLayout) convertView.findViewById(R.id.bottom_state);
        bottomState.setOnClickListener(this);
        moreIcon = (ImageView) convertView.findViewById(R.id.more_icon);
        moreIcon.setOnClickListener(this);
        btnStartStop = (Button) convertView.findViewById(R.id.btnStartStop);

        btnStartStop.setOnClickListener(this);
        mTextViewOfFrequency = (TextView) convertView.findViewById(R.id.tv_radio_frequency);
        mScrollRadioView = (ScrollRadioView) convertView.findViewById(R.id.mScrollRadioView);
        mScrollRadioView.setOnValueChangeListener(this);
        currentRadio = (TextView) convertView.findViewById(R.id.current_radio);

        mTextViewOfFrequency.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showRadioSaveOrDelDialog(mCurrentPlayingFrequency);
                return true;
            }
        });
    }

    /**
     * Found in the activity's view hierarchy rather than convertView, which works only once the
     * fragment view is attached, as it is by onActivityCreated.
     */
    private SwipeListView ls_stations;

    /***
     * 设置收藏列表项
     */
    @SuppressWarnings("unchecked")
    private void initStationList() {
        // Takes the device's saved list and keeps a shallow ArrayList copy. The cast requires the
        // device list to be an ArrayList, and the maps inside stay shared with it. It is also
        // re-run after delete commands to rebuild the adapter.
        mStationList = mBluetoothControl.getRadioStationInfoList();
        if (mStationList != null) {
            mStationList = (List<Map<String, Integer>>) ((ArrayList<Map<String, Integer>>) mStationList).clone();
        }
        ls_stations = (SwipeListView) getActivity().findViewById(R.id.ls_stations);
        // The right pane of each row is sized to the swipe list's reveal width, and a click there
        // asks to delete that row's station by its frequency.
        mStationListAdapter = new StationListAdapter(getActivity(), mStationList, R.layout.listview_item_radio_stations, new String[] {"station_index", "station_frequency"}, new int[] {R.id.tv_radio_station_index,
                R.id.tv_radio_station_frequency}, ls_stations.getRightViewWidth(), new StationListAdapter.IOnItemRightClickListener() {
            @Override
            public void onRightClick(View v, int position) {
                checkToDeleteStation(mStationListAdapter.getList().get(position).get("station_frequency"));
            }
        }, currentChannel);

        if (mStationListAdapter != null && ls_stations != null) {
            ls_stations.setAdapter(mStationListAdapter);
            ls_stations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap first realigns the dial with the current frequency, then asks the
                    // device to play the tapped station.
                    if (Float.valueOf(getShownFrequencyNoMHz(mCurrentPlayingFrequency).replaceAll("[,]", ".")) != 0) {
                        mScrollRadioView.setSelectedValue(Float.valueOf(getShownFrequencyNoMHz(mCurrentPlayingFrequency).replaceAll("[,]", ".")));
                    }
                    tryToPlayStation(mStationListAdapter.getList().get(position).get("station_frequency"));
                }
            });

            // Returning false leaves every touch to the SwipeListView's own handling.
            ls_stations.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

    /**
     * Sets station_selected to 1 on rows whose frequency equals the current one and 0 elsewhere,
     * then redraws. For example, with current 1085, only the 1085 row gets 1. While the frequency
     * is 0, the flags are left untouched.
     */
    private void showStationList() {
        if (mStationList != null && mStationList.size() > 0) {
            if (mCurrentPlayingFrequency != 0) {
                if (mStationList != null && mStationList.size() > 0) {
                    for (int i = 0; i < mStationList.size(); i++) {
                        Map<String, Integer> map = mStationList.get(i);
                        if (mCurrentPlayingFrequency == map.get("station_frequency")) {
                            map.put("station_selected", 1);
                        } else {
                            map.put("station_selected", 0);
                        }
                    }
                }
            }
            mStationListAdapter.refresh(mStationList);
        }
    }

    // 查找当前频率在电台列表的位置
    private int getStationIndex(int frequency) {
        // Returns the station_index stored in the map, not the list position, or -1 if the
        // frequency is not saved. For example, with [{1, 875}, {2, 1085}], 1085 gives 2.
        if (mStationList != null) {
            for (int i = 0; i < mStationList.size(); i++) {
                Map<String, Integer> map = mStationList.get(i);
                if (frequency == map.get("station_frequency")) {// 在列表里
                    return map.get("station_index");
                }
            }
        }
        return -1;
    }

    private void showRadioSaveOrDelDialog(final int frequency) {
        // The index decides the mode: -1 offers to save the frequency, and any other value offers
        // to delete that saved station.
        final int index = getStationIndex(frequency);
        String info;
        if (index == -1) {
            info = getResources().getString(R.string.save_the_radio) + " " + getShownFrequency(mCurrentPlayingFrequency) + " ?";
        } else {
            info = getResources().getString(R.string.delete_the_radio) + " (" + getResources().getString(R.string.radio_fq) + "  " + index + "  " + getShownFrequency(mCurrentPlayingFrequency) + ") ?";
        }
        radioDelOrSaveDialog = new ConfirmDialog(getActivity());
        if (radioDelOrSaveDialog != null && radioDelOrSaveDialog.isShowing()) {// 对话框已经弹出
            radioDelOrSaveDialog.dismiss();
        }
        radioDelOrSaveDialog.setNotifyVisibility(View.VISIBLE);
        radioDelOrSaveDialog.setNotify(index == -1 ? getString(R.string.builder_save_radio) : getString(R.string.dialog_notify_radio_title));
        radioDelOrSaveDialog.setMessage(info);
        radioDelOrSaveDialog.setNotifyIcon(android.R.drawable.ic_dialog_info);
        radioDelOrSaveDialog.setDialogOkAndCancelVisibility(View.VISIBLE);
        radioDelOrSaveDialog.setLeft(R.string.dialog_notify_btn_no);
        radioDelOrSaveDialog.setRight(R.string.dialog_notify_btn_yes);
        if (!radioDelOrSaveDialog.isShowing()) {
            radioDelOrSaveDialog.show();
        }
        radioDelOrSaveDialog.setOnClickListener(new ConfirmDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, int which) {
                // Yes on an unsaved frequency sends byte 4 plus the frequency's two bytes. No
                // clears the row selection, because frequency 0 gets the flag only on rows stored
                // with frequency 0.
                if (which == Dialog.BUTTON_POSITIVE) {
                    if (index == -1) { // 添加到收藏列表
                        byte[] param = {4, DataTypeChangeHelper.little_intToByte(frequency, 2)[0], DataTypeChangeHelper.little_intToByte(frequency, 2)[1],};
                        mBluetoothControl.tryToSendControlCmd((short) 1, (short) 3, (short) 3, param);
                    } else { // 对应的收藏序号为index,删除这个index的电台
                        // Deletion is addressed by station index, not frequency, and the adapter
                        // is rebuilt straight afterwards from the device's list.
                        byte[] param = {5, DataTypeChangeHelper.little_intToByte(index, 2)[0], DataTypeChangeHelper.little_intToByte(index, 2)[1],};
                        mBluetoothControl.tryToSendControlCmd((short) 1, (short) 3, (short) 3, param);
                        initStationList();
                    }
                } else if (which == Dialog.BUTTON_NEGATIVE) {
                    setStationSelected(0);
                }
            }
        });
    }

    private ConfirmDialog radioDelDialog;// 删除
    private ConfirmDialog radioDelOrSaveDialog;// 是否保存,或者删除弹出的对话框

    /**
     * Confirmation for a swipe-delete. Yes sends byte 5 with the station index's two bytes and
     * rebuilds the list, and No clears the row selection.
     */
    private void showRadioDelDialog(final int frequency, final int index) {
        radioDelDialog = new ConfirmDialog(getActivity());
        if (radioDelDialog != null && radioDelDialog.isShowing()) {// 对话框已经弹出
            radioDelDialog.dismiss();
        }
        radioDelDialog.setNotifyVisibility(View.VISIBLE);
        radioDelDialog.setNotify(getString(R.string.dialog_notify_radio_title));
        radioDelDialog.setMessage(getResources().getString(R.string.delete_the_radio) + getShownFrequency(frequency) + " ?");
        radioDelDialog.setNotifyIcon(android.R.drawable.ic_dialog_info);
        radioDelDialog.setDialogOkAndCancelVisibility(View.VISIBLE);
        radioDelDialog.setLeft(R.string.dialog_notify_btn_no);
        radioDelDialog.setRight(R.string.dialog_notify_btn_yes);
        if (!radioDelDialog.isShowing()) {
            radioDelDialog.show();
        }
        radioDelDialog.setOnClickListener(new ConfirmDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, int which) {
                if (which == Dialog.BUTTON_POSITIVE) {
                    byte[] param = {5, DataTypeChangeHelper.little_intToByte(index, 2)[0], DataTypeChangeHelper.little_intToByte(index, 2)[1],};
                    mBluetoothControl.tryToSendControlCmd((short) 1, (short) 3, (short) 3, param);
                    initStationList();
                } else if (which == Dialog.BUTTON_NEGATIVE) {
                    setStationSelected(0);
                }
            }
        });
    }

    /**
     * Flags the row being deleted so it stands out while the confirmation is open, then asks. The
     * index is resolved here from the frequency.
     */
    private void checkToDeleteStation(final int frequency) {
        final int index = getStationIndex(frequency);
        setStationSelected(frequency);
        showRadioDelDialog(frequency, index);
    }

    /**
     * Same save-or-delete decision and commands as showRadioSaveOrDelDialog, shown as a standard
     * AlertDialog. Here No and cancel both do nothing.
     */
    private void checkToSaveOrDeleteStation(final int frequency) {
        final int index = getStationIndex(frequency);
        String info;
        if (index == -1) {
            info = getResources().getString(R.string.save_the_radio) + " " + getShownFrequency(mCurrentPlayingFrequency) + " ?";
        } else {
            info = getResources().getString(R.string.delete_the_radio) + " (" + getResources().getString(R.string.radio_fq) + " \ufffd\ufffd " + index + "  \ufffd\ufffd" + getShownFrequency(mCurrentPlayingFrequency) + ") ?";
        }
        new AlertDialog.Builder(getActivity()).setTitle(index == -1 ? R.string.builder_save_radio : R.string.builder_delete_radio).setMessage(info).setIcon(R.drawable.ic_dialog_info).setPositiveButton(R.string.dialog_notify_btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (index == -1) {
                    byte[] param = {4, DataTypeChangeHelper.little_intToByte(frequency, 2)[0], DataTypeChangeHelper.little_intToByte(frequency, 2)[1],};
                    mBluetoothControl.tryToSendControlCmd((short) 1, (short) 3, (short) 3, param);
                } else {
                    byte[] param = {5, DataTypeChangeHelper.little_intToByte(index, 2)[0], DataTypeChangeHelper.little_intToByte(index, 2)[1],};
                    mBluetoothControl.tryToSendControlCmd((short) 1, (short) 3, (short) 3, param);
                    initStationList();
                }
            }
        }).setNegativeButton(R.string.dialog_notify_btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }).create().show();
    }

    /**
     * Works on the adapter's current list, so it marks whatever list was last passed to refresh,
     * then redraws it. A frequency with no matching row clears every flag.
     */
    private void setStationSelected(int frequency) {
        List<Map<String, Integer>> list = mStationListAdapter.getList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, Integer> map = list.get(i);
                if (frequency == map.get("station_frequency")) {
                    map.put("station_selected", 1);
                } else {
                    map.put("station_selected", 0);
                }
            }
            mStationListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flags the row, then sends byte 6 with the station index's two bytes, so playback is
     * requested by index rather than frequency.
     */
    private void tryToPlayStation(int frequency) {
        int index = getStationIndex(frequency);
        Log.e(TAG, "index:" + index);
        setStationSelected(frequency);
        byte[] param = {6, DataTypeChangeHelper.little_intToByte(index, 2)[0], DataTypeChangeHelper.little_intToByte(index, 2)[1],};
        mBluetoothControl.tryToSendControlCmd((short) 1, (short) 3, (short) 3, param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The bottom bar and the more icon both open the same bottom popup.
            case R.id.bottom_state:
            case R.id.more_icon:
                showPopFormBottom(getActivity().findViewById(R.id.main_view));
                break;
            case R.id.btnStartStop: // 播放或暂停音乐
                // 暂时忽略回调对按钮的更新
                Constants.UPDATE_BTN = false;
                Log.e(TAG, "mBluetoothControl.getDevicePlayStatus():" + ConfigManager.getInstance(mContext).getFmPlayState());
                int state;
                // When the device reports status 0, the last state saved by this method decides
                // whether the tap plays or pauses.
                if (mBluetoothControl.getDevicePlayStatus() == 0) {
                    // 读取存的本地状态判断是播放还是暂停
                    state = ConfigManager.getInstance(mContext).getFmPlayState();
                } else {
                    state = mBluetoothControl.getDevicePlayStatus();
                }
                // Toggle example: in state 8 the icon becomes play, and 9 is stored and sent. A
                // later tap while the device reports 0 then reads 9 and sends 8. States other than
                // 8 or 9 send nothing.
                if (state == 8) {
                    btnStartStop.setBackgroundResource(R.drawable.play_drawable);
                    btnStartStop.setEnabled(true);
                    byte[] param = {9};
                    ConfigManager.getInstance(mContext).saveFmPlayState(param[0]);
                    mBluetoothControl.tryToSendControlCmd((short) 1, (short) 3, (short) 3, param);
                } else if (state == 9) {
                    btnStartStop.setBackgroundResource(R.drawable.pause_drawable);
                    btnStartStop.setEnabled(true);
                    byte[] param = {8};
                    ConfigManager.getInstance(mContext).saveFmPlayState(param[0]);
                    mBluetoothControl.tryToSendControlCmd((short) 1, (short) 3, (short) 3, param);
                }
                break;

        }
    }

    public void showPopFormBottom(View view) {
        // Created lazily, and the broadcast receiver may have created it already. It is shown
        // anchored at the bottom centre of main_view only when not already on screen.
        if (radioPopWindow == null) {
            radioPopWindow = new RadioPopWindow(mContext, mBluetoothControl);
            radioPopWindow.updateUI();
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        radioPopWindow.getWidth();
        radioPopWindow.getHeight();
        view.getLocationOnScreen(location);
        if (radioPopWindow != null && !radioPopWindow.isShowing()) {
            radioPopWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private static String getShownFrequency(int frequency) {
        // Same split as getShownFrequencyNoMHz with a unit suffix. For example, 875 becomes "87.5
        // MHz".
        return (frequency / 10) + "." + (frequency % 10) + " MHz";
    }

    /**
     * Adapter for the saved-station list. Each row shows the station index and frequency and has a
     * swipe-revealed right pane that reports clicks through IOnItemRightClickListener. The row for
     * the current channel is highlighted.
     */
    public static class StationListAdapter extends BaseAdapter {
        private int mClickPosition;
        private Context context = null;
        private LayoutInflater inflater = null;
        private List<Map<String, Integer>> list = null;
        private String[] keyString = null;
        private String itemString = null;
        private int[] idValue = null;
        private int index = -1;
        private int mRightWidth = 0;
        private IOnItemRightClickListener mListener = null;
        /**
         * 1-based playing channel. The row at position mCurrentChannel - 1 is highlighted, and
         * values of 0 or less highlight none.
         */
        private short mCurrentChannel;

        public void setCurrentChannel(short currentChannel) {
            // Only stores the value. The highlight changes the next time rows are redrawn.
            mCurrentChannel = currentChannel;
        }

        public interface IOnItemRightClickListener {
            void onRightClick(View v, int position);
        }

        /**
         * The from and to arrays are copied, so later changes to the caller's arrays do not reach
         * the adapter.
         */
        public StationListAdapter(Context context, List<Map<String, Integer>> list, int resource, String[] from, int[] to, int rightWidth, IOnItemRightClickListener l, short currentChannel) {
            this.context = context;
            this.list = list;
            mRightWidth = rightWidth;
            mListener = l;
            mCurrentChannel = currentChannel;
            keyString = new String[from.length];
            idValue = new int[to.length];
            System.arraycopy(from, 0, keyString, 0, from.length);
            System.arraycopy(to, 0, idValue, 0, to.length);
            inflater = LayoutInflater.from(context);
        }

        public List<Map<String, Integer>> getList() {
            return list;
        }

        public void refresh(List<Map<String, Integer>> newlist) {
            // Swaps in the caller's list reference without copying and redraws. A null list shows
            // no rows.
            this.list = newlist;
            notifyDataSetChanged();
        }

        public void setSelectIndex(int i) {
            index = i;
        }

        public int getSelectIndex() {
            return index;
        }

        public int getCount() {
            // A null list means zero rows, which also keeps getView from being called with no
            // data.
            return list != null ? list.size() : 0;
        }

        public Object getItem(int position) {
            return list != null ? list.get(position) : null;

        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Map<String, Integer> map = null;

            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.radio_item, null);
            }
            holder.tv_index = (TextView) convertView.findViewById(R.id.tv_radio_station_index);
            holder.tv_frequency = (TextView) convertView.findViewById(R.id.tv_radio_station_frequency);
            holder.item_left = convertView.findViewById(R.id.item_left);
            holder.item_right = convertView.findViewById(R.id.item_right);
            holder.item_right_img = (ImageView) convertView.findViewById(R.id.item_right_img);
            holder.selected = (ImageView) convertView.findViewById(R.id.selected);

            if (list != null) {
                map = list.get(position);
            }
            if (map != null) {
                itemString = Integer.toString(map.get("station_index"));
                holder.tv_index.setText(itemString + ".");

                itemString = getShownFrequency(map.get("station_frequency"));
                holder.tv_frequency.setText(itemString);
            }
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.item_left.setLayoutParams(lp1);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.item_right.setLayoutParams(lp2);


            holder.item_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position captured for this call is passed back, so the callback
                        // reads the row from getList() at that position.
                        mListener.onRightClick(v, position);
                    }
                }
            });
            Log.e(TAG, "currentChannel:" + mCurrentChannel);
            // Example: channel 3 highlights position 2, with a black background and the selected
            // image marked, and every other row gets a white background. Both branches set the
            // background because recycled views keep their previous colour.
            if (mCurrentChannel > 0) {
                if (mCurrentChannel - 1 == position) {
                    convertView.setBackgroundColor(Color.parseColor("#000000"));
                    holder.selected.setSelected(true);
                } else {
                    holder.selected.setSelected(false);
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            } else {
                holder.selected.setSelected(false);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            return convertView;
        }

        /**
         * Holds one row's child views and is filled afresh by each getView call.
         */
        private final class ViewHolder {
            public TextView tv_index = null;
            public TextView tv_frequency = null;
            View item_left;
            View item_right;
            ImageView item_right_img;
            ImageView selected;
        }
    }


}
