package com.zalririx.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    static List<BubbleTextView> icons(View root) {
        List<BubbleTextView> icons = new ArrayList<BubbleTextView>();
        if (root instanceof BubbleTextView) {
            icons.add((BubbleTextView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                icons.addAll(icons(((ViewGroup) root).getChildAt(i)));
            }
        }
        return icons;
    }

    static BubbleTextView icon(Launcher launcher, String label) {
        for (BubbleTextView icon : icons(launcher.getDragLayer())) {
            if (label.equals(icon.getText().toString())) {
                return icon;
            }
        }
        throw new AssertionError("no icon " + label);
    }

    @Test
    public void showsAnIconForEachInstalledAppAndTapStartsIt() {
        ComponentName mail = TestApps.install("org.example.mail", "Mail");
        TestApps.install("org.example.maps", "Maps");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        assertTrue(launcher.isWorkspaceLoaded());
        icon(launcher, "Maps");
        icon(launcher, "Mail").performClick();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(mail, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void firstRunFillsPagesInTitleOrderAndLaterRunsRestoreThem() {
        for (int i = 0; i < 25; i++) {
            TestApps.install("org.example.app" + (char) ('a' + i), "App " + (char) ('A' + i));
        }
        Launcher firstRun = Robolectric.buildActivity(Launcher.class).setup().get();
        long storedId = ((ShortcutInfo) icon(firstRun, "App A").getTag()).id;
        firstRun.finish();

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        ShortcutInfo first = (ShortcutInfo) icon(launcher, "App A").getTag();
        ShortcutInfo last = (ShortcutInfo) icon(launcher, "App Y").getTag();
        assertEquals(0, first.screenId);
        assertEquals(0, first.cellX);
        assertEquals(1, last.screenId);
        assertTrue(Launcher.workspace.getChildCount() >= 2);
        assertEquals(storedId, first.id);
    }

    private static void swipe(Workspace workspace, float fromX, float toX) {
        int y = workspace.getHeight() / 2;
        float[] xs = {fromX, (fromX + toX) / 2, toX, toX};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            workspace.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, xs[i] * workspace.getWidth(), y, 0));
        }
    }

    @Test
    public void swipesSnapToTheNextAndPreviousPage() {
        for (int i = 0; i < 20; i++) {
            TestApps.install("org.example.app" + (char) ('a' + i), "App " + (char) ('A' + i));
        }
        Robolectric.buildActivity(Launcher.class).setup();

        swipe(Launcher.workspace, 0.9f, 0.1f);
        assertEquals(1, Launcher.workspace.getCurrentPage());
        swipe(Launcher.workspace, 0.1f, 0.9f);
        assertEquals(0, Launcher.workspace.getCurrentPage());
    }

    @Test
    public void holographicIconGlowsWhilePressedAndCarriesTheHotwordState() {
        HolographicImageView view = new HolographicImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.stateHotwordOn, "true").build());
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(icon);

        view.setPressed(true);
        assertTrue(Arrays.stream(view.getDrawableState()).anyMatch(s -> s == R.attr.stateHotwordOn));
        assertNotSame(icon, ((BitmapDrawable) view.getDrawable().getCurrent()).getBitmap());
        view.setPressed(false);
        assertSame(icon, ((BitmapDrawable) view.getDrawable().getCurrent()).getBitmap());
    }
}
