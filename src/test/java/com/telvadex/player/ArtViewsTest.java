/*
 * Lays each art view out at a fixed size and draws it into an ARGB bitmap with native graphics, so
 * that single pixels can be checked. The pixel spots are chosen from the geometry described next
 * to each assert.
 */
package com.telvadex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The views that decode and draw the app's art, drawn with real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view would prefer, and layout at 0,0
        // makes view and bitmap coordinates the same.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may differ by up to 6, to allow for anti-aliasing, and alpha must be at
        // least 240, so translucent edge pixels do not pass as the colour.
        assertTrue(String.format("expected %08x, was %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 6
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 6
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 6
                        && Color.alpha(actual) >= 240);
    }

    private Bitmap icon(int type) {
        UltraIconView view = new UltraIconView(context);
        view.setType(type);
        return draw(view, 100, 100);
    }

    @Test
    public void iconTypesDrawTheirPicture() {
        // The centre of the TV icon is its red.
        assertColor(Color.rgb(230, 57, 70), icon(UltraIconView.TV).getPixel(50, 50));
        // The glass: a ring around (45, 44) of radius 15.68, whose middle stays empty.
        Bitmap search = icon(UltraIconView.SEARCH);
        // x 61 is 16 right of the centre, so it lies on the ring itself.
        assertColor(0xFFF6CC59, search.getPixel(61, 44));
        assertTrue(Color.alpha(search.getPixel(45, 44)) < 64);
        // The 2:1 mark fits the width and is centred: 100x50 from y 25.
        Bitmap subscription = icon(UltraIconView.SUBSCRIPTION);
        // y 30 is inside the band from 25 to 75, and y 10 is above it, where nothing is drawn.
        assertColor(Color.rgb(212, 175, 55), subscription.getPixel(50, 30));
        assertEquals(0, Color.alpha(subscription.getPixel(50, 10)));
    }

    @Test
    public void emphasizedIconDrawsAGoldAuraAroundABrighterGlyph() {
        // No setType call, so the default type is drawn; its colours match the TV red made
        // brighter.
        UltraIconView view = new UltraIconView(context);
        view.setEmphasized(true);
        Bitmap tv = draw(view, 100, 100);
        // Red 230 becomes 255, green 57 becomes 82 and blue 70 becomes 90.
        assertColor(Color.rgb(255, 82, 90), tv.getPixel(50, 50));
        // Outside the disc only the blurred aura, tinted 0xFFC43D, shows.
        int aura = tv.getPixel(50, 1);
        // Red beats blue by over 100, which fits the gold tint; any alpha above 0 shows the blur
        // reached past the disc.
        assertTrue(Color.alpha(aura) > 0 && Color.red(aura) > Color.blue(aura) + 100);
    }

    @Test
    public void brandViewFitsTheLogoInTheMiddle() {
        // The 3:1 logo in a 1000x500 view is 980 wide and about 327 high, from y 87.
        Bitmap brand = draw(new BrandView(context), 1000, 500);
        assertColor(Color.rgb(255, 196, 61), brand.getPixel(500, 250));
        // 980 wide leaves 10 px on each side, so x 15 is inside the logo; y 20 lies above its top
        // at 87.
        assertColor(Color.rgb(255, 196, 61), brand.getPixel(15, 100));
        assertEquals(0, Color.alpha(brand.getPixel(500, 20)));
    }

    @Test
    public void goldWaveViewCoversTheViewAndDarkensTheEdges() {
        Bitmap wave = draw(new GoldWaveView(context), 400, 400);
        // The middle must be the base colour. The corner must be darker in blue but still above
        // 20, so the edges are shaded, not cut off.
        int middle = wave.getPixel(200, 192), corner = wave.getPixel(0, 0);
        assertColor(Color.rgb(18, 32, 58), middle);
        assertTrue(Color.blue(corner) < Color.blue(middle) && Color.blue(corner) > 20);
    }
}
