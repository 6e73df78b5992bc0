/*
 * Picks at most one interstitial each time a card is shown or hidden, walking a fixed priority
 * chain in showNextPopup. The chosen branch may add a SwipeableItem to the card stack, show a
 * dialog, or launch SetupProfilePopupActivity. It may instead only start an asynchronous profile
 * load whose result is used on a later card. The profileId and surveyPending fields carry those
 * load results between calls, while LumiPreferences and PopupPreferences hold the counters and
 * flags that choose the branch. The complete-profile popup takes two steps: a load when likes plus
 * skips reach 45 schedules it through a preference flag, and a later pass launches it and clears
 * the flag.
 */
package done.lumi.activity.swipe;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.twitter.sdk.android.core.TwitterCore;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.SetupProfilePopupActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.PopupPreferences;
import done.lumi.swipe.SwipeableItem;
import done.lumi.swipe.popup.ConnectFacebookOrTwitterFragment;
import done.lumi.swipe.popup.FollowFriendsInterstitialFragment;
import done.lumi.swipe.popup.InviteFriendsInterstitialFragment;
import done.lumi.swipe.popup.ShareAppFragment;
import done.lumi.swipe.popup.ShareProfileFragment;
import done.lumi.twitter.DefaultTwitterLoginListener;
import done.lumi.twitter.DefaultTwitterSdkLoginCallback;
import done.lumi.utils.PackageUtils;
import done.lumi.utils.Resources;

import java.util.concurrent.TimeUnit;

/**
 * Shows interstitials (popups) to the user after certain card numbers.
 */
abstract class InterstitialActivity extends SwipeContainerActivity {

    /**
     * Set when a survey profile load succeeds and cleared when the survey dialog is shown. It lets
     * a later pass show the survey through the branch near the end of the chain.
     */
    private boolean surveyPending;
    /**
     * The current user's id from a profile load, null until one succeeds. Either load sets it, and
     * the survey dialog puts it in its URL.
     */
    private Integer profileId = null;

    @Override
    protected void onBrickShown(Brick brick) {
        super.onBrickShown(brick);
        // canShow is true for a shown card and false for a hidden one. The survey branch tests it
        // directly, and the app-share and profile-share checks receive it.
        showNextPopup(true);
    }

    @Override
    protected void onBrickHidden(Brick brick) {
        super.onBrickHidden(brick);
        showNextPopup(false);
    }

    /**
     * Shows the next popup after the currently visible card.
     */
    private void showNextPopup(boolean canShow) {
        LumiPreferences preferences = LumiPreferences.forContext(this);
        PopupPreferences popupPreferences = PopupPreferences.forContext(this);
        // Example: 30 likes and 15 skips give 45, which selects the first branch.
        int likesSkipsCount = (int) (preferences.getLikesCount() + preferences.getSkipsCount());
        boolean hasSeenCompleteProfileInterstitial = preferences.getLastSeenCompleteProfileInterstitial() != null;
        final TimelineType timelineType = getTimeline().getType();

        // The branches form an else-if chain, so at exactly 45 no later branch is tried. When the
        // complete-profile interstitial has already been seen, nothing is shown for that card.
        if (likesSkipsCount == 45) {
            if (!hasSeenCompleteProfileInterstitial) {
                loadProfileForCompletion();
            }
        } else if (InviteFriendsInterstitialFragment.shouldShow(this)) {
            addSwipeableItem(new SwipeableItem(SwipeableItem.INVITE_FRIENDS_INTERSTITIAL, timelineType));
        } else if (popupPreferences.shouldShowReAuthPopup(1, TimeUnit.DAYS)) {
            showTwitterExpiredDialog();
        } else if (preferences.getApplicationLaunchCount() >= 5 && canShow && !preferences.hasDismissedSurvey2()) {
            if (profileId == null) {
                loadProfileForSurvey();
            } else {
                showSurveyDialog(profileId);
            }
        } else if (ShareAppFragment.shouldShow(this, canShow)) {
            addSwipeableItem(new SwipeableItem(SwipeableItem.APP_SHARE, timelineType));
        } else if (ConnectFacebookOrTwitterFragment.shouldShowPopup(this, PackageUtils.getInstalledSocialApps(this))) {
            addSwipeableItem(new SwipeableItem(SwipeableItem.CONNECT_TW_FB, timelineType));
        } else if (FollowFriendsInterstitialFragment.isSpecialDay(this)) {
            addSwipeableItem(new SwipeableItem(SwipeableItem.FOLLOW_FRIENDS_INTERSTITIAL, timelineType));
        } else if (ShareProfileFragment.shouldShow(this, canShow)) {
            addSwipeableItem(new SwipeableItem(SwipeableItem.PROFILE_SHARE, timelineType));
        } else if (surveyPending && profileId != null) {
            showSurveyDialog(profileId);
        } else if (preferences.shouldSeeCompleteProfileInterstitial()) {
            Intent popupIntent = new Intent(this, SetupProfilePopupActivity.class);
            popupIntent.putExtra("CONFIRMATION_MODE", true);
            startActivity(popupIntent);
            // Clearing the flag right after starting the popup means it launches once per
            // scheduling.
            preferences.setShouldSeeCompleteProfileInterstitial(false);
        }
    }

