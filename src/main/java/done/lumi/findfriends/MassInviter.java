/*
 * Invites a user's contacts in bulk and then offers to share the app on Facebook and Twitter,
 * through a chain of up to three confirmation dialogs. The email candidates are the given
 * suggestions that are not yet invited and come from email. Each dialog's button handler sends an
 * analytics event and may open the next dialog: email, then Facebook, then Twitter. The one shared
 * state is a pending resume callback. It is set when the user accepts the Facebook invite, so the
 * Twitter dialog appears only when the host activity calls onResume.
 */
package done.lumi.findfriends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.User;
import done.lumi.api.data.UserSuggestions;
import done.lumi.utils.PackageUtils;

import java.util.List;

class MassInviter {

    /**
     * Used as the context for every dialog, toast, package check and launched intent.
     */
    final Activity mActivity;

    /**
     * One-shot action for the next onResume, or null when nothing is pending.
     */
    private Runnable resumeCallback = null;

    public MassInviter(Activity context) {
        mActivity = context;
    }

    /**
     * Runs the pending action at most once and then clears it. The host activity must forward its
     * own onResume here, or a deferred Twitter dialog never appears.
     */
    public void onResume() {
        if (resumeCallback != null) {
            Log.d("MassInviter", "onResume callback scheduled, executing.");
            resumeCallback.run();
            setResumeCallback(null);
        }
    }

    final void setResumeCallback(Runnable resumeCallback) {
        this.resumeCallback = resumeCallback;
    }

