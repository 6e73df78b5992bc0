package done.lumi.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Runs a view animation on a hardware layer, and gives the view back its own layer type when the
 * animation ends or is cancelled.
 */
final class HWAcceleratedAnimation {

    private HWAcceleratedAnimation() {
    }

    static void start(ObjectAnimator animator) {
        // The target must be a View.
        final View view = (View) animator.getTarget();
        // Saved so that it can be restored when the animation is over.
        final int layerType = view.getLayerType();
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also follows a cancel, so the layer type comes back in both
                // cases.
                view.setLayerType(layerType, null);
            }
        });
        animator.start();
    }
}
