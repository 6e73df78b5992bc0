/*
 * Volley success listener that keeps the ReactionsRequest$ReactionsData captured by create. On
 * response it casts the result to UsersRequest$UsersResult and passes both, with the fragment, to
 * PageFragment.onUsersLoaded, so the handler receives the reactions and users payloads together in
 * one call.
 */
package done.lumi.swipe;

import com.android.volley.Response$Listener;

import done.lumi.api.requests.ReactionsRequest$ReactionsData;
import done.lumi.api.requests.UsersRequest$UsersResult;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$24 implements Response$Listener {
    private final PageFragment fragment;
    private final ReactionsRequest$ReactionsData reactionsData;

    private PageFragment$$Lambda$24(PageFragment pageFragment, ReactionsRequest$ReactionsData reactionsData) {
        this.fragment = pageFragment;
        this.reactionsData = reactionsData;
    }

    public static Response$Listener create(PageFragment pageFragment, ReactionsRequest$ReactionsData reactionsData) {
        return new PageFragment$$Lambda$24(pageFragment, reactionsData);
    }

    @Override
    @LambdaForm$Hidden
    public void onResponse(Object obj) {
        PageFragment.onUsersLoaded(this.fragment, this.reactionsData, (UsersRequest$UsersResult) obj);
    }
}
