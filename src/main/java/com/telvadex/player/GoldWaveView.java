/*
 * Paints a full-screen backdrop in three layers. A near-black fill comes first. Over it goes a
 * background bitmap, decoded on the first draw, kept in a field and scaled to cover the whole
 * view. Last comes a radial vignette that darkens toward the edges. If the bitmap fails to decode,
 * only the fill is drawn and the vignette is skipped.
 */
package com.telvadex.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GoldWaveView extends View {
    private Bitmap background;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public GoldWaveView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public GoldWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private Bitmap background() {
        if (background == null) {
            background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_telvadex_premium);
        }
        return background;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(2, 3, 6));

        Bitmap bitmap = background();
        if (bitmap == null) return;

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        // Taking the larger ratio makes the bitmap cover both dimensions: a 1000x1000 bitmap in a
        // 1920x1080 view scales by 1.92 to 1920x1920, with top -420, so equal bands are cut off
        // above and below.
        float scale = Math.max(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        float drawWidth = bitmapWidth * scale;
        float drawHeight = bitmapHeight * scale;
        float left = (viewWidth - drawWidth) / 2f;
        float top = (viewHeight - drawHeight) / 2f;

        RectF target = new RectF(left, top, left + drawWidth, top + drawHeight);
        bitmapPaint.setAlpha(255);
        canvas.drawBitmap(bitmap, null, target, bitmapPaint);

        // The vignette is centered just above the middle, at 48% of the height, with a radius of
        // 74% of the larger dimension. It stays fully transparent up to 63% of that radius and is
        // darkest at the radius. With CLAMP, the corners beyond the radius keep that darkest
        // color.
        Paint vignette = new Paint(Paint.ANTI_ALIAS_FLAG);
        vignette.setShader(new RadialGradient(
                viewWidth * 0.50f,
                viewHeight * 0.48f,
                Math.max(viewWidth, viewHeight) * 0.74f,
                new int[]{0x00000000, 0x12000000, 0x86000000},
                new float[]{0f, 0.63f, 1f},
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, viewWidth, viewHeight, vignette);
    }
}
