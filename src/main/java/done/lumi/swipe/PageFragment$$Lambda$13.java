/*
 * Runnable that defers applying a string to a fragment. create captures both, and each run passes
 * them to the static PageFragment.applyText; the string is kept as given, with no null check.
 */
package done.lumi.swipe;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$13 implements Runnable {
    private final PageFragment fragment;
    private final String text;

    private PageFragment$$Lambda$13(PageFragment pageFragment, String str) {
        this.fragment = pageFragment;
        this.text = str;
    }

    public static Runnable create(PageFragment pageFragment, String str) {
        return new PageFragment$$Lambda$13(pageFragment, str);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        PageFragment.applyText(this.fragment, this.text);
    }
}
