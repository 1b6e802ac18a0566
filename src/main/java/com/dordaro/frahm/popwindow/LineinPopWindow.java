/*
 * Full-screen popup that drives line-in playback and volume on the speaker through a
 * BluetoothControl. The constructor inflates the layout and wires the play/pause icon, the
 * equalizer link, the volume bar and the mute button; the owner then keeps it current through
 * setLineinPopWindow, updateUI, changeVolume and updateVolumeStatus. Volume always goes out as
 * command 131 with a single byte. voiceFlag, lastProgressVol and currentProgress are shared by the
 * mute button, the bar listener and the update methods, so a change made in one path affects what
 * the others send or restore.
 */
package com.dordaro.frahm.popwindow;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordaro.frahm.EqualizerActivity;
import com.dordaro.frahm.R;
import com.jieli.bluetoothcontrol.BluetoothControl;

/**
 * Full-screen popup for line-in control. Each button sends a command through mBluetoothControl,
 * and touches above pop_layout close the window.
 */
public class LineinPopWindow extends PopupWindow {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private View view;
    private ImageView playStop;
    private TextView equalizer;
    private BluetoothControl mBluetoothControl;
    /**
     * Last status read by updateUI; only that method writes it.
     */
    private byte playStatus;
    private ImageButton voiceLow;
    private SeekBar voiceSeekbar;
    /**
     * True while muted by the mute button. A user drag above 0 or an update with a positive volume
     * clears it.
     */
    private boolean voiceFlag;
    /**
     * Level saved when muting, restored when unmuting from 0. It is 0 until the first mute.
     */
    private byte lastProgressVol;
    /**
     * Last volume known to the popup, in bar units, from the device at construction, from
     * changeVolume or from a user drag.
     */
    private int currentProgress;

    /**
     * Rebinds to a new context and control and redraws the play icon from the new control's
     * status.
     */
    public void setLineinPopWindow(Context mContext, BluetoothControl mBluetoothControl) {
        this.mContext = mContext;
        this.mBluetoothControl = mBluetoothControl;
        updateUI();
    }

