/*
 * Volley success listener that casts the result to ReactionsRequest$ReactionsData. It passes that
 * result, with the fragment and the Brick captured by create, to PageFragment.onReactionsLoaded,
 * so the handler gets the brick alongside the reactions.
 */
package done.lumi.swipe;

import com.android.volley.Response$Listener;

import done.lumi.api.data.Brick;
import done.lumi.api.requests.ReactionsRequest$ReactionsData;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$4 implements Response$Listener {
    private final PageFragment fragment;
    private final Brick brick;

    private PageFragment$$Lambda$4(PageFragment pageFragment, Brick brick) {
        this.fragment = pageFragment;
        this.brick = brick;
    }

    public static Response$Listener create(PageFragment pageFragment, Brick brick) {
        return new PageFragment$$Lambda$4(pageFragment, brick);
    }

    @Override
    @LambdaForm$Hidden
    public void onResponse(Object obj) {
        PageFragment.onReactionsLoaded(this.fragment, this.brick, (ReactionsRequest$ReactionsData) obj);
    }
}
