package com.dordaro.frahm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

/**
 * Details of the song that the speaker plays from its own card or disk: the song, the singer, the
 * times and the play status that MainTaskActivity forwards while this screen is in front.
 */
public class DeviceMusicDetailsActivity extends BaseActivity {

    private static final String TAG = "DeviceMusicDetailsActivity";
    private TextView mSongName;
    private TextView mSingerName;
    private TextView mTimes;
    private TextView mPlayStatus;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MainTaskActivity sends the play status as arg1 of a message with no what.
            if (msg.what == 0) {
                Log.i(TAG, "play status:" + msg.arg1);
                showPlayStatus(msg.arg1);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_music_details);
        mSongName = (TextView) findViewById(R.id.details_song_name);
        mSingerName = (TextView) findViewById(R.id.details_singer_name);
        mTimes = (TextView) findViewById(R.id.details_times);
        mPlayStatus = (TextView) findViewById(R.id.details_play_status);

        Intent intent = getIntent();
        mSongName.setText(intent.getStringExtra("song_name"));
        mSingerName.setText(intent.getStringExtra("singer_name"));
        mTimes.setText(getString(R.string.devmusic_times,
                formatTime(intent.getIntExtra("startTime", 0)),
                formatTime(intent.getIntExtra("currentTime", 0)),
                formatTime(intent.getIntExtra("totalTime", 0))));
        showPlayStatus(intent.getByteExtra("status", (byte) 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MyApplication) getApplication()).setCurrentActivityHandler(mHandler);
    }

    @Override
    protected void onPause() {
        ((MyApplication) getApplication()).setCurrentActivityHandler(null);
        super.onPause();
    }

    /** 0: playing, 1: paused; any other status leaves the text as it was. */
    private void showPlayStatus(int status) {
        if (status == 0) {
            mPlayStatus.setText(R.string.devmusic_playing);
        } else if (status == 1) {
            mPlayStatus.setText(R.string.devmusic_paused);
        }
    }

    /** Seconds as m:ss. */
    private String formatTime(int seconds) {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
