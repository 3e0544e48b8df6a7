package de.quamerix.bcare.widgets;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws with one paint: alpha and colour filter go to that paint.
 */
public abstract class PaintDrawable extends Drawable {

    protected final Paint paint;

    protected PaintDrawable(int paintFlags) {
        this.paint = new Paint(paintFlags);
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
