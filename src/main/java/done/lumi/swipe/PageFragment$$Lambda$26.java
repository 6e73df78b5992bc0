/*
 * Volley success listener that carries two earlier results into one handler call. create captures
 * the reactions data and the users result; when the response arrives it is cast to
 * FollowsRequest$FollowsResult and all three, with the fragment, go to
 * PageFragment.onFollowsLoaded.
 */
package done.lumi.swipe;

import com.android.volley.Response$Listener;

import done.lumi.api.requests.FollowsRequest$FollowsResult;
import done.lumi.api.requests.ReactionsRequest$ReactionsData;
import done.lumi.api.requests.UsersRequest$UsersResult;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$26 implements Response$Listener {
    private final PageFragment fragment;
    private final ReactionsRequest$ReactionsData reactionsData;
    private final UsersRequest$UsersResult usersResult;

    private PageFragment$$Lambda$26(PageFragment pageFragment, ReactionsRequest$ReactionsData reactionsData, UsersRequest$UsersResult usersResult) {
        this.fragment = pageFragment;
        this.reactionsData = reactionsData;
        this.usersResult = usersResult;
    }

    public static Response$Listener create(PageFragment pageFragment, ReactionsRequest$ReactionsData reactionsData, UsersRequest$UsersResult usersResult) {
        return new PageFragment$$Lambda$26(pageFragment, reactionsData, usersResult);
    }

    @Override
    @LambdaForm$Hidden
    public void onResponse(Object obj) {
        // The argument order matches the handler's parameters: fragment, then reactions data, then
        // users result, then the follows result. The cast throws ClassCastException for any other
        // result type.
        PageFragment.onFollowsLoaded(this.fragment, this.reactionsData, this.usersResult, (FollowsRequest$FollowsResult) obj);
    }
}
