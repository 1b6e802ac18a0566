/*
 * Robolectric tests for the radio screen on a fixed 360x640 dp xhdpi screen, where density 2 makes
 * one dial step 20 px. openRadio stores a frequency and stations on the control object, opens the
 * fm tab and keeps the fragment's view in mScreen. Message 12320 (update) makes the screen re-read
 * the control object. Commands are read back with Speaker.sent(1, 3, 3) as strings that start with
 * CMD and end with the data bytes. Frequencies are in tenths of a MHz and travel as a low and a
 * high byte: 987 is 0x03DB, which gives the signed byte 0xDB = -37 and then 3, hence [7, -37, 3].
 */
package com.dordaro.frahm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dordaro.frahm.testing.Speaker;
import com.dordaro.frahm.utils.SwipeListView;
import com.jieli.bluetoothcontrol.BluetoothControl;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The radio mode screen: SubRadioFragment, its dial, its station list and RadioPopWindow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RadioTest {
    /**
     * The prefix of each string Speaker.sent(1, 3, 3) returns; the data bytes follow it in a
     * second bracket.
     */
    private static final String CMD = "cmd[1, 3, 3]";
    /**
     * These fields are set by openRadio for each test; JUnit makes a fresh instance per test, so
     * no test sees another's values.
     */
    private MainTaskActivity mMain;
    private View mScreen;
    private BluetoothControl mControl;

    /** The Radio tab with the stand-in at the frequency given and the stations given (index 1, 2, ...). */
    private void openRadio(int frequency, int... stations) {
        mControl = Speaker.control();
        mControl.mRadioPlayingFrequency = (short) frequency;
        // Station indexes count from 1, and the stations are stored before the screen opens, so
        // its first update already lists them.
        for (int i = 0; i < stations.length; i++) {
            Map<String, Integer> station = new HashMap<>();
            station.put("station_index", i + 1);
            station.put("station_frequency", stations[i]);
            mControl.mRadioStationInfoList.add(station);
        }
        mMain = Speaker.startMain("main", "music", "radio");
        ((FragmentTabHost) mMain.findViewById(android.R.id.tabhost)).setCurrentTabByTag("fm");
        Speaker.idle();
        mScreen = ((MyApplication) mMain.getApplication()).getCurrentActivityFragment().getView();
        update();
        // Clearing after update counts only the commands each test causes itself.
        Speaker.clearSent();
    }

    private void update() {
        Speaker.deliver(12320, 0, 0);
    }

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    /** A finger put down at x0, moved to each x in turn every step ms, and lifted where it stopped. */
    private static void swipe(View v, float y, long step, float x0, float... xs) {
        // Times start from the looper's uptime, and each move comes one step later. For example,
        // swipe(v, 10, 10, 40, 80, ..., 240) moves 40 px every 10 ms, which is 4000 px/s.
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x0, y, t);
        float x = x0;
        for (float next : xs) {
            t += step;
            x = next;
            touch(v, MotionEvent.ACTION_MOVE, x, y, t);
        }
        touch(v, MotionEvent.ACTION_UP, x, y, t + step);
    }

    private static void touch(View v, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        // recycle() returns the event to the MotionEvent pool once the view has handled it.
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View v, float x, float y) {
        // With no moves this is a down and an up at the same point 10 ms apart; the 500 ms advance
        // runs whatever the tap scheduled.
        swipe(v, y, 10, x);
        Speaker.advance(500);
    }

    private View dial() {
        return mScreen.findViewById(R.id.mScrollRadioView);
    }

    /** The dial's 0.1 MHz spacing, 10 dp. */
    private float step() {
        // At xhdpi the density is 2.0, so one step is 20 px.
        return 10 * mMain.getResources().getDisplayMetrics().density;
    }

    private static Dialog pressYes() {
        // Fails unless the latest dialog is open, then checks that "yes" closes it, and returns it
        // so its text can still be read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_yes).performClick();
        Speaker.idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    // 1. The frequency on the big text, the bottom line and the dial (a tap on it tunes to where it stands);
    // readings outside 870..1089 are left.
    @Test
    public void showsTheSpeakersFrequency() {
        openRadio(1017);
        assertEquals("101.7", text(R.id.tv_radio_frequency));
        assertEquals("101.7 MHz", text(R.id.current_radio));
        tap(dial(), dial().getWidth() / 2f, dial().getHeight() / 2f);
        // Tapping the centre re-sends the current 1017, which is 0x03F9: low byte 0xF9 as the
        // signed -7, then 3.
        assertEquals(Arrays.asList(CMD + "[7, -7, 3]"), Speaker.sent(1, 3, 3));

        // 1090 is above the range, so the texts keep 101.7; 870 is the lowest accepted reading.
        mControl.mRadioPlayingFrequency = 1090;
        update();
        assertEquals("101.7", text(R.id.tv_radio_frequency));
        assertEquals("101.7 MHz", text(R.id.current_radio));
        mControl.mRadioPlayingFrequency = 870;
        update();
        assertEquals("87.0 MHz", text(R.id.current_radio));
    }

    // 2. A drag to 98.7 and the release tune the speaker to 987; a report of the speaker meanwhile doesn't move the dial.
    @Test
    public void draggingTheDialTunes() {
        openRadio(1017);
        long t = SystemClock.uptimeMillis();
        // Dragging right 15 steps and then 30 steps in all lowers 101.7 by 3.0 MHz to 98.7.
        touch(dial(), MotionEvent.ACTION_DOWN, 40, 10, t);
        touch(dial(), MotionEvent.ACTION_MOVE, 40 + 15 * step(), 10, t + 1000);
        // An update mid-drag must not move the dial, or the sent frequency would differ from 987.
        update();
        touch(dial(), MotionEvent.ACTION_MOVE, 40 + 30 * step(), 10, t + 2000);
        touch(dial(), MotionEvent.ACTION_UP, 40 + 30 * step(), 10, t + 3000);
        // 987 = 0x03DB, sent as [7, -37, 3], and only once, on release.
        assertEquals(Arrays.asList(CMD + "[7, -37, 3]"), Speaker.sent(1, 3, 3));
    }

    // The dial's rule: a fling tunes once, where it stops.
    @Test
    public void aFlingTunesWhereItStops() {
        openRadio(1017);
        // 40 px every 10 ms is a fling, and no tune command goes out while it is still moving.
        swipe(dial(), 10, 10, 40, 80, 120, 160, 200, 240);
        assertEquals(0, Speaker.sent(1, 3, 3).size());
        Speaker.advance(3000);
        List<String> sent = Speaker.sent(1, 3, 3);
        assertEquals(1, sent.size());
        for (BluetoothControl.Sent s : mControl.mSent) {
            if (s.mNumbers[0] == 1) {
                // Rebuilds the frequency from its low byte, masked to 0..255, and its high byte.
                int frequency = (s.mData[1] & 0xFF) | (s.mData[2] << 8);
                assertEquals(7, s.mData[0]);
                // The 200 px drag alone is 200 / 20 = 10 steps, or 1.0 MHz, so 1017 - 10 = 1007 is
                // the bound; the fling must carry the dial further down, but not below 875.
                assertTrue(sent + " should stop between 87.5 and 101.7 less the drag",
                        frequency >= 875 && frequency < 1017 - 200 / step());
            }
        }
    }

    // 3. The station rows, a tap to play a station, a left swipe and its delete button.
    @Test
    public void stationListPlaysAndDeletes() {
        openRadio(1017, 875, 1017);
        SwipeListView list = (SwipeListView) mScreen.findViewById(R.id.ls_stations);
        View row1 = list.getChildAt(0);
        View row2 = list.getChildAt(1);
        assertEquals("1.", ((TextView) row1.findViewById(R.id.tv_radio_station_index)).getText().toString());
        assertEquals("87.5 MHz", ((TextView) row1.findViewById(R.id.tv_radio_station_frequency)).getText().toString());
        assertEquals("2.", ((TextView) row2.findViewById(R.id.tv_radio_station_index)).getText().toString());
        assertEquals("101.7 MHz", ((TextView) row2.findViewById(R.id.tv_radio_station_frequency)).getText().toString());

        // Tapping the second row sends [6, 2, 0]: 6 with station index 2 as a low and high byte.
        tap(list, 100, row2.getTop() + row2.getHeight() / 2f);
        assertEquals(Arrays.asList(CMD + "[6, 2, 0]"), Speaker.sent(1, 3, 3));

        Speaker.clearSent();
        float y = row1.getTop() + row1.getHeight() / 2f;
        int right = list.getRightViewWidth();
        // Moving left by 300 px in 100 px steps 50 ms apart opens the row's right part, so the
        // row's scrollX equals its width.
        swipe(list, y, 50, 600, 500, 400, 300);
        assertEquals(right, row1.getScrollX());
        // The tap lands in the middle of the opened right part, whose confirm dialog deletes
        // station 1 with [5, 1, 0].
        tap(list, list.getWidth() - right / 2f, y);
        pressYes();
        assertEquals(Arrays.asList(CMD + "[5, 1, 0]"), Speaker.sent(1, 3, 3));
    }

    // The list's rule: a right swipe hides the right part again, a short left swipe falls back.
    @Test
    public void rightSwipeHidesTheDeleteButton() {
        openRadio(1017, 875);
        SwipeListView list = (SwipeListView) mScreen.findViewById(R.id.ls_stations);
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        swipe(list, y, 50, 600, 500, 400, 300);
        swipe(list, y, 50, 300, 400, 500, 600);
        assertEquals(0, row.getScrollX());
        // A left move of a third of the right part is too short, so the row falls back to 0.
        swipe(list, y, 50, 600, 600 - list.getRightViewWidth() / 3f);
        assertEquals(0, row.getScrollX());
    }

    // 4. A long press on the frequency saves it; on a stored one it deletes that station.
    @Test
    public void longPressSavesOrDeletes() {
        openRadio(987, 875);
        // 98.7 is not among the stations, so the long press offers to save it, and the command
        // carries 4 and then 987's bytes.
        mScreen.findViewById(R.id.tv_radio_frequency).performLongClick();
        assertEquals("Save the station 98.7 MHz ?", ((TextView) pressYes().findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(Arrays.asList(CMD + "[4, -37, 3]"), Speaker.sent(1, 3, 3));

        Speaker.clearSent();
        // 875 is stored as station 1, so the same long press now deletes it.
        mControl.mRadioPlayingFrequency = 875;
        update();
        mScreen.findViewById(R.id.tv_radio_frequency).performLongClick();
        pressYes();
        assertEquals(Arrays.asList(CMD + "[5, 1, 0]"), Speaker.sent(1, 3, 3));
    }

    // 5. The search dialog at status 5, back in it stops the search, the next other status closes it.
    @Test
    public void searchDialogFollowsStatus() {
        openRadio(1017);
        mControl.mDevicePlayStatus = 5;
        update();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        // A second update at status 5 must not open another dialog.
        update();
        assertEquals(search, ShadowDialog.getLatestDialog());
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back sends cmd[17997] but leaves the dialog open; only a status other than 5 closes it.
        assertEquals(Arrays.asList("cmd[17997]"), Speaker.sent(17997));
        assertTrue(search.isShowing());
        mControl.mDevicePlayStatus = 8;
        update();
        assertFalse(search.isShowing());
    }

    // 6. Play/pause at status 8, then at status 0 from the state saved last.
    @Test
    public void playPauseButton() {
        openRadio(1017);
        mControl.mDevicePlayStatus = 8;
        update();
        View button = mScreen.findViewById(R.id.btnStartStop);
        assertEquals(R.drawable.pause_drawable, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertEquals(Arrays.asList(CMD + "[9]"), Speaker.sent(1, 3, 3));
        // The icon flips to play at once, without waiting for a status update.
        assertEquals(R.drawable.play_drawable, shadowOf(button.getBackground()).getCreatedFromResId());

        Speaker.clearSent();
        mControl.mDevicePlayStatus = 0;
        update();
        button.performClick();
        // At status 0 the press sends 8 and the icon shows pause again.
        assertEquals(Arrays.asList(CMD + "[8]"), Speaker.sent(1, 3, 3));
        assertEquals(R.drawable.pause_drawable, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    // 7. The popup's buttons, its volume bar and its equalizer.
    @Test
    public void popupSendsItsCommands() {
        openRadio(1017);
        // The volume is set without update, and the bar still shows 10, so the popup reads the
        // volume when it opens.
        mControl.mDevicePlayVolume = 10;
        mScreen.findViewById(R.id.more_icon).performClick();
        Speaker.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View pop = popup.getContentView();
        int[] ids = {R.id.previous, R.id.next, R.id.last_point, R.id.next_point,
            R.id.frequency_adjustment_down, R.id.frequency_adjustment_up, R.id.radio_search};
        for (int id : ids) {
            pop.findViewById(id).performClick();
        }
        // The four station buttons send 0 to 3 under 1, 3, 3, the down, up and search buttons send
        // 2, 1 and 0 under 1, 3, 2, and none of the seven sends 131.
        assertEquals(Arrays.asList(CMD + "[0]", CMD + "[1]", CMD + "[2]", CMD + "[3]",
                "cmd[1, 3, 2][2]", "cmd[1, 3, 2][1]", "cmd[1, 3, 2][0]"), Speaker.sent(1, 3));
        assertEquals(0, Speaker.sent(131).size());

        SeekBar bar = (SeekBar) pop.findViewById(R.id.seekBar_volume);
        assertEquals(10, bar.getProgress());
        // One right key step moves the bar, and the bar sends its new position as the 131 command.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(Arrays.asList("cmd[131][" + bar.getProgress() + "]"), Speaker.sent(131));
        assertTrue(bar.getProgress() > 10);

        pop.findViewById(R.id.equalizer).performClick();
        Intent started = shadowOf(mMain).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), started.getComponent().getClassName());
        // The mode extra must be 3, since the default of 0 would show it is missing.
        assertEquals(3, started.getIntExtra("mode", 0));
    }

    // 8. Two volume-up presses give one volume command two steps up, 300 ms later; the volume stops at 30.
    @Test
    public void volumeKeysAreDebounced() {
        openRadio(1017);
        mControl.mDevicePlayVolume = 10;
        update();
        Speaker.broadcast(new Intent("com.jieli.bluetooth.action_volume_up"));
        Speaker.broadcast(new Intent("com.jieli.bluetooth.action_volume_up"));
        // Nothing is sent 280 ms after the presses; at 300 ms both go out as one command, 10 + 2 =
        // 12.
        Speaker.advance(280);
        assertEquals(0, Speaker.sent(131).size());
        Speaker.advance(20);
        assertEquals(Arrays.asList("cmd[131][12]"), Speaker.sent(131));

        Speaker.clearSent();
        for (int i = 0; i < 19; i++) {
            Speaker.broadcast(new Intent("com.jieli.bluetooth.action_volume_up"));
        }
        Speaker.advance(300);
        // Counting on from 12, 19 more presses would reach 31, so the single 30 shows the cap.
        assertEquals(Arrays.asList("cmd[131][30]"), Speaker.sent(131));
    }
}
