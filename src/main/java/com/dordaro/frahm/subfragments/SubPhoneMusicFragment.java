/*
 * Shows the phone's music library in a list and plays it through a bound NatureService.
 * onActivityCreated finds the views, fills mSongUris and mSongTitles from MediaStore, then binds
 * the service. Row taps and the play/pause button reach natureBinder once the binding arrives. The
 * service answers with ACTION_PLAY_STATE broadcasts, received only between onResume and onPause,
 * which set the button icon and store the current URI in mPlayingUri. The binding lasts until
 * onDestroyView.
 */
package com.dordaro.frahm.subfragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dordaro.frahm.BaseContainerFragment;
import com.dordaro.frahm.InformationActivity;
import com.dordaro.frahm.R;
import com.dordaro.frahm.lib.MyWindowManager;
import com.dordaro.frahm.lib.Topbar;
import com.dordaro.frahm.utils.NatureService;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone music screen: the phone's songs from MediaStore in a list, played on the phone through
 * NatureService, and a play/pause button for the song the service holds.
 */
public class SubPhoneMusicFragment extends BaseContainerFragment implements View.OnClickListener {

    public static final String TAG = "SubPhoneMusicFragment";
    private View convertView;
    private Context mContext;
    private ListView phoneMusicList;
    private Button phoneMusicBtnStartStop;
    /**
     * Parallel to mSongUris: entry i of each list describes the same song, in MediaStore's default
     * sort order, and the list rows show these titles in that order.
     */
    private List<String> mSongTitles = new ArrayList<String>();
    private List<Uri> mSongUris = new ArrayList<Uri>();
    /** The song the service holds, from its last broadcast; the button plays it again. */
    private Uri mPlayingUri;
    /**
     * Null until onServiceConnected runs; row taps and the button do nothing while it is null.
     */
    private NatureService.NatureBinder natureBinder;

    public SubPhoneMusicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept so initComponents can look up the top bar, button and list
        // after the activity exists.
        convertView = inflater.inflate(R.layout.phone_music_mode_fragment, container, false);
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is set before the calls that use it, and initComponents runs before loadSongs
        // because loadSongs attaches the adapter to phoneMusicList.
        mContext = getActivity();
        initComponents();
        loadSongs();
        connectToNatureService();
    }

    public void initComponents() {
        Topbar mTopbar = (Topbar) convertView.findViewById(R.id.top_bar);
        mTopbar.setLeftVisible(false);
        mTopbar.setTitle(R.string.phone_music);
        mTopbar.setRightVisible(true);
        mTopbar.setRightIcon(R.drawable.ic_info);
        mTopbar.setOnRightClickListener(new Topbar.OnRightClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InformationActivity.class));
            }
        });
        phoneMusicBtnStartStop = (Button) convertView.findViewById(R.id.phone_music_btnStartStop);
        phoneMusicBtnStartStop.setOnClickListener(this);
        phoneMusicList = (ListView) convertView.findViewById(R.id.phone_music_list);
        phoneMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (natureBinder != null) {
                    // The row position indexes mSongUris directly, since the adapter was built
                    // from mSongTitles in the same order; tapping the third row plays
                    // mSongUris.get(2).
                    natureBinder.startPlay(mSongUris.get(position));
                }
            }
        });
    }

    /** Lists the phone's songs, by title. */
    private void loadSongs() {
        // Only rows with IS_MUSIC non-zero are kept; the projection puts _ID at column 0 and TITLE
        // at column 1, which the loop below reads by index.
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // The query gives null when there is no media provider.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row's id is appended to the external audio URI, so id 42 gives that
                // collection URI ending in /42, which is what startPlay receives.
                mSongUris.add(ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                mSongTitles.add(cursor.getString(1));
            }
            cursor.close();
        }
        Log.i(TAG, "songs:" + mSongTitles.size());
        // With no songs or no provider the adapter wraps an empty list and the ListView shows no
        // rows.
        phoneMusicList.setAdapter(new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, mSongTitles));
    }

    private void connectToNatureService() {
        Intent intent = new Intent(mContext, NatureService.class);
        // natureBinder stays null until onServiceConnected runs.
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            natureBinder = (NatureService.NatureBinder) service;
            // A new screen learns whether the service already plays a song.
            if (natureBinder != null) {
                natureBinder.notifyActivity();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MyWindowManager.showSmallWindow(mContext);
        // The receiver is registered on each resume and removed in onPause, so icon updates arrive
        // only while the screen is visible.
        registerBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    public void registerBroadcastReceiver() {
        if (getActivity() != null) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction(NatureService.ACTION_PLAY_STATE);
            getActivity().registerReceiver(mReceiver, myIntentFilter);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the flag counts as not playing and shows the play icon.
            boolean isPlaying = intent.getBooleanExtra(NatureService.EXTRA_IS_PLAYING, false);
            Log.i(TAG, "onReceive isPlaying:" + isPlaying);
            // Overwritten on each broadcast; if the extra is absent it becomes null and the button
            // can no longer restart a song.
            mPlayingUri = intent.getParcelableExtra(NatureService.EXTRA_URI);
            if (isPlaying) {
                phoneMusicBtnStartStop.setBackgroundResource(R.drawable.pause_drawable);
            } else {
                phoneMusicBtnStartStop.setBackgroundResource(R.drawable.play_drawable);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_music_btnStartStop:
                if (natureBinder == null) {
                    break;
                }
                // Pauses the song that plays, or plays the paused one again. Before any song was
                // chosen there is nothing to play.
                if (natureBinder.isPlaying()) {
                    natureBinder.stopPlay();
                } else if (mPlayingUri != null) {
                    natureBinder.startPlay(mPlayingUri);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Ends the binding made in connectToNatureService, with the same context and connection
        // object that bindService was given, as unbindService requires.
        mContext.unbindService(serviceConnection);
        super.onDestroyView();
    }
}
