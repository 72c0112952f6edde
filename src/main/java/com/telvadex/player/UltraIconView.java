/*
 * A menu icon view that draws a gold PNG for most types, a stroked magnifier for SEARCH and a
 * fitted logo for SUBSCRIPTION. A global focus listener, added on attach and removed on detach,
 * turns emphasis on when the view or its direct parent gains focus. Emphasis animates the scale to
 * 1.5, raises the elevation and makes onDraw add a blurred gold aura. Decoded bitmaps are cached
 * per drawable id, and one shared Paint is reset at the start of each draw path.
 */
package com.telvadex.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

/**
 * Icono de menú que dibuja un PNG dorado, o la lupa de búsqueda, y se agranda con un aura al recibir el foco.
 */
public class UltraIconView extends View {
    /**
     * Type values without a drawable, or outside these constants, make onDraw draw nothing.
     */
    public static final int TV = 1, MOVIE = 2, SERIES = 3, SPORTS = 4, PLAYLIST = 5,
            SETTINGS = 6, RELOAD = 7, SEARCH = 8, SUBSCRIPTION = 9;
    private int type = TV;
    private boolean emphasized = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Keyed by drawable id. Failed decodes are not stored, so they are retried on the next draw.
     */
    private final SparseArray<Bitmap> cache = new SparseArray<>();
    private ViewTreeObserver.OnGlobalFocusChangeListener focusListener;

    public UltraIconView(Context context) { super(context); init(); }

    public UltraIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // El aura desenfocada requiere dibujo por software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The view takes its drawable state, such as focused or pressed, from its parent.
        setDuplicateParentStateEnabled(true);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setEmphasized(boolean emphasized) {
        // Repeated focus events with the same state return here, so the running animation is not
        // restarted.
        if (this.emphasized == emphasized) return;
        this.emphasized = emphasized;
        setTranslationZ(emphasized ? dp(18) : 0f);
        // Cancelling first lets a quick focus change animate from the current scale rather than
        // queueing behind the previous animation.
        animate().cancel();
        animate().scaleX(emphasized ? 1.50f : 1.0f)
                .scaleY(emphasized ? 1.50f : 1.0f)
                .setDuration(170)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // La expansión sale desde el centro del icono.
        setPivotX(width / 2f);
        setPivotY(height / 2f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Desactiva el recorte en hasta cinco contenedores para que el aumento del 50 % no quede cortado.
        ViewParent parent = getParent();
        // Stops at the first parent that is not a ViewGroup, such as the view root.
        for (int i = 0; i < 5 && parent instanceof ViewGroup; i++) {
            ViewGroup group = (ViewGroup) parent;
            group.setClipChildren(false);
            group.setClipToPadding(false);
            parent = group.getParent();
        }
        // Se enfatiza cuando el foco llega al icono o a su contenedor directo.
        focusListener = (old, now) -> {
            ViewParent ownParent = getParent();
            setEmphasized(now == this || (ownParent instanceof View && now == ownParent));
        };
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
        }
        // The global listener fires only on focus changes, so this deferred check emphasizes a
        // view attached while it or its parent already has focus.
        post(this::syncFromParentFocus);
    }

    private void syncFromParentFocus() {
        ViewParent parent = getParent();
        setEmphasized(isFocused() || (parent instanceof View && ((View) parent).isFocused()));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (focusListener != null && getViewTreeObserver().isAlive()) {
            getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
        }
        focusListener = null;
        super.onDetachedFromWindow();
    }

    /**
     * 0 means there is no bitmap, and onDraw then returns without drawing.
     */
    private int resourceForType(int value) {
        switch (value) {
            case TV: return R.drawable.ic_live_tv_gold;
            case MOVIE: return R.drawable.ic_movies_gold;
            case SERIES: return R.drawable.ic_series_gold;
            case SPORTS: return R.drawable.ic_sports_gold;
            case PLAYLIST: return R.drawable.ic_playlist_gold;
            case SETTINGS: return R.drawable.ic_settings_gold;
            case RELOAD: return R.drawable.ic_refresh_gold;
            default: return 0;
        }
    }

