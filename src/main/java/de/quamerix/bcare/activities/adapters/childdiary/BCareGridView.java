package de.quamerix.bcare.activities.adapters.childdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Measures to the full height of all its rows instead of a scrolled viewport, so every item is
 * laid out at once.
 */
public class BCareGridView extends GridView
{
    public BCareGridView(Context context) {
        super(context);
    }

    public BCareGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BCareGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Calculate entire height by providing a very large height hint.
        // But do not use the highest 2 bits of this integer; those are
        // reserved for the MeasureSpec mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Needs layout params already set by the parent; storing the full measured height there
        // keeps later layout passes at that height.
        params.height = getMeasuredHeight();
    }
}
