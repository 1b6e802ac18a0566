package com.dordaro.frahm.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the phone's music with one MediaPlayer. The phone-music screen plays and pauses songs
 * through NatureBinder; MainTaskActivity stops the music when the speaker leaves phone or
 * Bluetooth mode.
 */
public class NatureService extends Service {

    private static final String TAG = "NatureService";
    /**
     * Sent by notifyActivity. The phone-music screen follows it for its play/pause button and
     * keeps the song it names for the button's next play.
     */
    public static final String ACTION_PLAY_STATE = "com.jieli.phone.music.play_state";
    public static final String EXTRA_IS_PLAYING = "isPlaying";
    public static final String EXTRA_URI = "uri";

    private MediaPlayer mMediaPlayer;
    /** The song the player holds; null before the first song or after one failed to load. */
    private Uri mUri;
    private NatureBinder mBinder = new NatureBinder();

    public class NatureBinder extends Binder {

        /**
         * Plays the song. The song the player already holds goes on from where it was paused;
         * another one is loaded from the start.
         */
        public void startPlay(Uri uri) {
            Log.i(TAG, "startPlay:" + uri);
            if (uri.equals(mUri)) {
                mMediaPlayer.start();
            } else {
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(NatureService.this, uri);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    mUri = uri;
                } catch (IOException e) {
                    Log.e(TAG, "can not play " + uri, e);
                    mUri = null;
                }
            }
            notifyActivity();
        }

        public boolean isPlaying() {
            return mMediaPlayer.isPlaying();
        }

        /** Pauses the song, so that startPlay with the same song goes on from there. */
        public void stopPlay() {
            Log.i(TAG, "stopPlay");
            mMediaPlayer.pause();
            notifyActivity();
        }

        /** Tells the phone-music screen whether a song plays, and which one the player holds. */
        public void notifyActivity() {
            Intent intent = new Intent(ACTION_PLAY_STATE);
            intent.putExtra(EXTRA_IS_PLAYING, mMediaPlayer.isPlaying());
            intent.putExtra(EXTRA_URI, mUri);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = new MediaPlayer();
        // At the end of a song the screen's button turns back to play.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mBinder.notifyActivity();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mMediaPlayer.release();
        super.onDestroy();
    }
}
