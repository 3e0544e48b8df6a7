package de.quamerix.bcare.widgets.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Endless spinning ring segment (an arc that turns and grows and shrinks) in one colour and
 * stroke width, drawn inside the bounds. After {@link #start()} it redraws itself on every frame,
 * but only while it is visible and attached to a view (it has a callback): once the view hides or
 * drops it, no more frames are requested.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    /** Time for one full turn of the ring. */
    private static final long ROTATION_DURATION = 2000;
    /** Time for the arc to grow and shrink once. */
    private static final long SWEEP_DURATION = 1400;
    private static final float MIN_SWEEP_ANGLE = 20f;
    private static final float MAX_SWEEP_ANGLE = 280f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final boolean clockwise;
    private final float strokeWidth;
    private boolean running;
    private long startTime;

    /**
     * @param color       ARGB colour of the ring
     * @param clockwise   true turns the ring clockwise, false counter-clockwise
     * @param strokeWidth width of the ring in pixels
     */
    public CircularProgressDrawable(int color, boolean clockwise, float strokeWidth) {
        this.clockwise = clockwise;
        this.strokeWidth = strokeWidth;

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        float inset = strokeWidth / 2f + 0.5f;
        float size = Math.min(bounds.width(), bounds.height());
        float left = bounds.exactCenterX() - size / 2f;
        float top = bounds.exactCenterY() - size / 2f;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    public void draw(Canvas canvas) {
        long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;

        float rotation = 360f * (elapsed % ROTATION_DURATION) / ROTATION_DURATION;
        // 0 -> 1 -> 0 over one sweep period
        float sweepPhase = (float) (elapsed % SWEEP_DURATION) / SWEEP_DURATION;
        float grow = sweepPhase < 0.5f ? sweepPhase * 2f : (1f - sweepPhase) * 2f;
        float sweep = MIN_SWEEP_ANGLE + (MAX_SWEEP_ANGLE - MIN_SWEEP_ANGLE) * grow;

        float startAngle = clockwise ? rotation - 90f : -rotation - 90f;
        canvas.drawArc(arcBounds, startAngle, clockwise ? sweep : -sweep, false, paint);

        if (running && isVisible() && getCallback() != null) {
            invalidateSelf();
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // Frames are only requested while visible (see draw); a running ring continues when it
        // becomes visible again.
        if (visible && running) {
            if (restart) {
                startTime = SystemClock.uptimeMillis();
            }
            invalidateSelf();
        }
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
