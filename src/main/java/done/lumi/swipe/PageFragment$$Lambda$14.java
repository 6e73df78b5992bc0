/*
 * Click listener that wraps any Runnable. On each click it passes that Runnable and the clicked
 * View to PageFragment.runOnClick, which decides what is done with them.
 */
package done.lumi.swipe;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$14 implements View.OnClickListener {
    private final Runnable runnable;

    private PageFragment$$Lambda$14(Runnable runnable) {
        this.runnable = runnable;
    }

    public static View.OnClickListener create(Runnable runnable) {
        return new PageFragment$$Lambda$14(runnable);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        PageFragment.runOnClick(this.runnable, view);
    }
}
