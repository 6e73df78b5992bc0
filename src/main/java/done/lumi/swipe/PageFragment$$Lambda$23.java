/*
 * Runnable that carries one int to a later call. create freezes the value, and every run passes
 * that same value to applyPendingValue on the captured fragment, whatever the source holds by
 * then.
 */
package done.lumi.swipe;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$23 implements Runnable {
    private final PageFragment fragment;
    private final int value;

    private PageFragment$$Lambda$23(PageFragment pageFragment, int i) {
        this.fragment = pageFragment;
        this.value = i;
    }

    public static Runnable create(PageFragment pageFragment, int i) {
        return new PageFragment$$Lambda$23(pageFragment, i);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.fragment.applyPendingValue(this.value);
    }
}
