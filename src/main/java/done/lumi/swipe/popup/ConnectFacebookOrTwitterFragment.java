/*
 * Shows a blocked swipe-stack popup that asks the user to link Facebook or Twitter, choosing its
 * title, message and button text from how often it has been shown and which accounts are linked.
 * shouldShowPopup decides from stored like and swipe counts whether the popup is due. markShown,
 * called from dismiss, raises the display count and stores the like count as the new baseline, so
 * both static methods share PopupPreferences state. Login results arrive through onActivityResult,
 * which forwards them to the Twitter view and the Facebook CallbackManager. On success, the two
 * nested listeners queue a congratulations item in the adapter and then dismiss the popup.
 */
package done.lumi.swipe.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.twitter.sdk.android.core.TwitterAuthToken;

import done.lumi.BaseFacebookListener;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.TopicAddActivity;
import done.lumi.activity.swipe.SwipeContainerActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.TimelineType;
import done.lumi.facebook.DefaultFacebookListener;
import done.lumi.layout.LayoutUtils;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.PopupPreferences;
import done.lumi.swipe.ActionAdapter;
import done.lumi.swipe.StackView.SwipeType;
import done.lumi.swipe.SwipeableItem;
import done.lumi.twitter.DefaultTwitterLoginListener;
import done.lumi.twitter.TwitterLoginView;
import done.lumi.utils.PackageUtils;
import done.lumi.utils.Views;

import java.util.Locale;

/**
 * Interstitial popup asking the user to connect with Facebook or Twitter.
 */
public class ConnectFacebookOrTwitterFragment extends SwipeInterstital {

    /**
     * Kept so onActivityResult can forward login results to the Twitter view.
     */
    private TwitterLoginView twitterLoginView;
    /**
     * Created in setupFacebookLogin, so it is null until onCreateView has run; onActivityResult
     * forwards non-2 request codes to it.
     */
    private CallbackManager callbackManager;
    /**
     * Set in onCreateView; dismiss uses it to record the display, and both listeners use it for
     * their error toasts.
     */
    Context mContext;

    /**
     * The timeline type travels in the arguments bundle; onCreateView reads it back, and it is
     * copied into every SwipeableItem this popup queues.
     */
    public static ConnectFacebookOrTwitterFragment newInstance(TimelineType timelineType) {
        ConnectFacebookOrTwitterFragment fragment = new ConnectFacebookOrTwitterFragment();
        Bundle args = new Bundle();
        args.putSerializable("timelineType", timelineType);
        fragment.setArguments(args);
        return fragment;
    }

    TimelineType timelineType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        timelineType = (TimelineType) getArguments().getSerializable("timelineType");

        final View view = inflater.inflate(R.layout.fragment_connect_facebook_or_twitter, container, false);

        mContext = getActivity();
        final FragmentActivity activity = getActivity();
        LumiApi api = LumiApplication.getInstance().createApiWithOwner(getActivity(), this);
        PopupPreferences preferences = PopupPreferences.forContext(getActivity());

        boolean isTwitterAppInstalled = PackageUtils.isTwitterInstalled(mContext);
        boolean isFacebookAppInstalled = PackageUtils.isFacebookInstalled(mContext);

        // Linked state here comes from PackageUtils token checks, while shouldShowPopup reads it
        // from LumiPreferences auth values.
        boolean isTwitterLinked = PackageUtils.hasAccessToken(activity);
        boolean isFacebookLinked = PackageUtils.hasRefreshToken(activity);

        // A login button appears only when its app is installed and that account is not yet
        // linked.
        final boolean showTwitter = isTwitterAppInstalled && !isTwitterLinked;
        final boolean showFacebook = isFacebookAppInstalled && !isFacebookLinked;


