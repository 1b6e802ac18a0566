/*
 * Tests EqualizerActivity opened on its own with mode 3, on a fixed 360x640dp xhdpi screen so drag
 * can compute touch points from measured bar widths. Tests set mCurrentEQ or mEqSeekbarValueList
 * on the speaker control and deliver 12354 or 12355, then read the marked grid cell and the ten
 * bar positions. The switch, grid taps, bar drags, back and the disconnect notice are checked
 * through the commands recorded by Speaker.sent(136) and the screen's preferences. Bars run from 0
 * to 24 with 12 as zero gain, so a bar's progress is its gain plus 12.
 */
package com.dordaro.frahm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.dordaro.frahm.lib.Constants;
import com.dordaro.frahm.testing.Speaker;
import com.jieli.bluetoothcontrol.BluetoothControl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EqualizerTest {
    /**
     * Broadcast action the screen answers with the disconnected notice dialog.
     */
    private static final String DISCONNECTED = "com.jieli.bluetoothconctrol.MSG_BT_DISCONNECTED";
    /**
     * Bar ids in band order; index i is band i + 1, the one saved as eq_custom_(i + 1).
     */
    private static final int[] BARS = {R.id.eq_band_1, R.id.eq_band_2, R.id.eq_band_3, R.id.eq_band_4,
            R.id.eq_band_5, R.id.eq_band_6, R.id.eq_band_7, R.id.eq_band_8, R.id.eq_band_9, R.id.eq_band_10};
    private EqualizerActivity mEq;

    @Before
    public void setUp() {
        // A static flag: MainTaskActivity's start leaves it true; earlier tests may not have.
        Constants.UPDATE_CHECKBOX = true;
    }

    /** Opens the screen as the radio popup does, with the extra mode 3. */
    private ActivityController<EqualizerActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EqualizerActivity.class).putExtra("mode", 3);
        ActivityController<EqualizerActivity> c = Robolectric.buildActivity(EqualizerActivity.class, intent).setup();
        mEq = c.get();
        // Runs what the screen posted while starting, such as its first request to the speaker.
        Speaker.idle();
        return c;
    }

    private int[] bars() {
        int[] p = new int[10];
        for (int i = 0; i < 10; i++) {
            p[i] = ((SeekBar) mEq.findViewById(BARS[i])).getProgress();
        }
        return p;
    }

    private int[] flat(int value) {
        int[] p = new int[10];
        Arrays.fill(p, value);
        return p;
    }

    /** The grid positions whose cell is marked. */
    private String marked() {
        // Lets 50 ms of posted work run before the grid's cells are read.
        Speaker.advance(50);
        GridView grid = mEq.findViewById(R.id.gridView1);
        // A cell counts as marked when its name is drawn in selected_blue; positions are joined as
        // digits, so "" means none marked and "2" means cell 2.
        int blue = mEq.getResources().getColor(R.color.selected_blue);
        String out = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.eq_item_name)).getCurrentTextColor() == blue) {
                out += i;
            }
        }
        return out;
    }

    private void tapCell(int position) {
        GridView grid = mEq.findViewById(R.id.gridView1);
        // Goes straight to the grid's item click listener, with no touch events.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Speaker.idle();
    }

    /** A finger put down on the bar where it means progress, then lifted. */
    private void drag(int bar, int progress) {
        SeekBar b = mEq.findViewById(BARS[bar]);
        // Maps progress to an x on the padded track for a max of 24, e.g. progress 20, left
        // padding 10 and a 240 px track give x = 10 + 240 × 20 / 24 = 210.
        float x = b.getPaddingLeft() + (b.getWidth() - b.getPaddingLeft() - b.getPaddingRight()) * progress / 24f;
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, b.getHeight() / 2f, 0));
        // Down and up at the same point, 50 ms apart, so the bar jumps there and the release is
        // handled.
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, b.getHeight() / 2f, 0));
        Speaker.idle();
    }

    private String lastSent136() {
        // Throws if nothing was sent to 136 yet.
        return Speaker.sent(136).get(Speaker.sent(136).size() - 1);
    }

    @Test
    public void refreshTimerRunsOnlyWhileTheScreenIsResumed() throws Exception {
        // Checks that the screen's one timer runs only between resume and pause of the screen that
        // open creates.
        Speaker.assertTimersRunOnlyWhileResumed(1, this::open);
    }

    @Test
    public void openingAsksTheSpeakerForItsEqualizer() {
        open();
        BluetoothControl.Sent s = Speaker.control().mSent.get(0);
        // The first recorded call is the equalizer query, method eq with numbers 1, 3, 1 and data
        // 0; its extra bytes are compared whole below.
        assertEquals("eq[1, 3, 1][0]", s.mMethod + Arrays.toString(s.mNumbers) + Arrays.toString(s.mData));
        // 0xBC16 is the CRC-16/CCITT-FALSE of the 16 payload bytes, worked out apart from the app
        // (Python's binascii.crc_hqx(payload, 0xFFFF)); it goes out low byte first.
        byte[] expected = {(byte) 0xFF, (byte) 0xFF, 0x16, (byte) 0xBC, 16, 0, 'J', 'L', 'I', 'D', 8, 0, 0, 0,
                'E', 'Q', 'V', 'L', 'E', 'Q', 'C', 'U'};
        assertArrayEquals(expected, s.mExtra);
    }

    @Test
    public void switchAndStyleGridFollowTheSpeaker() {
        open();
        // Turns the switch on first, since a style tap while off sends nothing, as the end of this
        // test shows.
        mEq.findViewById(R.id.equalizer_switch).performClick();
        Speaker.clearSent();
        tapCell(2);
        // Cell 2 sends [0, 4]; the same flag 0x04, reported back as mCurrentEQ, marks cell 2.
        assertEquals(Collections.singletonList("cmd[136][0, 4]"), Speaker.sent(136));
        // The third cell is pop, as its icon and its gains (getPopular) are.
        TextView name = ((GridView) mEq.findViewById(R.id.gridView1)).getChildAt(2).findViewById(R.id.eq_item_name);
        assertEquals(mEq.getString(R.string.eq_popular), name.getText().toString());
        Speaker.control().mCurrentEQ = 0x04;
        Speaker.deliver(12354, 0, 0);
        assertEquals("2", marked());

        ((SeekBar) mEq.findViewById(R.id.eq_band_4)).setProgress(20);
        Speaker.clearSent();
        // Turning off sends [0, 0], unmarks every cell and sets all bars to 12, zero gain,
        // including band 4 moved to 20.
        mEq.findViewById(R.id.equalizer_switch).performClick();
        assertEquals("cmd[136][0, 0]", Speaker.sent(136).get(0));
        assertEquals("", marked());
        assertArrayEquals(flat(12), bars());
        // While switched off a style tap selects nothing on the speaker.
        Speaker.clearSent();
        tapCell(1);
        assertEquals(Collections.emptyList(), Speaker.sent(136));
    }

    @Test
    public void switchShowsTheSpeakersStateByItsImageAlone() {
        open();
        ToggleButton eqSwitch = mEq.findViewById(R.id.equalizer_switch);
        Speaker.control().mCurrentEQ = 0x04;
        Speaker.deliver(12354, 0, 0);
        // A reported 0x04 shows the on image.
        assertEquals(R.drawable.large_bt_on, shadowOf(eqSwitch.getButtonDrawable()).getCreatedFromResId());
        assertEquals(mEq.getString(R.string.eq_switch), eqSwitch.getText().toString());
        // After two clicks the image is off while the label stays eq_switch throughout.
        eqSwitch.performClick();
        eqSwitch.performClick();
        assertEquals(R.drawable.large_bt_off, shadowOf(eqSwitch.getButtonDrawable()).getCreatedFromResId());
        assertEquals(mEq.getString(R.string.eq_switch), eqSwitch.getText().toString());
    }

    @Test
    public void gainsMessageSetsEachBarToGainPlus12() {
        open();
        byte[] country = {-12, -9, -6, -3, 0, 3, 6, 9, 12, 1};
        byte[] jazz = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        byte[] custom = {3, 2, 1, 0, -1, -2, -3, 0, 1, 2};
        Speaker.control().mEqSeekbarValueList = Arrays.asList(new byte[10], country, new byte[10], new byte[10],
                jazz, custom);
        // Flag bit n picks list entry n: 0x02 picks entry 1, country, and each gain g becomes g +
        // 12, e.g. −12 to 0, 12 to 24, 1 to 13.
        Speaker.control().mCurrentEQ = 0x02;
        Speaker.deliver(12355, 0, 0);
        assertArrayEquals(new int[] {0, 3, 6, 9, 12, 15, 18, 21, 24, 13}, bars());

        // The speaker's custom style (flag 0x20) is the sixth cell and shows the gains at position 5.
        Speaker.control().mCurrentEQ = 0x20;
        // 0x20 picks entry 5, the custom gains: 3 becomes 15 and −3 becomes 9, and cell 5 is
        // marked.
        Speaker.deliver(12354, 0, 0);
        Speaker.deliver(12355, 0, 0);
        assertEquals("5", marked());
        assertArrayEquals(new int[] {15, 14, 13, 12, 11, 10, 9, 12, 13, 14}, bars());
        // 0x10 picks entry 4, all gains 1, so every bar reads 13.
        Speaker.control().mCurrentEQ = 0x10;
        Speaker.deliver(12355, 0, 0);
        assertArrayEquals(flat(13), bars());
    }

    @Test
    public void customStyleRestoresAndSavesItsGains() {
        open();
        ((SeekBar) mEq.findViewById(R.id.eq_band_1)).setProgress(3);
        // With nothing saved, custom shows all bars at 12, dropping the bar set to 3 beforehand.
        mEq.findViewById(R.id.custom_text).performClick();
        assertArrayEquals(flat(12), bars());

        Speaker.clearSent();
        // Releasing band 3 at 20 saves 20 − 12 = 8 under eq_custom_3 and sends [1, 32, …] with ten
        // gains, 32 being the custom flag 0x20.
        drag(2, 20);
        SharedPreferences sp = mEq.getSharedPreferences("EqualizerPreferences", Context.MODE_PRIVATE);
        assertEquals(8, sp.getInt("eq_custom_3", 99));
        // Band 10 reads 0 instead of the default 99, so all ten bands are written, not only the
        // moved one.
        assertEquals(0, sp.getInt("eq_custom_10", 99));
        assertEquals("cmd[136][1, 32, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0]", lastSent136());

        ((SeekBar) mEq.findViewById(R.id.eq_band_3)).setProgress(0);
        ((SeekBar) mEq.findViewById(R.id.eq_band_7)).setProgress(5);
        // Picking custom again restores the saved gains over unsaved moves: band 3 returns to 20
        // (8 + 12) and the others to 12.
        mEq.findViewById(R.id.custom_text).performClick();
        assertArrayEquals(new int[] {12, 12, 20, 12, 12, 12, 12, 12, 12, 12}, bars());

        // After a style pick a released bar is neither saved nor sent as the custom style.
        tapCell(0);
        drag(2, 4);
        // eq_custom_3 still holds 8 after releasing at 4, and the last send is not a custom-style
        // send.
        assertEquals(8, sp.getInt("eq_custom_3", 99));
        assertFalse(lastSent136().startsWith("cmd[136][1, 32"));
    }

    @Test
    public void backSavesAndClosesAndDisconnectShowsTheNotice() {
        open();
        Speaker.clearSent();
        // The back icon and the system back each send [2] once and finish the screen.
        mEq.findViewById(R.id.head_left_icon).performClick();
        assertEquals(Collections.singletonList("cmd[136][2]"), Speaker.sent(136));
        assertTrue(mEq.isFinishing());
        open();
        Speaker.clearSent();
        mEq.onBackPressed();
        assertEquals(Collections.singletonList("cmd[136][2]"), Speaker.sent(136));
        assertTrue(mEq.isFinishing());

        open();
        // A disconnect while open shows the notice with the please-connect message.
        Speaker.broadcast(new Intent(DISCONNECTED));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(mEq.getString(R.string.No_bluetooth_please_connect_with_the_device),
                ((TextView) notice.findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void noticeOkClosesAndReconnectsAndAClosedScreenHearsNoMore() {
        // Gives the speaker an audio device, so the OK press has an address to connect again.
        Speaker.control().mAudioConnectedDevice = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice("00:11:22:33:44:55");
        open();
        Speaker.broadcast(new Intent(DISCONNECTED));
        Dialog notice = ShadowDialog.getLatestDialog();
        // OK closes the notice, finishes the screen and sets the connected address from that
        // device.
        notice.findViewById(R.id.dialog_ok).performClick();
        Speaker.idle();
        assertFalse(notice.isShowing());
        assertTrue(mEq.isFinishing());
        assertEquals("00:11:22:33:44:55", Speaker.control().mConnectedAddress);

        // A screen taken through destroy no longer reacts: the latest dialog is still the earlier
        // notice.
        open().pause().stop().destroy();
        Speaker.broadcast(new Intent(DISCONNECTED));
        assertSame(notice, ShadowDialog.getLatestDialog());
    }
}
