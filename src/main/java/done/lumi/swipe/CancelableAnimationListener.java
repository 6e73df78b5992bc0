/*
 * Animator listener that records whether the current run was cancelled. The flag resets on every
 * start, so a subclass can check isCanceled when the animation ends.
 */
package done.lumi.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CancelableAnimationListener extends AnimatorListenerAdapter {
    private boolean mCanceled = false;

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        mCanceled =  false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        mCanceled = true;
    }

    boolean isCanceled() {
        return mCanceled;
    }
}
