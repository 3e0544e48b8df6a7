/*
 * Builds the animator lists that TaskViewAnimations plays on screens with two header start
 * buttons. When details open for an activity that is not running, both start buttons slide onto
 * the left image switcher and the finish/abort layout slides in from the header's right edge.
 * Hiding that layout plays the same moves backwards. The x offsets measured while showing are kept
 * in fields so the hide step can send the buttons back to their places. Subclasses supply the five
 * view ids, which are looked up in the hosting activity.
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

import de.quamerix.bcare.activities.fragments.tasks.AbstractBaseTaskFragment;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * TaskFragment is bound to the fragment type so baseTaskFragment can answer isTaskActivityRunning
 * and give the image resources.
 */
public abstract class AbstractTaskViewForTwoActivitiesAnimations<TaskActivity extends BaseTaskActivity, TaskFragment extends AbstractBaseTaskFragment<TaskActivity, ?>> extends TaskViewAnimations<TaskActivity> {

    // fields
    private int buttonLeftTranslationXValue = 0;
    /**
     * Both offsets are set while showing and reused while hiding; 0 means not yet measured, and
     * the hide step tests only the right-hand value for that.
     */
    private int buttonRightTranslationXValue = 0;

    // implementation
    public AbstractTaskViewForTwoActivitiesAnimations(TaskFragment baseTaskFragment, Toolbar toolbar) {
        super(baseTaskFragment, toolbar);
    }

