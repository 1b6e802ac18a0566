/*
 * Robolectric tests for MainTaskActivity that drive it through the Speaker helpers and then check
 * what the activity shows or sends. Speaker.startMain starts the activity with a list of mode
 * names. Speaker.deliver pushes numbered messages, Speaker.broadcast sends intents, and
 * Speaker.advance and Speaker.idle run the main looper's clock. The tests then read the tab host's
 * current tag, the tab texts, icons and colours, the dialogs ShadowDialog saw, the commands
 * Speaker.sent recorded, and the broadcasts and activity starts the shadows kept. Tests that count
 * commands call Speaker.clearSent first, so only the sends after that point are counted.
 */
package com.dordaro.frahm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;
import com.dordaro.frahm.subfragments.SubDeviceMusicFragment;
import com.dordaro.frahm.subfragments.SubLightControlFragment;
import com.dordaro.frahm.testing.Speaker;
import com.jieli.bluetoothcontrol.PlayModeInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTaskActivityTest {

    /**
     * Six mode names for Speaker.startMain; the tab test shows they yield five tabs, because main
     * and light get none.
     */
    private static final String[] MODES = {"main", "music", "radio", "linein", "udisk", "light"};

    /**
     * The current tag of this host is what the tests compare against, such as "blue",
     * "device_music", "fm" or "light".
     */
    private static FragmentTabHost host(Activity main) {
        return main.findViewById(android.R.id.tabhost);
    }

    /** The speaker reports a mode: its play mode in the stand-in, then the broadcast; the progress goes. */
    private static void speakerMode(int mode, String tag) {
        // The play mode is written before the broadcast, so it is already in place when the
        // activity handles the mode change.
        Speaker.control().mDevicePlayMode = (byte) mode;
        Speaker.broadcast(new Intent("com.jieli.change_my_mode").putExtra("mode", tag));
        // 3500 ms of looper time lets the delayed work that follows a mode change run before the
        // caller checks anything.
        Speaker.advance(3500);
    }

    /** A finger across the window at the height of the view with the given id, x as fractions of the mode screen. */
    private static void swipe(Activity main, int rowId, float x0, float x1) {
        // x is measured across the mode screen, and y is taken from the row view. With the screen
        // at window x 0 and 720 px wide, x0 0.2 and x1 0.75 put the finger down at 144 and lift it
        // at 540.
        View screen = main.findViewById(R.id.realtabcontent);
        View row = main.findViewById(rowId);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        screen.getLocationInWindow(at);
        float w = screen.getWidth();
        // Events go to the decor view, so the whole window's touch handling sees them, as it does
        // for a real finger: down at 0 ms, move at 50 ms, up at 100 ms.
        View decor = main.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + x0 * w, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, at[0] + x1 * w, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, at[0] + x1 * w, y, 0));
        Speaker.idle();
    }

    /** The commands of half swipes sent so far. */
    private static List<String> swipeCommands() {
        // Only "cmd[1]" and "cmd[0]" are kept, in the order they were sent; the half-swipe test
        // shows a left-to-right swipe gives cmd[1] and a right-to-left one gives cmd[0].
        List<String> out = new ArrayList<>();
        for (String s : Speaker.sent()) {
            if (s.equals("cmd[1]") || s.equals("cmd[0]")) {
                out.add(s);
            }
        }
        return out;
    }

    /** Presses and lifts a key on an activity or a dialog; true if the press was taken. */
    private static boolean key(Object target, int code) {
        // Only the ACTION_DOWN result is returned, because that says whether the key was handled.
        // The ACTION_UP still follows so the press is complete, and idle then runs any work the
        // key posted.
        boolean taken = dispatch(target, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        dispatch(target, new KeyEvent(KeyEvent.ACTION_UP, code));
        Speaker.idle();
        return taken;
    }

    private static boolean dispatch(Object target, KeyEvent event) {
        // Any target that is not a Dialog is cast to Activity, so any other object throws
        // ClassCastException.
        return target instanceof Dialog ? ((Dialog) target).dispatchKeyEvent(event)
                : ((Activity) target).dispatchKeyEvent(event);
    }

    private static Dialog latest() {
        // Gives the dialog shown most recently in this test, or null if none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Expects every app dialog checked here to hold a TextView with id dialog_message.
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    private static List<String> broadcastActions() {
        List<String> out = new ArrayList<>();
        // Lists the actions of every broadcast the application has sent since it started or since
        // clearBroadcastIntents was last called.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            out.add(i.getAction());
        }
        return out;
    }

    /** The activities the given one started, first first. */
    private static List<Intent> started(Activity activity) {
        List<Intent> out = new ArrayList<>();
        // Each call hands back the most recent start not yet taken and removes it, so inserting at
        // index 0 rebuilds the start order. The list is drained, so a later call sees only the
        // starts after this one.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            out.add(0, i);
        }
        return out;
    }

    @Test
    public void startShowsBluetoothTabAndTheFirstRunFormOnlyUntilItsButton() {
        // setup() runs create, start and resume, after which the first tab must be "blue" and a
        // FormActivity must have been started.
        MainTaskActivity main = Robolectric.buildActivity(MainTaskActivity.class).setup().get();
        assertEquals("blue", host(main).getCurrentTabTag());
        Intent form = started(main).get(0);
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        // FormActivity is built from the very intent MainTaskActivity started; its OK button must
        // finish it.
        FormActivity formActivity = Robolectric.buildActivity(FormActivity.class, form).setup().get();
        formActivity.findViewById(R.id.form_ok).performClick();
        assertTrue(formActivity.isFinishing());

        // A second launch starts only the Bluetooth settings screen, so the form's OK outlasts the
        // first activity.
        MainTaskActivity again = Robolectric.buildActivity(MainTaskActivity.class).setup().get();
        List<Intent> next = started(again);
        assertEquals(1, next.size());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next.get(0).getAction());
    }

    @Test
    public void modeListGivesATabWithIconAndTextPerModeButMainAndLight() {
        // MODES holds six names, but texts lists five, so main and light add no tab.
        TabWidget tabs = Speaker.startMain(MODES).findViewById(android.R.id.tabs);
        String[] texts = {"Bluetooth", "Device music", "Radio", "Line in", "USB disk"};
        int[] icons = {R.drawable.mini_bluetooth, R.drawable.mini_device_music, R.drawable.mini_fm,
                R.drawable.mini_linein, R.drawable.mini_udisk};
        assertEquals(texts.length, tabs.getTabCount());
        for (int i = 0; i < texts.length; i++) {
            View tab = tabs.getChildTabViewAt(i);
            assertEquals(texts[i], ((TextView) tab.findViewById(R.id.txt_tabtxt)).getText().toString());
            // The icon is identified by the resource id the shadow recorded when the tab's
            // background drawable was created.
            assertEquals(icons[i], shadowOf(tab.findViewById(R.id.img_tabtxt).getBackground()).getCreatedFromResId());
        }
    }

    /** Main started with a mode list of (app name, mode name) pairs; each gets its index as its mode number. */
    private static MainTaskActivity startMainWithApps(String... appsAndModes) {
        // Each pair becomes one PlayModeInfo whose number is the pair index i / 2. For example
        // ("main_app", "main", "music_app", "music") gives numbers 0 and 1. An odd count of
        // arguments throws ArrayIndexOutOfBoundsException.
        MainTaskActivity main = Speaker.startMain();
        List<PlayModeInfo> list = new ArrayList<>();
        for (int i = 0; i < appsAndModes.length; i += 2) {
            list.add(new PlayModeInfo(appsAndModes[i], appsAndModes[i + 1], (byte) (i / 2)));
        }
        Speaker.control().mPlayModeInfoList = list;
        // Message 12322 follows the new list, so the activity rebuilds its tabs from it.
        Speaker.deliver(12322, 0, 0);
        return main;
    }

    private static List<String> tabTexts(Activity main) {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.txt_tabtxt)).getText().toString());
        }
        return out;
    }

    @Test
    public void lightAppsNextToEachOtherBothLoseTheirTab() {
        // The five pairs are main, music, light, light and radio. Only three tabs remain, so both
        // adjacent light entries are dropped.
        MainTaskActivity main = startMainWithApps("main_app", "main", "music_app", "music",
                "light_a", "light", "light_b", "light", "radio_app", "radio");
        assertEquals(asList("Bluetooth", "Device music", "Radio"), tabTexts(main));
    }

    @Test
    public void lightTabWithoutARadioModeShowsTheLightScreen() {
        // The pairs main, music, linein and lamp/light give the tabs Bluetooth, Device music, Line
        // in and light, so tab index 3 is light. Its mode number is its pair index, 3.
        MainTaskActivity main = startMainWithApps("main_app", "main", "music_app", "music",
                "linein_app", "linein", "lamp", "light");
        speakerMode(1, "device_music");
        Speaker.clearSent();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        Speaker.idle();
        assertEquals("light", host(main).getCurrentTabTag());
        // The mode-change command carries the light mode number 3, sent once.
        assertEquals(asList("cmd[132, 3]"), Speaker.sent(132));
        BaseContainerFragment screen = ((MyApplication) main.getApplication()).getCurrentActivityFragment();
        assertTrue(screen instanceof SubLightControlFragment && screen.isVisible());
    }

    /** The colour that each tab's background shows now. */
    private static List<Integer> tabColours(Activity main) {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // getCurrent() picks the drawable that the tab's state currently selects, so its
            // colour shows whether the tab is marked.
            GradientDrawable shown = (GradientDrawable) tabs.getChildTabViewAt(i).getBackground().getCurrent();
            out.add(shown.getColor().getDefaultColor());
        }
        return out;
    }

    @Test
    public void onlyTheCurrentModesTabIsMarked() {
        // The five modes give the tabs blue, device_music, fm, linein and usb, so mode 2 "fm"
        // marks index 2.
        MainTaskActivity main = Speaker.startMain("main", "music", "radio", "linein", "udisk");
        speakerMode(2, "fm");
        int normal = tabColours(main).get(0);
        int marked = tabColours(main).get(2);
        assertFalse(normal == marked);
        assertEquals(asList(normal, normal, marked, normal, normal), tabColours(main));
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        Speaker.idle();
        assertEquals(asList(normal, normal, normal, marked, normal), tabColours(main));
    }

    @Test
    public void speakerAndUserChangeTheModeAndAModeWithoutMediaGivesANotice() {
        MainTaskActivity main = Speaker.startMain(MODES);
        speakerMode(1, "device_music");
        assertEquals("device_music", host(main).getCurrentTabTag());
        BaseContainerFragment screen = ((MyApplication) main.getApplication()).getCurrentActivityFragment();
        assertTrue(screen instanceof SubDeviceMusicFragment && screen.isVisible());

        Speaker.clearSent();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        Speaker.idle();
        // Tab index 2 is Radio, so the command carries mode 2.
        assertEquals(asList("cmd[132, 2]"), Speaker.sent(132));
        ProgressDialog progress = (ProgressDialog) latest();
        assertTrue(progress.isShowing());
        assertEquals("Changing to [ Radio ] , please wait…", shadowOf(progress).getMessage().toString());
        // After 300 ms the same command goes out again while the progress dialog is still up.
        Speaker.advance(300);
        assertEquals(asList("cmd[132, 2]", "cmd[132, 2]"), Speaker.sent(132));

        // Message 12321 arrives while the change is pending, and it replaces the progress with the
        // notice.
        Speaker.deliver(12321, 0, 0);
        assertTrue(latest().isShowing());
        assertEquals("No media device: can not change to [ Radio ]  .", message(latest()));
    }

    @Test
    public void disconnectNoticeStaysOnBackAndItsOkReconnectsOpensTheWelcomeAndExits() {
        // A connected audio device is set before start, so its address can be checked after the
        // reconnect.
        Speaker.control().mAudioConnectedDevice = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice("00:11:22:33:44:55");
        MainTaskActivity main = Speaker.startMain(MODES);
        // Drains the starts made during launch, so the later check sees only the start caused by
        // OK.
        started(main);
        Speaker.broadcast(new Intent("com.jieli.bluetoothconctrol.MSG_BT_DISCONNECTED"));
        final Dialog notice = latest();
        assertEquals("The speaker is disconnected. Please connect to it again.", message(notice));
        key(notice, KeyEvent.KEYCODE_BACK);
        assertTrue(notice.isShowing());
        // runTrappingExit gives the status of the exit call the OK button makes. Here it is 0,
        // while the exit test gets null because no exit happens.
        assertEquals(Integer.valueOf(0),
                Speaker.runTrappingExit(() -> notice.findViewById(R.id.dialog_ok).performClick()));
        assertEquals("00:11:22:33:44:55", Speaker.control().mConnectedAddress);
        assertEquals(WelcomeActivity.class.getName(), started(main).get(0).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pollingTimersRunOnlyWhileTheScreenIsResumed() throws Exception {
        // Speaker builds and drives the activity itself through the supplied builder, and checks
        // when its timers fire.
        Speaker.assertTimersRunOnlyWhileResumed(2, () -> Robolectric.buildActivity(MainTaskActivity.class).setup());
    }

    @Test
    public void everyModeScreenOutlivesALeaveAndReturnOfItsTab() {
        // The mode names map to the tags used below: bt_case gives phone_music, music gives
        // device_music, radio gives fm, linein gives linein, udisk gives usb and main gives blue.
        MainTaskActivity main = Speaker.startMain("main", "bt_case", "music", "radio", "linein", "udisk");
        MyApplication app = (MyApplication) main.getApplication();
        for (String tag : asList("phone_music", "device_music", "fm", "linein", "usb", "blue")) {
            host(main).setCurrentTabByTag(tag);
            Speaker.idle();
            BaseContainerFragment screen = app.getCurrentActivityFragment();
            // Leaving blue goes to fm instead, because switching from blue to blue would not leave
            // the tab.
            host(main).setCurrentTabByTag(tag.equals("blue") ? "fm" : "blue");
            Speaker.idle();
            host(main).setCurrentTabByTag(tag);
            Speaker.idle();
            // The fragment from before the round trip must be the very same instance; the tag is
            // the failure message.
            assertSame(tag, screen, app.getCurrentActivityFragment());
            assertTrue(tag, screen.isVisible());
        }
    }

    @Test
    public void backAsksToExitAndNoLeavesTheAppRunning() {
        MainTaskActivity main = Speaker.startMain(MODES);
        key(main, KeyEvent.KEYCODE_BACK);
        final Dialog exit = latest();
        assertEquals("Exit the app?", message(exit));
        // A null result means "no" made no exit call.
        assertNull(Speaker.runTrappingExit(() -> exit.findViewById(R.id.dialog_no).performClick()));
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOnPhoneMusicAsksOnceSoOneNoAnswersIt() {
        MainTaskActivity main = Speaker.startMain(MODES);
        // Message 12343 with first argument 0 comes before Back.
        Speaker.deliver(12343, 0, 0);
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals("Exit the app?", message(latest()));
        latest().findViewById(R.id.dialog_no).performClick();
        // After a single "no", no shown dialog may still be showing, so Back did not stack a
        // second exit dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void volumeUpGoesToTheSpeakerButOnPhoneMusicToTheSystem() {
        MainTaskActivity main = Speaker.startMain(MODES);
        // With first argument 1 the volume key is taken and becomes the volume-up broadcast; with
        // 0 it is not taken and no broadcast goes out.
        Speaker.deliver(12343, 1, 0);
        assertTrue(key(main, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(broadcastActions().contains("com.jieli.bluetooth.action_volume_up"));

        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Speaker.deliver(12343, 0, 0);
        assertFalse(key(main, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(broadcastActions().contains("com.jieli.bluetooth.action_volume_up"));
    }

    @Test
    public void halfSwipesOnTheModeScreenSendNextAndPreviousShortOnesNothing() {
        MainTaskActivity main = Speaker.startMain(MODES);
        speakerMode(1, "device_music");
        Speaker.clearSent();
        // A move across 0.55 of the screen counts; the moves of 0.4 below send nothing, so the
        // threshold lies between 0.4 and 0.55 of the width.
        swipe(main, R.id.realtabcontent, 0.2f, 0.75f);
        assertEquals(asList("cmd[1]"), swipeCommands());
        swipe(main, R.id.realtabcontent, 0.8f, 0.25f);
        assertEquals(asList("cmd[1]", "cmd[0]"), swipeCommands());
        swipe(main, R.id.realtabcontent, 0.2f, 0.6f);
        swipe(main, R.id.realtabcontent, 0.6f, 0.2f);
        assertEquals(2, swipeCommands().size());
    }

    @Test
    public void swipesCountFromTheModeScreensButtonsButNotFromTheTabsNorOnRadio() {
        MainTaskActivity main = Speaker.startMain(MODES);
        speakerMode(1, "device_music");
        Speaker.clearSent();
        View button = main.findViewById(R.id.device_music_btnStartStop);
        View screen = main.findViewById(R.id.realtabcontent);
        int[] b = new int[2];
        int[] s = new int[2];
        button.getLocationInWindow(b);
        screen.getLocationInWindow(s);
        // from is the button's centre as a fraction of the mode screen's width. The swipe then
        // goes 0.55 toward whichever side has room, so it stays on the screen and is long enough
        // to count.
        float from = (b[0] - s[0] + button.getWidth() / 2f) / screen.getWidth();
        swipe(main, R.id.device_music_btnStartStop, from, from < 0.5f ? from + 0.55f : from - 0.55f);
        assertEquals(1, swipeCommands().size());
        // Nothing goes out under the numbers 1, 1, 3 while the swipe sends its one command.
        assertEquals(asList(), Speaker.sent(1, 1, 3));

        // A swipe across the tab strip adds nothing, and neither does the one across the radio
        // screen, so the count stays at 1.
        swipe(main, android.R.id.tabs, 0.1f, 0.9f);
        speakerMode(2, "fm");
        assertEquals("fm", host(main).getCurrentTabTag());
        swipe(main, R.id.realtabcontent, 0.1f, 0.9f);
        assertEquals(1, swipeCommands().size());
    }
}