        // The stored display count doubles as the popup variant: 0 (first showing) gets the
        // community explanation. Later showings get the connect message while any login button is
        // visible, or the invite explanation otherwise.
        int popupType = preferences.getConnectFacebookTwitterDisplayCount();
        String title;
        CharSequence message;
        if (popupType == 0) {
            title = getString(R.string.connect_f_t_connect_with_facebook_or_twitter);
            message = Html.fromHtml(getString(R.string.connect_f_t_connect_explanation_to_build_community));
        } else if (showFacebook || showTwitter) {
            title = getString(R.string.connect_f_t_you_want_share_invite);
            message = getString(R.string.connect_f_t_connect_with_facebook);
        } else {
            title = getString(R.string.connect_f_t_you_want_share_invite);
            message = getString(R.string.connect_f_t_invite_explination);
        }

        // True when this is the last time the popup is shown
        final boolean finalShow = (getAccountState(isTwitterLinked, isFacebookLinked) == popupType + 1);
        // Example: with no account linked the cap is 2, so on the second showing popupType is 1
        // and the button reads connect instead of not now. With one account linked the cap is 3,
        // so this happens when popupType is 2.
        String button = !finalShow ? getString(R.string.connect_f_t_not_now) : getString(R.string.connect_f_t_connect);


        // Whatever its label, this button ends in onConnectClicked, which always dismisses.
        final TextView emailButton = (TextView) Views.findView(view, R.id.btn_connect);
        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onConnectClicked(finalShow ,v);
            }
        });

        TextView titleView = (TextView) Views.findView(view, R.id.header_title);
        TextView messageView = (TextView) Views.findView(view, R.id.header_message);

        titleView.setText(title);
        messageView.setText(message);
        emailButton.setText(button);

        // All three buttons are wired before visibility is set, so hidden buttons are still
        // configured and callbackManager always exists.
        twitterLoginView = setupTwitterLogin(view, activity, api);
        LoginButton facebookLoginButton = setupFacebookLogin(view, activity, api);
        TextView topicAddView = setupTopicAddButton(view, activity);

        twitterLoginView.setVisibility(showTwitter ? View.VISIBLE : View.GONE);
        facebookLoginButton.setVisibility(showFacebook ? View.VISIBLE : View.GONE);
        // The topic-add button is shown only when the default locale's language is English.
        topicAddView.setVisibility(isEnglishLocale() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * On the final showing, a NO_PROBLEM item is queued next before dismissing; in both cases the
     * not-now event is logged through onNotNow.
     */
    private void onConnectClicked(boolean finalShow, View v) {
        if(finalShow) {
            getAdapter().pushItemNext(new SwipeableItem(SwipeableItem.NO_PROBLEM, timelineType));
        }
        onNotNow();
    }


    private TextView setupTopicAddButton(View view, final Activity activity) {
        TextView topicAddView = (TextView) Views.findView(view, R.id.btn_add_topic);
        topicAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopicAdd(activity, v);
            }
        });
        return topicAddView;
    }

    static void openTopicAdd(Activity activity, View v) {
        TopicAddActivity.start(activity);
    }

    private TwitterLoginView setupTwitterLogin(View view, final Activity activity, LumiApi api) {
        TwitterLoginView twitterLoginView = (TwitterLoginView) Views.findView(view, R.id.btn_twitter_login);
        twitterLoginView.setText(getString(R.string.social_login_connect_with_twitter));
        twitterLoginView.setLogoVisible(false);
        // The listener keeps the fragment so a successful Twitter login can queue the
        // congratulations item and close this popup.
        twitterLoginView.setTwitterLoginListener(new PopupTwitterLoginListener(this, activity, api, twitterLoginView));

        return twitterLoginView;
    }

    private LoginButton setupFacebookLogin(View view, final Activity activity, LumiApi api) {
        // A new manager is made on each view creation and registered on the login button below;
        // onActivityResult depends on it being non-null.
        callbackManager = CallbackManager.Factory.create();
        FacebookLoginListener facebookLoginListener = new FacebookLoginListener(this, activity, api);
        LoginButton facebookLoginButton = (LoginButton) Views.findView(view, R.id.btn_facebook_login);
        facebookLoginButton.setReadPermissions(BaseFacebookListener.PERMISSIONS);
        facebookLoginButton.registerCallback(callbackManager, facebookLoginListener);
        facebookLoginButton.setCompoundDrawables(null, null, null, null); // Remove icon
        return facebookLoginButton;
    }

    private boolean isEnglishLocale() {
        // Only the language code is compared, so any English regional locale qualifies.
        return Locale.getDefault().getLanguage().equals("en");
    }

    /**
     * Logs the not-now event even when reached from the final-showing connect button, then
     * dismisses, which records the display.
     */
    private void onNotNow() {
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Onboarding, Analytics.Action.ConnectFbOrTwNotNow).send();
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is treated as a completed connection whatever the result code. Any other
        // code is passed to both the Twitter login view and the Facebook callback manager.
        if(requestCode == 2) {
            onConnectSucceeded();
        } else {
            twitterLoginView.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The congratulations item is queued and the popup dismissed only when
     * LayoutUtils.isFragmentReady accepts the fragment.
     */
    private void onConnectSucceeded() {
        if (LayoutUtils.isFragmentReady(this)) {
            getAdapter().pushItemNext(new SwipeableItem(SwipeableItem.CONGRATS_SET_PURPOSE, timelineType));
            dismiss();
        }
    }

    @Override
    public SwipeType getSwipeType() {
        return SwipeType.BLOCKED;
    }

    /**
     * The display is recorded before the page is dismissed, so the next shouldShowPopup call sees
     * the raised count and the new like-count baseline.
     */
    final void dismiss() {
        markShown(mContext);
        getAdapter().dismissPage(true);
    }

    /**
     * Does nothing unless the host is a SwipeContainerActivity; in that case it calls dismissUndo
     * on the swipe container. The login listeners call it before queuing their item.
     */
    final void dismissContainer() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SwipeContainerActivity) {
            ((SwipeContainerActivity) activity).getSwipeContainer().dismissUndo();
        }
    }


    @Override
    public void setActionAdapter(ActionAdapter adapter) {
        super.setActionAdapter(adapter);
        // The stored count only rises on dismiss, so adding 1 logs the number of the showing now
        // on screen. Example: stored 0, logged "1".
        int displayCount = PopupPreferences.forContext(mContext).getConnectFacebookTwitterDisplayCount() + 1;
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Onboarding, Analytics.Action.ConnectFacebookTwitterPopup, String.valueOf(displayCount)).send();
    }

    /**
     * Stores the current total like count as the baseline that shouldShowPopup adds its gap to.
     */
    public static void markShown(Context context) {
        long totalLikesCount = LumiPreferences.forContext(context).getTotalLikesCount();
        PopupPreferences preferences = PopupPreferences.forContext(context);
        preferences.incrementConnectFacebookTwitterDisplayCount();
        preferences.setConnectFacebookTwitterLastDisplayActionCount(totalLikesCount);
    }

    /**
     * Returns false once the display count reaches the cap for the linked accounts. Otherwise it
     * returns true only when the like count equals the baseline plus a gap chosen from the swipe
     * count. Example: an existing user with one swipe and baseline 0 is due at exactly 2 likes; 20
     * swipes with baseline 30 is due at 40.
     */
    public static boolean shouldShowPopup(Context context, boolean isNewUser) {
        LumiPreferences lumiPreferences = LumiPreferences.forContext(context);
        PopupPreferences preferences = PopupPreferences.forContext(context);
        long likeCount = lumiPreferences.getTotalLikesCount();
        // An account counts as linked when its stored auth value is non-null.
        boolean isTwitterLinked = lumiPreferences.getTwitterAuth() != null;
        boolean isFacebookLinked = lumiPreferences.getFacebookAuthToken() != null;
        long actionCount = getSwipeCount(context);
        boolean isOneSwipe = actionCount == 1;
        long lastDisplayedLikeCount = preferences.getConnectFacebookTwitterLastDisplayActionCount();
        int displayCount = preferences.getConnectFacebookTwitterDisplayCount();

        int accountState = getAccountState(isTwitterLinked, isFacebookLinked);
        // Example: with both accounts linked the cap is 0, so this always returns false; with none
        // linked, two showings are allowed.
        if (displayCount >= accountState) {
            return false;
        }

        long nextLikeCountDisplay;
        // Gaps: 1 for a new user with one swipe, 2 for an existing user with one swipe, 5 below
        // ten swipes (zero included), and 10 otherwise.
        if (isOneSwipe) {
            if (isNewUser) {
                nextLikeCountDisplay = lastDisplayedLikeCount + 1;
            } else {
                nextLikeCountDisplay = lastDisplayedLikeCount + 2;
            }
        } else if (actionCount < 10) {
            nextLikeCountDisplay = lastDisplayedLikeCount + 5;
        } else {
            nextLikeCountDisplay = lastDisplayedLikeCount + 10;
        }

        // This is an equality test, so the popup is due at that exact like count, not at any later
        // count.
        return nextLikeCountDisplay == likeCount;
    }

    // Maximum number of times the popup is shown, depending on the linked accounts
    private static int getAccountState(boolean isTwitterLinked, boolean isFacebookLinked) {
        // Mapping: both linked gives 0, none linked gives 2, and one linked gives 3.
        // getAccountState also feeds finalShow in onCreateView.
        final int bothLinked = 0;
        final int noneLinked = 2;
        final int oneLinked = 3;
        return (isTwitterLinked && isFacebookLinked) ? bothLinked : isTwitterLinked || isFacebookLinked ? oneLinked : noneLinked;
    }

    /**
     * A static nested class holding an explicit fragment reference; it reports analytics under the
     * Onboarding category.
     */
    private static class FacebookLoginListener extends DefaultFacebookListener {
        final ConnectFacebookOrTwitterFragment fragment;

        public FacebookLoginListener(ConnectFacebookOrTwitterFragment fragment, Context context, LumiApi api) {
            super(context, api);
            this.fragment = fragment;
        }

        @Override
        public Analytics.Category getAnalyticsCategory() {
            return Analytics.Category.Onboarding;
        }

        @Override
        public void onTokenSent(Boolean isNewUser) {
            super.onTokenSent(isNewUser);
            Analytics.eventTracker(LumiApplication.getInstance().getTracker(), getAnalyticsCategory(), Analytics.Action.FacebookLoginSuccess).send();
            if (LayoutUtils.isFragmentReady(fragment)) {
                fragment.dismissContainer();
                fragment.getAdapter().pushItemNext(new SwipeableItem(SwipeableItem.CONGRATS_SET_PURPOSE, fragment.timelineType));
                fragment.dismiss();
            }
        }

        @Override
        public void onConnectError(VolleyError error) {
            super.onConnectError(error);
            Toast.makeText(fragment.mContext, R.string.facebook_could_not_connect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors FacebookLoginListener for Twitter, but its failure path also logs a
     * TwitterLoginFailure event and shows a generic error toast.
     */
    private static class PopupTwitterLoginListener extends DefaultTwitterLoginListener {
        final ConnectFacebookOrTwitterFragment fragment;

        public PopupTwitterLoginListener(ConnectFacebookOrTwitterFragment fragment, Context context, LumiApi api, TwitterLoginView twitterLoginView) {
            super(context, api, twitterLoginView);
            this.fragment = fragment;
        }

        @Override
        protected void onConnected(TwitterAuthToken authToken, boolean isNewUser) {
            super.onConnected(authToken, isNewUser);
            Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Onboarding, Analytics.Action.TwitterLoginSuccess).send();
            if (LayoutUtils.isFragmentReady(fragment)) {
                fragment.dismissContainer();
                fragment.getAdapter().pushItemNext(new SwipeableItem(SwipeableItem.CONGRATS_SET_PURPOSE, fragment.timelineType));
                fragment.dismiss();
            }
        }

        @Override
        protected void onConnectError(VolleyError error) {
            super.onConnectError(error);
            Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Onboarding, Analytics.Action.TwitterLoginFailure).send();
            Toast.makeText(fragment.mContext, R.string.social_login_generic_error, Toast.LENGTH_SHORT).show();
        }
    }
}
