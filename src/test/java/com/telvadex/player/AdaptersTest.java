/*
 * Tests ChannelAdapter inside a ListView and PosterAdapter inside a three-column RecyclerView
 * grid, both hosted by a bare Robolectric activity. The two entries point at real PNG files in the
 * cache directory, so image loading has files to decode. After each attach or data change the main
 * looper is idled, so that layout and posted work finish before the asserts. The channel test
 * shows the adapter reads the caller's list as it changes, while the poster test shows the adapter
 * keeps its own copy.
 */
package com.telvadex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The channel list and poster grid adapters, in the views that the list screens hand them to. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private Activity activity;
    private MediaEntry first, second;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both entries share the last argument "7"; the third argument is the image path that the
        // adapters load.
        first = new MediaEntry("1", "Canal Uno", png("uno", Color.RED), null, "7");
        second = new MediaEntry("2", "Canal Dos", png("dos", Color.BLUE), null, "7");
    }

    private String png(String name, int color) throws Exception {
        // A 16x16 bitmap filled with one colour; PNG is lossless, so the quality value of 100 has
        // no effect on the pixels.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Glide decodes on its own threads and posts the result to the main looper. */
    private static void awaitBitmap(ImageView image) throws InterruptedException {
        // Polls at most 100 times with 20 ms sleeps, about 2 s, and idles the main looper each
        // time so that a posted result can be applied. It stops early once a bitmap drawable is
        // set.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    private static TextView text(View row, int index) {
        // Assumes each row is a ViewGroup with a fixed child order: image at 0, number at 1 and
        // name at 2 in channel rows, and title at 1 in poster cards.
        return (TextView) ((ViewGroup) row).getChildAt(index);
    }

    @Test
    public void channelRowsShowNumberNameAndLogoAndFollowTheCallersList() throws Exception {
        List<MediaEntry> channels = new ArrayList<>(Arrays.asList(first, second));
        ChannelAdapter adapter = new ChannelAdapter(channels);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // Child 1 is the second entry, and its number text is the entry's first constructor
        // argument, "2".
        View row = list.getChildAt(1);
        assertEquals("2", text(row, 1).getText().toString());
        assertEquals("Canal Dos", text(row, 2).getText().toString());
        awaitBitmap((ImageView) ((ViewGroup) row).getChildAt(0));

        // Passing the row back as the convert view makes the adapter rebind that same view to
        // position 0 instead of building a new one.
        View reused = adapter.getView(0, row, list);
        assertSame(row, reused);
        assertEquals("1", text(reused, 1).getText().toString());
        assertEquals("Canal Uno", text(reused, 2).getText().toString());

        // Adding to the caller's list and notifying yields a third row, which shows that
        // ChannelAdapter holds the list it was given rather than a copy.
        channels.add(new MediaEntry("3", "Canal Tres", first.image, null, "7"));
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
        assertEquals("Canal Tres", text(list.getChildAt(2), 2).getText().toString());
    }

    @Test
    public void posterCardsShowTitleAndPosterHighlightOnFocusAndHandTheirEntryToTheListener() throws Exception {
        List<MediaEntry> posters = new ArrayList<>(Arrays.asList(first, second));
        List<MediaEntry> clicked = new ArrayList<>();
        PosterAdapter adapter = new PosterAdapter(posters, clicked::add);
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();

        View card = grid.getChildAt(0), other = grid.getChildAt(1);
        assertEquals("Canal Uno", text(card, 1).getText().toString());
        assertEquals("Canal Dos", text(other, 1).getText().toString());
        awaitBitmap((ImageView) ((ViewGroup) card).getChildAt(0));

        // Focus on a card scales it to 1.045; moving focus to the other card returns the first to
        // 1.
        assertTrue(card.requestFocus());
        assertEquals(1.045f, card.getScaleX(), 0.0001f);
        assertTrue(other.requestFocus());
        assertEquals(1f, card.getScaleX(), 0.0001f);
        assertEquals(1.045f, other.getScaleY(), 0.0001f);

        // The click hands that card's entry to the listener, and clicked::add records it.
        other.performClick();
        assertEquals(Arrays.asList(second), clicked);

        // The adapter copied the first list, so the caller's later change does not show.
        posters.clear();
        adapter.notifyDataSetChanged();
        // The count stays 2 after the caller clears its list, because the adapter kept its own
        // copy.
        assertEquals(2, adapter.getItemCount());

        MediaEntry third = new MediaEntry("3", "Canal Tres", first.image, null, "8");
        // updateData replaces the contents. The new card at position 0 hands over the third entry,
        // which is appended after the earlier click.
        adapter.updateData(Arrays.asList(third));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getChildCount());
        assertEquals("Canal Tres", text(grid.getChildAt(0), 1).getText().toString());
        grid.getChildAt(0).performClick();
        assertEquals(Arrays.asList(second, third), clicked);

        // null is treated as an empty list, so the grid ends with no children.
        adapter.updateData(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getChildCount());
    }
}
