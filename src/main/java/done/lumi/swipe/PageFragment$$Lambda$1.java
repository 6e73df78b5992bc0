/*
 * Adapts a two-flag snap state callback into a call to the static PageFragment.handleSnapState.
 * The fragment and ActionAdapter captured by create are passed along, so the handler can act on
 * both; the two flags are forwarded unchanged and in order.
 */
package done.lumi.swipe;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$1 implements SnapViewBehavior$SnapStateListener {
    private final PageFragment fragment;
    private final ActionAdapter adapter;

    private PageFragment$$Lambda$1(PageFragment pageFragment, ActionAdapter actionAdapter) {
        this.fragment = pageFragment;
        this.adapter = actionAdapter;
    }

    public static SnapViewBehavior$SnapStateListener create(PageFragment pageFragment, ActionAdapter actionAdapter) {
        return new PageFragment$$Lambda$1(pageFragment, actionAdapter);
    }

    @Override
    @LambdaForm$Hidden
    public void onSnapStateChanged(boolean x0, boolean x1) {
        PageFragment.handleSnapState(this.fragment, this.adapter, x0, x1);
    }
}
