/*
 * Shows a ten-band equalizer screen and keeps it in step with a Bluetooth audio device through the
 * application's BluetoothControl. On resume it builds the views and sends a framed request for the
 * device's equalizer data. It also starts a timer that re-reads the active style and the shared
 * on/off flag every 500 ms. Device replies arrive on mMsgHandler, which moves the sliders to the
 * reported gains. Slider moves, grid taps, the switch and leaving the screen each send control
 * command 136 with a short byte array. Sliders hold gain plus GAIN_OFFSET, and custom gains are
 * kept in the EqualizerPreferences store.
 */
package com.dordaro.frahm;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dordaro.frahm.adapter.EqualizerGridviewAdapter;
import com.dordaro.frahm.lib.Constants;
import com.dordaro.frahm.lib.EqualizerTopbar;
import com.dordaro.frahm.lib.MarqueeTextView;
import com.dordaro.frahm.utils.ConfirmDialog;
import com.jieli.bluetoothcontrol.BluetoothControl;
import com.jieli.bluetoothcontrol.DataTypeChangeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the change listener of all ten band sliders, so any slider change reaches
 * onProgressChanged, including one made by setProgress in code.
 */
public class EqualizerActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "EqualizerActivity";
	private SeekBar eq_band_1;
	private SeekBar eq_band_2;
	private SeekBar eq_band_3;
	private SeekBar eq_band_4;
	private SeekBar eq_band_5;
	private SeekBar eq_band_6;
	private SeekBar eq_band_7;
	private SeekBar eq_band_8;
	private SeekBar eq_band_9;
	private SeekBar eq_band_10;
	private EqualizerGridviewAdapter mAdapter;
	/**
	 * A slider cannot go below zero, so a gain g is shown as progress g + 12 and read back as
	 * progress - 12: gain -12 is progress 0, gain 0 (neutral) is progress 12, and gain 5 is
	 * progress 17.
	 */
	private static final int GAIN_OFFSET = 12;
	private static final String EQ_SETTING = "bar_eq_style_band";

	private ArrayList<Integer> listStyleIcon;
	private ArrayList<String> listStyleName;
	private GridView gridView;
	private int clickPosition;
	private LinearLayout eqSettings;
	private LinearLayout eqProgress;

	private ToggleButton eqSwitch;

	/**
	 * Index of the active style: 0 to 5 for the grid entries, 6 while the custom text is selected.
	 * getEQNum also writes this field, so it changes every time device flags are decoded.
	 */
	private int currentEQ;
	/**
	 * Style last picked in the grid, or copied from currentEQ on resume; its bit flag is what the
	 * switch and resetEQ send to the device.
	 */
	private int currentChooseStyle;

	/**
	 * Gain arrays per style, as handed over by mBluetoothControl. Positions 0 to 5 match styles 0
	 * to 5.
	 */
	private List<byte[]> eqSeekbarValueList;

	private byte[] rock;
	private byte[] country;
	private byte[] popular;
	private byte[] classical;
	private byte[] jazz;

	private byte[] custom;

	private BluetoothControl mBluetoothControl;

	private MyApplication mApplication;
	private Context mContext;

	private ImageView mLeftIcon;
	private MarqueeTextView mRightTextView;

	/**
	 * Static, so one dialog reference is shared by every instance; showDisconnectNoticeDialog
	 * replaces it on each call.
	 */
	public static ConfirmDialog mDisconnectNoticeDialog;
	/**
	 * True after the custom text is tapped and false after a grid tap. Only while it is true does
	 * releasing a slider store the gains and send them under style 5.
	 */
	private boolean customMode = false;

	private TextView customText;

	/**
	 * Runs on the main thread every 500 ms through the timer and repeats the 12354 handling of
	 * mMsgHandler, so the switch and grid highlight follow the device without a message. When the
	 * shared switch flag is off, it clears the highlight with -1 and centres all sliders.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			currentEQ = mBluetoothControl.getCurrentEQ();
			// getCurrentEQ gives a bit field; for example, 0x04 decodes to style 2. If none of the
			// low six bits is set, the previous index is kept.
			currentEQ = getEQNum((byte) currentEQ);
			Log.i(TAG, "----------Constants.UPDATE_CHECKBOX:"
					+ Constants.UPDATE_CHECKBOX);
			if (Constants.UPDATE_CHECKBOX) {
				eqSwitch.setButtonDrawable(R.drawable.large_bt_on);
				if (mAdapter != null) {
					Log.i(TAG, "---------currentEQ---A:"
							+ currentEQ);
					mAdapter.setCurrentEQ(currentEQ);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				mAdapter.setCurrentEQ(-1);
				mAdapter.notifyDataSetChanged();
				reset();
			}
		}
	};

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * activity, the main thread, and its code may touch views.
	 */
	private Handler mMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message is first copied to the handler of whichever activity the application
			// reports as current, and then it is handled here as well.
			Handler handler = mApplication.getCurrentActivityHandler();
			if (null != handler) {// All messages are forwarded to the
									// currently running activities.
				handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj)
						.sendToTarget();
			}
			switch (msg.what) {
			// Message 12354: re-read the active style and update the switch image, the grid
			// highlight and, when switched off, the sliders. These are the same steps as
			// refreshRunnable.
			case 12354:
				currentEQ = mBluetoothControl
						.getCurrentEQ();
				currentEQ = getEQNum((byte) currentEQ);
				Log.i(TAG, "----------Constants.UPDATE_CHECKBOX:"
						+ Constants.UPDATE_CHECKBOX);
				if (Constants.UPDATE_CHECKBOX) {
					eqSwitch.setButtonDrawable(R.drawable.large_bt_on);
					if (mAdapter != null) {
						Log.i(TAG, "---------currentEQ---A:"
								+ currentEQ);
						mAdapter.setCurrentEQ(currentEQ);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					mAdapter.setCurrentEQ(-1);
					mAdapter.notifyDataSetChanged();
					reset();
				}

				break;
			// Message 12355: the device's per-style gain arrays are ready. The code loads the
			// array for the active style into the sliders. For index 6, the custom text, no branch
			// matches and the sliders stay as they are.
			case 12355:
				eqSeekbarValueList = mBluetoothControl
						.getEqSeekbarValueList();
				if (eqSeekbarValueList != null) {

					currentEQ = mBluetoothControl
							.getCurrentEQ();
					currentEQ = getEQNum((byte) currentEQ);

					// Each getter returns a list entry only for its own index, and each branch
					// calls the matching getter, so the getters return the list entry here.
					// Example: a stored gain of -4 for band 1 gives progress 8. Every setProgress
					// that changes a value fires onProgressChanged, which calls setEQ and sends
					// the slider gains back to the device.
					if (currentEQ == 0) {
						eq_band_1
								.setProgress(getRock(currentEQ)[0] + GAIN_OFFSET);
						eq_band_2
								.setProgress(getRock(currentEQ)[1] + GAIN_OFFSET);
						eq_band_3
								.setProgress(getRock(currentEQ)[2] + GAIN_OFFSET);
						eq_band_4
								.setProgress(getRock(currentEQ)[3] + GAIN_OFFSET);
						eq_band_5
								.setProgress(getRock(currentEQ)[4] + GAIN_OFFSET);
						eq_band_6
								.setProgress(getRock(currentEQ)[5] + GAIN_OFFSET);
						eq_band_7
								.setProgress(getRock(currentEQ)[6] + GAIN_OFFSET);
						eq_band_8
								.setProgress(getRock(currentEQ)[7] + GAIN_OFFSET);
						eq_band_9
								.setProgress(getRock(currentEQ)[8] + GAIN_OFFSET);
						eq_band_10
								.setProgress(getRock(currentEQ)[9] + GAIN_OFFSET);
					} else if (currentEQ == 1) {
						eq_band_1.setProgress(getCountry(currentEQ)[0]
								+ GAIN_OFFSET);
						eq_band_2.setProgress(getCountry(currentEQ)[1]
								+ GAIN_OFFSET);
						eq_band_3.setProgress(getCountry(currentEQ)[2]
								+ GAIN_OFFSET);
						eq_band_4.setProgress(getCountry(currentEQ)[3]
								+ GAIN_OFFSET);
						eq_band_5.setProgress(getCountry(currentEQ)[4]
								+ GAIN_OFFSET);
						eq_band_6.setProgress(getCountry(currentEQ)[5]
								+ GAIN_OFFSET);
						eq_band_7.setProgress(getCountry(currentEQ)[6]
								+ GAIN_OFFSET);
						eq_band_8.setProgress(getCountry(currentEQ)[7]
								+ GAIN_OFFSET);
						eq_band_9.setProgress(getCountry(currentEQ)[8]
								+ GAIN_OFFSET);
						eq_band_10.setProgress(getCountry(currentEQ)[9]
								+ GAIN_OFFSET);
					} else if (currentEQ == 2) {
						eq_band_1.setProgress(getPopular(currentEQ)[0]
								+ GAIN_OFFSET);
						eq_band_2.setProgress(getPopular(currentEQ)[1]
								+ GAIN_OFFSET);
						eq_band_3.setProgress(getPopular(currentEQ)[2]
								+ GAIN_OFFSET);
						eq_band_4.setProgress(getPopular(currentEQ)[3]
								+ GAIN_OFFSET);
						eq_band_5.setProgress(getPopular(currentEQ)[4]
								+ GAIN_OFFSET);
						eq_band_6.setProgress(getPopular(currentEQ)[5]
								+ GAIN_OFFSET);
						eq_band_7.setProgress(getPopular(currentEQ)[6]
								+ GAIN_OFFSET);
						eq_band_8.setProgress(getPopular(currentEQ)[7]
								+ GAIN_OFFSET);
						eq_band_9.setProgress(getPopular(currentEQ)[8]
								+ GAIN_OFFSET);
						eq_band_10
								.setProgress(getPopular(currentEQ)[9] + GAIN_OFFSET);
					} else if (currentEQ == 3) {
						eq_band_1.setProgress(getClassical(currentEQ)[0]
								+ GAIN_OFFSET);
						eq_band_2.setProgress(getClassical(currentEQ)[1]
								+ GAIN_OFFSET);
						eq_band_3.setProgress(getClassical(currentEQ)[2]
								+ GAIN_OFFSET);
						eq_band_4.setProgress(getClassical(currentEQ)[3]
								+ GAIN_OFFSET);
						eq_band_5.setProgress(getClassical(currentEQ)[4]
								+ GAIN_OFFSET);
						eq_band_6.setProgress(getClassical(currentEQ)[5]
								+ GAIN_OFFSET);
						eq_band_7.setProgress(getClassical(currentEQ)[6]
								+ GAIN_OFFSET);
						eq_band_8.setProgress(getClassical(currentEQ)[7]
								+ GAIN_OFFSET);
						eq_band_9.setProgress(getClassical(currentEQ)[8]
								+ GAIN_OFFSET);
						eq_band_10.setProgress(getClassical(currentEQ)[9]
								+ GAIN_OFFSET);
					} else if (currentEQ == 4) {
						eq_band_1
								.setProgress(getJazz(currentEQ)[0] + GAIN_OFFSET);
						eq_band_2
								.setProgress(getJazz(currentEQ)[1] + GAIN_OFFSET);
						eq_band_3
								.setProgress(getJazz(currentEQ)[2] + GAIN_OFFSET);
						eq_band_4
								.setProgress(getJazz(currentEQ)[3] + GAIN_OFFSET);
						eq_band_5
								.setProgress(getJazz(currentEQ)[4] + GAIN_OFFSET);
						eq_band_6
								.setProgress(getJazz(currentEQ)[5] + GAIN_OFFSET);
						eq_band_7
								.setProgress(getJazz(currentEQ)[6] + GAIN_OFFSET);
						eq_band_8
								.setProgress(getJazz(currentEQ)[7] + GAIN_OFFSET);
						eq_band_9
								.setProgress(getJazz(currentEQ)[8] + GAIN_OFFSET);
						eq_band_10
								.setProgress(getJazz(currentEQ)[9] + GAIN_OFFSET);
					} else if (currentEQ == 5) {
						eq_band_1.setProgress(getCustom(currentEQ)[0]
								+ GAIN_OFFSET);
						eq_band_2.setProgress(getCustom(currentEQ)[1]
								+ GAIN_OFFSET);
						eq_band_3.setProgress(getCustom(currentEQ)[2]
								+ GAIN_OFFSET);
						eq_band_4.setProgress(getCustom(currentEQ)[3]
								+ GAIN_OFFSET);
						eq_band_5.setProgress(getCustom(currentEQ)[4]
								+ GAIN_OFFSET);
						eq_band_6.setProgress(getCustom(currentEQ)[5]
								+ GAIN_OFFSET);
						eq_band_7.setProgress(getCustom(currentEQ)[6]
								+ GAIN_OFFSET);
						eq_band_8.setProgress(getCustom(currentEQ)[7]
								+ GAIN_OFFSET);
						eq_band_9.setProgress(getCustom(currentEQ)[8]
								+ GAIN_OFFSET);
						eq_band_10.setProgress(getCustom(currentEQ)[9]
								+ GAIN_OFFSET);
					}

				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds the custom gains under keys eq_custom_1 to eq_custom_10. onStopTrackingTouch writes
	 * them and the custom text click reads them.
	 */
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equalizer);
		// Registered here and unregistered in onDestroy, so the disconnect receiver stays active
		// for the whole life of the activity, not only while it is in front.
		registerReceiver(mReceiver, new IntentFilter("com.jieli.bluetoothconctrol.MSG_BT_DISCONNECTED"));
		mApplication = (MyApplication) getApplication();
		mContext = mApplication.getApplicationContext();
		mBluetoothControl = mApplication.getBluetoothControl();
		sp = getSharedPreferences("EqualizerPreferences", Context.MODE_PRIVATE);
		customText = (TextView) findViewById(R.id.custom_text);
		// Tapping the custom text enters custom mode with style index 6 and reloads the saved
		// gains. A band with no saved value goes to GAIN_OFFSET, the neutral position. Each slider
		// that changes triggers setEQ, which sends the gains with the flag for style 6, 0x40.
		customText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customText.setTextColor(getResources().getColor(R.color.selected_blue));
				currentEQ = 6;
				customMode = true;
				// restore the saved custom gains, or the neutral position
				if (sp.contains("eq_custom_1")) {
					// contains is checked first, so the getInt default of 0 is never the value
					// that ends up on the slider.
					eq_band_1.setProgress(sp.getInt("eq_custom_1", 0) + GAIN_OFFSET);
				} else {
					eq_band_1.setProgress(GAIN_OFFSET);
				}
				if (sp.contains("eq_custom_2")) {
					eq_band_2.setProgress(sp.getInt("eq_custom_2", 0) + GAIN_OFFSET);
				} else {
					eq_band_2.setProgress(GAIN_OFFSET);
				}
				if (sp.contains("eq_custom_3")) {
					eq_band_3.setProgress(sp.getInt("eq_custom_3", 0) + GAIN_OFFSET);
				} else {
					eq_band_3.setProgress(GAIN_OFFSET);
				}
				if (sp.contains("eq_custom_4")) {
					eq_band_4.setProgress(sp.getInt("eq_custom_4", 0) + GAIN_OFFSET);
				} else {
					eq_band_4.setProgress(GAIN_OFFSET);
				}
				if (sp.contains("eq_custom_5")) {
					eq_band_5.setProgress(sp.getInt("eq_custom_5", 0) + GAIN_OFFSET);
				} else {
					eq_band_5.setProgress(GAIN_OFFSET);
				}
				if (sp.contains("eq_custom_6")) {
					eq_band_6.setProgress(sp.getInt("eq_custom_6", 0) + GAIN_OFFSET);
				} else {
					eq_band_6.setProgress(GAIN_OFFSET);
				}
				if (sp.contains("eq_custom_7")) {
					eq_band_7.setProgress(sp.getInt("eq_custom_7", 0) + GAIN_OFFSET);
				} else {
					eq_band_7.setProgress(GAIN_OFFSET);
				}
				if (sp.contains("eq_custom_8")) {
					eq_band_8.setProgress(sp.getInt("eq_custom_8", 0) + GAIN_OFFSET);
				} else {
					eq_band_8.setProgress(GAIN_OFFSET);
				}
				if (sp.contains("eq_custom_9")) {
					eq_band_9.setProgress(sp.getInt("eq_custom_9", 0) + GAIN_OFFSET);
				} else {
					eq_band_9.setProgress(GAIN_OFFSET);
				}
				if (sp.contains("eq_custom_10")) {
					eq_band_10.setProgress(sp.getInt("eq_custom_10", 0) + GAIN_OFFSET);
				} else {
					eq_band_10.setProgress(GAIN_OFFSET);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Matches the registerReceiver call in onCreate. Unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay paired.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Set by the first disconnect broadcast, so later broadcasts to the same activity do not open
	 * more dialogs.
	 */
	private boolean user_exit = false;
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.jieli.bluetoothconctrol.MSG_BT_DISCONNECTED".equals(action)) { // disconnection
																					// message
				if (!user_exit) {
					user_exit = true;
					showDisconnectNoticeDialog(R.string.No_bluetooth_please_connect_with_the_device);
				}
			}
		}
	};
	/**
	 * Builds a notice that cannot be cancelled and shows only the OK button. OK dismisses the
	 * dialog, ends the activity with RESULT_OK and, if an audio device is still connected, asks
	 * BluetoothControl to open a socket to its address. finish only schedules the close, so the
	 * reconnect call after it still runs.
	 */
	private void showDisconnectNoticeDialog(int msg) {
		mDisconnectNoticeDialog = new ConfirmDialog(this, msg);
		if (mDisconnectNoticeDialog != null
				&& mDisconnectNoticeDialog.isShowing()) {
			mDisconnectNoticeDialog.dismiss();
		}
		mDisconnectNoticeDialog.setNotifyVisibility(View.VISIBLE);
		mDisconnectNoticeDialog.setNotify(getString(R.string.dialog_notify));
		mDisconnectNoticeDialog
				.setNotifyIcon(android.R.drawable.ic_dialog_info);
		mDisconnectNoticeDialog.setDialogOkAndCancelVisibility(View.GONE);
		mDisconnectNoticeDialog.setDialogOkVisibility(View.VISIBLE);
		mDisconnectNoticeDialog.setCancelable(false);
		if (!mDisconnectNoticeDialog.isShowing())
			mDisconnectNoticeDialog.show();
		mDisconnectNoticeDialog
				.setOnClickListener(new ConfirmDialog.OnDialogClickListener() {
					@Override
					public void onDialogClick(Dialog dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							mDisconnectNoticeDialog.dismiss();
							setResult(RESULT_OK);
							finish();

							BluetoothDevice audioDevice = mBluetoothControl
									.getAudioConnectedDevice();
							if (audioDevice != null)
								mBluetoothControl
										.tryToConnectBluetoothSocket(audioDevice
												.getAddress());
						}
					}
				});
	}

	/**
	 * Read from the launching intent's mode extra on every resume, 0 when absent, and turned into
	 * a mode number in sendEqualizerRequest.
	 */
	private int mode;
	/**
	 * A new Timer is made in startRefreshTimer on every resume, because a cancelled
	 * java.util.Timer cannot schedule tasks again; onPause cancels it.
	 */
	private Timer timer;

	@Override
	protected void onPause() {
		// Stops the 500 ms refresh so no refreshRunnable is posted while the screen is not in
		// front.
		timer.cancel();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.e(TAG, "onResume");

		mode = getIntent().getIntExtra("mode", 0);

		mApplication = (MyApplication) getApplication();
		mContext = mApplication.getApplicationContext();
		mBluetoothControl = mApplication.getBluetoothControl();
		// set a handler to receive message from the bluetooth control center
		mBluetoothControl.setMsgHandler(mMsgHandler);

		// Copies the last known style before init, so turning the switch on sends the style last
		// read from the device. On the first resume, currentEQ still holds its default of 0.
		currentChooseStyle = currentEQ;
		// init looks up the views and attaches their listeners again on every resume. It must run
		// before sendEqualizerRequest and the timer, which lead to slider and adapter use.
		init();
		sendEqualizerRequest();
		startRefreshTimer();
	}

	/**
	 * The TimerTask runs on the timer's own thread, so it only posts refreshRunnable to
	 * mMsgHandler and leaves view work to the main thread. The first run comes after 500 ms, then
	 * one every 500 ms.
	 */
	private void startRefreshTimer() {

		timer = new Timer();
		// refresh the switch and the selected style every 500 ms, until onPause
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mMsgHandler.post(refreshRunnable);
			}
		}, 500, 500);

	}

	/**
	 * Builds a 22-byte frame. Bytes 0 to 1 are the flag, bytes 2 to 3 the CRC, bytes 4 to 5 the
	 * payload length (16), and bytes 6 to 21 the payload. The payload is the tag JLID, a four-byte
	 * value length of 8, then the tags EQVL and EQCU. The frame is sent through
	 * tryToSendEQControlCmd with a mode number taken from the launch mode.
	 */
	private void sendEqualizerRequest() {
		byte[] allData = new byte[22];// flag, CRC and length header followed
										// by the payload
		byte[] allRealData = new byte[16];// payload
		byte[] JLID = DataTypeChangeHelper.StringToByte("JLID");
		System.arraycopy(JLID, 0, allRealData, 0, JLID.length);// JLID tag

		byte[] JLIDValue = new byte[8];
		byte[] EQVL = DataTypeChangeHelper.StringToByte("EQVL");
		int myEqvlLength = DataTypeChangeHelper.byteArrayToInt(EQVL);
		byte[] EQVL_Big_Length = DataTypeChangeHelper.little_intToByte(
				myEqvlLength, 4);
		byte[] EQCU = DataTypeChangeHelper.StringToByte("EQCU");
		int myEqcuLength = DataTypeChangeHelper.byteArrayToInt(EQVL);
		byte[] EQCU_Big_Length = DataTypeChangeHelper.little_intToByte(
				myEqcuLength, 4);

		// Places EQVL at bytes 0 to 3 and EQCU at bytes 4 to 7 of the eight-byte JLID value.
		System.arraycopy(EQVL, 0, JLIDValue, 0, EQVL_Big_Length.length);// EQVL
																		// request
		System.arraycopy(EQCU, 0, JLIDValue, 4, EQCU_Big_Length.length);// EQCU
																		// request

		byte[] JLID_Length = DataTypeChangeHelper.int2byte(JLIDValue.length);
		// The value length 8 is turned into bytes and back into an int; little_intToByte then
		// gives the four-byte form written at payload offset 4.
		int myJlidLength = DataTypeChangeHelper.byteArrayToInt(JLID_Length);
		byte[] JLID_Big_Length = DataTypeChangeHelper.little_intToByte(
				myJlidLength, 4);// JLID_Length four byte

		// The copy count is JLID.length, four bytes, which is the size of the length field at
		// payload offsets 4 to 7.
		System.arraycopy(JLID_Big_Length, 0, allRealData, 4, JLID.length);// JLID_Length
																			// four
																			// byte
		System.arraycopy(JLIDValue, 0, allRealData, 8, JLIDValue.length);// JLIDValue
																			// eight
																			// byte

		byte[] packageFlag = new byte[2];
		// Both flag bytes are 0xFF, so the byte order little_intToByte chooses cannot change them.
		packageFlag[0] = (byte) 0xFF;
		packageFlag[1] = (byte) 0xFF;
		byte[] packageFlag_BIG_byte = DataTypeChangeHelper
				.little_intToByte(DataTypeChangeHelper.toInt(packageFlag), 2);
		System.arraycopy(packageFlag_BIG_byte, 0, allData, 0,
				packageFlag_BIG_byte.length);// packageFlag two byte

		// The CRC is taken over the finished payload, so this step must stay after every write
		// into allRealData.
		byte[] CRC_byte = DataTypeChangeHelper.intToByte(DataTypeChangeHelper
				.CRC16_Check(allRealData, 2));
		byte[] CRC_BIG_byte = DataTypeChangeHelper.little_intToByte(
				DataTypeChangeHelper.toInt(CRC_byte), 2);
		System.arraycopy(CRC_BIG_byte, 0, allData, 2, CRC_BIG_byte.length);// CRC
																			// two
																			// byte

		byte[] packageLength_byte = DataTypeChangeHelper.little_intToByte(
				allRealData.length, 2);
		// Writes the payload length 16 as two bytes at frame offset 4, right before the payload
		// that starts at offset 6.
		System.arraycopy(packageLength_byte, 0, allData, 4,
				packageLength_byte.length);// packageLength_byte two byte

		System.arraycopy(allRealData, 0, allData, 6, allRealData.length);// allRealData
																			// sixteen
																			// byte

		byte[] eqColumn = { 0 };
		
		// Launch mode 1 maps to 0, 2 maps to 1 and 3 maps to 3. Any other mode, including the
		// default 0, leaves 0.
		short modeNumber = 0;
		if(mode==1){
			modeNumber = 0;
		}else if(mode==2){
			modeNumber = 1;
		}else if(mode==3){
			modeNumber = 3;
		}
		
		mBluetoothControl.tryToSendEQControlCmd((short) 1,
				modeNumber, (short) 1, eqColumn, allData);
	}

	/**
	 * Returns the gain array at position 0 only when asked for index 0 and after the list has
	 * arrived; otherwise it returns null. getCountry through getCustom follow the same rule for
	 * positions 1 to 5.
	 */
	private byte[] getRock(int currentEQ) {
		byte[] b = null;
		if (currentEQ == 0 && eqSeekbarValueList != null) {
			b = eqSeekbarValueList.get(0);
		}
		return b;
	}

	private byte[] getCountry(int currentEQ) {
		byte[] b = null;
		if (currentEQ == 1 && eqSeekbarValueList != null) {
			b = eqSeekbarValueList.get(1);
		}
		return b;
	}

	private byte[] getPopular(int currentEQ) {
		byte[] b = null;
		if (currentEQ == 2 && eqSeekbarValueList != null) {
			b = eqSeekbarValueList.get(2);
		}
		return b;
	}

	private byte[] getClassical(int currentEQ) {
		byte[] b = null;
		if (currentEQ == 3 && eqSeekbarValueList != null) {
			b = eqSeekbarValueList.get(3);
		}
		return b;
	}

	private byte[] getJazz(int currentEQ) {
		byte[] b = null;
		if (currentEQ == 4 && eqSeekbarValueList != null) {
			b = eqSeekbarValueList.get(4);
		}
		return b;
	}

	private byte[] getCustom(int currentEQ) {
		byte[] b = null;
		if (currentEQ == 5 && eqSeekbarValueList != null) {
			b = eqSeekbarValueList.get(5);
		}
		return b;
	}

	// maps the lowest set bit of the device flags to a style index
	private int getEQNum(byte eqFlags) {
		// Bits 0 to 5 are tested in order and the first set bit decides: 0x01 gives 0, 0x06 gives
		// 1 and 0x20 gives 5. Bits 6 and 7 are never tested, so for 0x00 or 0x40 the field keeps
		// its value and returns it. The result is written into currentEQ as well as returned.
		if ((eqFlags & 0x01) == 0x01) {
			currentEQ = 0;
			Log.e(TAG, "getEQNum==>A:" + currentEQ);
		} else if (((eqFlags & 0x02) >> 1) == 0x01) {
			Log.e(TAG, "getEQNum==>B:" + currentEQ);
			currentEQ = 1;
		} else if (((eqFlags & 0x04) >> 2) == 0x01) {
			Log.e(TAG, "getEQNum==>C:" + currentEQ);
			currentEQ = 2;
		} else if (((eqFlags & 0x08) >> 3) == 0x01) {
			Log.e(TAG, "getEQNum==>D:" + currentEQ);
			currentEQ = 3;
		} else if (((eqFlags & 0x10) >> 4) == 0x01) {
			Log.e(TAG, "getEQNum==>E:" + currentEQ);
			currentEQ = 4;
		} else if (((eqFlags & 0x20) >> 5) == 0x01) {
			Log.e(TAG, "getEQNum==>F:" + currentEQ);
			currentEQ = 5;
		}
		return currentEQ;

	}

	// turns a style index into its bit flag
	private byte setEQNum(byte style) {
		// Style 0 gives 0x01, 5 gives 0x20 and 6 gives 0x40. The shift is done as an int and cut
		// to a byte, so style 7 would give 0x80, which is -128 as a Java byte.
		byte styleFlag = (byte) (1 << style);
		Log.e(TAG, "currentChooseStyle==>:" + styleFlag);
		return styleFlag;
	}

	/**
	 * Sets all ten sliders to GAIN_OFFSET, gain 0. Each slider that moves fires onProgressChanged
	 * and so calls setEQ.
	 */
	public void reset() {
		eq_band_1.setProgress(GAIN_OFFSET);
		eq_band_2.setProgress(GAIN_OFFSET);
		eq_band_3.setProgress(GAIN_OFFSET);
		eq_band_4.setProgress(GAIN_OFFSET);
		eq_band_5.setProgress(GAIN_OFFSET);
		eq_band_6.setProgress(GAIN_OFFSET);
		eq_band_7.setProgress(GAIN_OFFSET);
		eq_band_8.setProgress(GAIN_OFFSET);
		eq_band_9.setProgress(GAIN_OFFSET);
		eq_band_10.setProgress(GAIN_OFFSET);
	}

	/**
	 * Must run after setContentView and before anything uses the sliders, the switch or the
	 * adapter. Each call rebuilds the style lists and the adapter and binds the listeners again.
	 */
	public void init() {
		prepareList();
		eq_band_1 = (SeekBar) findViewById(R.id.eq_band_1);
		eq_band_1.setOnSeekBarChangeListener(this);
		eq_band_2 = (SeekBar) findViewById(R.id.eq_band_2);
		eq_band_2.setOnSeekBarChangeListener(this);
		eq_band_3 = (SeekBar) findViewById(R.id.eq_band_3);
		eq_band_3.setOnSeekBarChangeListener(this);
		eq_band_4 = (SeekBar) findViewById(R.id.eq_band_4);
		eq_band_4.setOnSeekBarChangeListener(this);
		eq_band_5 = (SeekBar) findViewById(R.id.eq_band_5);
		eq_band_5.setOnSeekBarChangeListener(this);
		eq_band_6 = (SeekBar) findViewById(R.id.eq_band_6);
		eq_band_6.setOnSeekBarChangeListener(this);
		eq_band_7 = (SeekBar) findViewById(R.id.eq_band_7);
		eq_band_7.setOnSeekBarChangeListener(this);
		eq_band_8 = (SeekBar) findViewById(R.id.eq_band_8);
		eq_band_8.setOnSeekBarChangeListener(this);
		eq_band_9 = (SeekBar) findViewById(R.id.eq_band_9);
		eq_band_9.setOnSeekBarChangeListener(this);
		eq_band_10 = (SeekBar) findViewById(R.id.eq_band_10);
		eq_band_10.setOnSeekBarChangeListener(this);
		eqSettings = (LinearLayout) findViewById(R.id.eq_settings);
		eqProgress = (LinearLayout) findViewById(R.id.eq_progress);
		eqSwitch = (ToggleButton) findViewById(R.id.equalizer_switch);
		eqSwitch.setOnCheckedChangeListener(eq_switch_listener);
		// The adapter gets the style index known at this moment as its starting highlight.
		mAdapter = new EqualizerGridviewAdapter(this, listStyleName, listStyleIcon, currentEQ);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A grid tap leaves custom mode, records the style and sends {0, flag} under
				// command 136, but only while the shared switch flag is on. With the switch off,
				// the choice is kept and sent when the switch is turned on.
				customText.setTextColor(getResources().getColor(R.color.text_white));
				customMode = false;
				currentChooseStyle = position;
				clickPosition = position;

				byte[] eqColumn = { 0, setEQNum((byte) currentChooseStyle) };
				Log.e(TAG,
						"onItemClick:" + eqColumn[1]
								+ "----Constants.UPDATE_CHECKBOX:"
								+ Constants.UPDATE_CHECKBOX);
				if (Constants.UPDATE_CHECKBOX) {
					mBluetoothControl.tryToSendControlCmd(
							(short) 136, eqColumn);
				}

				// Re-reads the gain list without touching the sliders; the sliders are filled only
				// when message 12355 arrives.
				eqSeekbarValueList = mBluetoothControl
						.getEqSeekbarValueList();

			}

		});
		EqualizerTopbar mEqualizerTopbar = (EqualizerTopbar) findViewById(R.id.top_bar);
		mEqualizerTopbar.setLeftIcon(R.drawable.arrow_drawable);
		mEqualizerTopbar.setTitle(R.string.equalizer);
		mLeftIcon = (ImageView) findViewById(R.id.head_left_icon);
		// The back arrow sends the same save command as onBackPressed before it finishes the
		// activity.
		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveEQ();
				finish();

			}
		});
	}

	/**
	 * Writes the shared Constants.UPDATE_CHECKBOX flag, which refreshRunnable, mMsgHandler and the
	 * grid read. Turning the switch on sends the chosen style's flag and schedules runUpdate 500
	 * ms later to ask for the equalizer data again. Turning it off sends {0, 0}, clears the
	 * highlight and centres the sliders.
	 */
	private CompoundButton.OnCheckedChangeListener eq_switch_listener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
			if (cb == eqSwitch) {
				if (isChecked) {
					Constants.UPDATE_CHECKBOX = true;
					eqSwitch.setButtonDrawable(R.drawable.large_bt_on);
					byte[] eqColumn = { 0,
							setEQNum((byte) currentChooseStyle) };
					Log.e(TAG, "onItemClick:" + eqColumn[1]);
					mBluetoothControl.tryToSendControlCmd(
							(short) 136, eqColumn);
					mMsgHandler.postDelayed(runUpdate, 500);
				} else {
					Constants.UPDATE_CHECKBOX = false;
					eqSwitch.setButtonDrawable(R.drawable.large_bt_off);
					byte[] eqColumn = { 0, 0 };
					mBluetoothControl.tryToSendControlCmd(
							(short) 136, eqColumn);
					if (mAdapter != null) {
						mAdapter.setCurrentEQ(-1);
						// reset moves the sliders, and each move calls setEQ, so gain commands
						// follow the off command.
						reset();
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Sends the request once, then removes other queued copies of itself from mMsgHandler, so
	 * several switch-ons within 500 ms lead to a single request.
	 */
	private Runnable runUpdate = new Runnable() {
		@Override
		public void run() {
			sendEqualizerRequest();
			mMsgHandler.removeCallbacks(runUpdate);
		}
	};

	/**
	 * Names and icons are added in the same order. Positions 0 to 5 are the style index used by
	 * the adapter, setEQNum and eqSeekbarValueList.
	 */
	public void prepareList() {
		listStyleName = new ArrayList<>();
		listStyleName.add(getResources().getString(R.string.eq_rock));
		listStyleName.add(getResources().getString(R.string.eq_rural));
		listStyleName.add(getResources().getString(R.string.eq_popular));
		listStyleName.add(getResources().getString(R.string.eq_classical));
		listStyleName.add(getResources().getString(R.string.eq_jazz));
		listStyleName.add(getResources().getString(R.string.eq_customize));

		listStyleIcon = new ArrayList<>();
		listStyleIcon.add(R.drawable.eq_rock_drawable);
		listStyleIcon.add(R.drawable.eq_rural_drawable);
		listStyleIcon.add(R.drawable.eq_popular_drawable);
		listStyleIcon.add(R.drawable.eq_classical_drawable);
		listStyleIcon.add(R.drawable.eq_jazz_drawable);
		listStyleIcon.add(R.drawable.eq_customize_drawable);
	}

	/**
	 * Sends the one-byte array {0x02} under command 136. It is sent when the user leaves by the
	 * back arrow or the back key.
	 */
	public void saveEQ() {
		byte[] eqColumn = { 0x02, };
		mBluetoothControl.tryToSendControlCmd((short) 136,
				eqColumn);
	}

	/**
	 * Sends 0x03 with the chosen style's flag. The twelve-byte array leaves bytes 2 to 11 at zero.
	 */
	public void resetEQ() {
		byte[] eqColumn = new byte[12];
		eqColumn[0] = 0x03;
		eqColumn[1] = setEQNum((byte) currentChooseStyle);

		mBluetoothControl.tryToSendControlCmd((short) 136,
				eqColumn);
	}

	/**
	 * Packs the ten slider gains into bytes 2 to 11, after opcode 0x01 and the flag for currentEQ.
	 * Every branch fills the same bytes the same way, so only the flag depends on the style. If
	 * neither index is in 0 to 6, the gains stay zero. Example: currentEQ 2 with slider 1 at 15
	 * gives {0x01, 0x04, 3, ...}. Each gain is cast to a byte, which holds -128 to 127.
	 */
	public void setEQ() {
		byte[] eqColumn = new byte[12];
		eqColumn[0] = 0x01;
		eqColumn[1] = setEQNum((byte) currentEQ);

		if ((currentChooseStyle == 0 || currentEQ == 0)) {
			int band1, band2, band3, band4, band5, band6, band7, band8, band9, band10;
			band1 = eq_band_1.getProgress() - GAIN_OFFSET;
			band2 = eq_band_2.getProgress() - GAIN_OFFSET;
			band3 = eq_band_3.getProgress() - GAIN_OFFSET;
			band4 = eq_band_4.getProgress() - GAIN_OFFSET;
			band5 = eq_band_5.getProgress() - GAIN_OFFSET;
			band6 = eq_band_6.getProgress() - GAIN_OFFSET;
			band7 = eq_band_7.getProgress() - GAIN_OFFSET;
			band8 = eq_band_8.getProgress() - GAIN_OFFSET;
			band9 = eq_band_9.getProgress() - GAIN_OFFSET;
			band10 = eq_band_10.getProgress() - GAIN_OFFSET;
			eqColumn[2] = (byte) band1;
			eqColumn[3] = (byte) band2;
			eqColumn[4] = (byte) band3;
			eqColumn[5] = (byte) band4;
			eqColumn[6] = (byte) band5;
			eqColumn[7] = (byte) band6;
			eqColumn[8] = (byte) band7;
			eqColumn[9] = (byte) band8;
			eqColumn[10] = (byte) band9;
			eqColumn[11] = (byte) band10;
		} else if ((currentChooseStyle == 1 || currentEQ == 1)) {
			int band1, band2, band3, band4, band5, band6, band7, band8, band9, band10;
			band1 = eq_band_1.getProgress() - GAIN_OFFSET;
			band2 = eq_band_2.getProgress() - GAIN_OFFSET;
			band3 = eq_band_3.getProgress() - GAIN_OFFSET;
			band4 = eq_band_4.getProgress() - GAIN_OFFSET;
			band5 = eq_band_5.getProgress() - GAIN_OFFSET;
			band6 = eq_band_6.getProgress() - GAIN_OFFSET;
			band7 = eq_band_7.getProgress() - GAIN_OFFSET;
			band8 = eq_band_8.getProgress() - GAIN_OFFSET;
			band9 = eq_band_9.getProgress() - GAIN_OFFSET;
			band10 = eq_band_10.getProgress() - GAIN_OFFSET;
			Log.e(TAG, "setEQ==>A:" + (byte) band5);
			eqColumn[2] = (byte) band1;
			eqColumn[3] = (byte) band2;
			eqColumn[4] = (byte) band3;
			eqColumn[5] = (byte) band4;
			eqColumn[6] = (byte) band5;
			eqColumn[7] = (byte) band6;
			eqColumn[8] = (byte) band7;
			eqColumn[9] = (byte) band8;
			eqColumn[10] = (byte) band9;
			eqColumn[11] = (byte) band10;
		} else if ((currentChooseStyle == 2 || currentEQ == 2)) {
			int band1, band2, band3, band4, band5, band6, band7, band8, band9, band10;
			band1 = eq_band_1.getProgress() - GAIN_OFFSET;
			band2 = eq_band_2.getProgress() - GAIN_OFFSET;
			band3 = eq_band_3.getProgress() - GAIN_OFFSET;
			band4 = eq_band_4.getProgress() - GAIN_OFFSET;
			band5 = eq_band_5.getProgress() - GAIN_OFFSET;
			band6 = eq_band_6.getProgress() - GAIN_OFFSET;
			band7 = eq_band_7.getProgress() - GAIN_OFFSET;
			band8 = eq_band_8.getProgress() - GAIN_OFFSET;
			band9 = eq_band_9.getProgress() - GAIN_OFFSET;
			band10 = eq_band_10.getProgress() - GAIN_OFFSET;
			eqColumn[2] = (byte) band1;
			eqColumn[3] = (byte) band2;
			eqColumn[4] = (byte) band3;
			eqColumn[5] = (byte) band4;
			eqColumn[6] = (byte) band5;
			eqColumn[7] = (byte) band6;
			eqColumn[8] = (byte) band7;
			eqColumn[9] = (byte) band8;
			eqColumn[10] = (byte) band9;
			eqColumn[11] = (byte) band10;
		} else if ((currentChooseStyle == 3 || currentEQ == 3)) {
			int band1, band2, band3, band4, band5, band6, band7, band8, band9, band10;
			band1 = eq_band_1.getProgress() - GAIN_OFFSET;
			band2 = eq_band_2.getProgress() - GAIN_OFFSET;
			band3 = eq_band_3.getProgress() - GAIN_OFFSET;
			band4 = eq_band_4.getProgress() - GAIN_OFFSET;
			band5 = eq_band_5.getProgress() - GAIN_OFFSET;
			band6 = eq_band_6.getProgress() - GAIN_OFFSET;
			band7 = eq_band_7.getProgress() - GAIN_OFFSET;
			band8 = eq_band_8.getProgress() - GAIN_OFFSET;
			band9 = eq_band_9.getProgress() - GAIN_OFFSET;
			band10 = eq_band_10.getProgress() - GAIN_OFFSET;
			eqColumn[2] = (byte) band1;
			eqColumn[3] = (byte) band2;
			eqColumn[4] = (byte) band3;
			eqColumn[5] = (byte) band4;
			eqColumn[6] = (byte) band5;
			eqColumn[7] = (byte) band6;
			eqColumn[8] = (byte) band7;
			eqColumn[9] = (byte) band8;
			eqColumn[10] = (byte) band9;
			eqColumn[11] = (byte) band10;
		} else if ((currentChooseStyle == 4 || currentEQ == 4)) {
			int band1, band2, band3, band4, band5, band6, band7, band8, band9, band10;
			band1 = eq_band_1.getProgress() - GAIN_OFFSET;
			band2 = eq_band_2.getProgress() - GAIN_OFFSET;
			band3 = eq_band_3.getProgress() - GAIN_OFFSET;
			band4 = eq_band_4.getProgress() - GAIN_OFFSET;
			band5 = eq_band_5.getProgress() - GAIN_OFFSET;
			band6 = eq_band_6.getProgress() - GAIN_OFFSET;
			band7 = eq_band_7.getProgress() - GAIN_OFFSET;
			band8 = eq_band_8.getProgress() - GAIN_OFFSET;
			band9 = eq_band_9.getProgress() - GAIN_OFFSET;
			band10 = eq_band_10.getProgress() - GAIN_OFFSET;
			eqColumn[2] = (byte) band1;
			eqColumn[3] = (byte) band2;
			eqColumn[4] = (byte) band3;
			eqColumn[5] = (byte) band4;
			eqColumn[6] = (byte) band5;
			eqColumn[7] = (byte) band6;
			eqColumn[8] = (byte) band7;
			eqColumn[9] = (byte) band8;
			eqColumn[10] = (byte) band9;
			eqColumn[11] = (byte) band10;
		} else if ((currentChooseStyle == 5 || currentEQ == 5)) {
			int band1, band2, band3, band4, band5, band6, band7, band8, band9, band10;
			band1 = eq_band_1.getProgress() - GAIN_OFFSET;
			band2 = eq_band_2.getProgress() - GAIN_OFFSET;
			band3 = eq_band_3.getProgress() - GAIN_OFFSET;
			band4 = eq_band_4.getProgress() - GAIN_OFFSET;
			band5 = eq_band_5.getProgress() - GAIN_OFFSET;
			band6 = eq_band_6.getProgress() - GAIN_OFFSET;
			band7 = eq_band_7.getProgress() - GAIN_OFFSET;
			band8 = eq_band_8.getProgress() - GAIN_OFFSET;
			band9 = eq_band_9.getProgress() - GAIN_OFFSET;
			band10 = eq_band_10.getProgress() - GAIN_OFFSET;
			eqColumn[2] = (byte) band1;
			eqColumn[3] = (byte) band2;
			eqColumn[4] = (byte) band3;
			eqColumn[5] = (byte) band4;
			eqColumn[6] = (byte) band5;
			eqColumn[7] = (byte) band6;
			eqColumn[8] = (byte) band7;
			eqColumn[9] = (byte) band8;
			eqColumn[10] = (byte) band9;
			eqColumn[11] = (byte) band10;

		} else if ((currentChooseStyle == 6 || currentEQ == 6)) {
			int band1, band2, band3, band4, band5, band6, band7, band8, band9, band10;
			band1 = eq_band_1.getProgress() - GAIN_OFFSET;
			band2 = eq_band_2.getProgress() - GAIN_OFFSET;
			band3 = eq_band_3.getProgress() - GAIN_OFFSET;
			band4 = eq_band_4.getProgress() - GAIN_OFFSET;
			band5 = eq_band_5.getProgress() - GAIN_OFFSET;
			band6 = eq_band_6.getProgress() - GAIN_OFFSET;
			band7 = eq_band_7.getProgress() - GAIN_OFFSET;
			band8 = eq_band_8.getProgress() - GAIN_OFFSET;
			band9 = eq_band_9.getProgress() - GAIN_OFFSET;
			band10 = eq_band_10.getProgress() - GAIN_OFFSET;
			eqColumn[2] = (byte) band1;
			eqColumn[3] = (byte) band2;
			eqColumn[4] = (byte) band3;
			eqColumn[5] = (byte) band4;
			eqColumn[6] = (byte) band5;
			eqColumn[7] = (byte) band6;
			eqColumn[8] = (byte) band7;
			eqColumn[9] = (byte) band8;
			eqColumn[10] = (byte) band9;
			eqColumn[11] = (byte) band10;
		}
		mBluetoothControl.tryToSendControlCmd((short) 136,
				eqColumn);

	}

	/**
	 * Sends the gains on every change of any band slider, whether the user or setProgress made it.
	 * fromUser is not checked, so a drag sends one command per step.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.eq_band_1:
		case R.id.eq_band_2:
		case R.id.eq_band_3:
		case R.id.eq_band_4:
		case R.id.eq_band_5:
		case R.id.eq_band_6:
		case R.id.eq_band_7:
		case R.id.eq_band_8:
		case R.id.eq_band_9:
		case R.id.eq_band_10:
			setEQ();
			break;
		default:
			break;
		}

	}

	/**
	 * Only logs, and only in custom mode.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(customMode){
			Log.d("FRAHM-EQ", "Tracking touch: " + seekBar.getProgress());
		}
	}

	/**
	 * In custom mode, releasing any slider stores all ten gains with commit, which writes before
	 * it returns. It then sends them with opcode 0x01 under the style 5 flag, not under currentEQ
	 * 6. Outside custom mode, nothing is stored or sent.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(customMode){
			Log.d("FRAHM-EQ", "Stopped tracking touch: " + seekBar.getProgress());

			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("eq_custom_1", eq_band_1.getProgress() - GAIN_OFFSET);
			editor.putInt("eq_custom_2", eq_band_2.getProgress() - GAIN_OFFSET);
			editor.putInt("eq_custom_3", eq_band_3.getProgress() - GAIN_OFFSET);
			editor.putInt("eq_custom_4", eq_band_4.getProgress() - GAIN_OFFSET);
			editor.putInt("eq_custom_5", eq_band_5.getProgress() - GAIN_OFFSET);
			editor.putInt("eq_custom_6", eq_band_6.getProgress() - GAIN_OFFSET);
			editor.putInt("eq_custom_7", eq_band_7.getProgress() - GAIN_OFFSET);
			editor.putInt("eq_custom_8", eq_band_8.getProgress() - GAIN_OFFSET);
			editor.putInt("eq_custom_9", eq_band_9.getProgress() - GAIN_OFFSET);
			editor.putInt("eq_custom_10", eq_band_10.getProgress() - GAIN_OFFSET);
			editor.commit();

			int band1, band2, band3, band4, band5, band6, band7, band8, band9, band10;
			band1 = eq_band_1.getProgress() - GAIN_OFFSET;
			band2 = eq_band_2.getProgress() - GAIN_OFFSET;
			band3 = eq_band_3.getProgress() - GAIN_OFFSET;
			band4 = eq_band_4.getProgress() - GAIN_OFFSET;
			band5 = eq_band_5.getProgress() - GAIN_OFFSET;
			band6 = eq_band_6.getProgress() - GAIN_OFFSET;
			band7 = eq_band_7.getProgress() - GAIN_OFFSET;
			band8 = eq_band_8.getProgress() - GAIN_OFFSET;
			band9 = eq_band_9.getProgress() - GAIN_OFFSET;
			band10 = eq_band_10.getProgress() - GAIN_OFFSET;
			byte[] eqColumn = new byte[12];
			eqColumn[0] = 0x01;
			// setEQNum(5) gives 0x20.
			eqColumn[1] = setEQNum((byte) 5);
			eqColumn[2] = (byte) band1;
			eqColumn[3] = (byte) band2;
			eqColumn[4] = (byte) band3;
			eqColumn[5] = (byte) band4;
			eqColumn[6] = (byte) band5;
			eqColumn[7] = (byte) band6;
			eqColumn[8] = (byte) band7;
			eqColumn[9] = (byte) band8;
			eqColumn[10] = (byte) band9;
			eqColumn[11] = (byte) band10;

			mBluetoothControl.tryToSendControlCmd(
					(short) 136, eqColumn);

		}

	}

	/**
	 * Sends the save command before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		saveEQ();
		super.onBackPressed();
	}

}
