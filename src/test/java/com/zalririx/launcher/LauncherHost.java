package com.zalririx.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): runs the launcher under Robolectric as its host, with a few apps
 * installed, prints the labels of the home screen and writes target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherHost {
    @Test
    public void start() throws IOException {
        for (String label : new String[] {"Calendar", "Camera", "Clock", "Mail", "Maps", "Music"}) {
            TestApps.install("org.example." + label.toLowerCase(), label);
        }
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        for (BubbleTextView icon : LauncherTest.icons(launcher.getDragLayer())) {
            System.out.println("home screen: " + icon.getText());
        }
        View root = launcher.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.DKGRAY); // stands in for the wallpaper
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/launcher.png");
    }
}
