/*
 * Pairs an int id array with an Animation; both fields are final once the constructor sets them.
 */
package unnamed;

import android.view.animation.Animation;

final class AnimationHolder {

    final int[] ids;
    final Animation animation;

    /**
     * ids is stored by reference.
     */
    AnimationHolder(int[] ids, Animation animation) {
        this.ids = ids;
        this.animation = animation;
    }

}