    @Override
    protected List<Animator> getTaskActivityShowDetailCustomAnimations(TaskActivity currentActivity) {

        final List<Animator> animators = new ArrayList<>();
        // The left image switcher is the point both buttons slide to, and it shows the current
        // activity's image.
        final ImageSwitcher labelStartImageButton = getActivity().findViewById(getHeaderButtonImageSwitcherLeftResourceId());

        if (!baseTaskFragment.isTaskActivityRunning()) {

            final ImageButton startButtonLeft = getActivity().findViewById(getHeaderButtonLeftStartResourceId());
            final ImageButton startButtonRight = getActivity().findViewById(getHeaderButtonRightStartResourceId());
            final View finishAbortButtonLayout = getActivity().findViewById(getFinishAbortButtonsLayoutResourceId());
            final View startButtonsLayout = getActivity().findViewById(getHeaderButtonLayoutResourceId());

            final Rect startLabelImageButtonRect = new Rect();
            final Rect startButtonLeftRect = new Rect();
            final Rect startButtonRightRect = new Rect();

            final Rect startButtonsLayoutRect = new Rect();

            // The rectangles are in global screen coordinates, so their difference is the x shift
            // needed to move one view onto another.
            labelStartImageButton.getGlobalVisibleRect(startLabelImageButtonRect);
            startButtonLeft.getGlobalVisibleRect(startButtonLeftRect);
            startButtonRight.getGlobalVisibleRect(startButtonRightRect);

            startButtonsLayout.getGlobalVisibleRect(startButtonsLayoutRect);

            // start button left hide / show
            buttonLeftTranslationXValue = startLabelImageButtonRect.left - startButtonLeftRect.left;
            // With the label at left 40, the left button at 40 and the right button at 200, the
            // offsets are 0 and -160, so the right button slides left onto the label.
            Animator animator = ObjectAnimator.ofFloat(startButtonLeft, View.TRANSLATION_X, 0, buttonLeftTranslationXValue).setDuration(ANIMATION_DURATION);
            animators.add(animator);

            buttonRightTranslationXValue = startLabelImageButtonRect.left - startButtonRightRect.left;
            ObjectAnimator startButtonRightObjectAnimator = ObjectAnimator.ofFloat(startButtonRight, View.TRANSLATION_X, 0, buttonRightTranslationXValue).setDuration(ANIMATION_DURATION);
            animators.add(startButtonRightObjectAnimator);

            // finish / abort button layout show / hide
            animator = ObjectAnimator.ofFloat(finishAbortButtonLayout, View.TRANSLATION_X, startButtonsLayoutRect.right, 0).setDuration(ANIMATION_DURATION);
            // The layout starts shifted right by the header's right edge, which puts it off to the
            // side, and slides in to 0.
            animators.add(animator);

            // Only the right button's animator carries the listener; since all three use
            // ANIMATION_DURATION, its start and end stand for the whole group.
            startButtonRightObjectAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animator) {

                    // Switches the label to the completed image before the buttons cover it.
                    labelStartImageButton.setImageResource(baseTaskFragment.getImageResourceForCompletedActivity(currentActivity));
                    finishAbortButtonLayout.setVisibility(View.VISIBLE);
                    // Brought to the front so it draws above the sliding buttons.
                    finishAbortButtonLayout.bringToFront();
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Once the slide ends the buttons are removed and the label takes their place.
                    startButtonRight.setVisibility(View.GONE);
                    startButtonLeft.setVisibility(View.GONE);
                    labelStartImageButton.setVisibility(View.VISIBLE);

                    updateCurrentShownActivityImageViewAnimation(labelStartImageButton, currentActivity);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled slide ends the same way, so the views are never left half
                    // switched.
                    onAnimationEnd(animation);
                }
            });
        } else {
            // While the activity is running no button moves; only the label image is refreshed.
            updateCurrentShownActivityImageViewAnimation(labelStartImageButton, currentActivity);
        }

        return animators;
    }

    @Override
    protected List<Animator> getTaskActivityHideFinishAndAbortButtonCustomAnimations(TaskActivity currentActivity) {

        final List<Animator> animators = new ArrayList<>();
        // The switcher id here comes from the fragment's
        // getStartButtonsLeftImageSwitcherResourceId, not from the abstract getter used when
        // showing.
        final ImageSwitcher labelStartImageButton = getActivity().findViewById(baseTaskFragment.getStartButtonsLeftImageSwitcherResourceId());

        if (!baseTaskFragment.isTaskActivityRunning()) {

            final ImageButton startButtonLeft = getActivity().findViewById(getHeaderButtonLeftStartResourceId());
            final ImageButton startButtonRight = getActivity().findViewById(getHeaderButtonRightStartResourceId());
            final View finishAbortButtonLayout = getActivity().findViewById(getFinishAbortButtonsLayoutResourceId());
            final View startButtonsLayout = getActivity().findViewById(getHeaderButtonLayoutResourceId());

            final Rect startLabelImageButtonRect = new Rect();
            final Rect startButtonLeftRect = new Rect();
            final Rect startButtonRightRect = new Rect();

            final Rect startButtonsLayoutRect = new Rect();

            final Point globalOffset = new Point();

            labelStartImageButton.getGlobalVisibleRect(startLabelImageButtonRect, globalOffset);
            startButtonLeft.getGlobalVisibleRect(startButtonLeftRect);
            startButtonRight.getGlobalVisibleRect(startButtonRightRect);

            startButtonsLayout.getGlobalVisibleRect(startButtonsLayoutRect);

            // the start button translation values are only computed here if they were not set before
            if (buttonRightTranslationXValue == 0) {

                // Reached only when hiding runs before any show step; both offsets are then
                // measured from where the buttons are now.
                buttonLeftTranslationXValue = startLabelImageButtonRect.left - startButtonLeftRect.left;
                buttonRightTranslationXValue = startLabelImageButtonRect.left - startButtonRightRect.left;
            }

            // start button left hide / show
            Animator animator = ObjectAnimator.ofFloat(startButtonLeft, View.TRANSLATION_X, buttonLeftTranslationXValue, 0).setDuration(ANIMATION_DURATION);
            // Same offsets as the show step, played backwards to return each button to 0.
            animators.add(animator);

            ObjectAnimator startButtonRightObjectAnimator = ObjectAnimator.ofFloat(startButtonRight, View.TRANSLATION_X, buttonRightTranslationXValue, 0).setDuration(ANIMATION_DURATION);
            animators.add(startButtonRightObjectAnimator);

            // finish / abort button layout show / hide
            animator = ObjectAnimator.ofFloat(finishAbortButtonLayout, View.TRANSLATION_X, 0, startButtonsLayoutRect.right).setDuration(ANIMATION_DURATION);
            // The finish/abort layout slides back out to the header's right edge.
            animators.add(animator);

            startButtonRightObjectAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    // The label is refreshed and then hidden, and both start buttons are made
                    // visible at the start so they can be seen sliding back.
                    updateCurrentShownActivityImageViewAnimation(labelStartImageButton, currentActivity);
                    labelStartImageButton.setVisibility(View.INVISIBLE);

                    startButtonLeft.setVisibility(View.VISIBLE);
                    startButtonRight.setVisibility(View.VISIBLE);
                }
            });
        }

        return animators;
    }

    /**
     * Each of these ids is looked up with getActivity().findViewById, so it must exist in the
     * hosting activity's layout.
     */
    protected abstract int getHeaderButtonLeftStartResourceId();

    protected abstract int getHeaderButtonRightStartResourceId();

    protected abstract int getHeaderButtonLayoutResourceId();

    protected abstract int getHeaderButtonImageSwitcherLeftResourceId();

    protected abstract int getFinishAbortButtonsLayoutResourceId();
}