    /**
     * Loads the user profile to see if the user needs to be asked for extra information.
     */
    private void loadProfileForCompletion() {
        LumiApi api = getApi();
        api.getUserProfile(UserRef.ME,
                response -> scheduleCompleteProfile(response),
                error -> logCompleteProfileError(error));
    }

    /**
     * Called on success of the load made at 45. It also stores profileId, so a later survey can
     * skip its own load.
     */
    private void scheduleCompleteProfile(ProfileRequest.ProfileResult profileResult) {
        this.profileId = profileResult.id;

        // Both name and email must be empty. Example: an empty name with a filled-in email leaves
        // the flag unset.
        if (profileResult.name.isEmpty() && profileResult.email.isEmpty()) {
            Log.d("InterstitialActivity", "Scheduling complete profile interstitial because profile.name=" + profileResult.name + " and profile.email=" + profileResult.email);
            LumiPreferences preferences = LumiPreferences.forContext(this);
            preferences.setShouldSeeCompleteProfileInterstitial(true);
        } else {
            Log.d("InterstitialActivity", "Won't show complete profile interstitial - user has a profile.");
        }
    }

    /**
     * A failed load only logs, so the flag stays unset and nothing is scheduled from this load.
     */
    static void logCompleteProfileError(VolleyError error) {
        Log.w("InterstitialActivity", error);
    }

    private void loadProfileForSurvey() {
        LumiApi api = getApi();
        api.getUserProfile(UserRef.ME,
                response -> onSurveyProfileLoaded(response),
                error -> logSurveyProfileError(error));
    }

    /**
     * Only records the result; the dialog appears on a later showNextPopup pass that reaches one
     * of the two survey branches.
     */
    final void onSurveyProfileLoaded(ProfileRequest.ProfileResult profileResult) {
        this.profileId = profileResult.id;
        surveyPending = true;
    }

    static void logSurveyProfileError(VolleyError error) {
        Log.w("InterstitialActivity", error);
    }

