/*
 * Not a check but a runnable entry point under Robolectric. It starts a local trends server from a
 * chosen file, installs six stub apps and brings up the Launcher as a visible activity. It then
 * prints the home-screen icon labels, renders the window into target/launcher.png and reports
 * whether the trends cache was pre-warmed. Native graphics mode and the fixed 360x640 dp xhdpi
 * qualifiers make the drawing real and the image size predictable.
 */
package com.zalririx.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.example.hotword.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.FileServer;

/**
 * The start command (README): runs the launcher under Robolectric as its host, with a few apps
 * installed, prints the labels of the home screen and writes target/launcher.png. The trends
 * stand-in serves the file -Dhotword.trends.data names (default: the tests' trends.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherHost {
    @Test
    public void start() throws IOException, InterruptedException {
        // The system property can point the server at any JSON file; without it the tests'
        // trends.json is used.
        FileServer trends = new FileServer("/trends/hottrends/hotItems",
                new File(System.getProperty("hotword.trends.data", "src/test/resources/hotword/trends.json")));
        // Must be set before the Launcher is built, because the pre-warm fetch reads the host when
        // it starts.
        System.setProperty("hotword.trends.host", trends.host());
        for (String label : new String[] {"Calendar", "Camera", "Clock", "Mail", "Maps", "Music"}) {
            // Package names are the labels in lower case, for example org.example.mail for Mail.
            TestApps.install("org.example." + label.toLowerCase(), label);
        }
        // visible() attaches and lays out the window, so the decor view has a real width and
        // height to draw.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        for (BubbleTextView icon : LauncherTest.icons(launcher.getDragLayer())) {
            System.out.println("home screen: " + icon.getText());
        }
        View root = launcher.getWindow().getDecorView();
        // ARGB_8888 keeps the alpha of translucent launcher layers, which the dark-grey fill below
        // shows through.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.DKGRAY); // stands in for the wallpaper
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/launcher.png");
        // Polls for at most 100 rounds of 50 ms, about 5 s, then reports whatever state the cache
        // is in.
        for (int i = 0; i < 100 && !MainActivity.hasCachedTrends(); i++) {
            Thread.sleep(50);
        }
        System.out.println("trends pre-warmed: " + MainActivity.hasCachedTrends());
    }
}
