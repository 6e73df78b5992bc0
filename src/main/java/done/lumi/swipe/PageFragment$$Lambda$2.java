/*
 * Volley success listener that casts the result to Brick and passes it to onBrickResponse on the
 * fragment captured by create. A result of any other type makes the cast throw ClassCastException.
 */
package done.lumi.swipe;

import com.android.volley.Response$Listener;

import done.lumi.api.data.Brick;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$2 implements Response$Listener {
    private final PageFragment fragment;

    private PageFragment$$Lambda$2(PageFragment pageFragment) {
        this.fragment = pageFragment;
    }

    public static Response$Listener create(PageFragment pageFragment) {
        return new PageFragment$$Lambda$2(pageFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void onResponse(Object obj) {
        this.fragment.onBrickResponse((Brick) obj);
    }
}
