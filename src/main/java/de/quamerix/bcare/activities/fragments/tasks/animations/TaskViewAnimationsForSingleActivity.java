/*
 * Builds the slide animations for a task screen whose header has a single center start button.
 * Opening the details while no task activity runs slides that button onto the left image switcher
 * and slides the finish/abort bar in. Closing reverses both moves. The horizontal offset computed
 * when opening is kept in a field and reused when closing. The fragment decides which views are
 * used, whether an activity is running and the toolbar title. When an activity is already running,
 * only the switcher's image is updated.
 */
package de.quamerix.bcare.activities.fragments.tasks.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;

import androidx.appcompat.widget.Toolbar;

import de.quamerix.bcare.activities.fragments.tasks.AbstractBaseTaskActivitySingleFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskViewAnimationsForSingleActivity<TaskActivity extends BaseTaskActivity, BaseFragment extends AbstractBaseTaskActivitySingleFragment<TaskActivity, ?>> extends TaskViewAnimations<TaskActivity> {

    /**
     * Horizontal distance in pixels from the center button to the left image switcher. It is set
     * while opening and read back while closing. Zero means it has not been measured yet.
     */
    private int centerButtonTranslationXValue = 0;
    /**
     * The same fragment is passed to the base class. It is kept here with its concrete type so its
     * view ids and running state can be read.
     */
    private final BaseFragment baseTaskActivitySingleFragment;

    public TaskViewAnimationsForSingleActivity(BaseFragment taskActivitySingleFragment, Toolbar toolbar) {
        super(taskActivitySingleFragment, toolbar);
        this.baseTaskActivitySingleFragment = taskActivitySingleFragment;
    }

    @Override
    protected List<Animator> getTaskActivityShowDetailCustomAnimations(TaskActivity currentShownActivity) {

        final List<Animator> animatorSet = new ArrayList<>();

        // The switcher is needed in both branches: it gets animated in one and only refreshed in
        // the other.
        final ImageSwitcher leftImageSwitcher = getActivity().findViewById(baseTaskActivitySingleFragment.getStartButtonsLeftImageSwitcherResourceId());

        // The buttons move only when nothing is running. While an activity runs, the switcher
        // already holds its icon, so only the image is refreshed and an empty list is returned.
        if (!baseTaskActivitySingleFragment.isTaskActivityRunning()) {

            final ImageButton centerButton = getActivity().findViewById(baseTaskActivitySingleFragment.getCenterButtonResourceId());
            final View layoutButtons = getActivity().findViewById(R.id.taskActivityDetailsButtonsFinishAbortLayout);
            final View headerButtonsLayout = getActivity().findViewById(R.id.taskActivitySingleHeaderLayout);

            final Rect imageSwitcherVisibleRect = new Rect();
            final Rect centerButtonVisibleRect = new Rect();
            final Rect headerButtonLayoutVisibleRect = new Rect();

            // All three rects use global coordinates, so their left and right edges can be
            // compared even though the views sit in different parents.
            leftImageSwitcher.getGlobalVisibleRect(imageSwitcherVisibleRect);
            centerButton.getGlobalVisibleRect(centerButtonVisibleRect);
            headerButtonsLayout.getGlobalVisibleRect(headerButtonLayoutVisibleRect);

            // The offset is stored as it is computed so closing can reverse it. Example: switcher
            // left 40 and button left 300 give -260, so the button moves 260 px left onto the
            // switcher.
            final Animator animatorCenterButton = ObjectAnimator.ofFloat(centerButton, View.TRANSLATION_X, 0, centerButtonTranslationXValue = imageSwitcherVisibleRect.left - centerButtonVisibleRect.left).setDuration(ANIMATION_DURATION);

            animatorSet.add(animatorCenterButton);
            // The finish/abort bar starts shifted right by the header layout's right edge, which
            // places it off to the side, then slides to its natural position.
            animatorSet.add(ObjectAnimator.ofFloat(layoutButtons, View.TRANSLATION_X, headerButtonLayoutVisibleRect.right, 0).setDuration(ANIMATION_DURATION));

            // Only the center button's animator gets a listener. Its start and end drive the
            // visibility changes for the whole set, since every animator here uses the same
            // duration.
            animatorCenterButton.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    layoutButtons.setVisibility(View.VISIBLE);
                    layoutButtons.bringToFront();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the button covers the switcher it is removed with GONE, and the
                    // switcher takes its place showing the shown activity's image.
                    centerButton.setVisibility(View.GONE);
                    leftImageSwitcher.setVisibility(View.VISIBLE);
                    updateCurrentShownActivityImageViewAnimation(leftImageSwitcher, currentShownActivity);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancelling leaves the views in the same final state as a normal end, so an
                    // interrupted animation leaves no button half-hidden.
                    onAnimationEnd(animation);
                }


            });

        } else {
            updateCurrentShownActivityImageViewAnimation(leftImageSwitcher, currentShownActivity);
        }

        return animatorSet;
    }

    @Override
    protected List<Animator> getTaskActivityHideFinishAndAbortButtonCustomAnimations(final TaskActivity currentShownActivity) {

        final List<Animator> animatorSet = new ArrayList<>();

        final ImageSwitcher leftImageSwitcher = getActivity().findViewById(baseTaskActivitySingleFragment.getStartButtonsLeftImageSwitcherResourceId());

        // This also runs when no activity is shown, even if one is running, so the header is still
        // restored.
        if (!baseTaskActivitySingleFragment.isTaskActivityRunning() || currentShownActivity == null) {

            final ImageButton centerButton = getActivity().findViewById(baseTaskActivitySingleFragment.getCenterButtonResourceId());
            final View layoutButtons = getActivity().findViewById(R.id.taskActivityDetailsButtonsFinishAbortLayout);
            final View headerButtonsLayout = getActivity().findViewById(R.id.taskActivitySingleHeaderLayout);

            final Rect imageSwitcherVisibleRect = new Rect();
            final Rect centerButtonVisibleRect = new Rect();
            final Rect headerButtonLayoutVisibleRect = new Rect();

            // The Point only receives the global offset, which is not needed; the rect is filled
            // the same way as in the other calls.
            leftImageSwitcher.getGlobalVisibleRect(imageSwitcherVisibleRect, new Point());
            centerButton.getGlobalVisibleRect(centerButtonVisibleRect);
            headerButtonsLayout.getGlobalVisibleRect(headerButtonLayoutVisibleRect);

            // If the details were never opened through this object, the field is still zero, so
            // the offset is measured now from the current layout.
            if (centerButtonTranslationXValue == 0) {
                centerButtonTranslationXValue = imageSwitcherVisibleRect.left - centerButtonVisibleRect.left;
            }

            // The button starts over the switcher and returns to its own place at translation 0.
            final Animator animatorCenterButton = ObjectAnimator.ofFloat(centerButton, View.TRANSLATION_X, centerButtonTranslationXValue, 0).setDuration(ANIMATION_DURATION);

            animatorSet.add(animatorCenterButton);
            animatorSet.add(ObjectAnimator.ofFloat(layoutButtons, View.TRANSLATION_X, 0, headerButtonLayoutVisibleRect.right).setDuration(ANIMATION_DURATION));

            animatorCenterButton.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    // The switcher is refreshed before it is hidden, so it already shows the right
                    // image when it is made visible again.
                    updateCurrentShownActivityImageViewAnimation(leftImageSwitcher, currentShownActivity);

                    // INVISIBLE keeps the switcher's layout space, unlike the GONE used on the
                    // center button.
                    leftImageSwitcher.setVisibility(View.INVISIBLE);
                    centerButton.setVisibility(View.VISIBLE);
                }
            });
        }
        return animatorSet;
    }

    @Override
    protected void onHideDetailAnimation(TaskActivity currentShownActivity) {

        final ImageSwitcher leftImageSwitcher = getActivity().findViewById(baseTaskActivitySingleFragment.getStartButtonsLeftImageSwitcherResourceId());

        // set toolbar title
        toolbarTitle.setText(getActivity().getString(baseTaskActivitySingleFragment.getToolbarTitleResourceId()));

        final BaseTaskActivity currentRunningTaskActivity = baseTaskActivitySingleFragment.getCurrentRunningTaskActivity();

        // show the icon of the running task activity when a not running activity was shown
        if (currentRunningTaskActivity != null
            && currentRunningTaskActivity.isRunning()
            && !currentShownActivity.isRunning()) {
            // Example: a running activity exists but a finished one was open, so the header image
            // returns to the running one's icon.
            updateCurrentShownActivityImageViewAnimation(leftImageSwitcher, (TaskActivity) currentRunningTaskActivity);
        }
    }
}
