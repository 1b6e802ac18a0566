package com.dordaro.frahm.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import com.dordaro.frahm.MainTaskActivity;
import com.dordaro.frahm.MyApplication;
import com.jieli.bluetoothcontrol.BluetoothControl;
import com.jieli.bluetoothcontrol.PlayModeInfo;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Test helper: the speaker stand-in as the tests drive it, and the app started as a user starts it. */
public final class Speaker {
    private Speaker() { }

    public static BluetoothControl control() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getBluetoothControl();
    }

    /** The speaker's mode list: each name gets its index as its mode number (main 0, music 1, ...). */
    public static void setModes(String... names) {
        List<PlayModeInfo> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(new PlayModeInfo(names[i] + "_app", names[i], (byte) i));
        }
        control().mPlayModeInfoList = list;
    }

    /** MainTaskActivity after a start that has seen the first-run form; the mode list given arrives as message 12322. */
    public static MainTaskActivity startMain(String... modes) {
        // Each frame moves the clock by its delay; at 1 ms, frames drawn during an idle stay well within the
        // 20 ms margins of the 300 ms volume debounces.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        RuntimeEnvironment.getApplication().getSharedPreferences("FRAHM", Context.MODE_PRIVATE)
                .edit().putBoolean("FORM", true).commit();
        MainTaskActivity activity = Robolectric.buildActivity(MainTaskActivity.class).setup().get();
        if (modes.length > 0) {
            setModes(modes);
            deliver(12322, 0, 0);
        }
        return activity;
    }

    /** Delivers a speaker message through the Handler the app last gave the stand-in, then idles. */
    public static void deliver(int what, int arg1, int arg2) {
        Message.obtain(control().mMsgHandler, what, arg1, arg2).sendToTarget();
        idle();
    }

    public static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The calls sent since the last clear whose numbers start with the given ones, as text. */
    public static List<String> sent(int... numbers) {
        List<String> out = new ArrayList<>();
        for (BluetoothControl.Sent s : control().mSent) {
            if (s.mNumbers.length >= numbers.length
                    && Arrays.equals(Arrays.copyOf(s.mNumbers, numbers.length), numbers)) {
                out.add(s.toString());
            }
        }
        return out;
    }

    /** The live threads of java.util.Timer objects, but the given ones. */
    public static Set<Thread> timerThreadsBut(Set<Thread> known) {
        Set<Thread> out = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && t.isAlive() && !known.contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** True when all the given threads end within two seconds. */
    public static boolean ended(Set<Thread> threads) throws InterruptedException {
        for (Thread t : threads) {
            t.join(2000);
            if (t.isAlive()) {
                return false;
            }
        }
        return true;
    }

    /** Starts a screen; the given count of Timer threads that it starts ends when it pauses and comes back once when it resumes. */
    public static void assertTimersRunOnlyWhileResumed(int count, Supplier<ActivityController<?>> start)
            throws InterruptedException {
        Set<Thread> before = timerThreadsBut(Collections.<Thread>emptySet());
        ActivityController<?> screen = start.get();
        Set<Thread> first = timerThreadsBut(before);
        assertEquals(count, first.size());
        screen.pause();
        assertTrue(ended(first));
        screen.resume();
        assertEquals(count, timerThreadsBut(before).size());
    }

    public static void clearSent() {
        control().mSent.clear();
    }

    /** Thrown instead of letting System.exit end the test JVM. */
    public static final class ExitTrapped extends SecurityException {
        public final int status;

        ExitTrapped(int status) {
            super("System.exit(" + status + ") trapped");
            this.status = status;
        }
    }

    /** Runs code that may call System.exit; returns the exit status, or null if it did not exit. */
    @SuppressWarnings("removal")
    public static Integer runTrappingExit(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new ExitTrapped(status); }
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
        });
        try {
            code.run();
            return null;
        } catch (ExitTrapped e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
