/*
 * Shows a full-screen popup of radio controls that turns button taps into one-byte control
 * commands sent through BluetoothControl.tryToSendControlCmd, and keeps a volume bar and a mute
 * button in step with the device. The constructor inflates the layout, wires each view to its
 * listener and fills the bar from the device's maximum and current volume. updateUI reads the
 * device play status to choose the play/pause image. The host can rebind context and control
 * through setRadioPopWindow, and push device volume changes in through changeVolume or
 * updateVolumeStatus, which move the bar without sending anything. voiceFlag and lastProgressVol
 * are shared by the mute button and the bar listener so that a mute can be undone.
 */
package com.dordaro.frahm.popwindow;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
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
import android.widget.TextView;

import com.dordaro.frahm.EqualizerActivity;
import com.dordaro.frahm.R;
import com.jieli.bluetoothcontrol.BluetoothControl;

public class RadioPopWindow extends PopupWindow {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private View view;
    private ImageView previous,playStop,next,frequencyAdjustmentDown,frequencyAdjustmentUp,
            lastPoint,nextPoint,radioSearch;
    private TextView equalizer;//均衡器
    private BluetoothControl mBluetoothControl;
    /**
     * Status last read by updateUI; the play/pause listener reads the device again rather than
     * using this copy.
     */
    private byte playStatus;
    private ImageButton voiceLow;
    private SeekBar voiceSeekbar;
    /**
     * Set true only by the mute branch of the volume button, and cleared whenever a positive
     * volume is sent or shown, so the button's next tap goes the other way.
     */
    private boolean voiceFlag;//是否禁止音量标识
    /**
     * Bar position saved at the moment of muting and restored on unmute; it is held as a byte
     * because it goes straight into the one-byte volume payload.
     */
    private byte lastProgressVol;
    /**
     * Last bar position, set by user moves, by changeVolume and at construction from the masked
     * device volume.
     */
    private int currentProgress;
    private OnUpdateStateListener onUpdateStateListener;

    /**
     * Redraws the play/pause image, then drops any further queued copies of itself from mHandler
     * so that stacked posts run only once.
     */
    private Runnable runUpdate = new Runnable() {
        @Override
        public void run() {
            updateUI();
            mHandler.removeCallbacks(runUpdate);
        }
    };

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public void setUpdateStateListener(RadioPopWindow.OnUpdateStateListener onUpdateStateListener) {
        this.onUpdateStateListener = onUpdateStateListener;
    }

    /**
     * Host callback, invoked only by the radio search button and before the search command is
     * sent.
     */
    public interface OnUpdateStateListener{
        void set();
    }

    /**
     * Rebinds to a new context and control and refreshes only the play/pause image; the volume bar
     * keeps whatever it last showed.
     */
    public void setRadioPopWindow(Context mContext,BluetoothControl mBluetoothControl){
        this.mContext = mContext;
        this.mBluetoothControl = mBluetoothControl;
        updateUI();
    }


    /**
     * 收音机搜索按钮监听
     */

