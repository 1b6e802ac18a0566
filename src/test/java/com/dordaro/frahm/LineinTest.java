/*
 * Tests the Line in tab of MainTaskActivity with the speaker reporting mode 3. showLinein starts
 * the app with five tabs, selects linein, reports a status and volume through the change_my_mode
 * broadcast and clears the startup sends. Tests then use the screen's button, volume broadcasts
 * and the more-popup, and check icons, the spinning cover, and the cmd[1, 4, 2] play and cmd[131]
 * volume commands. mSpeaker is the control the app reads, so setting its fields between actions
 * changes what the next click or report uses.
 */
package com.dordaro.frahm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import com.dordaro.frahm.testing.Speaker;
import com.jieli.bluetoothcontrol.BluetoothControl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Line in tab: its screen, its volume keys and its popup, with the speaker in line-in mode. */
@RunWith(RobolectricTestRunner.class)
public class LineinTest {
    private final BluetoothControl mSpeaker = Speaker.control();
    private MainTaskActivity mMain;

    /** Starts the app on the Line in tab and lets the speaker report line-in (mode 3) at this status and volume. */
    private void showLinein(int status, int volume) {
        mMain = Speaker.startMain("main", "music", "radio", "linein", "udisk");
        ((FragmentTabHost) mMain.findViewById(android.R.id.tabhost)).setCurrentTabByTag("linein");
        Speaker.idle();
        report(status, volume);
        // Clears the sends made during start-up, so each test counts only its own commands.
        Speaker.clearSent();
    }

    private void report(int status, int volume) {
        mSpeaker.mDevicePlayMode = 3;
        mSpeaker.mDevicePlayStatus = (byte) status;
        mSpeaker.mDevicePlayVolume = (byte) volume;
        Speaker.broadcast(new Intent("com.jieli.change_my_mode").putExtra("mode", "linein"));
    }

    private static int res(View view, boolean background) {
        return shadowOf(background ? view.getBackground() : ((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private View openPopup() {
        mMain.findViewById(R.id.linein_more_icon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void buttonShowsStatusSpinsAndToggles() {
        showLinein(0, 10);
        View button = mMain.findViewById(R.id.linein_btnStartStop);
        View cover = mMain.findViewById(R.id.circleImageView);
        // Status 0 shows pause and spins the cover; status 1 shows play and stops the animation.
        assertEquals(R.drawable.pause_drawable, res(button, true));
        assertNotNull(cover.getAnimation());
        report(1, 10);
        assertEquals(R.drawable.play_drawable, res(button, true));
        assertNull(cover.getAnimation());

        // Each click sends the opposite of the current status: 1 sends 0 and 0 sends 1; status −1
        // sends nothing, so only two commands are recorded.
        button.performClick();
        mSpeaker.mDevicePlayStatus = 0;
        button.performClick();
        mSpeaker.mDevicePlayStatus = -1;
        button.performClick();
        assertEquals(asList("cmd[1, 4, 2][0]", "cmd[1, 4, 2][1]"), Speaker.sent(1, 4, 2));
    }

    @Test
    public void volumeDownBroadcastsAreDebouncedAndStopAtZero() {
        showLinein(0, 5);
        Intent down = new Intent("com.jieli.bluetooth.action_volume_down");
        // Two downs within the wait combine: 5 − 2 = 3, sent once at 300 ms with the
        // current_volume toast.
        Speaker.broadcast(down);
        Speaker.broadcast(down);
        Speaker.advance(280);
        assertEquals(0, Speaker.sent(131).size());
        Speaker.advance(20);
        assertEquals(asList("cmd[131][3]"), Speaker.sent(131));
        assertEquals(mMain.getString(R.string.current_volume, 3), ShadowToast.getTextOfLatestToast());

        Speaker.clearSent();
        // Four downs from 3 would reach −1; the level stops at 0.
        for (int i = 0; i < 4; i++) {
            Speaker.broadcast(down);
        }
        Speaker.advance(300);
        assertEquals(asList("cmd[131][0]"), Speaker.sent(131));
    }

    /** A play info that comes while a step waits to be sent keeps the step. */
    @Test
    public void aWaitingVolumeStepOutlivesAPlayInfo() {
        showLinein(0, 5);
        Speaker.broadcast(new Intent("com.jieli.bluetooth.action_volume_up"));
        // A play info inside the wait does not drop the step: after 300 ms 5 + 1 = 6 is sent.
        Speaker.deliver(12312, 0, 0);
        Speaker.advance(300);
        assertEquals(asList("cmd[131][6]"), Speaker.sent(131));
    }

    @Test
    public void popupBarMuteAndEqualizer() {
        showLinein(0, 12);
        View popup = openPopup();
        SeekBar bar = popup.findViewById(R.id.seekBar_volume);
        assertEquals(12, bar.getProgress());
        // DPAD right moves the bar by its key step and sends 14, two above the reported 12.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(asList("cmd[131][14]"), Speaker.sent(131));

        Speaker.clearSent();
        // Mute sends 0 from the popup.
        popup.findViewById(R.id.volume_low).performClick();
        assertEquals(asList("cmd[131][0]"), Speaker.sent(131));

        shadowOf(mMain).clearNextStartedActivities();
        popup.findViewById(R.id.equalizer).performClick();
        Intent eq = shadowOf(mMain).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), eq.getComponent().getClassName());
        // Opened from this popup the equalizer gets mode 2.
        assertEquals(2, eq.getIntExtra("mode", -1));
    }

    /** Unmuting restores the level from before; a level the speaker reports moves the bar without being sent back. */
    @Test
    public void popupUnmutesToLastLevelAndFollowsSpeakerWithoutEcho() {
        showLinein(0, 12);
        View popup = openPopup();
        // Mute then unmute sends 0, then the level before muting, 12.
        popup.findViewById(R.id.volume_low).performClick();
        popup.findViewById(R.id.volume_low).performClick();
        assertEquals(asList("cmd[131][0]", "cmd[131][12]"), Speaker.sent(131));

        Speaker.clearSent();
        mSpeaker.mDevicePlayVolume = 20;
        // A reported 20 moves the bar, and no cmd[131] follows, so a level set from the speaker is
        // not sent back.
        Speaker.deliver(12312, 0, 0);
        assertEquals(20, ((SeekBar) popup.findViewById(R.id.seekBar_volume)).getProgress());
        assertEquals(0, Speaker.sent(131).size());
    }

    /** The popup's play/pause shows the speaker's status as reported and sends what the screen's button sends. */
    @Test
    public void popupPlayStopFollowsStatusAndToggles() {
        showLinein(0, 12);
        View playStop = openPopup().findViewById(R.id.play_stop);
        // Status 0 gives the popup icon pause, and a report of status 1 turns it to play.
        assertEquals(R.drawable.popupwindow_pause_drawable, res(playStop, false));
        report(1, 12);
        assertEquals(R.drawable.popupwindow_play_drawable, res(playStop, false));
        // With status 1 the popup sends 0, the same command the screen's button sends.
        playStop.performClick();
        assertEquals(asList("cmd[1, 4, 2][0]"), Speaker.sent(1, 4, 2));
    }
}
