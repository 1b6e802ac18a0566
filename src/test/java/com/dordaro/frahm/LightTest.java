/*
 * Tests MainTaskActivity's light tab: after a reported mode list that includes a light mode, the
 * tab shows a notice toast, two titled tabs and a ViewPager with a light-control page and a
 * scene-mode page. showLight reports the modes and the light state, then switches tabs; pickTab
 * refreshes mScreen from the application's current fragment. assertPage checks the pager position,
 * the page class, that the page is resumed and shows the state, and that only the current tab is
 * green. The fixed screen size gives the pager a real width for the scroll check.
 */
package com.dordaro.frahm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dordaro.frahm.fragments.MyLightControlFragment;
import com.dordaro.frahm.fragments.MySceneModeFragment;
import com.dordaro.frahm.testing.Speaker;
import com.jieli.bluetoothcontrol.PlayModeInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LightTest {
    private MainTaskActivity mMain;
    private ViewGroup mScreen;

    /** Main with a light mode (its app's name lacks "light", so the list keeps it), then the Light tab. */
    private void showLight() {
        mMain = Speaker.startMain();
        List<PlayModeInfo> modes = new ArrayList<>();
        // Message 12322 makes the app read this list and the light state; state 1 is what each
        // page then shows.
        modes.add(new PlayModeInfo("main_app", "main", (byte) 0));
        modes.add(new PlayModeInfo("lamp_app", "light", (byte) 1));
        Speaker.control().mPlayModeInfoList = modes;
        Speaker.control().mCurrentLightState = 1;
        Speaker.deliver(12322, 0, 0);
        pickTab("light");
    }

    private void pickTab(String tag) {
        ((FragmentTabHost) mMain.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        Speaker.idle();
        mScreen = (ViewGroup) ((MyApplication) mMain.getApplication()).getCurrentActivityFragment().getView();
    }

    private TextView tab(int i) {
        // The tabs view holds one container whose children 0 and 1 are the tab titles.
        return (TextView) ((ViewGroup) ((ViewGroup) mScreen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i);
    }

    /** Asserts that the pager stands at the page and that the page, of that class, shows the light state. */
    private void assertPage(int position, Class<?> pageClass) {
        ViewPager pager = mScreen.findViewById(R.id.pager);
        assertEquals(position, pager.getCurrentItem());
        // The page is read from the adapter for that position, then must be of the given class,
        // resumed and shown.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        assertSame(pageClass, page.getClass());
        assertTrue(page.isResumed() && page.getView().isShown());
        assertEquals("Light state: 1", ((TextView) ((ViewGroup) page.getView()).getChildAt(0)).getText().toString());
        int green = mMain.getResources().getColor(R.color.green);
        // With two tabs, 1 − position is the other tab, which must not be green.
        assertTrue(tab(position).getCurrentTextColor() == green && tab(1 - position).getCurrentTextColor() != green);
    }

    @Test
    public void lightTabShowsNoticeTitledTabsAndFirstPage() {
        showLight();
        // Opening the light tab toasts lights_not_supported, and the titles come from xmly_class
        // in order.
        assertEquals(mMain.getString(R.string.lights_not_supported), ShadowToast.getTextOfLatestToast());
        List<String> titles = Arrays.asList(tab(0).getText().toString(), tab(1).getText().toString());
        assertEquals(Arrays.asList(mMain.getResources().getStringArray(R.array.xmly_class)), titles);
        assertPage(0, MyLightControlFragment.class);
    }

    @Test
    public void tapOnSecondTabShowsSecondPageAndSyncs() {
        showLight();
        Speaker.clearSent();
        // A tap on the second tab, then 1000 ms for the change to be handled.
        tab(1).performClick();
        Speaker.advance(1000);
        ViewPager pager = mScreen.findViewById(R.id.pager);
        pager.computeScroll(); // what the next frame's drawing does: ends the page's slide in
        // A scroll of one full page width means page 1 is entirely in view.
        assertEquals(pager.getWidth(), pager.getScrollX());
        assertPage(1, MySceneModeFragment.class);
        // Exactly one sync, cmd[1, 3, 3][0], goes to the speaker on the page change.
        assertEquals(Collections.singletonList("cmd[1, 3, 3][0]"), Speaker.sent(1, 3, 3));
    }

    @Test
    public void comingBackToTheLightTabKeepsItsScreenAndPage() {
        showLight();
        BaseContainerFragment screen = ((MyApplication) mMain.getApplication()).getCurrentActivityFragment();
        tab(1).performClick();
        Speaker.advance(1000);
        pickTab("blue");
        // Resetting first proves the toast below is shown again on return.
        ShadowToast.reset();
        pickTab("light");
        // The same fragment instance comes back, still on page 1.
        assertSame(screen, ((MyApplication) mMain.getApplication()).getCurrentActivityFragment());
        assertEquals(mMain.getString(R.string.lights_not_supported), ShadowToast.getTextOfLatestToast());
        assertPage(1, MySceneModeFragment.class);
    }

    @Test
    public void speakerNoMediaMessageIsPassedOnWhileLightIsInFront() {
        showLight();
        // Message 12321 while the light tab is in front must lead to the no-media broadcast.
        Speaker.deliver(12321, 0, 0);
        assertTrue(shadowOf(mMain.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jieli.phone.music.device.media.no.ready".equals(i.getAction())));
    }
}
