/*
 * Builds the header animations for the eat screen, which has a left breast image switcher and
 * three more start buttons: right breast, bottle and complementary food. Opening the details with
 * nothing running slides all three buttons onto the switcher, raises the button matching the shown
 * feed type, and slides the finish/abort bar in. Closing slides them back and resets the switcher
 * and toolbar title. The three offsets measured while opening are stored in fields and reused
 * while closing. With an activity running, only the switcher image changes.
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

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.fragments.tasks.EatFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskViewEatAnimations extends TaskViewAnimations<EatTaskActivity> {

    /**
     * Pixel offsets from each button to the left image switcher. They are filled together while
     * opening and read while closing. A zero in the right button's offset means none of the three
     * has been measured yet.
     */
    private int buttonRightTranslationXValue = 0;
    private int buttonBottleTranslationXValue = 0;
    private int buttonFoodTranslationXValue = 0;

    public TaskViewEatAnimations(EatFragment eatFragment, Toolbar toolbar) {
        super(eatFragment, toolbar);
    }

    @Override
    protected List<Animator> getTaskActivityShowDetailCustomAnimations(final EatTaskActivity currentShownActivity) {

        final List<Animator> animatorSet = new ArrayList<>();
        // The feed type decides which of the stacked views ends up on top once every button
        // reaches the switcher.
        final EEatType feedType = currentShownActivity.getEatType();

        final ImageSwitcher leftImageSwitcher = getActivity().findViewById(R.id.eatTaskActivityHeaderButtonLeftBreastStart);

        if (!baseTaskFragment.isTaskActivityRunning()) {

            final ImageButton buttonRight = getActivity().findViewById(R.id.eatTaskActivityHeaderButtonRightBreastStart);
            final ImageButton buttonBottle = getActivity().findViewById(R.id.eatTaskActivityHeaderButtonBottleStart);
            final ImageButton buttonFood = getActivity().findViewById(R.id.eatTaskActivityHeaderButtonComplementaryFoodStart);
            final View layoutButtons = getActivity().findViewById(R.id.taskActivityDetailsButtonsFinishAbortLayout);
            final View headerButtonsLayout = getActivity().findViewById(R.id.eatTaskActivityHeaderButtonLayout);

            final Rect imageSwitcherVisibleRect = new Rect();
            final Rect buttonRightVisibleRect = new Rect();
            final Rect buttonBottleVisibleRect = new Rect();
            final Rect buttonFoodVisibleRect = new Rect();
            final Rect headerButtonLayoutVisibleRect = new Rect();

            // The rects are in global coordinates so offsets can be taken between views in
            // different parents. The Point output is discarded.
            leftImageSwitcher.getGlobalVisibleRect(imageSwitcherVisibleRect, new Point());
            buttonRight.getGlobalVisibleRect(buttonRightVisibleRect);
            buttonBottle.getGlobalVisibleRect(buttonBottleVisibleRect);
            buttonFood.getGlobalVisibleRect(buttonFoodVisibleRect);
            headerButtonsLayout.getGlobalVisibleRect(headerButtonLayoutVisibleRect);

            // Example: switcher left 40 and buttons at 140, 240 and 340 give offsets -100, -200
            // and -300, so all three meet at the switcher's left edge.
            final Animator animatorButtonRight = ObjectAnimator.ofFloat(buttonRight, View.TRANSLATION_X, 0, buttonRightTranslationXValue = imageSwitcherVisibleRect.left - buttonRightVisibleRect.left).setDuration(ANIMATION_DURATION);
            animatorSet.add(animatorButtonRight);
            animatorSet.add(ObjectAnimator.ofFloat(buttonBottle, View.TRANSLATION_X, 0, buttonBottleTranslationXValue = imageSwitcherVisibleRect.left - buttonBottleVisibleRect.left).setDuration(ANIMATION_DURATION));
            animatorSet.add(ObjectAnimator.ofFloat(buttonFood, View.TRANSLATION_X, 0, buttonFoodTranslationXValue = imageSwitcherVisibleRect.left - buttonFoodVisibleRect.left).setDuration(ANIMATION_DURATION));
            // The finish/abort bar starts shifted right by the header layout's right edge and
            // slides to translation 0.
            animatorSet.add(ObjectAnimator.ofFloat(layoutButtons, View.TRANSLATION_X, headerButtonLayoutVisibleRect.right, 0).setDuration(ANIMATION_DURATION));

            // This one listener drives the visibility changes for the whole set, since all the
            // animators share the same duration.
            animatorButtonRight.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    layoutButtons.setVisibility(View.VISIBLE);

                    // Raising the matching view makes the chosen feed type's button draw above the
                    // others while they overlap. If no case matches, no view is raised.
                    switch (feedType) {
                        case LEFT_BREAST:
                            leftImageSwitcher.bringToFront();
                            break;
                        case RIGHT_BREAST:
                            buttonRight.bringToFront();
                            break;
                        case BOTTLE:
                            buttonBottle.bringToFront();
                            break;
                        case COMPLEMENTARY_FOOD:
                            buttonFood.bringToFront();
                            break;
                    }

                    // The finish/abort bar is raised last, so it stays above whichever button was
                    // raised first.
                    layoutButtons.bringToFront();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The three buttons are hidden with GONE, and only the left switcher remains,
                    // updated to the shown activity's image.
                    buttonRight.setVisibility(View.GONE);
                    buttonBottle.setVisibility(View.GONE);
                    buttonFood.setVisibility(View.GONE);
                    updateCurrentShownActivityImageViewAnimation(leftImageSwitcher, currentShownActivity);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled animation ends in the same view state as a completed one.
                    onAnimationEnd(animation);
                }
            });

        } else {
            // While an activity runs, the buttons are not moved, the returned list is empty and
            // only the switcher image is refreshed.
            updateCurrentShownActivityImageViewAnimation(leftImageSwitcher, currentShownActivity);
        }

        return animatorSet;
    }

    @Override
    protected void onShowDetailAnimation(EatTaskActivity currentShownActivity) {
        // The toolbar title comes from the string resource of the shown activity's eat type.
        toolbarTitle.setText(getActivity().getString(currentShownActivity.getEatType().getResourceId()));
    }

    @Override
    protected List<Animator> getTaskActivityHideFinishAndAbortButtonCustomAnimations(final EatTaskActivity currentShownActivity) {

        final List<Animator> animatorSet = new ArrayList<>();
        final ImageSwitcher leftImageSwitcher = getActivity().findViewById(R.id.eatTaskActivityHeaderButtonLeftBreastStart);

        // Unlike the opening, this has no null check on the shown activity. The reset depends only
        // on whether an activity is running.
        if (!baseTaskFragment.isTaskActivityRunning()) {

            final ImageButton buttonRight = getActivity().findViewById(R.id.eatTaskActivityHeaderButtonRightBreastStart);
            final ImageButton buttonBottle = getActivity().findViewById(R.id.eatTaskActivityHeaderButtonBottleStart);
            final ImageButton buttonFood = getActivity().findViewById(R.id.eatTaskActivityHeaderButtonComplementaryFoodStart);
            final View layoutButtons = getActivity().findViewById(R.id.taskActivityDetailsButtonsFinishAbortLayout);
            final View headerButtonsLayout = getActivity().findViewById(R.id.eatTaskActivityHeaderButtonLayout);

            final Rect imageSwitcherVisibleRect = new Rect();
            final Rect buttonRightVisibleRect = new Rect();
            final Rect buttonBottleVisibleRect = new Rect();
            final Rect buttonFoodVisibleRect = new Rect();
            final Rect headerButtonLayoutVisibleRect = new Rect();

            leftImageSwitcher.getGlobalVisibleRect(imageSwitcherVisibleRect, new Point());
            buttonRight.getGlobalVisibleRect(buttonRightVisibleRect);
            buttonBottle.getGlobalVisibleRect(buttonBottleVisibleRect);
            buttonFood.getGlobalVisibleRect(buttonFoodVisibleRect);
            headerButtonsLayout.getGlobalVisibleRect(headerButtonLayoutVisibleRect);

            // Only the right button's offset is tested, because all three are always stored
            // together. If the details were never opened through this object, all three are
            // measured now.
            if (buttonRightTranslationXValue == 0) {
                buttonRightTranslationXValue = imageSwitcherVisibleRect.left - buttonRightVisibleRect.left;
                buttonBottleTranslationXValue = imageSwitcherVisibleRect.left - buttonBottleVisibleRect.left;
                buttonFoodTranslationXValue = imageSwitcherVisibleRect.left - buttonFoodVisibleRect.left;
            }

            // Each button starts over the switcher and returns to translation 0, reversing the
            // opening.
            final Animator animatorButtonRight = ObjectAnimator.ofFloat(buttonRight, View.TRANSLATION_X, buttonRightTranslationXValue, 0).setDuration(ANIMATION_DURATION);
            animatorSet.add(animatorButtonRight);
            animatorSet.add(ObjectAnimator.ofFloat(buttonBottle, View.TRANSLATION_X, buttonBottleTranslationXValue, 0).setDuration(ANIMATION_DURATION));
            animatorSet.add(ObjectAnimator.ofFloat(buttonFood, View.TRANSLATION_X, buttonFoodTranslationXValue, 0).setDuration(ANIMATION_DURATION));
            animatorSet.add(ObjectAnimator.ofFloat(layoutButtons, View.TRANSLATION_X, 0, headerButtonLayoutVisibleRect.right).setDuration(ANIMATION_DURATION));

            animatorButtonRight.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    // reset button resource id
                    leftImageSwitcher.setImageResource(R.drawable.selector_activity_eat_left_breast_button);
                    leftImageSwitcher.setBackground(null);

                    // The buttons become visible before moving back out of the overlap.
                    buttonRight.setVisibility(View.VISIBLE);
                    buttonBottle.setVisibility(View.VISIBLE);
                    buttonFood.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The title update is skipped if getActivity() returns null when the animation
                    // ends.
                    if (getActivity() != null) {
                        toolbarTitle.setText(getActivity().getString(R.string.text_task_eat));
                    }
                }
            });
        }
        return animatorSet;
    }
}
