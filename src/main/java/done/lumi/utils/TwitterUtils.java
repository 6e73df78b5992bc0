/*
 * Opens the tweet composer for a personal invite, a reply about a brick, or a share that mentions
 * another user. It logs analytics when each flow is invoked and again when the composer reports
 * success. Each flow starts the composer with startActivityForResult under its own request code:
 * 100 for invite, 101 for reply and 102 for share-at. The host activity must pass its result codes
 * to onActivityResult, which hands them to both result handlers. Message text comes from string
 * resources filled with the screen name, a shortened title and share links.
 */
package done.lumi.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import done.lumi.LumiApplication;
import done.lumi.LumiTextUtils;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.User;
import done.lumi.sharing.Inviting;
import done.lumi.sharing.ShareApps;
import done.lumi.sharing.Sharing;

import java.util.ArrayList;
import java.util.List;

public class TwitterUtils {
    public static void inviteViaTwitter(Activity activity, String screenName) {
        String tweet =
                "@" + screenName + Inviting.getInviteText(activity, R.string.app_short_name_lowercase, R.string.app_website_text);
        Intent intent = new TweetComposer.Builder(activity).text(tweet).createIntent();
        // Request code 100 is the one onInviteResult checks.
        activity.startActivityForResult(intent, 100);

        LumiApplication app = LumiApplication.getInstance();
        // Logged at launch, whether or not a tweet is then sent; the sent event comes from
        // onInviteResult.
        Analytics.eventTracker(app.getTracker(), Analytics.Category.ViralityClickIntentMeasurable, Analytics.Action.InvitePersonal, "twitter").setValue(1L).send();
    }

    public static void onInviteResult(int requestCode, int resultCode) {
        // A cancelled composer or any other request code logs nothing.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            LumiApplication app = LumiApplication.getInstance();
            Analytics.eventTracker(app.getTracker(), Analytics.Category.Virality, Analytics.Action.InviteIndividual, "twitter").setValue(1L).send();
        }
    }

    /**
     * Request codes differ between invites and shares, so each result reaches only its own handler.
     */
    public static void onActivityResult(int requestCode, int resultCode) {
        onInviteResult(requestCode, resultCode);
        onShareResult(requestCode, resultCode);
    }

    public static void replyViaTwitter(Activity activity, String screenName, Brick brick) {
        String headline = LumiTextUtils.ellipsize(brick.getTitle(), 54);
        String shareUrl = ShareApps.getTweetUrl(brick, screenName);

        // A null tweet URL becomes an empty string, so the formatted text does not contain the
        // word "null".
        String text = activity.getString(R.string.read_more_from_screen_name, screenName, headline, Sharing.getBrickDetail(brick), shareUrl == null?"":shareUrl);

        launchTweetComposer(activity, 101, text);
        Sharing.trackShare(Analytics.Category.Social, Analytics.Action.TweetReplyInvoked, "twitter", brick);
    }

    public static void shareAtViaTwitter(Activity activity, String screenName, Brick brick) {
        int headlineMaxLength = 39;
        String headline = LumiTextUtils.ellipsize(brick.getTitle(), headlineMaxLength);
        // Takes the tags of a single topic and truncates them to a limit of 21 characters.
        String onBrickTopicTag = LumiTextUtils.truncate(Sharing.getTopicTags(brick, 1), 20 + 1);

        // Only users who reacted from Twitter are candidates, because the chosen user is mentioned
        // by their Twitter screen name.
        final List<Reaction> reactions = filterTwitterReactions(brick.getReactions());

        // Prefer the first reacting user who is not a stranger.
        final User chosenUser;
        // The first reacting user is kept as a fallback and is replaced by the first user who is
        // not a stranger. For example, [stranger A, stranger B, known C] gives C, and an
        // all-stranger list gives A. An empty list leaves the user null.
        if (reactions == null) {
            chosenUser = null;
        } else {
            User user = null;
            for (Reaction reaction : reactions) {
                if (user == null || !reaction.user.stranger) {
                    user = reaction.user;
                }
                if (!user.stranger) {
                    break;
                }
            }
            chosenUser = user;
        }

        String otherHandleText =
                chosenUser != null ? ("@" + chosenUser.twitterScreenName) : " ";
        String shareUrl = Sharing.getBrickDetail(brick);
        String message = activity.getString(R.string.share_at_screen_name, screenName, headline, onBrickTopicTag, shareUrl, otherHandleText);
        launchTweetComposer(activity, 102, message);
        Sharing.trackShare(Analytics.Category.Social, Analytics.Action.ShareAtInvoked, "twitter", brick);
    }



    /**
     * Keeps the original order, and a null list stays null instead of becoming empty.
     */
    private static List<Reaction> filterTwitterReactions(@Nullable List<Reaction> reactions) {
        final List<Reaction> filteredReactions;
        if (reactions == null) {
            filteredReactions = null;
        } else {
            filteredReactions = new ArrayList<>(reactions.size());
            for (Reaction reaction : reactions) {
                if (reaction.user.source == User.Source.REACTION_EXTERNAL_TWITTER) {
                    filteredReactions.add(reaction);
                }
            }
        }
        return filteredReactions;
    }

    /**
     * The request code decides which branch of onShareResult fires when the composer returns.
     */
    private static void launchTweetComposer(Activity activity, int requestCode, String message) {
        Intent intent = new TweetComposer.Builder(activity).text(message).createIntent();
        activity.startActivityForResult(intent, requestCode);
    }

    public static void onShareResult(int requestCode, int resultCode) {
        // On success, code 101 logs a reply sent and 102 logs a share-at sent; other codes,
        // including the invite code 100, are ignored here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                LumiApplication app = LumiApplication.getInstance();
                Analytics.eventTracker(app.getTracker(), Analytics.Category.Social, Analytics.Action.TweetReplySent, "twitter").setValue(1L).send();
            } else if (requestCode == 102) {
                LumiApplication app = LumiApplication.getInstance();
                Analytics.eventTracker(app.getTracker(), Analytics.Category.Social, Analytics.Action.ShareAtSent, "twitter").setValue(1L).send();
            }
        }
    }
}
