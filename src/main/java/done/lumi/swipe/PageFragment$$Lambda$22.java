/*
 * Click listener that passes the captured fragment, a SnapViewBehavior and the clicked View to the
 * static PageFragment.onSnapViewClick. The handler therefore acts on the behavior instance given
 * to create, not on one looked up at click time.
 */
package done.lumi.swipe;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$22 implements View.OnClickListener {
    private final PageFragment fragment;
    private final SnapViewBehavior behavior;

    private PageFragment$$Lambda$22(PageFragment pageFragment, SnapViewBehavior snapViewBehavior) {
        this.fragment = pageFragment;
        this.behavior = snapViewBehavior;
    }

    public static View.OnClickListener create(PageFragment pageFragment, SnapViewBehavior snapViewBehavior) {
        return new PageFragment$$Lambda$22(pageFragment, snapViewBehavior);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        PageFragment.onSnapViewClick(this.fragment, this.behavior, view);
    }
}