    private void showSurveyDialog(final int userId) {
        // Both are recorded before the dialog shows, so the survey is offered once, whichever
        // button is pressed.
        surveyPending = false;
        LumiPreferences.forContext(this).setDismissedSurvey2(true);
        final Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(tracker, Analytics.Category.Dialog, Analytics.Action.ShowSurvey).send();

        new MaterialDialog.Builder(this)
                .content(R.string.activity_swiping_launch_survey_confirm)
                .positiveText(R.string.activity_swiping_launch_survey)
                .negativeText(R.string.activity_swiping_launch_survey_title)
                .positiveColorRes(R.color.dialog_positive)
                .negativeColorRes(R.color.dialog_button)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        final Activity activity = InterstitialActivity.this;
                        // The user id is appended as a query parameter.
                        String url = "https://survey.example/android-survey?userId=" + userId;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        Bundle startAnimations = null;

                        // Bundle.putBinder exists only from API 18, so the custom-tab extras are
                        // added only there. Older versions get a plain ACTION_VIEW intent with the
                        // end animations.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            startAnimations = ActivityOptions.makeCustomAnimation(
                                    activity,
                                    R.anim.activity_open_translate,
                                    R.anim.activity_close_scale
                            ).toBundle();

                            Bundle extras = new Bundle();
                            // A session extra with a null binder requests a custom tab without a
                            // bound session.
                            extras.putBinder("android.support.customtabs.extra.SESSION", null);

                            int toolbarColor = Resources.getColor(activity, R.color.primary);

                            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                            // The forward animations built above go in as the tab's exit
                            // animations, while the reverse ones below are the launch options for
                            // startActivity.
                            intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", startAnimations);
                            intent.putExtras(extras);
                        }

                        Bundle endAnimations = ActivityOptions.makeCustomAnimation(activity,
                                R.anim.activity_open_translate_reverse,
                                R.anim.activity_close_scale_reverse).toBundle();

                        activity.startActivity(intent, endAnimations);

                        Analytics.eventTracker(tracker, Analytics.Category.Dialog, Analytics.Action.LaunchSurvey).send();
                    }

                }).show();
    }

    private void showTwitterExpiredDialog() {
        final Tracker tracker = LumiApplication.getInstance().getTracker();

        final PopupPreferences preferences = PopupPreferences.forContext(this);
        // The showing is recorded before the dialog appears, so it counts even if the dialog is
        // dismissed without a button.
        preferences.markReAuthPopupShown();
        Analytics.eventTracker(tracker, Analytics.Category.Dialog, Analytics.Action.TwitterExpiredPopupShown).send();

        new MaterialDialog.Builder(this)
                .title(R.string.frag_recommendation_twitter_expired_title)
                .negativeText(R.string.frag_recommendation_twitter_expired_not_now)
                .positiveText(R.string.frag_recommendation_twitter_expired_reconnect)
                .neutralText(R.string.frag_recommendation_twitter_expired_never_again)
                .positiveColorRes(R.color.dialog_positive)
                .negativeColorRes(R.color.dialog_button)
                .neutralColorRes(R.color.dialog_button)
                .content(
                        Html.fromHtml(
                                getResources()
                                        .getString(R.string.frag_recommendation_twitter_expired_message)
                        )
                )
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        final Activity activity = InterstitialActivity.this;
                        // Builds a fresh API object and login listener for the SDK login started
                        // below; the result arrives through DefaultTwitterSdkLoginCallback.
                        final LumiApi lumiApi = LumiApplication.getInstance().createApi();
                        final DefaultTwitterLoginListener listener = new DefaultTwitterLoginListener(activity, lumiApi, null);
                        final DefaultTwitterSdkLoginCallback callback = new DefaultTwitterSdkLoginCallback(listener);
                        final TwitterCore twitter = TwitterCore.getInstance();
                        twitter.logIn(activity, callback);
                        Analytics.eventTracker(tracker, Analytics.Category.Dialog, Analytics.Action.TwitterExpiredPopupConnect).send();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // Persists an opt-out flag in PopupPreferences, unlike "not now", which
                        // only tracks the choice.
                        preferences.setReAuthPopupDismissedForever(true);
                        Analytics.eventTracker(tracker, Analytics.Category.Dialog, Analytics.Action.TwitterExpiredPopupNeverAgain).send();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        Analytics.eventTracker(tracker, Analytics.Category.Dialog, Analytics.Action.TwitterExpiredPopupLater).send();
                    }
                }).show();

    }
}
