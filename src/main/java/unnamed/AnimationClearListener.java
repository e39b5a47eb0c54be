/*
 * Clears an AnimationTracker's animation field when that animation ends, so the tracker stops
 * holding a finished animation.
 */
package unnamed;

import android.view.animation.Animation;

final class AnimationClearListener implements Animation.AnimationListener {
    private AnimationTracker owner;

    AnimationClearListener(AnimationTracker tracker) {
        this.owner = tracker;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Compared by identity, so an end event for an older animation leaves a newer one in
        // place.
        if (this.owner.animation == animation) {
            this.owner.animation = null;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
