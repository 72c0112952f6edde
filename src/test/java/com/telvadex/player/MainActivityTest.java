/*
 * Opens MainActivity through the manifest's launcher intent and walks the whole view tree from the
 * decor view to find its views. One test checks the background, the logo, the nine icons and their
 * focusable containers. The other moves focus between containers and lets 500 ms of main-looper
 * time pass so that the icon scale animations can end.
 */
package com.telvadex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Depth first, with each parent listed before its children.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // Fails at once if the manifest's launcher is not MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static List<UltraIconView> icons(MainActivity activity) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        List<UltraIconView> icons = new ArrayList<>();
        // Keeps tree order, which is the menu's left-to-right order because the containers are
        // added in type order.
        for (View view : views) if (view instanceof UltraIconView) icons.add((UltraIconView) view);
        return icons;
    }

    @Test
    public void launcherShowsBackgroundLogoAndNineIconsInFocusableContainers() {
        MainActivity activity = launch();
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        // A width above 0 shows the view was laid out, not only added.
        assertTrue(views.stream().anyMatch(v -> v instanceof GoldWaveView && v.getWidth() > 0));
        assertTrue(views.stream().anyMatch(v -> v instanceof BrandView && v.getHeight() > 0));
        List<UltraIconView> icons = icons(activity);
        assertEquals(9, icons.size());
        // Focus belongs to the container, which is the icon's parent.
        for (UltraIconView icon : icons) assertTrue(((View) icon.getParent()).isFocusable());
    }

    @Test
    public void focusOnAContainerGrowsItsIconAndLeavingShrinksItBack() {
        List<UltraIconView> icons = icons(launch());
        View first = (View) icons.get(0).getParent(), second = (View) icons.get(1).getParent();
        assertTrue(first.requestFocus());
        // 500 ms of looper time lets the scale animation finish, so the scale values can be
        // compared exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1.5f, icons.get(0).getScaleX(), 0.001f);
        assertEquals(1f, icons.get(1).getScaleX(), 0.001f);

        // Moving focus returns the first icon to 1 and grows the second to 1.5.
        assertTrue(second.requestFocus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, icons.get(0).getScaleY(), 0.001f);
        assertEquals(1.5f, icons.get(1).getScaleY(), 0.001f);
    }
}
