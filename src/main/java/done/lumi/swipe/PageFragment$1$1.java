package done.lumi.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Runs when the progress bar fade-out ends and resets it for the next load.
 */
class PageFragment$1$1 extends AnimatorListenerAdapter {
    final PageFragment$1 client;

    PageFragment$1$1(PageFragment$1 client) {
        this.client = client;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Alpha is restored before hiding, so the bar is fully opaque when shown again.
        this.client.owner.progressBar.setAlpha(1.0f);
        this.client.owner.progressBar.setVisibility(8);
    }
}