    private Bitmap bitmap(int resource) {
        Bitmap bitmap = cache.get(resource);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), resource);
            if (bitmap != null) cache.put(resource, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (type == SEARCH) { drawSearch(canvas); return; }
        if (type == SUBSCRIPTION) { drawSubscription(canvas); return; }
        int resource = resourceForType(type);
        Bitmap bitmap = resource == 0 ? null : bitmap(resource);
        if (bitmap == null) return;
        float width = getWidth(), height = getHeight();
        // Cuadrado centrado con un pequeño margen.
        float side = Math.min(width, height) * 0.985f;
        RectF destination = new RectF((width - side) / 2f, (height - side) / 2f,
                (width + side) / 2f, (height + side) / 2f);
        if (!emphasized) {
            // The paint is shared between passes and view types, so it is reset to drop filters
            // left from the last draw.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // Disabled icons are drawn dimmer, at 145 instead of 250.
            paint.setAlpha(isEnabled() ? 250 : 145);
            canvas.drawBitmap(bitmap, null, destination, paint);
        } else {
            // Aura dorada desenfocada detrás del glifo.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setAlpha(210);
            paint.setColorFilter(new PorterDuffColorFilter(0xFFFFC43D, PorterDuff.Mode.SRC_ATOP));
            // SRC_ATOP paints gold only where the glyph is opaque. The blur radius is 15% of side
            // with a floor of 9 px: side 100 gives 15, and side 40 gives 9.
            paint.setMaskFilter(new BlurMaskFilter(Math.max(9f, side * 0.15f), BlurMaskFilter.Blur.NORMAL));
            canvas.drawBitmap(bitmap, null, destination, paint);

            // Glifo nítido encima, con brillo realzado.
            paint.setMaskFilter(null);
            // Each color channel is multiplied by 1.2 and then offset; a red value of 200 becomes
            // 254, and results clamp at 255.
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    1.20f, 0f, 0f, 0f, 14f,
                    0f, 1.20f, 0f, 0f, 12f,
                    0f, 0f, 1.20f, 0f, 6f,
                    0f, 0f, 0f, 1f, 0f
            })));
            paint.setAlpha(255);
            canvas.drawBitmap(bitmap, null, destination, paint);
        }
        // Filters are cleared after either branch so that later passes start without the aura
        // settings.
        paint.setColorFilter(null);
        paint.setMaskFilter(null);
        paint.clearShadowLayer();
    }

    /** Dibuja la marca de suscripción escalada para caber en la vista, sin filtros. */
    private void drawSubscription(Canvas canvas) {
        Bitmap bitmap = bitmap(R.drawable.ic_subscription_telvadex_full);
        if (bitmap == null) return;
        float width = getWidth(), height = getHeight();
        // The smaller ratio keeps the whole logo visible: a 200x100 bitmap in a 100x100 view gets
        // fit 0.5 and is drawn 100x50, starting at top 25.
        float fit = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        float drawWidth = bitmap.getWidth() * fit, drawHeight = bitmap.getHeight() * fit;
        RectF destination = new RectF((width - drawWidth) / 2f, (height - drawHeight) / 2f,
                (width + drawWidth) / 2f, (height + drawHeight) / 2f);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, null, destination, paint);
    }

    private void drawSearch(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        // For a 100x100 view, radius is 56, the lens is a circle of radius 15.68 at (45,44), and
        // the handle runs from (56.2,55.2) to (69.08,68.08) with stroke 6.72.
        float cx = width * 0.45f, cy = height * 0.44f;
        float radius = Math.min(width, height) * 0.56f;
        paint.reset(); paint.setAntiAlias(true); paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, radius * 0.12f)); paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFF6CC59);
        paint.setShadowLayer(Math.max(2f, radius * 0.12f), 0, 0, 0x887F4E00);
        canvas.drawCircle(cx, cy, radius * 0.28f, paint);
        canvas.drawLine(cx + radius * 0.20f, cy + radius * 0.20f,
                cx + radius * 0.43f, cy + radius * 0.43f, paint);
        paint.clearShadowLayer();
    }

    /**
     * Converts dp to pixels: 18 dp at density 2 gives 36 px.
     */
    private float dp(int value) { return value * getResources().getDisplayMetrics().density; }
}
