/*
 * Builds the home screen in code, with no layout file, and then starts the update check. onDestroy
 * closes the checker that onCreate created, so it relies on onCreate having run.
 */
package com.telvadex.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Home screen: the background, the logo and a row of menu icons, one per type, each in a focusable
 * container. The silent update check runs at start and its checker is closed at the end.
 */
public class MainActivity extends Activity {
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private AppUpdates updates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // Added first, so the column added later is drawn over it.
        root.addView(new GoldWaveView(this), new FrameLayout.LayoutParams(MATCH, MATCH));

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1, against the menu's 0.6, splits the column 1 : 0.6. The logo gets
        // 1/1.6 of the height, which is 62.5%, and the menu gets 37.5%.
        column.addView(new BrandView(this), new LinearLayout.LayoutParams(MATCH, 0, 1f));
        LinearLayout menu = new LinearLayout(this);
        // This is 8 dp in pixels, for example 16 at density 2. It is used both as the row's
        // padding and as each container's margin.
        int margin = Math.round(8 * getResources().getDisplayMetrics().density);
        menu.setPadding(margin, margin, margin, margin);
        // Takes every int from TV to SUBSCRIPTION inclusive, so those constants must be
        // consecutive; the launcher test expects nine icons.
        for (int type = UltraIconView.TV; type <= UltraIconView.SUBSCRIPTION; type++) {
            FrameLayout container = new FrameLayout(this);
            container.setFocusable(true);
            UltraIconView icon = new UltraIconView(this);
            icon.setType(type);
            container.addView(icon, new FrameLayout.LayoutParams(MATCH, MATCH));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, MATCH, 1f);
            params.setMargins(margin, margin, margin, margin);
            menu.addView(container, params);
        }
        column.addView(menu, new LinearLayout.LayoutParams(MATCH, 0, 0.6f));
        root.addView(column, new FrameLayout.LayoutParams(MATCH, MATCH));
        setContentView(root);

        updates = new AppUpdates(this);
        // false makes the check silent: the update tests show no toast when the app is up to date
        // or when the check fails, only a dialog for a newer release.
        updates.check(false);
    }

    @Override
    protected void onDestroy() {
        updates.close();
        super.onDestroy();
    }
}
