package animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Animates a view, through View.animate().
 */
public class ViewAnimatorCompat {
    private final ViewPropertyAnimator animator;

    private ViewAnimatorCompat(ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    public static ViewAnimatorCompat animate(View view) {
        return new ViewAnimatorCompat(view.animate());
    }

    public ViewAnimatorCompat setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewAnimatorCompat alpha(float value) {
        animator.alpha(value);
        return this;
    }
}
