/*
 * Draws a bitmap stretched to the drawable's bounds and clipped to a rounded rectangle. The bitmap
 * is painted through a BitmapShader; onBoundsChange maps the whole bitmap onto the bounds, and
 * draw fills a rounded rectangle with that shader. Alpha and the colour filter go to the shared
 * paint.
 */
package de.quamerix.bcare.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap scaled to the bounds, with rounded corners of a fixed radius in pixels.
 */
public class RoundedBitmapDrawable extends Drawable {

    private final Bitmap bitmap;
    private final float cornerRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Holds the current bounds for draw; it stays empty until onBoundsChange runs, so nothing is
     * drawn before that.
     */
    private final RectF rect = new RectF();

    /**
     * @param bitmap       the image
     * @param cornerRadius corner radius in pixels
     */
    public RoundedBitmapDrawable(Bitmap bitmap, int cornerRadius) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        // CLAMP extends the edge pixels beyond the bitmap instead of repeating it.
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        rect.set(bounds);
        // FILL scales width and height separately, so a 200×100 bitmap in 100×100 bounds is
        // squeezed to half its width and the aspect ratio is not kept.
        shaderMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect,
                Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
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
        // Translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
