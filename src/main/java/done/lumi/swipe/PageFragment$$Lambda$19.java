/*
 * Runnable that calls copyLink on the fragment captured by create each time it runs. This lets the
 * action be queued or handed to code that accepts only a Runnable.
 */
package done.lumi.swipe;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$19 implements Runnable {
    private final PageFragment fragment;

    private PageFragment$$Lambda$19(PageFragment pageFragment) {
        this.fragment = pageFragment;
    }

    public static Runnable create(PageFragment pageFragment) {
        return new PageFragment$$Lambda$19(pageFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.fragment.copyLink();
    }
}
