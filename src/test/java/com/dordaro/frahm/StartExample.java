/*
 * Runs the start path in one test and reports what it shows: printed tab texts, the visible texts
 * of the mode screen, and a PNG of the window. NATIVE graphics mode makes draw() produce real
 * pixels, and the fixed qualifiers give every run the same screen size.
 */
package com.dordaro.frahm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;
import com.dordaro.frahm.testing.Speaker;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README: starts the launcher under Robolectric with the speaker stand-in,
 * follows it into MainTaskActivity, gives the stand-in a mode list through message 12322, prints the
 * tabs and the texts on the screen and saves a picture of it to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // commit() writes synchronously, so the FORM flag is stored before WelcomeActivity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("FRAHM", 0).edit().putBoolean("FORM", true).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainTaskActivity.class.getName(), next.getComponent().getClassName());
        MainTaskActivity main = Robolectric.buildActivity(MainTaskActivity.class, next).setup().get();
        // The modes are set after the activity is up, and the 12322 delivery then makes it build
        // the tabs from them.
        Speaker.setModes("main", "music", "radio", "linein", "udisk");
        Speaker.deliver(12322, 0, 0);

        TabWidget tabs = main.findViewById(android.R.id.tabs);
        System.out.println("MainTaskActivity, " + tabs.getTabCount() + " tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("  tab " + i + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.txt_tabtxt)).getText());
        }
        System.out.println("Texts on the screen:");
        printTexts(main.findViewById(R.id.realtabcontent));

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // mkdirs() creates target/screenshots under the working directory; if it cannot,
        // FileOutputStream throws.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored; compress returns false on
            // failure.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        // The tab count is checked last, so the output and the picture exist even when it fails.
        assertEquals(5, tabs.getTabCount());
    }

    private static void printTexts(View view) {
        // Walks depth first in child order and prints only TextViews that are shown and not empty;
        // buttons are TextViews, so their labels print too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
