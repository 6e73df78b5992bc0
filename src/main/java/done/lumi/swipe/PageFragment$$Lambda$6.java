/*
 * Click listener that forwards every click, with the clicked View, to onHeaderClick on the
 * fragment captured by create. It holds that fragment for as long as it stays attached.
 */
package done.lumi.swipe;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$6 implements View.OnClickListener {
    private final PageFragment fragment;

    private PageFragment$$Lambda$6(PageFragment pageFragment) {
        this.fragment = pageFragment;
    }

    public static View.OnClickListener create(PageFragment pageFragment) {
        return new PageFragment$$Lambda$6(pageFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.fragment.onHeaderClick(view);
    }
}
