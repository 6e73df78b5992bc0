/*
 * Volley error listener that sends any failure, unchanged, to onRequestError on the fragment
 * captured by create. It behaves the same as the other error listeners here that target
 * onRequestError.
 */
package done.lumi.swipe;

import com.android.volley.Response$ErrorListener;
import com.android.volley.VolleyError;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$5 implements Response$ErrorListener {
    private final PageFragment fragment;

    private PageFragment$$Lambda$5(PageFragment pageFragment) {
        this.fragment = pageFragment;
    }

    public static Response$ErrorListener create(PageFragment pageFragment) {
        return new PageFragment$$Lambda$5(pageFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void onErrorResponse(VolleyError volleyError) {
        this.fragment.onRequestError(volleyError);
    }
}