    /**
     * The callback runs only after the email invites reach the server. When onlyFavoriteSite is
     * true, the Facebook and Twitter dialogs are never offered.
     */
    @SuppressLint("ShowToast") public void showInviteAllDialog(
        List<UserSuggestions.InviteSuggestion> originalSuggestions, final Runnable callback, boolean onlyFavoriteSite) {

        // For example, with three suggestions where one is already invited and one has another
        // source, one email candidate remains. A null list gives an empty set.
        final UserSuggestions<UserSuggestions.InviteSuggestion> suggestions = new UserSuggestions<>();
        if (originalSuggestions != null) {
            for (UserSuggestions.InviteSuggestion suggestion : originalSuggestions) {
                if (!suggestion.invited && suggestion.source == User.Source.SUGGESTION_EMAIL) {
                    suggestions.add(suggestion);
                }
            }
        }

        final Tracker tracker = LumiApplication.getInstance().getTracker();
        // Logged on every call, even when no dialog ends up being shown.
        Analytics.eventTracker(tracker, Analytics.Category.ViralityClickDialog, Analytics.Action.InviteAllButtonClicked).send();


        // True when at least one email candidate exists; the chain then starts at the email dialog
        // instead of Facebook or Twitter.
        final boolean makeOnlyDefaultDialog = !suggestions.isEmpty();

        // The Facebook step needs both the app installed and AppInviteDialog reporting that it can
        // show.
        final boolean canPostToFb = PackageUtils.isFacebookInstalled(mActivity) && AppInviteDialog.canShow();
        final boolean canPostToTwitter = PackageUtils.isTwitterInstalled(mActivity);

        // default share
        final MaterialDialog.Builder defaultShareDialog = DialogChain.createBuilder(mActivity,
                R.string.invite_all_with_reword_title,
                R.string.invite_all_with_reword_text,
                R.string.invite_all_all, R.string.invite_all_decline);

        defaultShareDialog.positiveText(R.string.invite_all_all);
        defaultShareDialog.negativeText(R.string.invite_all_decline);

        // fb share
        final MaterialDialog.Builder fbShareDialog = DialogChain.createBuilder(mActivity,
                R.string.invite_all_post_to_facebook_title,
                R.string.invite_all_post_to_facebook_text,
                R.string.invite_all_post_to_facebook_text_yes, R.string.invite_all_post_to_facebook_text_no);

        // tw share
        final MaterialDialog.Builder twitterShareDialog = DialogChain.createBuilder(mActivity,
                R.string.invite_all_post_to_twitter_title,
                R.string.invite_all_post_to_twitter_text,
                R.string.invite_all_post_to_twitter_text_yes, R.string.invite_all_post_to_twitter_text_no);

        defaultShareDialog.callback(new DialogChain() {
            @Override
            public void onPositiveClicked() {
                // Sends the whole filtered set in one request; the outcome is handled by the two
                // methods below.
                LumiApplication
                    .getInstance()
                    .createApi()
                    .postInvites(suggestions, true,
                        o -> onInviteSucceeded(suggestions, callback, tracker, o),
                        e -> onInviteFailed(tracker, suggestions, e));
            }

            // Sets the invited flag on each candidate so a later call filters it out, runs the
            // optional callback, and logs how many were sent.
            void onInviteSucceeded(final UserSuggestions<UserSuggestions.InviteSuggestion> suggestions, Runnable callback, Tracker tracker, Boolean aBoolean) {
                for (UserSuggestions.InviteSuggestion suggestion : suggestions) {
                    Log.d("MassInviter", "Invited: " + suggestion);
                    suggestion.invited = true;
                }
                if (null != callback) {
                    callback.run();
                }
                Analytics.eventTracker(tracker, Analytics.Category.ViralityPotential, Analytics.Action.InviteAllReachedServer, "email")
                    .setValue(suggestions.size())
                    .send();
            }

            // Leaves each invited flag false, so a repeat call offers the same contacts again.
            final void onInviteFailed(Tracker tracker,final UserSuggestions<UserSuggestions.InviteSuggestion> suggestions, VolleyError error) {
                Log.w("MassInviter", "Couldn't invite contacts.", error);
                Toast.makeText(mActivity, R.string.invite_couldnt_invite_try_again, Toast.LENGTH_SHORT).show();
                Analytics.eventTracker(tracker, Analytics.Category.ViralityPotential, Analytics.Action.InviteAllError, "email")
                    .setValue(suggestions.size())
                    .send();
            }

            // Runs for both answers. It logs the choice with the candidate count, then offers
            // Facebook if possible, otherwise Twitter if its app is installed.
            @Override
            public void onButtonResult(boolean isPositive) {
                final Tracker tracker = LumiApplication.getInstance().getTracker();

                if (isPositive) {
                    Analytics.eventTracker(tracker, Analytics.Category.Virality, Analytics.Action.InviteAll, "email").setValue(suggestions.size()).send();
                } else {
                    Analytics.eventTracker(tracker, Analytics.Category.ViralityClickDialog, Analytics.Action.InviteAllNo, "email").setValue(suggestions.size()).send();
                }
                if (!onlyFavoriteSite) {
                    if (canPostToFb) {
                        fbShareDialog.show();
                    } else if (PackageUtils.isTwitterInstalled(mActivity)) {
                        twitterShareDialog.show();
                    }
                }
            }
        });

        fbShareDialog.callback(new DialogChain() {
            @Override
            public void onPositiveClicked() {
                shareViaFacebook(mActivity);
            }

            @Override
            public void onButtonResult(boolean isPositive) {
                Tracker tracker = LumiApplication.getInstance().getTracker();
                if (isPositive) {
                    Analytics.eventTracker(tracker, Analytics.Category.Virality, Analytics.Action.InviteAll, "facebook-dialog").setValue(1).send();
                } else {
                    Analytics.eventTracker(tracker, Analytics.Category.ViralityClickDialog, Analytics.Action.InviteAllNo, "facebook-dialog").setValue(1).send();
                }
                // After an accepted Facebook invite, the Twitter dialog waits for onResume so it
                // appears once the user returns from Facebook. After a decline, it is shown at
                // once.
                if (PackageUtils.isTwitterInstalled(mActivity)) {
                    if (isPositive) {
                        setResumeCallback(twitterShareDialog::show);
                    } else {
                        twitterShareDialog.show();
                    }
                }
            }
        });

        twitterShareDialog.callback(new DialogChain() {

            @Override
            public void onPositiveClicked() {
                shareViaTwitter(mActivity);
            }

            @Override
            public void onButtonResult(boolean isPositive) {
                final Tracker tracker = LumiApplication.getInstance().getTracker();
                if (isPositive) {
                    Analytics.eventTracker(tracker, Analytics.Category.Virality, Analytics.Action.InviteAll, "twitter-dialog").setValue(1).send();
                } else {
                    Analytics.eventTracker(tracker, Analytics.Category.ViralityClickDialog, Analytics.Action.InviteAllNo, "twitter-dialog").setValue(1).send();
                }
            }
        });

        // For example, with no email candidates, Facebook available and onlyFavoriteSite false,
        // the Facebook dialog opens first. With no candidates and onlyFavoriteSite true, nothing
        // is shown.
        if (makeOnlyDefaultDialog) {
            defaultShareDialog.show();
        } else {
            if (!onlyFavoriteSite && canPostToFb) {
                fbShareDialog.show();
            } else if (!onlyFavoriteSite && canPostToTwitter) {
                twitterShareDialog.show();
            }
        }
    }

    /**
     * Opens Facebook's app-invite dialog with a fixed app link and preview image.
     */
    static void shareViaFacebook(Activity activity) {
        final AppInviteContent content = new AppInviteContent.Builder()
            .setApplinkUrl("https://invite.example/applinks.html")
            .setPreviewImageUrl("https://invite.example/static/images/join/feature_graphic_02.jpg")
            .build();
        AppInviteDialog.show(activity, content);
    }

    static void shareViaTwitter(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_twitter_default_message));
        // Targets the Twitter app's direct-message activity explicitly. If that activity is absent
        // or refuses the launch, the exception is caught and a toast is shown instead.
        intent.setComponent(new ComponentName("com.twitter.android", "com.twitter.android.DMActivity"));

        try {
            activity.startActivity(intent);
        } catch (SecurityException | ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.share_twitter_not_installed), Toast.LENGTH_LONG).show();
        }

    }
}
