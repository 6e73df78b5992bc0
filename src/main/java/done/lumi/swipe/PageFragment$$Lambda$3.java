/*
 * Volley error listener that routes failures to onBrickError on the fragment captured by create.
 * This is a separate path from onRequestError, which the other error listeners here use.
 */
package done.lumi.swipe;

import com.android.volley.Response$ErrorListener;
import com.android.volley.VolleyError;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$3 implements Response$ErrorListener {
    private final PageFragment fragment;

    private PageFragment$$Lambda$3(PageFragment pageFragment) {
        this.fragment = pageFragment;
    }

    public static Response$ErrorListener create(PageFragment pageFragment) {
        return new PageFragment$$Lambda$3(pageFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void onErrorResponse(VolleyError volleyError) {
        this.fragment.onBrickError(volleyError);
    }
}
