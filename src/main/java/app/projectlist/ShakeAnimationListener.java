package app.projectlist;

import android.view.animation.Animation;

import kotlin.jvm.internal.Ref;

/**
 * Replays the shake of a row's upload/share button until it has run SHAKE_COUNT times in all.
 * counter holds the shakes done so far and starts at 0 for each new shake.
 */
public final class ShakeAnimationListener implements Animation.AnimationListener {
    private static final int SHAKE_COUNT = 3;

    public final ProjectViewHolder holder;
    public final Ref.IntRef counter;

    public ShakeAnimationListener(ProjectViewHolder holder, Ref.IntRef counter) {
        this.holder = holder;
        this.counter = counter;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.counter.element++;
        if (this.counter.element < SHAKE_COUNT) {
            this.holder.uploadShareButton.startAnimation(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
