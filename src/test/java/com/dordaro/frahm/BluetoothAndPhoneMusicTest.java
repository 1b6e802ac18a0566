/*
 * Robolectric tests that start MainTaskActivity against the fake speaker from Speaker, switch its
 * tabs and check two screens. On the Bluetooth tab they check the device name and the settings
 * request. On the phone-music tab they check the song list, the play/pause button and the player
 * inside NatureService. Setup installs a MediaStore provider with two songs and gives each one
 * media info so the shadow player can load it. It also keeps the MediaPlayer the service creates
 * and makes every bind of NatureService return that service's binder, so screens and tests share
 * one player. Each tap, click or tab switch is followed by Speaker.idle before any assert.
 */
package com.dordaro.frahm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.dordaro.frahm.lib.Constants;
import com.dordaro.frahm.testing.Speaker;
import com.dordaro.frahm.utils.NatureService;
import java.io.IOException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The Bluetooth tab, and the phone's music played through NatureService. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothAndPhoneMusicTest {

    /** The phone's songs as MediaStore gives them: ids 1 and 2. */
    public static class Songs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The projection, selection and sort are ignored, so every query of this authority gets
         * both rows, Alpha then Beta.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "title"});
            c.addRow(new Object[] {1L, "Alpha"});
            c.addRow(new Object[] {2L, "Beta"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The content URIs for ids 1 and 2 in the external audio table, matching the two rows Songs
     * returns.
     */
    private static final Uri SONG_1 = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
    private static final Uri SONG_2 = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "2");
    private NatureService.NatureBinder binder;
    /**
     * Both are filled in by the create listener: player is the shadow, read for data source and
     * state, and mediaPlayer is the real object, read for position.
     */
    private ShadowMediaPlayer player;
    private MediaPlayer mediaPlayer;

    @Before
    public void phoneWithTwoSongs() {
        // Registers Songs under MediaStore's authority so the screen's MediaStore queries reach
        // it.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        // Without media info the shadow player can't prepare a source. A duration of 60000 ms
        // makes each song last a minute, and the 0 preparation delay makes prepare finish at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), SONG_1),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), SONG_2),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // This has to be set before setupService, because the service builds its MediaPlayer in
        // onCreate.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            mediaPlayer = mp;
            player = shadow;
        });
        // Every bindService of NatureService gets the one real service's binder.
        binder = (NatureService.NatureBinder) Robolectric.setupService(NatureService.class).onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NatureService.class), binder);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The speaker is in phone mode (0 in MainTaskActivity's 2-second check) unless a test changes it.
        Speaker.control().mDevicePlayMode = 0;
    }

    /**
     * Switches the tab host to the tab with the given tag, lets pending work run, then returns the
     * view of the fragment the application reports as current.
     */
    private static View tab(MainTaskActivity main, String tag) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        Speaker.idle();
        return ((MyApplication) main.getApplication()).getCurrentActivityFragment().getView();
    }

    /**
     * The drawable resource the button's background was made from; this is how play is told from
     * pause.
     */
    private static int shown(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /**
     * Clicks the row with its position and id as the ListView would, so the screen's item click
     * listener runs.
     */
    private static void tap(View screen, int position) {
        ListView list = screen.findViewById(R.id.phone_music_list);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Speaker.idle();
    }

    private static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        Speaker.idle();
    }

    @Test
    public void bluetoothTabShowsTheSpeakerAndOpensTheSettingsForResult0xd4() {
        // The flag is static and outlives earlier tests, so it is cleared here; the later
        // assertTrue can then only pass if the return from settings set it.
        Constants.BLUETOOTH_CONNECT_FLAG = false;
        RuntimeEnvironment.getApplication().getSharedPreferences("FRAHM", 0).edit().putBoolean("FORM", true).commit();
        ActivityController<MainTaskActivity> controller = Robolectric.buildActivity(MainTaskActivity.class).setup();
        MainTaskActivity main = controller.get();
        View screen = tab(main, "blue");
        TextView name = screen.findViewById(R.id.bluetooth_device_name);
        assertEquals("No speaker connected", name.getText().toString());

        click(screen, R.id.bluetooth_settings);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // Other requests may start before the settings one, so results are skipped until the one
        // with request code 0xd4.
        while (settings.requestCode != 0xd4) {
            settings = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.intent.getAction());

        // In the settings the user connects the speaker, then comes back.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Living room speaker");
        Speaker.control().mAudioConnectedDevice = device;
        // Pausing before the result and resuming after it follows the order Android uses when the
        // user comes back from the settings screen.
        controller.pause();
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        Speaker.idle();
        assertTrue(Constants.BLUETOOTH_CONNECT_FLAG);
        assertEquals("Living room speaker", name.getText().toString());
    }

    @Test
    public void aSpeakerWithoutANameShowsItsAddress() {
        // A device with no name set, so the tab has only its address to show.
        Speaker.control().mAudioConnectedDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        View screen = tab(Speaker.startMain("phone_music", "music"), "blue");
        assertEquals("00:11:22:33:44:66",
                ((TextView) screen.findViewById(R.id.bluetooth_device_name)).getText().toString());
    }

    @Test
    public void phoneMusicListsTheSongsPlaysTheTappedOneAndPausesIt() {
        View screen = tab(Speaker.startMain("phone_music", "music"), "phone_music");
        ListView list = screen.findViewById(R.id.phone_music_list);
        assertEquals(2, list.getCount());
        assertEquals("Alpha", list.getItemAtPosition(0));
        assertEquals("Beta", list.getItemAtPosition(1));
        View button = screen.findViewById(R.id.phone_music_btnStartStop);
        assertEquals(R.drawable.play_drawable, shown(button));

        // Tapping row 1 plays Beta: the service loads SONG_2, broadcasts its state, and the button
        // turns to pause.
        tap(screen, 1);
        assertTrue(binder.isPlaying());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), SONG_2), player.getDataSource());
        assertEquals(R.drawable.pause_drawable, shown(button));

        // The same button now pauses; the player is PAUSED, not stopped, so the song can go on
        // later.
        click(screen, R.id.phone_music_btnStartStop);
        assertFalse(binder.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals(R.drawable.play_drawable, shown(button));
    }

    @Test
    public void theSpeakerLeavingPhoneModeStopsTheSong() throws Exception {
        MainTaskActivity main = Speaker.startMain("phone_music", "music");
        View screen = tab(main, "phone_music");
        tap(screen, 0);
        // The 2-second check leaves the song playing while the speaker is in phone mode...
        Thread.sleep(2500);
        Speaker.idle();
        assertTrue(binder.isPlaying());
        // ...and stops it once the speaker plays the radio (mode 2).
        Speaker.control().mDevicePlayMode = 2;
        Thread.sleep(2500);
        Speaker.idle();
        assertFalse(binder.isPlaying());
        assertEquals(R.drawable.play_drawable, shown(screen.findViewById(R.id.phone_music_btnStartStop)));

        Speaker.control().mDevicePlayMode = 0;
        click(screen, R.id.phone_music_btnStartStop);
        // A change_my_mode broadcast naming phone_music leaves the song playing; one naming fm
        // stops it at once, with no wait for the 2-second check.
        Speaker.broadcast(new Intent("com.jieli.change_my_mode").putExtra("mode", "phone_music"));
        assertTrue(binder.isPlaying());
        Speaker.broadcast(new Intent("com.jieli.change_my_mode").putExtra("mode", "fm"));
        assertFalse(binder.isPlaying());
    }

    @Test
    public void aNewPhoneMusicScreenTakesOverTheSongAndResumesItWhereItPaused() {
        MainTaskActivity main = Speaker.startMain("phone_music", "music");
        tap(tab(main, "phone_music"), 1);
        // Three seconds of play, so the resumed position can be told apart from the start.
        Speaker.advance(3000);
        tab(main, "blue");
        // Each visit builds a new screen; it learns from the service what plays.
        View screen = tab(main, "phone_music");
        View button = screen.findViewById(R.id.phone_music_btnStartStop);
        // The new screen never started the song, yet it shows pause.
        assertEquals(R.drawable.pause_drawable, shown(button));
        click(screen, R.id.phone_music_btnStartStop);
        assertFalse(binder.isPlaying());

        // The service still holds SONG_2, so playing it again resumes: the position is at least
        // 3000 ms, not 0.
        click(screen, R.id.phone_music_btnStartStop);
        assertTrue(binder.isPlaying());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), SONG_2), player.getDataSource());
        assertTrue(mediaPlayer.getCurrentPosition() >= 3000);
        assertEquals(R.drawable.pause_drawable, shown(button));
    }

    @Test
    public void aSongThatCanNotLoadLeavesThePlayButton() {
        // Loading SONG_1 now throws, so startPlay's catch runs and the service holds no song.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), SONG_1),
                new IOException("unreadable"));
        View screen = tab(Speaker.startMain("phone_music", "music"), "phone_music");
        tap(screen, 0);
        assertFalse(binder.isPlaying());
        View button = screen.findViewById(R.id.phone_music_btnStartStop);
        assertEquals(R.drawable.play_drawable, shown(button));
        // The button has no song to play again.
        click(screen, R.id.phone_music_btnStartStop);
        assertFalse(binder.isPlaying());
    }

    @Test
    public void theButtonTurnsBackToPlayAtTheSongsEnd() {
        View screen = tab(Speaker.startMain("phone_music", "music"), "phone_music");
        tap(screen, 0);
        // 61000 ms runs past the 60000 ms duration, so the player completes and its completion
        // listener broadcasts the play state again.
        Speaker.advance(61000);
        assertFalse(binder.isPlaying());
        assertEquals(R.drawable.play_drawable, shown(screen.findViewById(R.id.phone_music_btnStartStop)));
    }
}