    private View.OnClickListener radioSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback is optional: a null listener skips it, and the search command below is
            // sent either way.
            if (onUpdateStateListener != null){
                Log.e(TAG,"-------------radioSearchClick--------------");
                onUpdateStateListener.set();
            }
            // Every command in this window has a one-byte payload and the same first two short
            // arguments. Search, down and up share third argument 2 and differ only by payload
            // (0x00, 0x02, 0x01), while point stepping, track stepping and play/pause use 3.
            byte[] cData = new byte[1];
            cData[0] = (byte)0x00;
            mBluetoothControl.tryToSendControlCmd((short) 1,(short) 3,(short) 2,cData);
        }
    };
    /**
     * 频率调整下一个频点
     */
    private View.OnClickListener nextPointClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            byte[] cData = new byte[1];
            cData[0] = (byte)0x03;
            // Shares its third argument with lastPoint, previous and next; only the payload byte
            // 0x03 sets it apart from their 0x02, 0x00 and 0x01.
            mBluetoothControl.tryToSendControlCmd((short) 1,(short) 3,(short) 3,cData);
        }
    };
    /**
     * 向下搜索频点
     */
    private View.OnClickListener frequencyAdjustmentDownSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            byte[] cData = new byte[1];
            cData[0] = (byte)0x02;
            mBluetoothControl.tryToSendControlCmd((short) 1,(short) 3,(short) 2,cData);
        }
    };
    /**
     * 频率调整上一个频点
     */
    private View.OnClickListener lastPointClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            byte[] cData = new byte[1];
            cData[0] = (byte)0x02;
            mBluetoothControl.tryToSendControlCmd((short) 1,(short) 3,(short) 3,cData);
        }
    };
    /**
     * 向上搜索频点
     */
    private View.OnClickListener frequencyAdjustmentUpSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            byte[] cData = new byte[1];
            cData[0] = (byte)0x01;
            mBluetoothControl.tryToSendControlCmd((short) 1,(short) 3,(short) 2,cData);
        }
    };
    /**
     * 均衡器
     */

    private View.OnClickListener equalizerClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext,EqualizerActivity.class);
            intent.putExtra("mode",3);
            mContext.startActivity(intent);
        }
    };

    /**
     * 上一曲
     */
    private View.OnClickListener previousClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            byte[] cData = new byte[1];
            cData[0] = (byte)0x00;
            mBluetoothControl.tryToSendControlCmd((short) 1,(short) 3,(short) 3,cData);
        }
    };
    /**
     * 播放、暂停
     */
    private View.OnClickListener playStopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Status is read from the device on each tap, and the opposite byte is sent: status
            // 0x08 shows the play image and sends 0x09, status 0x09 shows the pause image and
            // sends 0x08. Any other status changes nothing. The image switches at once, without
            // waiting for the device to confirm.
            byte playStatus = mBluetoothControl.getDevicePlayStatus();
            Log.e(TAG,"mBluetoothControl.getDevicePlayStatus():"+playStatus);
            if (mBluetoothControl.getDevicePlayStatus() == (byte)0x08){
                //实现暂停功能
                playStop.setImageResource(R.drawable.popupwindow_play_drawable);
                playStop.setEnabled(true);
                byte[] cData = new byte[1];
                cData[0] = (byte)0x09;
                mBluetoothControl.tryToSendControlCmd((short) 1,(short) 3,(short) 3,cData);
            }else if (mBluetoothControl.getDevicePlayStatus() == (byte)0x09){
                //实现播放功能
                playStop.setImageResource(R.drawable.popupwindow_pause_drawable);
                playStop.setEnabled(true);
                byte[] cData = new byte[1];
                cData[0] = (byte)0x08;
                mBluetoothControl.tryToSendControlCmd((short) 1,(short) 3,(short) 3,cData);
            }
        }
    };
    /**
     * 下一曲
     */
    private View.OnClickListener nextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            byte[] cData = new byte[1];
            cData[0] = (byte)0x01;
            mBluetoothControl.tryToSendControlCmd((short) 1,(short) 3,(short) 3,cData);
        }
    };

    /**
     * Builds the view tree once and binds every listener. The control must be non-null here,
     * because its volume and maximum are read before the null check near the end.
     */
    public RadioPopWindow(Context mContext, final BluetoothControl mBluetoothControl){
        this.mContext = mContext;
        this.mBluetoothControl = mBluetoothControl;
        view = LayoutInflater.from(mContext).inflate(R.layout.radio_popwindow,null);
        // The content fills the whole screen, so touches outside the panel reach the root view,
        // and the touch listener below decides whether to dismiss.
        setOutsideTouchable(true);
        // On one specific device model the panel is given a fixed top margin of 1085 pixels
        // instead of its layout's own position.
        if (Build.MODEL.equals("Le X620")){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(0,1085, 0, 0);
            view.findViewById(R.id.pop_layout).setLayoutParams(lp);
        }
        // A touch above the panel lands on this root view. Lifting a finger at a y above the
        // panel's top edge dismisses the window. Returning true consumes every touch that reaches
        // the root, so nothing behind the popup receives it.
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
        previous = (ImageView) view.findViewById(R.id.previous);
        previous.setOnClickListener(previousClick);
        playStop = (ImageView) view.findViewById(R.id.play_stop);
        playStop.setOnClickListener(playStopClick);
        next = (ImageView) view.findViewById(R.id.next);
        next.setOnClickListener(nextClick);
        frequencyAdjustmentDown = (ImageView) view.findViewById(R.id.frequency_adjustment_down);
        frequencyAdjustmentDown.setOnClickListener(frequencyAdjustmentDownSearchClick);
        frequencyAdjustmentUp = (ImageView) view.findViewById(R.id.frequency_adjustment_up);
        frequencyAdjustmentUp.setOnClickListener(frequencyAdjustmentUpSearchClick);
        lastPoint = (ImageView) view.findViewById(R.id.last_point);
        lastPoint.setOnClickListener(lastPointClick);
        nextPoint = (ImageView) view.findViewById(R.id.next_point);
        nextPoint.setOnClickListener(nextPointClick);
        radioSearch = (ImageView) view.findViewById(R.id.radio_search);
        radioSearch.setOnClickListener(radioSearchClick);
        equalizer = (TextView) view.findViewById(R.id.equalizer);
        equalizer.setOnClickListener(equalizerClick);
        voiceSeekbar = (SeekBar)view.findViewById(R.id.seekBar_volume);
        // The bar is first scaled to the phone's ring stream volume, then rescaled just below to
        // the device's own range, which is what it shows afterwards.
        AudioManager audioManager
                = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume
                = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int currentVolume
                = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        voiceSeekbar.setMax(maxVolume);
        voiceSeekbar.setProgress(currentVolume);

        // The listener is attached before the device volume is applied; the window's own setProgress
        // calls send nothing back to the device.
        voiceSeekbar.setOnSeekBarChangeListener(musicVolumeBarChangeListener);
        voiceSeekbar.setMax(mBluetoothControl.getDevicePlayMaxVolume());
        voiceSeekbar.setProgress(mBluetoothControl.getDevicePlayVolume());//显示设备的实时音量

        voiceLow = (ImageButton)view.findViewById(R.id.volume_low);

        voiceLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"onClick");
                // The bar is read before either branch changes it, so the mute branch can remember
                // the pre-mute level.
                byte cVolume[] = new byte[1];
                cVolume[0] =  (byte)voiceSeekbar.getProgress();
                // voiceFlag true means muted. Unmuting from 0 restores lastProgressVol.
                if (voiceFlag){
                    voiceLow.setBackgroundResource(R.drawable.voice_drawable);
                    voiceLow.setEnabled(true);
                    // Example: muting at 12 leaves the bar at 0 with lastProgressVol 12; the next
                    // tap reads 0, restores 12, moves the bar there and sends 12. Unmuting at a
                    // nonzero bar sends that bar value instead.
                    if (cVolume[0] == 0){
                        cVolume[0] = lastProgressVol;
                    }
                    voiceSeekbar.setProgress(cVolume[0]);
                    mBluetoothControl.tryToSendControlCmd((short) 131,cVolume);
                    voiceFlag = false;
                }else {
                    byte cVolumes[] = new byte[1];
                    cVolumes[0] =  0;
                    voiceLow.setBackgroundResource(R.drawable.ban_voice_drawable);
                    voiceLow.setEnabled(true);
                    voiceSeekbar.setProgress(cVolumes[0]);
                    // Saved before the zero is sent, so the unmute branch above can bring it back.
                    lastProgressVol = cVolume[0];
                    mBluetoothControl.tryToSendControlCmd((short) 131,cVolumes);
                    voiceFlag = true;
                }
            }
        });
        if (mBluetoothControl != null){
            // Masking with 0xff reads the device byte as unsigned, e.g. (byte)0xC8 becomes 200
            // instead of -56.
            currentProgress = mBluetoothControl.getDevicePlayVolume()&0xff;
            voiceSeekbar.setProgress(currentProgress);
        }else {
            Log.e(TAG,"lib is null");
        }

    }
    /**
     * Only statuses 8 and 9 change anything, with 8 showing the pause image and 9 the play image;
     * any other value leaves the button as it was. It needs playStop, so it can only run once the
     * constructor has found that view.
     */
    public void updateUI(){
        playStatus = mBluetoothControl.getDevicePlayStatus();
        switch (playStatus){
            case 8:
                //暂停功能
                playStop.setImageResource(R.drawable.popupwindow_pause_drawable);
                playStop.setEnabled(true);
                break;
            case 9:
                //播放功能
                playStop.setImageResource(R.drawable.popupwindow_play_drawable);
                playStop.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Progress is set here and again in updateVolumeStatus; neither sends a volume command.
     */
    public void changeVolume(int progress){
        // Keeps currentProgress matched to the device even when the user has not touched the bar.
        currentProgress =  progress;
        voiceSeekbar.setProgress(currentProgress);
        updateVolumeStatus(currentProgress);
    }

    /**
     * A positive volume restores the normal speaker image and clears the mute flag. Zero or below
     * leaves both unchanged, so a muted window stays muted. The bar then moves without sending
     * anything, because the listener ignores changes not made by the user.
     */
    public void updateVolumeStatus(int volume){
        Log.i(TAG,"updateVolumeStatus:" + volume);
        if (volume  > 0){
            voiceLow.setBackgroundResource(R.drawable.voice_drawable);
            voiceLow.setEnabled(true);
            voiceFlag = false;
        }else if (volume <= 0){
            voiceLow.setEnabled(true);
        }
        voiceSeekbar.setProgress(volume);
    }


    /**
     * Only onProgressChanged acts. With start and stop tracking empty, every position passed
     * during a drag is sent, not just the final one.
     */
    private SeekBar.OnSeekBarChangeListener musicVolumeBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the user's moves send; the window's setProgress calls follow the device.
            if (!fromUser) return;
            currentProgress = seekBar.getProgress();
            byte[] cData = new byte[1];
            // Only the low 8 bits are kept, e.g. progress 300 would send 44.
            cData[0] = (byte) (currentProgress & 0xFF);
            // A positive move sends that value and clears the mute flag. Dragging to 0 sends 0 but
            // leaves voiceFlag as it was, so the mute button's next tap follows the earlier state.
            if (currentProgress > 0){
                mBluetoothControl.tryToSendControlCmd((short) 131,cData);
                voiceFlag =false;
            } else if (currentProgress <= 0){
                byte minVolume[] = new byte[1];
                minVolume[0] = (byte)0x00;
                mBluetoothControl.tryToSendControlCmd((short) 131,minVolume);
            }
        }
    };
}