    /**
     * Opens the equalizer for line-in (mode 2).
     */
    private View.OnClickListener equalizerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, EqualizerActivity.class);
            intent.putExtra("mode", 2);
            mContext.startActivity(intent);
        }
    };

    /**
     * Play and pause, as the screen's button: status 0 (playing) sends 0x01, status 1 (paused)
     * sends 0x00, both under (1,4,2). Any other status sends nothing.
     */
    private View.OnClickListener playStopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The status is read again for each branch rather than cached, so both checks use the
            // control's current value.
            Log.e(TAG, "mBluetoothControl.getDevicePlayStatus():" + mBluetoothControl.getDevicePlayStatus());
            if (mBluetoothControl.getDevicePlayStatus() == 0) {
                playStop.setImageResource(R.drawable.popupwindow_play_drawable);
                playStop.setEnabled(true);
                byte[] cData = new byte[1];
                cData[0] = (byte) 0x01;
                mBluetoothControl.tryToSendControlCmd((short) 1, (short) 4, (short) 2, cData);
            } else if (mBluetoothControl.getDevicePlayStatus() == 1) {
                playStop.setImageResource(R.drawable.popupwindow_pause_drawable);
                playStop.setEnabled(true);
                byte[] cData = new byte[1];
                cData[0] = (byte) 0x00;
                mBluetoothControl.tryToSendControlCmd((short) 1, (short) 4, (short) 2, cData);
            }
        }
    };

    public LineinPopWindow(Context mContext, final BluetoothControl mBluetoothControl) {
        this.mContext = mContext;
        this.mBluetoothControl = mBluetoothControl;
        view = LayoutInflater.from(mContext).inflate(R.layout.linein_popwindow, null);
        setOutsideTouchable(true);
        // Returning true consumes every touch on the root view, so touches on pop_layout's own
        // empty area do not pass through.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pop_layout's top, in its parent's coordinates, is the dividing line: an
                // ACTION_UP with y above it closes the window, and a tap below it does nothing.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height)
                        dismiss();
                }
                return true;
            }
        });
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        playStop = (ImageView) view.findViewById(R.id.play_stop);
        // The listener fields are already set here, because field initializers run before the
        // constructor body.
        playStop.setOnClickListener(playStopClick);
        equalizer = (TextView) view.findViewById(R.id.equalizer);
        equalizer.setOnClickListener(equalizerClick);
        voiceSeekbar = (SeekBar) view.findViewById(R.id.seekBar_volume);
        voiceSeekbar.setMax(mBluetoothControl.getDevicePlayMaxVolume());
        // Masking reads the byte as unsigned.
        currentProgress = mBluetoothControl.getDevicePlayVolume() & 0xff;
        voiceSeekbar.setProgress(currentProgress);
        voiceSeekbar.setOnSeekBarChangeListener(musicVolumeBarChangeListener);

        voiceLow = (ImageButton) view.findViewById(R.id.volume_low);
        voiceLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick");
                byte cVolume[] = new byte[1];
                // Captured before the bar is changed, so muting stores the level from before.
                cVolume[0] = (byte) voiceSeekbar.getProgress();
                // voiceFlag true means muted. Unmuting from 0 restores lastProgressVol.
                if (voiceFlag) {
                    voiceLow.setBackgroundResource(R.drawable.voice_drawable);
                    voiceLow.setEnabled(true);
                    // Example: the bar is at 12 and the button is tapped, which mutes and stores
                    // 12. A second tap finds the bar at 0 and sends 12. If no mute has happened
                    // yet, lastProgressVol is 0 and 0 is sent.
                    if (cVolume[0] == 0) {
                        cVolume[0] = lastProgressVol;
                    }
                    // Setting the bar from code reaches onProgressChanged with fromUser false, so
                    // only the explicit command below is sent.
                    voiceSeekbar.setProgress((int) cVolume[0]);
                    mBluetoothControl.tryToSendControlCmd((short) 131, cVolume);
                    voiceFlag = false;
                } else {
                    byte cVolumes[] = new byte[1];
                    cVolumes[0] = 0;
                    voiceLow.setBackgroundResource(R.drawable.ban_voice_drawable);
                    voiceLow.setEnabled(true);
                    voiceSeekbar.setProgress((int) cVolumes[0]);
                    // The pre-mute level is saved only on this path, so a later unmute can restore
                    // it.
                    lastProgressVol = cVolume[0];
                    mBluetoothControl.tryToSendControlCmd((short) 131, cVolumes);
                    voiceFlag = true;
                }
            }
        });
    }

    /**
     * Status 0 shows the pause drawable and status 1 shows the play drawable. Any other status
     * leaves the icon unchanged.
     */
    public void updateUI() {
        // Stored in playStatus before the switch so the field matches the icon just drawn.
        playStatus = mBluetoothControl.getDevicePlayStatus();
        switch (playStatus) {
            case 0:
                playStop.setImageResource(R.drawable.popupwindow_pause_drawable);
                playStop.setEnabled(true);
                break;
            case 1:
                playStop.setImageResource(R.drawable.popupwindow_play_drawable);
                playStop.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * The bar is set again inside updateVolumeStatus; neither call sends a command, because
     * fromUser is false for both.
     */
    public void changeVolume(int progress) {
        currentProgress = (int) progress;
        voiceSeekbar.setProgress(currentProgress);
        updateVolumeStatus(currentProgress);
    }

    public void updateVolumeStatus(int volume) {
        Log.i(TAG, "updateVolumeStatus:" + volume);
        // A positive volume ends any mute, resetting the icon and voiceFlag. At 0 or below the
        // icon and voiceFlag are left alone, so a muted popup keeps its muted icon.
        if (volume > 0) {
            voiceLow.setBackgroundResource(R.drawable.voice_drawable);
            voiceLow.setEnabled(true);
            voiceFlag = false;
        } else if (volume <= 0) {
            voiceLow.setEnabled(true);
        }
        voiceSeekbar.setProgress(volume);
    }

    private SeekBar.OnSeekBarChangeListener musicVolumeBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the user's moves are sent: the screen sends the volume keys' level itself,
            // after its debounce, and sets the bar through updateVolumeStatus.
            if (!fromUser) {
                return;
            }
            currentProgress = seekBar.getProgress();
            byte[] cData = new byte[1];
            // Only the low 8 bits are kept, so 30 goes out as 0x1E.
            cData[0] = (byte) (currentProgress & 0xFF);
            // A drag to 0 sends 0 but leaves voiceFlag false, so the next mute tap stores 0 as the
            // level to restore.
            if (currentProgress > 0) {
                mBluetoothControl.tryToSendControlCmd((short) 131, cData);
                voiceFlag = false;
            } else if (currentProgress <= 0) {
                byte minVolume[] = new byte[1];
                minVolume[0] = (byte) 0x00;
                mBluetoothControl.tryToSendControlCmd((short) 131, minVolume);
            }
        }
    };
}
