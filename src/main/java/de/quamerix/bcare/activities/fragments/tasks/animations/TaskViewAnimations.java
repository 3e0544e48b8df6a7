package de.quamerix.bcare.activities.fragments.tasks.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageSwitcher;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import de.quamerix.bcare.activities.fragments.tasks.AbstractBaseTaskFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.widgets.progress.CircularProgressDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds and plays the view animations of a task fragment: the toolbar collapse, the sliding
 * between the list and the detail view, the start buttons extension layout, the FAB menu and the
 * abort button text. Subclasses add animations through the custom list hooks and react to starts
 * through the callback methods.
 */
public abstract class TaskViewAnimations<TaskActivity extends BaseTaskActivity> {

    private boolean isToolbarCollapsed = false;

    /**
     * Each play method replaces this with a newly started set, so getAnimatorSet returns only the
     * most recently started one.
     */
    private AnimatorSet set;

    protected final AbstractBaseTaskFragment<TaskActivity, ?> baseTaskFragment;

    protected final Toolbar toolbar;

    protected final TextSwitcher toolbarTitle;

    /**
     * Base duration of the view animations.
     */
    protected final int ANIMATION_DURATION;

    public TaskViewAnimations(AbstractBaseTaskFragment<TaskActivity, ?> baseTaskFragment, Toolbar toolbar) {
        this.baseTaskFragment = baseTaskFragment;
        this.toolbar = toolbar;
        // The toolbar must contain a TextSwitcher with id toolbarTitle, otherwise this cast fails.
        this.toolbarTitle = (TextSwitcher) toolbar.findViewById(R.id.toolbarTitle);
        // The base duration is the platform's medium animation time. Many steps use half of it, so
        // that a fade-out followed by a fade-in adds up to one base duration.
        this.ANIMATION_DURATION = baseTaskFragment.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    /**
     * Sets the <code>isToolbarCollapsed</code> member variable.
     *
     * @param isToolbarCollapsed true = toolbar is collapsed, false if not
     */
    public void setToolbarCollapsed(boolean isToolbarCollapsed) {
        this.isToolbarCollapsed = isToolbarCollapsed;
    }

    /**
     * Returns the {@link AnimatorSet} object containing the animations.
     *
     * @return AnimatorSet
     */
    public AnimatorSet getAnimatorSet() {
        return set;
    }

    /**
     * Plays all animations, that prepare the views for the transition to the detail view:
     * <ul>
     * <li>Collapses the toolbar, if it is not already collapsed.</li>
     * <li>
     * Animates the translations of the detail layout and the list of task activities at the same time.
     * The detail layout is animated to translate into the visible area and the list of
     * task activities is animated to translate into the invisible area.
     * </li>
     * <li>Hides the start buttons extension layout and the Floating Action Button menu.</li>
     * <li>Updates the text of the abort button depending on the running state.</li>
     * </ul>
     *
     * @param currentShownActivity task activity for which the detail view should be shown
     */
    public void playShowDetailAnimation(final TaskActivity currentShownActivity) {
        // get all task activity show detail animations
        List<Animator> taskActivityShowDetailAnimations = getTaskActivityShowDetailAnimations(currentShownActivity);
        // collapse the toolbar if necessary
        List<Animator> collapseToolbarAnimations = collapseToolbarAnimatorList(currentShownActivity);
        // create animator set containing all necessary show detail view animations
        set = new AnimatorSet();
        // define if the toolbar should be collapsed or not
        AnimatorSet.Builder builder;
        // The anchor of the set decides the timing. When the toolbar still has to collapse, the
        // first collapse animator (the height animator) is the anchor and every detail animation
        // is chained with before(), so the detail slide starts only after the height change ends.
        // When nothing collapses, the first detail animation is the anchor and all the others play
        // with it.
        if (!collapseToolbarAnimations.isEmpty()) {
            builder = set.play(collapseToolbarAnimations.get(0));
            // play collapse toolbar related animations at the same time
            for (int i = 1; i < collapseToolbarAnimations.size(); i++) {
                builder.with(collapseToolbarAnimations.get(i));
            }
        } else {
            // toolbar is already collapsed. Start with the first "detail show" animation
            isToolbarCollapsed = true;
            // The show-detail list is never empty, because the detail layout slide is always added
            // first.
            builder = set.play(taskActivityShowDetailAnimations.get(0));
        }
        // play all task activity show detail animations
        for (int i = (isToolbarCollapsed) ? 1 : 0; i < taskActivityShowDetailAnimations.size(); i++) {
            if (isToolbarCollapsed) {
                builder.with(taskActivityShowDetailAnimations.get(i));
            } else {
                builder.before(taskActivityShowDetailAnimations.get(i));
            }
        }
        // notify subclasses when the animation starts
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                onShowDetailAnimation(currentShownActivity);
            }
        });
        // The accelerate interpolator applies to every child animation of this set, including the
        // toolbar collapse.
        set.setInterpolator(new AccelerateInterpolator());
        set.start();
    }

    /**
     * Functionality that should be executed when the current running task activity was successfully
     * finished.
     *
     * @param currentShownActivity task activity that has been finished
     */
    public void playActivityFinishedAnimation(final TaskActivity currentShownActivity) {
        final List<Animator> animationList = new ArrayList<>();
        // modify the current shown task icon
        final ImageSwitcher imageSwitcher = (ImageSwitcher) getActivity()
                .findViewById(baseTaskFragment.getStartButtonsLeftImageSwitcherResourceId());
        Animation imageaSwitcherInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        // Both halves of the image crossfade take half the base duration, so the image swap lasts
        // about as long as the button's fade-out plus fade-in.
        imageaSwitcherInAnimation.setDuration(ANIMATION_DURATION / 2);
        Animation imageSwitcherOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        imageSwitcherOutAnimation.setDuration(ANIMATION_DURATION / 2);
        imageSwitcher.setInAnimation(imageaSwitcherInAnimation);
        imageSwitcher.setOutAnimation(imageSwitcherOutAnimation);
        final String deleteStr = getActivity().getString(R.string.button_delete);
        final TextView button = (TextView) getActivity().findViewById(R.id.taskActivityDetailsButtonAbort);
        // fade out the abort button with the duration of ANIMATION_DURATION / 2
        ObjectAnimator anim = ObjectAnimator.ofFloat(button, View.ALPHA, 1.0f, 0.0f);
        anim.setDuration(ANIMATION_DURATION / 2);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // show the completed image for the finished task activity
                imageSwitcher.setBackground(null);
                imageSwitcher.setImageResource(
                        baseTaskFragment.getImageResourceForCompletedActivity(currentShownActivity));
            }
        });
        animationList.add(anim);

        // abort button text is changing
        anim = ObjectAnimator.ofFloat(button, View.ALPHA, 0.0f, 1.0f);
        // The fade-in starts when the fade-out ends, and the text changes to "delete" as the
        // fade-in starts, while the button is transparent.
        anim.setStartDelay(ANIMATION_DURATION / 2);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                button.setText(deleteStr);
            }
        });

        animationList.add(anim);

        set = new AnimatorSet();
        AnimatorSet.Builder builder;
        builder = set.play(animationList.get(0));
        // play all animations at the same time
        for (int i = 1; i < animationList.size(); i++) {
            builder.with(animationList.get(i));
        }
        // An interpolator set on the AnimatorSet replaces the interpolators of all its child
        // animations.
        set.setInterpolator(new LinearInterpolator());
        set.start();
    }

    /**
     * Plays all animations, that prepare the views for the transition from the detail view into the
     * list of task activities.
     * <ul>
     * <li>
     * Animates the translations of the detail layout and the list of task activities at the same time.
     * The detail layout is animated to translate into the invisible area and the list of
     * task activities is animated to translate into the visible area.
     * </li>
     * <li>Shows or hides the start buttons extension layout depending on the current state.</li>
     * </ul>
     *
     * @param currentShownActivity task activity whose detail view is currently shown
     */
    public void playHideDetailAnimation(final TaskActivity currentShownActivity) {
        // get all task activity hide detail animations
        List<Animator> taskActivityHideDetailAnimations = getTaskActivityHideDetailAnimations(currentShownActivity);
        // get "show Start, Abort and Finish button" animations (or hide, depending on the current state)
        List<Animator> startAbortFinishButtonAnimations = getShowFinishAndAbortButtonAnimations(currentShownActivity);
        // The button animations are appended after the hide-detail animations and all of them play
        // together.
        taskActivityHideDetailAnimations.addAll(startAbortFinishButtonAnimations);
        // create animator set containing all necessary hide detail view animations
        set = new AnimatorSet();
        // play all animations
        AnimatorSet.Builder builder = set.play(taskActivityHideDetailAnimations.get(0));
        for (int i = 1; i < taskActivityHideDetailAnimations.size(); i++) {
            builder.with(taskActivityHideDetailAnimations.get(i));
        }
        // besides the animations some onAnimationStart functionality needs to be executed
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                onHideDetailAnimation(currentShownActivity);
            }
        });
        set.setInterpolator(new AccelerateInterpolator());
        set.start();
    }

    /**
     * Create a list of animators needed to animate the toolbar into its collapsed state.
     *
     * @param activity task activity for which the the animations should be created
     * @return list containing the animators, empty if the toolbar is already collapsed
     */
    protected List<Animator> collapseToolbarAnimatorList(final TaskActivity activity) {
        final List<Animator> collapseToolbarAnimatorList = new ArrayList<>();
        // only add animations if the toolbar not already collapsed
        if (!isToolbarCollapsed()) {
            final TextSwitcher toolbarTitle = this.toolbarTitle;
            // collapse layout
            final TextView overviewTitle = (TextView) toolbar.findViewById(R.id.toolbarExtensionTitle);
            final View extensionImage = toolbar.findViewById(R.id.toolbarExtensionImage);
            final View smallToolbarLayout = toolbar.findViewById(R.id.toolbarSmallLayout);
            final View completeToolbarLayout = toolbar.findViewById(R.id.toolbarCompleteLayout);
            // the small toolbar height is the target height of the complete layout
            final int destination = smallToolbarLayout.getMeasuredHeight();
            Rect extensionToolbarTitleRect = new Rect();
            Rect toolbarTitleRect = new Rect();
            Point globalOffset = new Point();
            toolbarTitle.getGlobalVisibleRect(toolbarTitleRect);
            toolbarTitleRect.offset(0, -globalOffset.y);
            overviewTitle.getGlobalVisibleRect(extensionToolbarTitleRect);
            extensionToolbarTitleRect.offset(0, -globalOffset.y);
            // This is the space between the bottom of the small toolbar title and the small
            // toolbar's bottom edge. It is subtracted below so the extension title ends at the
            // same distance from the toolbar's bottom.
            final int emptySpaceHeight = destination - toolbarTitleRect.bottom;
            int[] heightArr = new int[]{
                    completeToolbarLayout.getMeasuredHeight(),
                    destination};
            // Each frame writes the animated value into the layout params and reassigns them,
            // which triggers a new layout pass for the complete toolbar layout.
            ValueAnimator animator = ValueAnimator.ofInt(heightArr);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = completeToolbarLayout.getLayoutParams();
                    layoutParams.height = animatedValue;
                    completeToolbarLayout.setLayoutParams(layoutParams);
                }
            });
            collapseToolbarAnimatorList.add(animator);
            collapseToolbarAnimatorList.add(ObjectAnimator.ofFloat(overviewTitle,
                    "translationY", 0,
                    this.toolbar.getMeasuredHeight() - extensionToolbarTitleRect.bottom - emptySpaceHeight));
            collapseToolbarAnimatorList.add(ObjectAnimator.ofFloat(extensionImage,
                    "translationY", 0, -extensionImage.getMeasuredHeight()));
            collapseToolbarAnimatorList.add(ObjectAnimator.ofFloat(extensionImage, View.ALPHA, 1.0f, 0.0f));
            // The "textSize" property goes through TextView.setTextSize(float), so 30 and 20 are
            // read as scaled pixels.
            collapseToolbarAnimatorList.add(ObjectAnimator.ofFloat(overviewTitle, "textSize", 30, 20));
            // The end and cancel actions hang only on the height animator. The title, image and
            // text size animators carry no listener of their own.
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled = false;

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The alpha is reset and the extension views are set to GONE so the collapsed
                    // state holds once the animated values stop. getActivity() is checked because
                    // the fragment may be detached by the time the animation ends.
                    overviewTitle.setAlpha(1.0f);
                    if (getActivity() != null) {
                        View smallTitle = getActivity().findViewById(R.id.toolbarExtensionTitle);
                        if (smallTitle != null) {
                            smallTitle.setVisibility(View.GONE);
                        }
                        View image = getActivity().findViewById(R.id.toolbarExtensionImage);
                        if (image != null) {
                            image.setVisibility(View.GONE);
                        }
                    }
                    toolbarTitle.setVisibility(View.VISIBLE);
                    // Only a completed collapse marks the toolbar as collapsed. A cancelled one
                    // runs the same view cleanup but leaves the flag false, so the next
                    // show-detail call builds the collapse again.
                    if (!cancelled) {
                        isToolbarCollapsed = true;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    cancelled = true;
                    overviewTitle.setAlpha(1.0f);
                    if (getActivity() != null) {
                        View smallTitle = getActivity().findViewById(R.id.toolbarExtensionTitle);
                        if (smallTitle != null) {
                            smallTitle.setVisibility(View.GONE);
                        }
                        View image = getActivity().findViewById(R.id.toolbarExtensionImage);
                        if (image != null) {
                            image.setVisibility(View.GONE);
                        }
                    }
                    toolbarTitle.setVisibility(View.VISIBLE);
                }
            });
        }
        return collapseToolbarAnimatorList;
    }

    /**
     * Returns a list of {@link Animator} objects, that contains all necessary animations to show
     * the detail view.
     *
     * @param activity task activity whose detail view should be shown
     * @return list of {@link Animator} objects
     */
    private List<Animator> getTaskActivityShowDetailAnimations(final TaskActivity activity) {
        // define all animations that should be played at the same time
        final List<Animator> theAnimations = new ArrayList<>();
        RecyclerView recyclerView = baseTaskFragment.getTaskActivitiesListView();
        // the right edge of the start buttons layout defines the translation distance
        final View detailLayout = getActivity().findViewById(R.id.taskActivityDetailsMainDetailsLayout);
        final View detailButtonsLayout = getActivity().findViewById(
                R.id.taskActivityDetailsStartButtonsParentLayout);
        Rect globalRect = new Rect();
        // The right edge of the start buttons layout, in window coordinates, is used as the
        // horizontal slide distance for both views.
        detailButtonsLayout.getGlobalVisibleRect(globalRect);
        // animate all views, so that the detail view is shown and the list of task activities is hidden
        final View frontView = detailLayout;
        final View backView = recyclerView;
        // The detail layout slides in from that edge to its own position, while the list slides
        // the same distance to the left. For example, with a right edge of 1080 the detail view
        // moves from 1080 to 0 and the list from 0 to -1080.
        Animator anim = ObjectAnimator.ofFloat(frontView, "translationX", globalRect.right, 0);
        theAnimations.add(anim.setDuration(ANIMATION_DURATION));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // make front view visible, if it was invisible before
                frontView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // make background view invisible
                if(backView != null){
                // The list can be null, so the show-detail flow runs without it. INVISIBLE keeps
                // the list's layout space, unlike GONE.
                backView.setVisibility(View.INVISIBLE);}
            }
        });
        // task activity list out animation
        if (backView != null) {
            anim = ObjectAnimator.ofFloat(backView, "translationX", 0, -globalRect.right);
            theAnimations.add(anim.setDuration(ANIMATION_DURATION));
        }
        // hide "running task activity clicked info" label if visible
        if (baseTaskFragment.isAnotherTaskRunning()) {
            final View runningActivityView = getActivity().findViewById(R.id.taskActivityDetailsRunningActivityLayout);
            anim = ObjectAnimator.ofFloat(runningActivityView, View.ALPHA, 1.0f, 0.0f);
            anim.setDuration(ANIMATION_DURATION);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The label is removed from layout only after its fade finishes. The
                    // hide-detail path makes it VISIBLE again before it fades back in.
                    runningActivityView.setVisibility(View.GONE);
                }
            });
            theAnimations.add(anim);
        }
        // hide start buttons extension layout if visible
        List<Animator> startButtonsIn = getHideAnimatorForStartButtonsExtensionLayout();
        theAnimations.addAll(startButtonsIn);
        // hide Floating Action Button
        List<Animator> fabAnimatorList = getHideAnimatorForFAB();
        theAnimations.addAll(fabAnimatorList);
        // initiate Abort/Delete button text depending on if a task activity is currently running or not
        if (baseTaskFragment.isTaskActivityRunning() && !activity.isRunning()) {
            // another activity running and not clicked activity is running --> delete
            final String deleteStr = getActivity().getString(R.string.button_delete);
            // fade out the abort button with the duration of ANIMATION_DURATION / 2
            final TextView abortButton = (TextView) getActivity().findViewById(R.id.taskActivityDetailsButtonAbort);
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(abortButton, View.ALPHA, 1.0f, 0.0f);
            anim1.setDuration(ANIMATION_DURATION / 2);
            anim1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The text changes at the end of the fade-out, while the button is fully
                    // transparent, so the swap is not seen.
                    abortButton.setText(deleteStr);
                }
            });
            theAnimations.add(anim1);
            // fade in the abort button with the duration of ANIMATION_DURATION / 2
            anim = ObjectAnimator.ofFloat(abortButton, View.ALPHA, 0.0f, 1.0f);
            // The fade-in gets no duration of its own, so it uses the animator default. Its delay
            // lines it up with the end of the fade-out. For example, with a base of 400 ms, the
            // fade-out runs 0 to 200 ms and the fade-in starts at 200 ms.
            anim.setStartDelay(ANIMATION_DURATION / 2);
            theAnimations.add(anim);
        } else {
            // no activity running or the clicked activity is the running one
            if (activity.isRunning()) {
                // clicked activity is running --> cancel
                final TextView button = (TextView) getActivity().findViewById(R.id.taskActivityDetailsButtonAbort);
                button.setText(R.string.button_cancel);
            } else {
                // clicked activity is not running --> delete
                final TextView button = (TextView) getActivity().findViewById(R.id.taskActivityDetailsButtonAbort);
                button.setText(R.string.button_delete);
            }
        }
        // Subclass animations are appended last and play together with the rest.
        theAnimations.addAll(getTaskActivityShowDetailCustomAnimations(activity));
        return theAnimations;
    }

    /**
     * Returns a list of animations that hide the StartButtonsExtension layout, if it is visible.
     *
     * @return list of (hide) animations
     */
    private List<Animator> getHideAnimatorForStartButtonsExtensionLayout() {
        List<Animator> animatorsList = new ArrayList<>();
        // only animate if the extension layout currently has a height
        final View startButtonsExtensionLayout = getActivity().findViewById(
                R.id.taskActivityDetailsStartButtonsExtensionLayout);
        // The collapse is animated only when the layout currently has a height, so this returns an
        // empty list for an already hidden layout.
        if (startButtonsExtensionLayout.getMeasuredHeight() > 0) {
            final View startButtonsExtensionLayoutTriangle = getActivity().findViewById(
                    baseTaskFragment.getStartButtonsExtensionLayoutTriangleResourceId());
            ValueAnimator verticalAnim = ValueAnimator.ofInt(
                    startButtonsExtensionLayout.getMeasuredHeight(), 0);
            verticalAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = startButtonsExtensionLayout.getLayoutParams();
                    layoutParams.height = animatedValue;
                    startButtonsExtensionLayout.setLayoutParams(layoutParams);
                }
            });
            verticalAnim.setDuration(ANIMATION_DURATION);
            verticalAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The triangle slides down by the layout height and becomes INVISIBLE only
                    // after the height reaches 0.
                    startButtonsExtensionLayoutTriangle.setVisibility(View.INVISIBLE);
                }
            });
            animatorsList.add(verticalAnim);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(startButtonsExtensionLayoutTriangle,
                    "translationY", 0, startButtonsExtensionLayout.getMeasuredHeight());
            animatorsList.add(anim2.setDuration(ANIMATION_DURATION));
        }
        return animatorsList;
    }

    /**
     * Returns a list of animations that show the StartButtonsExtension layout, if a task activity
     * is currently running.
     *
     * @return list of (show) animations
     */
    private List<Animator> getShowAnimatorForStartButtonsExtensionLayout(final TaskActivity clickedActivity) {
        List<Animator> animatorsList = new ArrayList<>();
        // animate the visibility of the extension layout if a task activity is currently running
        if (baseTaskFragment.isTaskActivityRunning()) {
            final View startButtonsExtensionLayout = getActivity().findViewById(
                    R.id.taskActivityDetailsStartButtonsExtensionLayout);
            final View startButtonsExtensionLayoutTriangle = getActivity().findViewById(
                    baseTaskFragment.getStartButtonsExtensionLayoutTriangleResourceId());
            // 40 dp is converted to pixels for this display. For example, at a density of 2.0 the
            // target height is 80 px.
            int alignObjectHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    40, getActivity().getResources().getDisplayMetrics());
            ValueAnimator verticalAnim = ValueAnimator.ofInt(0, alignObjectHeight);
            verticalAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = startButtonsExtensionLayout.getLayoutParams();
                    layoutParams.height = animatedValue;
                    startButtonsExtensionLayout.setLayoutParams(layoutParams);
                }
            });
            animatorsList.add(verticalAnim.setDuration(ANIMATION_DURATION));
            verticalAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The layout and the triangle are made visible at the start, because the hide
                    // path leaves the triangle INVISIBLE.
                    startButtonsExtensionLayout.setVisibility(View.VISIBLE);
                    startButtonsExtensionLayoutTriangle.setVisibility(View.VISIBLE);
                }
            });
            ObjectAnimator anim2 = ObjectAnimator
                    .ofFloat(startButtonsExtensionLayoutTriangle, "translationY",
                            startButtonsExtensionLayoutTriangle.getMeasuredHeight(), 0);
            animatorsList.add(anim2.setDuration(ANIMATION_DURATION));
        }
        return animatorsList;
    }

    /**
     * Returns a list of {@link Animator} objects, that contains all necessary animations to show
     * the detail view. This method returns an empty list, but can be overridden by subclasses to add custom
     * animations to the show detail view animations.
     *
     * @param activity related {@link BaseTaskActivity} object
     * @return list of {@link Animator} objects
     */
    protected List<Animator> getTaskActivityShowDetailCustomAnimations(TaskActivity activity) {
        return Collections.emptyList();
    }

    /**
     * Returns a list of {@link Animator} objects, that contain all necessary animations to hide
     * the detail view and show the list of task activities.
     *
     * @param activity related {@link BaseTaskActivity} object
     * @return list of {@link Animator} objects
     */
    private List<Animator> getTaskActivityHideDetailAnimations(final TaskActivity activity) {
        List<Animator> theAnimations = new ArrayList<>();
        // With a null activity, no slide or FAB animation is built. Only the running-activity
        // label and the subclass animations can take part.
        if (activity != null) {
            RecyclerView recyclerView = baseTaskFragment.getTaskActivitiesListView();
            // the right edge of the start buttons layout defines the translation distance
            final View taskActivityDetailsMainLayout = getActivity().findViewById(
                    R.id.taskActivityDetailsMainDetailsLayout);
            int containerHeight;
            final View detailButtonsLayout = getActivity().findViewById(
                    R.id.taskActivityDetailsStartButtonsParentLayout);
            Rect globalRect = new Rect();
            detailButtonsLayout.getGlobalVisibleRect(globalRect);
            // Despite the name, this holds the right edge x of the start buttons layout and is
            // used as a horizontal distance.
            containerHeight = globalRect.right;
            // animate all views, so that the detail view is hidden and the list of task activities is shown
            final View frontView = taskActivityDetailsMainLayout;
            final View bckView = recyclerView;
            Animator anim = ObjectAnimator.ofFloat(frontView, "translationX", 0, containerHeight);
            theAnimations.add(anim.setDuration(ANIMATION_DURATION));
            anim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // make the list of task activities visible again
                    if(bckView != null){
                    // The list must be visible before it slides back in. The toolbar title is
                    // reset to the fragment's default title at the same moment.
                    bckView.setVisibility(View.VISIBLE);}
                    baseTaskFragment.setToolbarTitle(baseTaskFragment.getString(baseTaskFragment.getToolbarTitleResourceId()));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // change the visibility of the detail task view to GONE
                    frontView.setVisibility(View.GONE);
                    // update the start button image if another task activity is running
                    if (baseTaskFragment.getCurrentRunningTaskActivity() != null && !activity.isRunning()) {
                        ImageSwitcher imageSwitcher = (ImageSwitcher) getActivity().findViewById(
                                baseTaskFragment.getStartButtonsLeftImageSwitcherResourceId());
                        updateCurrentShownActivityImageViewAnimation(imageSwitcher,
                                baseTaskFragment.getCurrentRunningTaskActivity());
                    }
                    // enable Floating Action Button Menu
                    getActivity().findViewById(baseTaskFragment.getFABResourceId()).setClickable(true);
                }
            });

            // recycler view animation
            if (bckView != null) {
                // This is the mirror of the show path: the list returns from minus the slide
                // distance to 0.
                anim = ObjectAnimator.ofFloat(bckView, "translationX", -containerHeight, 0);
                theAnimations.add(anim.setDuration(ANIMATION_DURATION));
            }

            // show Floating Action Button Menu
            List<Animator> fabAnimatorList = getShowAnimatorForFAB();
            theAnimations.addAll(fabAnimatorList);
        }
        // show "running task activity clicked info" label
        if (baseTaskFragment.isAnotherTaskRunning()) {
            final View runningActivityView = getActivity().findViewById(R.id.taskActivityDetailsRunningActivityLayout);
            ObjectAnimator anim = ObjectAnimator.ofFloat(runningActivityView, View.ALPHA, 0.0f, 1.0f);
            anim.setDuration(ANIMATION_DURATION);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // make the view visible before animating the alpha value
                    runningActivityView.setVisibility(View.VISIBLE);
                }
            });
            theAnimations.add(anim);
        }

        theAnimations.addAll(getTaskActivityHideDetailCustomAnimations(activity));
        return theAnimations;
    }

    /**
     * Plays the animations that show or hide the start buttons extension layout and update the
     * abort button, depending on the current running state.
     *
     * @param currentShownActivity current shown {@link BaseTaskActivity} object
     */
    public void playHideFinishAndAbortButton(final TaskActivity currentShownActivity) {
        List<Animator> finishAndAbortAnimatorsList = getShowFinishAndAbortButtonAnimations(currentShownActivity);
        // play all animations at the same time
        set = new AnimatorSet();
        // get(0) anchors the set, so the list must hold at least one animator. Every entry plays
        // at the same time as the anchor.
        AnimatorSet.Builder builder = set.play(finishAndAbortAnimatorsList.get(0));
        for (int i = 1; i < finishAndAbortAnimatorsList.size(); i++) {
            builder.with(finishAndAbortAnimatorsList.get(i));
        }
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    /**
     * Returns a list of animations that are needed to animate the visibility of the start buttons
     * extension layout and the text of the abort button.
     * <ul>
     * <li>If a task activity is running, the extension layout is shown and, if the given activity is
     * not the running one, the abort button text fades to "cancel".</li>
     * <li>Otherwise the extension layout is hidden and, once the animations end, the fragment checks
     * for the last task.</li>
     * </ul>
     * Custom animations are added from <code>getTaskActivityHideFinishAndAbortButtonCustomAnimations</code>.
     *
     * @param currentShownActivity currently selected task activity
     * @return list of animations
     */
    private List<Animator> getShowFinishAndAbortButtonAnimations(final TaskActivity currentShownActivity) {
        final List<Animator> finishAndAbortAnimatorsList = new ArrayList<>();
        // animate visibility of the extension layout
        if (baseTaskFragment.isTaskActivityRunning()) {
            List<Animator> startButtonsIn = getShowAnimatorForStartButtonsExtensionLayout(currentShownActivity);
            finishAndAbortAnimatorsList.addAll(startButtonsIn);
            // A null activity still gets the extension layout animation. Only the abort button
            // text change is skipped.
            if (currentShownActivity != null) {
                // Fading to "cancel" happens only when some activity runs and the shown one is not
                // that activity. In every other case the button text is left as it is.
                if (!currentShownActivity.isRunning()
                        && baseTaskFragment.isTaskActivityRunning()) {
                    // selected activity is not running but another activity is running --> cancel button
                    // fade out the abort button with the duration of ANIMATION_DURATION / 2
                    final String cancelStr = getActivity().getString(R.string.button_cancel);
                    final TextView abortButton = (TextView) getActivity().findViewById(R.id.taskActivityDetailsButtonAbort);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(abortButton, View.ALPHA, 1.0f, 0.0f);
                    anim.setDuration(ANIMATION_DURATION / 2);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            abortButton.setText(cancelStr);
                        }
                    });
                    finishAndAbortAnimatorsList.add(anim);
                    // fade in the abort button with the duration of ANIMATION_DURATION / 2
                    anim = ObjectAnimator.ofFloat(abortButton, View.ALPHA, 0.0f, 1.0f);
                    anim.setStartDelay(ANIMATION_DURATION / 2);
                    finishAndAbortAnimatorsList.add(anim);
                }
            }
        } else {
            List<Animator> startButtonsIn = getHideAnimatorForStartButtonsExtensionLayout();
            finishAndAbortAnimatorsList.addAll(startButtonsIn);
        }
        // add task specific animations
        final List<Animator> customAnimators = getTaskActivityHideFinishAndAbortButtonCustomAnimations(currentShownActivity);
        finishAndAbortAnimatorsList.addAll(customAnimators);
        // if no task activity is running, check for the last task after the last animation ended
        if (!finishAndAbortAnimatorsList.isEmpty() && !baseTaskFragment.isTaskActivityRunning()) {
            finishAndAbortAnimatorsList.get(finishAndAbortAnimatorsList.size() - 1)
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            if (getActivity() != null) {
                                getBaseTaskFragment().checkForLastTask();
                            }
                        }
                    });
        }
        return finishAndAbortAnimatorsList;
    }

    /**
     * Returns a list of custom animations that are played together with the animations of the start
     * buttons extension layout and the abort button. This method returns an empty list, but can be
     * overridden by subclasses.
     *
     * @param currentShownActivity currently selected task activity
     * @return list containing all Animators that are ready to execute
     */
    protected List<Animator> getTaskActivityHideFinishAndAbortButtonCustomAnimations(TaskActivity currentShownActivity) {
        return Collections.emptyList();
    }

    /**
     * Plays animations showing fading transitions for the given {@link TextView} object set to the new
     * postfix string defined by <code>newPostfix</code>.
     *
     * @param postfix   {@link TextView} object for which the animation will play
     * @param newPostfix String value for which the animation should fade to
     */
    public void playAnimationForDurationPostfixFade(final TextView postfix, final String newPostfix) {
        set = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(postfix, View.ALPHA, 1.0f, 0.0f);
        anim.setDuration(ANIMATION_DURATION / 2);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // The new postfix is set only once the text is fully transparent. The delayed
                // fade-in then brings it back.
                postfix.setText(newPostfix);
            }
        });
        AnimatorSet.Builder builder = set.play(anim);
        anim = ObjectAnimator.ofFloat(postfix, View.ALPHA,
                0.0f, 1.0f);
        anim.setStartDelay(ANIMATION_DURATION / 2);
        builder.with(anim);
        set.setInterpolator(new LinearInterpolator());
        set.start();
    }

    /**
     * Returns a list of all necessary custom animations needed to hide the detail view of a
     * specific task.
     *
     * @param currentShownActivity task activity whose detail view is hidden
     * @return list containing all Animators that are ready to execute
     */
    protected List<Animator> getTaskActivityHideDetailCustomAnimations(TaskActivity currentShownActivity) {
        return Collections.emptyList();
    }

    /**
     * Returns a list containing all animations needed to animate the show Floating Action Button menu
     * action.
     *
     * @return list containing animators
     */
    private List<Animator> getShowAnimatorForFAB() {
        List<Animator> animatorsList = new ArrayList<>();
        final View floationActionButtonMenu = getActivity().findViewById(baseTaskFragment.getFABResourceId());
        // determine the visible area of the FAB menu
        Rect extensionToolbarTitleRect = new Rect();
        Point globalOffset = new Point();
        floationActionButtonMenu.getGlobalVisibleRect(extensionToolbarTitleRect, globalOffset);
        extensionToolbarTitleRect.offset(0, -globalOffset.y);
        // create animators
        Animator anim = ObjectAnimator.ofFloat(floationActionButtonMenu, View.SCALE_Y,
                0, 1.0f).setDuration(ANIMATION_DURATION / 2);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // set FAB menu to visible, for the show animation
                floationActionButtonMenu.setVisibility(View.VISIBLE);
            }
        });
        animatorsList.add(anim);

        animatorsList.add(ObjectAnimator.ofFloat(floationActionButtonMenu, View.SCALE_X,
                0, 1.0f).setDuration(ANIMATION_DURATION / 2));
        return animatorsList;
    }

    /**
     * Returns a list containing all animations needed to animate the hide Floating Action Button menu
     * action.
     *
     * @return list containing animators
     */
    private List<Animator> getHideAnimatorForFAB() {
        List<Animator> animatorsList = new ArrayList<>();
        final View floationActionButtonMenu = getActivity().findViewById(baseTaskFragment.getFABResourceId());
        // determine the visible area of the FAB menu
        Rect extensionToolbarTitleRect = new Rect();
        Point globalOffset = new Point();
        floationActionButtonMenu.getGlobalVisibleRect(extensionToolbarTitleRect, globalOffset);
        extensionToolbarTitleRect.offset(0, -globalOffset.y);
        // create animators
        Animator anim = ObjectAnimator.ofFloat(floationActionButtonMenu, View.SCALE_Y, 1.0f, 0).
                setDuration(ANIMATION_DURATION / 2);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // disable clickable for the FAB menu to prevent the use of the
                // FAB menu sub-elements while it is hidden
                floationActionButtonMenu.setClickable(false);
                if (floationActionButtonMenu instanceof FloatingActionsMenu) {
                    // if the menu is not already collapsed it should collapse
                    ((FloatingActionsMenu) floationActionButtonMenu).collapse();
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // INVISIBLE keeps the menu's layout space while it is hidden.
                floationActionButtonMenu.setVisibility(View.INVISIBLE);
            }
        });
        animatorsList.add(anim);

        animatorsList.add(ObjectAnimator.ofFloat(floationActionButtonMenu,
                View.SCALE_X, 1.0f, 0).setDuration(ANIMATION_DURATION / 2));
        return animatorsList;
    }

    /**
     * Causes the given imageSwitcher view to animate the currently running task activity.
     *
     * @param imageSwitcher {@link ImageSwitcher} that contains the animation view
     * @param colorRes      resource identifier of the toolbar color
     * @param activity      running task activity
     */
    public void startAnimationForRunningTaskActivity(final ImageSwitcher imageSwitcher,
                                                     int colorRes,
                                                     TaskActivity activity) {
        // The progress ring's color comes from the toolbar color resource. The last argument is 4
        // dp converted to pixels for this display.
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(
                getActivity().getResources().getColor(baseTaskFragment.getToolbarColorResourceId()),
                true, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getActivity().getResources().getDisplayMetrics()));
        imageSwitcher.setImageResource(baseTaskFragment.getImageResourceForRunningActivity(activity));
        imageSwitcher.setBackground(progressDrawable);
        // The progress drawable is the switcher's background, so it animates behind the running
        // activity's image.
        progressDrawable.start();
    }

    /**
     * Updates the image of the given imageSwitcher view. If the given task activity is running, the
     * running animation is shown. Otherwise the background is removed and, if a task activity is given,
     * its completed image is shown.
     *
     * @param imageSwitcher       the current shown imageSwitcher object
     * @param currentTaskActivity task activity for which the ui should change
     */
    protected void updateCurrentShownActivityImageViewAnimation(ImageSwitcher imageSwitcher, TaskActivity currentTaskActivity) {
        // A running activity gets the crossfade and the progress background. For any other
        // activity the background is cleared, and a null activity also leaves the current image in
        // place.
        if (currentTaskActivity != null && currentTaskActivity.isRunning()) {
            Animation imageaSwitcherInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            imageaSwitcherInAnimation.setDuration(ANIMATION_DURATION / 2);
            Animation imageSwitcherOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            imageSwitcherOutAnimation.setDuration(ANIMATION_DURATION / 2);
            imageSwitcher.setInAnimation(imageaSwitcherInAnimation);
            imageSwitcher.setOutAnimation(imageSwitcherOutAnimation);
            startAnimationForRunningTaskActivity(imageSwitcher, baseTaskFragment.getToolbarColorResourceId(),
                    currentTaskActivity);
        } else {
            imageSwitcher.setBackground(null);
            if (currentTaskActivity != null) {
                imageSwitcher.setImageResource(baseTaskFragment
                        .getImageResourceForCompletedActivity(currentTaskActivity));
            }
        }
    }

    /**
     * Returns if the toolbar is currently collapsed or not.
     *
     * @return true if the toolbar is collapsed, false otherwise
     */
    public boolean isToolbarCollapsed() {
        return isToolbarCollapsed;
    }

    /**
     * Returns the attached activity.
     *
     * @return attached {@link Activity} object
     */
    protected Activity getActivity() {
        return baseTaskFragment.getActivity();
    }

    protected AbstractBaseTaskFragment<TaskActivity, ?> getBaseTaskFragment() {
        return baseTaskFragment;
    }

    /**
     * This method gets executed when the hide detail animation starts.
     *
     * @param activity related task activity
     */
    protected void onHideDetailAnimation(TaskActivity activity) {

    }

    /**
     * This method gets executed when the show detail animation starts.
     *
     * @param activity related task activity
     */
    protected void onShowDetailAnimation(TaskActivity activity) {

    }
}
