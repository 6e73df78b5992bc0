/*
 * Empty state for social timelines, with retry, find-friends, Twitter login and Facebook login
 * buttons. Each login button is hidden when preferences already hold that service's auth.
 * createContentView wires the buttons and creates one fragment-owned API that both login listeners
 * share. After a successful login, the listeners reload user info in the swipe container and
 * refresh the timeline, but only while the fragment is still alive. onActivityResult forwards
 * every result to both login handlers, and request code 42 marks a return from find friends.
 */
package done.lumi.swipe;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.twitter.sdk.android.core.TwitterAuthToken;

import done.lumi.BaseFacebookListener;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.FindFriendsActivity;
import done.lumi.activity.swipe.SwipeContainerActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.facebook.DefaultFacebookListener;
import done.lumi.layout.LayoutUtils;
import done.lumi.preferences.LumiPreferences;
import done.lumi.twitter.DefaultTwitterLoginListener;
import done.lumi.twitter.TwitterLoginView;
import done.lumi.utils.Views;

/**
 * Fragment for empty social timelines, with a find friends button and
 * Twitter and Facebook log ins.
 */

public class EmptySocialTimelineFragment extends EmptyTimelineFragment {
    /**
     * Set in createContentView, which must run before onActivityResult uses this field and
     * twitterLoginView.
     */
    private CallbackManager facebookCallbackManager;
    private TwitterLoginView twitterLoginView;
    /**
     * Saved when the content view is created; both listeners' failure toasts use it.
     */
    Context mContext;

    /**
     * Handles the Twitter login outcome through an explicit link back to the fragment.
     */
    static class TwitterListener extends DefaultTwitterLoginListener {
        // back link to fragment
        final EmptySocialTimelineFragment fragment;

        public TwitterListener(EmptySocialTimelineFragment fragment, Context context,
                               LumiApi api, TwitterLoginView button) {
            super(context, api, button);
            this.fragment = fragment;
        }

        @Override
        protected void onConnected(TwitterAuthToken authToken, boolean success) {
            super.onConnected(authToken, success);

            Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Reader, Analytics.Action.TwitterLoginSuccess).send();

            // The login result can arrive after the fragment is gone; the alive check keeps the
            // refresh calls off a dead fragment.
            if (LayoutUtils.isSupportFragmentAlive(fragment)) {
                fragment.refreshSwipeContainer();
                fragment.refreshTimeline();
            }
        }

        @Override
        protected void onConnectError(VolleyError error) {
            super.onConnectError(error);
            // A failure is tracked as an analytics event and shown as a short toast.
            Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Reader, Analytics.Action.TwitterLoginFailure).send();
            Toast.makeText(fragment.mContext, R.string.twitter_api_verification_failure, Toast.LENGTH_SHORT).show();
        }
    }

    static class FacebookLoginListener extends DefaultFacebookListener {
        // back link to fragment
        final EmptySocialTimelineFragment fragment;

        public FacebookLoginListener(EmptySocialTimelineFragment fragment, Context context, LumiApi api) {
            super(context, api);
            this.fragment = fragment;
        }

        @Override
        public Analytics.Category getAnalyticsCategory() {
            // Also used as the category of the success event sent in onTokenSent.
            return Analytics.Category.Reader;
        }

        @Override
        public void onTokenSent(Boolean success) {
            super.onTokenSent(success);

            // Send analytics info
            Analytics.eventTracker(LumiApplication.getInstance().getTracker(),
                    getAnalyticsCategory(), Analytics.Action.FacebookLoginSuccess).send();

            // Same alive check as the Twitter listener before refreshing the swipe container and
            // the timeline.
            if (LayoutUtils.isSupportFragmentAlive(fragment)) {
                fragment.refreshSwipeContainer();
                fragment.refreshTimeline();
            }
        }

        @Override
        public void onConnectError(VolleyError error) {
            super.onConnectError(error);
            Toast.makeText(fragment.mContext, R.string.facebook_login_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the content view with the find friends and login buttons.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_timeline_social_empty, container, false);

        // Saved before the listeners are built, because their toasts use it.
        mContext = getContext();

        // One API, owned by this fragment, is shared by both login listeners.
        LumiApi api = LumiApplication.getInstance().createApiWithOwner(mContext, this);

        // The retry button routes to onActionClicked.
        Views.findViewById(v, R.id.retry_button).setOnClickListener(this::onActionClicked);

        // Set the action for the Find Friends Butttton
        View btFindFriends = Views.findViewById(v, R.id.find_friends_btn);
        btFindFriends.setOnClickListener(this::onFindFriendsClicked);

        // Set the action for the Twitter Login
        twitterLoginView = (TwitterLoginView) Views.findViewById(v, R.id.empty_timeline_twitter_button);
        twitterLoginView.setText(getString(R.string.twitter_login_welcome));
        twitterLoginView.setLogoVisible(true);
        twitterLoginView.setTwitterLoginListener(new TwitterListener(EmptySocialTimelineFragment.this,
                getActivity(), api, twitterLoginView));

        // Set the action for the Facebook Login
        facebookCallbackManager = CallbackManager.Factory.create();
        FacebookLoginListener facebookLoginListener = new FacebookLoginListener(EmptySocialTimelineFragment.this,
                getActivity(), api);
        LoginButton facebookLoginView = (LoginButton) Views.findViewById(v, R.id.empty_home_timeline_facebook_button);
        facebookLoginView.setReadPermissions(BaseFacebookListener.PERMISSIONS);
        facebookLoginView.registerCallback(facebookCallbackManager, facebookLoginListener);

        // A login button is shown only when no auth for that service is stored yet.
        twitterLoginView.setVisibility(hasTwitterLogin(mContext) ? View.GONE : View.VISIBLE);
        facebookLoginView.setVisibility(hasFacebookLogin(mContext) ? View.GONE : View.VISIBLE);

        return  v;
    }

    final void onFindFriendsClicked(View v) {
        // Request code 42 identifies the find friends result in onActivityResult
        FindFriendsActivity.startForResult(getActivity(), 42);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both login handlers before the request code is checked, so they
        // also receive the find-friends result.
        twitterLoginView.onActivityResult(requestCode, resultCode, data);
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Matches the code used in onFindFriendsClicked; the timeline reloads whatever the result
        // code is.
        if (requestCode == 42) {
            refreshTimeline();
        }
    }

    private boolean hasTwitterLogin(Context context) {
        // A null auth value means the user has not logged in with that service.
        return LumiPreferences.forContext(context).getTwitterAuth() != null;
    }

    private boolean hasFacebookLogin(Context context) {
        return LumiPreferences.forContext(context).getFacebookAuthToken() != null;
    }

    final void refreshSwipeContainer() {
        FragmentActivity activity = getActivity();

        // Only a SwipeContainerActivity host has user info to reload; other hosts skip this step.
        if (activity instanceof SwipeContainerActivity) {
            ((SwipeContainerActivity)activity).getBurgerHelper().loadUserInfo();
        }
    }
}
