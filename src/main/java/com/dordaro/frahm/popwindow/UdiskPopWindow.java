/*
 * Shows a full-screen popup of playback controls for a source on the Bluetooth device, turning
 * taps into control commands through BluetoothControl and reflecting the device's volume and play
 * status. The constructor inflates the layout, wires each button the layout provides, and fills a
 * disabled volume bar from the device. Volume changes only through the plus and minus buttons,
 * each of which sends a one-byte command. Callers may start timer() to poll the device volume onto
 * the bar, and dismiss() stops that polling. setUdiskPopWindow rebinds to a new control and
 * refreshes from it.
 */
package com.dordaro.frahm.popwindow;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dordaro.frahm.R;
import com.jieli.bluetoothcontrol.BluetoothControl;

import java.util.Timer;
import java.util.TimerTask;

public class UdiskPopWindow extends PopupWindow {
    public static final String TAG = "UdiskPopWindow";
    private BluetoothControl mBluetoothControl;
    private byte playStatus;
    private Context mContext;
    private View view;
    private ImageView add,previous,next,playStop,minus;

    private ImageButton volumeLow;
    private SeekBar seekBarVolume;
    private boolean voiceFlag;//是否禁止音量标识
    /**
     * Polling timer owned by this window. It stays null until timer() first runs, is replaced on
     * each later call and is cancelled by dismiss().
     */
    private Timer timer;
    /**
     * Runs on mHandler's thread and copies the device volume onto the bar, then drops any further
     * queued copies of itself, so posts that piled up cause only one redraw.
     */
    private Runnable runUpdate = new Runnable() {
        @Override
        public void run() {
            seekBarVolume.setProgress(mBluetoothControl.getDevicePlayVolume());
            mHandler.removeCallbacks(runUpdate);
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the window, which is
     * also where runUpdate touches the views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Takes the given control, registers the handler on it and redraws from it.
     */
    public void setUdiskPopWindow(Context mContext,BluetoothControl mBluetoothControl){
        this.mContext = mContext;
        this.mBluetoothControl = mBluetoothControl;
        this.mBluetoothControl.setMsgHandler(mHandler);
        updateUI();
    }

    public UdiskPopWindow(Context mContext, final BluetoothControl mBluetoothControlLib){
        this.mBluetoothControl = mBluetoothControlLib;
        this.mContext = mContext;
        view = LayoutInflater.from(mContext).inflate(R.layout.udisk_popwindow,null);
        setOutsideTouchable(true);
        // Same fixed-margin placement as the radio window, with a top margin of 1340 pixels on
        // that one model.
        if (Build.MODEL.equals("Le X620")){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(0,1340, 0, 0);
            view.findViewById(R.id.pop_layout).setLayoutParams(lp);
        }
        // Same rule as the radio window: lifting a finger above the panel's top edge dismisses it,
        // and every touch reaching the root is consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y =(int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (y < height)
                        dismiss();
                }
                return true;
            }
        });
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        add = (ImageView) view.findViewById(R.id.add);
        // All buttons except play/pause are null-checked, so the layout may leave any of them out;
        // playStop must be present.
        if (add != null){
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends payload 0x01 with command 129; minus sends the same payload with
                    // command 130.
                    byte[] cVolume = new byte[1];
                    cVolume[0] = (byte)0x01;
                    mBluetoothControl.tryToSendControlCmd((short) 129,cVolume);

                }
            });
        }

        previous = (ImageView) view.findViewById(R.id.previous);
        if (previous != null){
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Previous and next share their first three arguments and differ only by
                    // payload, 0x02 and 0x03; play/pause uses 0x00 and 0x01 on the same path.
                    byte[] cData = new byte[1];
                    cData[0] = (byte) 0x02;
                    Log.e(TAG,"previous song");
                    mBluetoothControl.tryToSendControlCmd((short) 1,(short) 5,(short) 2,cData);
                }
            });
        }

        next = (ImageView) view.findViewById(R.id.next);
        if (next != null){
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    byte[] cData = new byte[1];
                    cData[0] = (byte) 0x03;
                    Log.e(TAG,"next song");
                    mBluetoothControl.tryToSendControlCmd((short) 1,(short) 5,(short) 2,cData);
                }
            });
        }
        playStop = (ImageView) view.findViewById(R.id.play_stop);
        playStop.setOnClickListener(playStopClick);
        minus = (ImageView) view.findViewById(R.id.minus);
        if (minus != null){
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    byte[] cVolume = new byte[1];
                    cVolume[0] = (byte)0x01;
                    mBluetoothControl.tryToSendControlCmd((short) 130,cVolume);
                }
            });
        }

        seekBarVolume = (SeekBar) view.findViewById(R.id.seekBar_volume);
        // Disabled so it cannot be dragged. It only shows the device volume and is moved by
        // updateUI, updateVolumeStatus and the polling timer.
        seekBarVolume.setEnabled(false);
        seekBarVolume.setMax(mBluetoothControl.getDevicePlayMaxVolume());
        seekBarVolume.setProgress(mBluetoothControl.getDevicePlayVolume());
        volumeLow = (ImageButton)view.findViewById(R.id.volume_low);
        updateUI();
    }
    /**
     * A positive volume resets volumeLow to the speaker image and clears voiceFlag, while zero or
     * below only re-enables the button; the bar follows in either case.
     */
    public void updateVolumeStatus(int volume){
        Log.i(TAG,"updateVolumeStatus:" + volume);
        if (volume  > 0){
            volumeLow.setBackgroundResource(R.drawable.voice_drawable);
            volumeLow.setEnabled(true);
            voiceFlag = false;
        }else if (volume <= 0){
            volumeLow.setEnabled(true);
        }
        seekBarVolume.setProgress(volume);
    }

    /**
     * Starts the Timer, in place of the one before: first run after 500 ms, then every 200 ms,
     * until dismiss. Its thread only posts runUpdate, so the views are touched on mHandler's thread.
     */
    public void timer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(runUpdate);
            }
        };
        timer.schedule(timerTask,500,200);
    }

    @Override
    public void dismiss() {
        // Cancelling stops further posts, but a runUpdate already queued on mHandler may still run
        // once after the window closes.
        if (timer != null) {
            timer.cancel();
        }
        super.dismiss();
    }

    public void updateUI(){
        // Refreshes the bar and the play/pause image from the device in one pass; it is called at
        // the end of the constructor and by setUdiskPopWindow.
        byte currentProgress = mBluetoothControl.getDevicePlayVolume();
        Log.e(TAG,"currentProgress:"+currentProgress);
        seekBarVolume.setProgress(currentProgress);
        playStatus = mBluetoothControl.getDevicePlayStatus();
        // Here status 0 shows the pause image and status 1 the play image, the reverse of the
        // numbering the radio window uses. Any other value leaves the image unchanged.
        switch (playStatus){
            case 0:
                //暂停功能
                playStop.setImageResource(R.drawable.popupwindow_pause_drawable);
                playStop.setEnabled(true);
                break;
            case 1:
                //播放功能
                playStop.setImageResource(R.drawable.popupwindow_play_drawable);
                playStop.setEnabled(true);
                break;
            default:
                break;
        }
    }
    /**
     * 播放暂停按钮监听
     */
    private View.OnClickListener playStopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Status is read afresh on each tap and the other value's payload is sent: status 0
            // sends 0x01 and status 1 sends 0x00. The image switches before the device confirms,
            // and any other status does nothing.
            if (mBluetoothControl.getDevicePlayStatus() == 0){
                //实现暂停功能
                playStop.setImageResource(R.drawable.popupwindow_play_drawable);
                playStop.setEnabled(true);
                byte[] cData = new byte[1];
                cData[0] = (byte)0x01;
                Log.e(TAG,"pause");
                mBluetoothControl.tryToSendControlCmd((short) 1,(short) 5,(short) 2,cData);
            }else if (mBluetoothControl.getDevicePlayStatus() == 1){
                //实现播放功能
                playStop.setImageResource(R.drawable.popupwindow_pause_drawable);
                playStop.setEnabled(true);
                byte[] cData = new byte[1];
                cData[0] = (byte)0x00;
                Log.e(TAG,"play");
                mBluetoothControl.tryToSendControlCmd((short) 1,(short) 5,(short) 2,cData);
            }
        }
    };
}
