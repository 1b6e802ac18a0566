package com.dordaro.frahm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import com.dordaro.frahm.testing.Speaker;
import com.jieli.bluetoothcontrol.BluetoothControl;
import java.util.Collections;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The USB disk tab: its screen, its volume keys and UdiskPopWindow, with the speaker in USB disk mode. */
@RunWith(RobolectricTestRunner.class)
public class UdiskTest {
    /**
     * Taken from the application, so the fields written here are the state the app reads back.
     */
    private final BluetoothControl mSpeaker = Speaker.control();
    private MainTaskActivity mMain;

    /** Starts the app on the USB disk tab and lets the speaker report udisk (mode 4) at this status and volume. */
    private void showUdisk(int status, int volume) {
        // setModes numbers the names by position, which makes "udisk" mode 4 and matches
        // mDevicePlayMode in report.
        mMain = Speaker.startMain("main", "music", "radio", "linein", "udisk");
        ((FragmentTabHost) mMain.findViewById(android.R.id.tabhost)).setCurrentTabByTag("usb");
        Speaker.idle();
        report(status, volume);
        Speaker.clearSent();
    }

    private void report(int status, int volume) {
        // The fields are set before the broadcast, because broadcast idles the main looper and the
        // screen handles the intent there.
        mSpeaker.mDevicePlayMode = 4;
        mSpeaker.mDevicePlayStatus = (byte) status;
        mSpeaker.mDevicePlayVolume = (byte) volume;
        Speaker.broadcast(new Intent("com.jieli.change_my_mode").putExtra("mode", "udisk"));
    }

    private PopupWindow openPopup() {
        mMain.findViewById(R.id.udisk_more_icon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void buttonShowsStatusAndToggles() {
        showUdisk(0, 10);
        View button = mMain.findViewById(R.id.udisk_btnStartStop);
        // Status 0 shows the pause drawable and status 1 shows the play drawable.
        assertEquals(R.drawable.pause_drawable, shadowOf(button.getBackground()).getCreatedFromResId());
        report(1, 10);
        assertEquals(R.drawable.play_drawable, shadowOf(button.getBackground()).getCreatedFromResId());

        // Clicks at status 1, 0 and -1 give [0], then [1], then nothing, so only two sends are
        // recorded.
        button.performClick();
        mSpeaker.mDevicePlayStatus = 0;
        button.performClick();
        mSpeaker.mDevicePlayStatus = -1;
        button.performClick();
        assertEquals(asList("cmd[1, 5, 2][0]", "cmd[1, 5, 2][1]"), Speaker.sent(1, 5, 2));
    }

    @Test
    public void popupSendsTrackAndVolumeStepsAndItsBarFollowsTheSpeaker() throws Exception {
        showUdisk(0, 12);
        View popup = openPopup().getContentView();
        SeekBar bar = popup.findViewById(R.id.seekBar_volume);
        assertEquals(12, bar.getProgress());
        for (int id : new int[] {R.id.previous, R.id.next, R.id.add, R.id.minus}) {
            popup.findViewById(id).performClick();
        }
        // Each send reads as method, numbers, then payload: track steps go as (1, 5, 2) with 2 or
        // 3, and volume up and down go as 129 and 130 with 1.
        assertEquals(asList("cmd[1, 5, 2][2]", "cmd[1, 5, 2][3]", "cmd[129][1]", "cmd[130][1]"), Speaker.sent());

        mSpeaker.mDevicePlayVolume = 20;
        // The bar follows the speaker from a Timer thread rather than the looper, so this polls
        // for up to one second and idles between checks.
        long end = System.currentTimeMillis() + 1000;
        while (bar.getProgress() != 20 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Speaker.idle();
        }
        assertEquals(20, bar.getProgress());
    }

    /** One step up, sent after 300 ms; a step past 30 stays at 30. */
    @Test
    public void volumeUpBroadcastSendsOneStepUpAndStopsAtThirty() {
        showUdisk(0, 29);
        Intent up = new Intent("com.jieli.bluetooth.action_volume_up");
        Speaker.broadcast(up);
        // 280 ms plus 20 ms makes the 300 ms wait, so nothing is sent before it ends; 29 plus one
        // step gives 30, and the second step stays at 30.
        Speaker.advance(280);
        assertEquals(0, Speaker.sent(131).size());
        Speaker.advance(20);
        Speaker.broadcast(up);
        Speaker.advance(300);
        assertEquals(asList("cmd[131][30]", "cmd[131][30]"), Speaker.sent(131));
    }

    /** The popup's timer, which moves its bar, runs while the popup shows and again when it shows again. */
    @Test
    public void popupTimerRunsOnlyWhileThePopupShows() throws Exception {
        showUdisk(0, 12);
        // Timer threads already alive are excluded, so only the popup's own thread is counted.
        Set<Thread> before = Speaker.timerThreadsBut(Collections.<Thread>emptySet());
        PopupWindow popup = openPopup();
        Set<Thread> shown = Speaker.timerThreadsBut(before);
        assertEquals(1, shown.size());
        popup.dismiss();
        assertTrue(Speaker.ended(shown));
        openPopup();
        // The first thread has ended, so the single live thread here is a new one.
        assertEquals(1, Speaker.timerThreadsBut(before).size());
    }

    /** The popup is made once; a reported status reaches it, and its play/pause sends (1, 5, 2). */
    @Test
    public void popupIsMadeOnceAndFollowsReportedStatus() {
        showUdisk(0, 12);
        PopupWindow popup = openPopup();
        popup.dismiss();
        // Dismissing and reopening gives back the same PopupWindow object.
        assertSame(popup, openPopup());
        ImageView playStop = popup.getContentView().findViewById(R.id.play_stop);
        assertEquals(R.drawable.popupwindow_pause_drawable, shadowOf(playStop.getDrawable()).getCreatedFromResId());
        report(1, 12);
        assertEquals(R.drawable.popupwindow_play_drawable, shadowOf(playStop.getDrawable()).getCreatedFromResId());
        playStop.performClick();
        // The status is 1 at this click, so the payload is 0.
        assertEquals(asList("cmd[1, 5, 2][0]"), Speaker.sent(1, 5, 2));
    }
}
