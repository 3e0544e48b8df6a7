package de.quamerix.bcare.model;

import android.animation.Animator;

/**
 * Hold all needed information for supervise animations. The animator will be
 * started with the given time rule relative to another animation.
 * 
 * 
 */
public class AnimatorData {

    /** animation time (before, after, while). */
    private final EAnimationTime animationTime;

    /** the animator (animation process). */
    private final Animator animator;

    /**
     * Create a new animator data object for given animation.
     * 
     * @param animator
     *            the animation for starting
     * @param duration
     *            duration of the animation
     */
    public AnimatorData(Animator animator, int duration) {

        // This constructor always uses WITH, so the animator starts together with the root
        // animation.
        animationTime = EAnimationTime.WITH;
        this.animator = animator;
        // The duration is written into the passed animator itself, so the caller's instance is
        // changed too; animator must not be null.
        animator.setDuration(duration);
    }

    /**
     * Create a new animator data object for given animation.
     * 
     * @param animationTime
     *            Time rule (before, after or while) when the animator should
     *            start, relatively to another animation
     * @param animator
     *            the animation for starting
     * @param duration
     *            duration of the animation
     */
    public AnimatorData(EAnimationTime animationTime, Animator animator, int duration) {

        this.animationTime = animationTime;
        this.animator = animator;
        animator.setDuration(duration);
    }

    /**
     * Get the time rule (before, after or with).
     * 
     * @return
     */
    public EAnimationTime getAnimationTime() {
        return animationTime;
    }

    /**
     * Get the animator.
     * 
     * @return
     */
    public Animator getAnimator() {
        return animator;
    }

    /**
     * Animation rules, used for start the animations non-simultaneously one
     * after the other.
     * 
     * 
     */
    public enum EAnimationTime {

        /** Start before the root animation. */
        BEFORE,

        /** Start after the root animation. */
        AFTER,

        /** Start with the root animation. */
        WITH
    }
}
