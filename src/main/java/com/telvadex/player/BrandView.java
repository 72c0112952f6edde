/*
 * Draws one logo bitmap centered in the view, as large as fits inside 98% of the width and 94% of
 * the height without changing its aspect ratio, with a soft shadow under it. The bitmap is decoded
 * on the first draw and kept in a field for later draws. Both constructors put the view on a
 * software layer, where the paint's shadow layer takes effect.
 */
package com.telvadex.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BrandView extends View {
    private Bitmap logo;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public BrandView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public BrandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Decodes the resource only while the field is null, so a failed decode, which leaves it null,
     * is tried again on the next draw.
     */
    private Bitmap logo() {
        if (logo == null) {
            logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_ultra8kott_latino);
        }
        return logo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = logo();
        if (bitmap == null) return;

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Fits by width first, then by height if needed: for a 1000x200 view and a 400x100 bitmap
        // (ratio 4), width 980 gives height 245, which is over 188, so it becomes 188x752 at left
        // 124, top 6.
        float imageRatio = bitmap.getWidth() / (float) bitmap.getHeight();
        float desiredWidth = viewWidth * 0.98f;
        float desiredHeight = viewHeight * 0.94f;
        float finalWidth = desiredWidth;
        float finalHeight = finalWidth / imageRatio;
        if (finalHeight > desiredHeight) {
            finalHeight = desiredHeight;
            finalWidth = finalHeight * imageRatio;
        }
        float left = (viewWidth - finalWidth) / 2f;
        float top = (viewHeight - finalHeight) / 2f;
        RectF target = new RectF(left, top, left + finalWidth, top + finalHeight);

        paint.setAlpha(255);
        // Blur is 2% of the view height, but never below 1px, and the offset is 1% straight down,
        // in translucent black.
        paint.setShadowLayer(Math.max(1f, viewHeight * 0.020f), 0f, viewHeight * 0.010f, 0x66000000);
        canvas.drawBitmap(bitmap, null, target, paint);
        // The same paint object is reused on every draw, so the shadow is removed once the bitmap
        // has been drawn.
        paint.clearShadowLayer();
    }
}
