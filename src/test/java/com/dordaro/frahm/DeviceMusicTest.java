/*
 * Tests the device-music tab of MainTaskActivity, its more-popup, the details screen and the info
 * screen under Robolectric. Each test sets fields on Speaker.control() to what the speaker
 * reports, then fires broadcasts or delivers messages through Speaker. It checks the views and the
 * commands recorded by Speaker.sent, compared exactly as strings such as cmd[131][12]. play starts
 * the activity once per test and refreshes mScreen after each mode report. Timing checks step the
 * clock with Speaker.advance, so the millisecond thresholds asserted here are the screen's waits.
 */
package com.dordaro.frahm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dordaro.frahm.testing.Speaker;
import com.jieli.bluetoothcontrol.BluetoothControl;
import com.jieli.bluetoothcontrol.FilePathItem;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The device music screen, its popup, its details screen and the info screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMusicTest {

    /**
     * Null until the first play call, so play starts the activity only once in a test; JUnit makes
     * a fresh instance for every test method.
     */
    private MainTaskActivity mMain;
    /**
     * Root view of the fragment the application reports as current, fetched again on each play so
     * it is the screen shown after the latest mode report.
     */
    private View mScreen;

    /** The speaker reports device music playing the given name; its mode report brings the tab up and feeds it. */
    private void play(String name, int status) {
        BluetoothControl c = Speaker.control();
        // Mode 1 is what these tests report for device music; status 0 means playing and 1 paused,
        // as the icon and details assertions below show.
        c.mDevicePlayMode = 1;
        c.mDevicePlayStatus = (byte) status;
        c.mPlayingName = name;
        if (mMain == null) {
            mMain = Speaker.startMain("main", "music");
            // On first start the mode is reported twice, so the screen brought up by the first
            // report also receives a report of its own.
            reportMode();
        }
        reportMode();
        mScreen = ((MyApplication) mMain.getApplication()).getCurrentActivityFragment().getView();
        // Drops activities started during setup, so started() sees only what the test's own taps
        // launch.
        shadowOf(mMain).clearNextStartedActivities();
    }

    private void reportMode() {
        Speaker.broadcast(new Intent("com.jieli.change_my_mode").putExtra("mode", "device_music"));
    }

    private void tap(View root, int id) {
        // performClick returns true only when a click listener is set, so this also checks the
        // view is wired; idle then runs whatever the click posted.
        assertTrue(root.findViewById(id).performClick());
        Speaker.idle();
    }

    private Intent started(Class<?> cls) {
        // Takes started intents in order, so a different activity started first fails the class
        // check; if none was started, intent is null and this throws.
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int resId(View view, boolean background) {
        // Buttons draw their state as the background, image views as their drawable; either way
        // the shadow gives the resource id the drawable was created from.
        return shadowOf(background ? view.getBackground() : ((ImageView) view).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void screenShowsTheSongAndItsButtonTogglesPlay() {
        // From "Artist-Song.mp3" the screen shows "Artist-Song" without the extension, a pause
        // icon for status 0, and a rotating cover.
        play("Artist-Song.mp3", 0);
        assertEquals("Artist-Song", text(mScreen, R.id.device_music_name));
        View button = mScreen.findViewById(R.id.device_music_btnStartStop);
        assertEquals(R.drawable.pause_drawable, resId(button, true));
        assertTrue(mScreen.findViewById(R.id.circleImageView).getAnimation() instanceof RotateAnimation);

        Speaker.clearSent();
        // The icon flips to play at once on tap, before the speaker reports a new status.
        tap(mScreen, R.id.device_music_btnStartStop);
        assertEquals(R.drawable.play_drawable, resId(button, true));
        // With the status set to 1 by hand, the second tap sends 0 where the first sent 1: the
        // payload follows the reported status, not the icon.
        Speaker.control().mDevicePlayStatus = 1;
        tap(mScreen, R.id.device_music_btnStartStop);
        assertEquals(asList("cmd[1, 1, 3][1]", "cmd[1, 1, 3][0]"), Speaker.sent(1, 1, 3));
    }

    @Test
    public void volumeKeysSendOneLevelAfter300msAndStopAt30() {
        play("Artist-Song.mp3", 0);
        Speaker.control().mDevicePlayVolume = 10;
        // Message 12312 makes the screen take the volume of 10 before any key is counted.
        Speaker.deliver(12312, 0, 0);
        Speaker.clearSent();
        Speaker.broadcast(new Intent("com.jieli.bluetooth.action_volume_up"));
        // Two presses inside the wait add up to one send of 10 + 2 = 12.
        Speaker.broadcast(new Intent("com.jieli.bluetooth.action_volume_up"));
        // At 280 ms nothing is sent yet; the extra 20 ms reaches 300 ms, when the single combined
        // step goes out.
        Speaker.advance(280);
        assertEquals(Collections.emptyList(), Speaker.sent(131));
        Speaker.advance(20);
        assertEquals(asList("cmd[131][12]"), Speaker.sent(131));
        assertEquals("Volume: 12", ShadowToast.getTextOfLatestToast());

        Speaker.control().mDevicePlayVolume = 30;
        Speaker.deliver(12312, 0, 0);
        Speaker.clearSent();
        // From 30 an up press sends 30 again and toasts "Volume: 30": the level is capped, not
        // raised to 31.
        Speaker.broadcast(new Intent("com.jieli.bluetooth.action_volume_up"));
        Speaker.advance(300);
        assertEquals(asList("cmd[131][30]"), Speaker.sent(131));
        assertEquals("Volume: 30", ShadowToast.getTextOfLatestToast());
    }

    /** The screen's own volume keys work before its popup was ever opened, and a play info keeps a waiting step. */
    @Test
    public void volumeKeyToTheScreenWithoutItsPopupIsSentAndOutlivesAPlayInfo() {
        play("Artist-Song.mp3", 0);
        Speaker.control().mDevicePlayVolume = 10;
        Speaker.deliver(12312, 0, 0);
        Speaker.clearSent();
        BaseContainerFragment screen = ((MyApplication) mMain.getApplication()).getCurrentActivityFragment();
        // Goes to the fragment's onKeyDown directly, with the popup never opened; true means the
        // key was handled.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // A play info arriving while the step waits does not reset it, so after 300 ms 10 − 1 = 9
        // is sent.
        Speaker.deliver(12312, 0, 0);
        Speaker.advance(300);
        assertEquals(asList("cmd[131][9]"), Speaker.sent(131));
    }

    @Test
    public void popupShowsVolumeMutesAndOpensTheEqualizer() {
        play("Artist-Song.mp3", 0);
        Speaker.control().mDevicePlayVolume = 12;
        tap(mScreen, R.id.device_music_more_icon);
        // The popup is found through the application shadow because the screen keeps it to itself;
        // it must be showing, anchored bottom centre.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View pop = popup.getContentView();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((WindowManager.LayoutParams) pop.getRootView().getLayoutParams()).gravity);
        // Status 0 gives the popup's play/stop the pause image, and the bar starts at the reported
        // volume 12.
        assertEquals(R.drawable.popupwindow_pause_drawable, resId(pop.findViewById(R.id.play_stop), false));
        assertEquals(12, ((SeekBar) pop.findViewById(R.id.seekBar_volume)).getProgress());

        Speaker.clearSent();
        // volume_low toggles mute: the first tap sends 0.
        tap(pop, R.id.volume_low);
        assertEquals(asList("cmd[131][0]"), Speaker.sent(131));
        // The second tap sends back the level from before the mute, 12, and the bar stays at 12.
        tap(pop, R.id.volume_low);
        assertEquals(asList("cmd[131][0]", "cmd[131][12]"), Speaker.sent(131));
        assertEquals(12, ((SeekBar) pop.findViewById(R.id.seekBar_volume)).getProgress());

        tap(pop, R.id.equalizer);
        // Opened from this popup the equalizer gets mode 1; the Line in popup passes 2 and
        // EqualizerTest opens it with 3.
        assertEquals(1, started(EqualizerActivity.class).getIntExtra("mode", 0));
    }

    @Test
    public void bottomBarOpensTheDetailsOfTheCurrentSong() {
        play("Artist-Song.mp3", 0);
        // "Artist-Song" splits at the dash into singer and song, and status 0 reads "Playing".
        DeviceMusicDetailsActivity details = openDetails().get();
        assertEquals("Artist", text(details.getWindow().getDecorView(), R.id.details_singer_name));
        assertEquals("Song", text(details.getWindow().getDecorView(), R.id.details_song_name));
        assertEquals("Playing", text(details.getWindow().getDecorView(), R.id.details_play_status));

        // A later song, paused, and without a dash: the details follow it, not the first launch.
        play("Song.mp3", 1);
        // A name without a dash gives "Unknown artist", and status 1 reads "Paused", proving the
        // details come from the latest song.
        ActivityController<DeviceMusicDetailsActivity> controller = openDetails();
        View root = controller.get().getWindow().getDecorView();
        assertEquals("Unknown artist", text(root, R.id.details_singer_name));
        assertEquals("Paused", text(root, R.id.details_play_status));

        // While in front, it shows the status MainTaskActivity forwards; leaving clears its Handler.
        Speaker.control().mDevicePlayStatus = 0;
        reportMode();
        assertEquals("Playing", text(root, R.id.details_play_status));
        // Pausing the details screen leaves the application with no current handler.
        controller.pause();
        assertNull(((MyApplication) mMain.getApplication()).getCurrentActivityHandler());
    }

    @Test
    public void aLongNameCutRightAfterItsDashShowsAndTheNextSongFollows() {
        // The longer name is shown only up to its dash, "Radiohead".
        play("Radiohead-Paranoid Android.mp3", 0);
        assertEquals("Radiohead", text(mScreen, R.id.device_music_name));
        // The shorter "Adele-Hello" shows in full, replacing the earlier text, and its details
        // split at the dash.
        play("Adele-Hello.mp3", 0);
        assertEquals("Adele-Hello", text(mScreen, R.id.device_music_name));
        View details = openDetails().get().getWindow().getDecorView();
        assertEquals("Adele", text(details, R.id.details_singer_name));
        assertEquals("Hello", text(details, R.id.details_song_name));
    }

    private ActivityController<DeviceMusicDetailsActivity> openDetails() {
        // Two quick taps, then 250 ms: exactly one details screen is started, and the null check
        // below shows the second tap launched nothing more.
        tap(mScreen, R.id.bottom_state);
        tap(mScreen, R.id.bottom_state);
        Speaker.advance(250);
        Intent intent = started(DeviceMusicDetailsActivity.class);
        assertNull(shadowOf(mMain).getNextStartedActivity());
        // Builds the details from the captured intent, so it sees the extras the screen sent.
        return Robolectric.buildActivity(DeviceMusicDetailsActivity.class, intent).setup();
    }

    @Test
    public void newMediaDeviceReloadsTheRootDirectoryOnce() {
        play("Artist-Song.mp3", 0);
        Speaker.clearSent();
        // Message 12361 with 2 asks for the root folder after a 2500 ms wait: nothing at 2450, one
        // request at 2500.
        Speaker.deliver(12361, 2, 0);
        Speaker.advance(2450);
        assertEquals(0, Speaker.control().mSent.size());
        Speaker.advance(50);
        assertRootRequests(1);

        // The same value 2 again brings no new request even after 3000 ms.
        Speaker.deliver(12361, 2, 0);
        Speaker.advance(3000);
        assertRootRequests(1);

        // The broadcast alone, then both together: one request each time.
        Speaker.broadcast(new Intent("com.jieli.bluetooth.device.change"));
        Speaker.advance(2500);
        assertRootRequests(2);
        // A new value 3 together with the broadcast inside one wait still yields a single request.
        Speaker.deliver(12361, 3, 0);
        Speaker.broadcast(new Intent("com.jieli.bluetooth.device.change"));
        Speaker.advance(3000);
        assertRootRequests(3);
    }

    private static void assertRootRequests(int count) {
        BluetoothControl c = Speaker.control();
        // count must be at least 1, since the last call is read at count − 1; only that last
        // call's method, numbers and path "/" are checked.
        assertEquals(count, c.mSent.size());
        BluetoothControl.Sent last = c.mSent.get(count - 1);
        assertEquals("requestFileNames[10, 0, 0]", last.mMethod + Arrays.toString(last.mNumbers));
        assertEquals(asList("/"), ((FilePathItem) last.mTarget).request_paths_strArray);
    }

    @Test
    public void infoIconOpensTheAppVersion() {
        play("Artist-Song.mp3", 0);
        // The head's right icon must start InformationActivity, which is built from that intent to
        // check it shows the app version string.
        tap(mScreen, R.id.head_right_icon);
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class,
                started(InformationActivity.class)).setup().get();
        assertTrue(shows(info.getWindow().getDecorView(), info.getString(R.string.APP_VERSION)));
        // The info screen's left head icon finishes it.
        tap(info.getWindow().getDecorView(), R.id.head_left_icon);
        assertTrue(info.isFinishing());
    }

    /**
     * Depth-first search for a TextView with exactly this text; isShown also needs every ancestor
     * visible, so hidden copies do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
