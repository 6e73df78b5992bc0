/*
 * Runnable that calls onLoadTimeout on the fragment captured by create each time it runs. When
 * that happens is decided by the code that schedules it.
 */
package done.lumi.swipe;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$12 implements Runnable {
    private final PageFragment fragment;

    private PageFragment$$Lambda$12(PageFragment pageFragment) {
        this.fragment = pageFragment;
    }

    public static Runnable create(PageFragment pageFragment) {
        return new PageFragment$$Lambda$12(pageFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.fragment.onLoadTimeout();
    }
}
