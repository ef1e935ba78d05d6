/*
 * Stand-in for the Android support library's ViewPropertyAnimatorCompat, which no registry here
 * serves: the work goes to android.view.ViewPropertyAnimator.
 */
package android.support.v4.view;

import android.view.ViewPropertyAnimator;

public final class ViewPropertyAnimatorCompat {
    private final ViewPropertyAnimator animator;

    ViewPropertyAnimatorCompat(ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    public ViewPropertyAnimatorCompat setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewPropertyAnimatorCompat alpha(float value) {
        animator.alpha(value);
        return this;
    }
}
