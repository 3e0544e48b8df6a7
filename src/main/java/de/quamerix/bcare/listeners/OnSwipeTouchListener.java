package de.quamerix.bcare.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that recognises mostly horizontal flings: right to left calls
 * {@link #onSwipeLeft()}, left to right calls {@link #onSwipeRight()}.
 *
 * Touches that are no swipe are not used up, so scrolling and clicks of the view keep working.
 * Only a view that would not take the gesture itself (not clickable, not a scroll container such
 * as a RecyclerView) gets the ACTION_DOWN consumed here, so that it receives the rest of the
 * gesture.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE_THRESHOLD_DP = 50;
    private static final int SWIPE_VELOCITY_THRESHOLD_DP = 100;

    private final GestureDetector gestureDetector;
    private final float swipeDistanceThreshold;
    private final float swipeVelocityThreshold;
    private boolean swipeRecognised;

    public OnSwipeTouchListener(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        swipeDistanceThreshold = SWIPE_DISTANCE_THRESHOLD_DP * density;
        swipeVelocityThreshold = SWIPE_VELOCITY_THRESHOLD_DP * density;
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swipeRecognised = false;
        }

        gestureDetector.onTouchEvent(event);

        if (swipeRecognised) {
            return true;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return !(v.isClickable() || v.isLongClickable() || v.isScrollContainer());
        }

        return false;
    }

    /**
     * Called after a swipe from right to left.
     */
    public void onSwipeLeft() {
    }

    /**
     * Called after a swipe from left to right.
     */
    public void onSwipeRight() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            if (Math.abs(diffX) > Math.abs(diffY)
                    && Math.abs(diffX) > swipeDistanceThreshold
                    && Math.abs(velocityX) > swipeVelocityThreshold) {
                swipeRecognised = true;

                if (diffX < 0) {
                    onSwipeLeft();
                } else {
                    onSwipeRight();
                }
                return true;
            }
            return false;
        }
    }
}
