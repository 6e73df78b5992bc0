/*
 * Orders the apps that can receive a share and builds the ACTION_SEND intent for the one the user
 * picks. priorityComparator ranks packages by the appPriorities table, and queryExportedActivities
 * lists the candidate activities. shareToApp shapes the text for each known package and then
 * launches that exact activity. For Twitter, getTweetUrl picks a reaction tweet whose link is
 * appended to the tweet.
 */
package done.lumi.sharing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.Nullable;
import android.text.Html;

import done.lumi.R;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes care of generating the right intent for sharing to the given app.
 */
public final class ShareApps {
    /**
     * Share ranking by package name: higher numbers sort first, and any package not listed counts
     * as 0. Packages with the same number tie and fall back to label order.
     */
    static final Map<String, Integer> appPriorities = new HashMap<>();

    static {
        appPriorities.put("com.facebook.katana", 7);
        appPriorities.put("com.twitter.android", 6);
        appPriorities.put("com.google.android.apps.plus", 5);
        appPriorities.put("com.google.android.gm", 4);
        appPriorities.put("com.google.android.apps.inbox", 4);
        appPriorities.put("com.android.email", 4);
        appPriorities.put("com.microsoft.office.outlook", 4);
        appPriorities.put("com.yahoo.mobile.client.android.mail", 4);
        appPriorities.put("ru.mail.mailapp", 4);
        appPriorities.put("com.whatsapp", 3);
        appPriorities.put("com.google.android.apps.messaging", 2);
        appPriorities.put("com.android.mms", 2);
        appPriorities.put("com.tumblr", 1);
    }

    /**
     * Sorts apps by descending priority, then by label.
     */
    public static Comparator<ResolveInfo> priorityComparator(PackageManager pm) {
        return (a, b) -> compareApps(pm, a, b);
    }

    private static int compareApps(PackageManager pm, ResolveInfo a, ResolveInfo b) {
        String appA = a.activityInfo.packageName;
        String appB = b.activityInfo.packageName;

        int pa = appPriorities.containsKey(appA) ? appPriorities.get(appA) : 0;
        int pb = appPriorities.containsKey(appB) ? appPriorities.get(appB) : 0;

        // Subtracting a from b puts higher priorities first. Facebook (7) against WhatsApp (3)
        // gives 3 - 7 = -4, so Facebook sorts ahead. Priorities here run from 0 to 7, so the
        // subtraction cannot overflow.
        int priorityDiff = pb - pa;
        if (priorityDiff == 0) {
            // Equal priorities compare labels ignoring case, and each label is loaded from the
            // PackageManager on every comparison.
            return a.loadLabel(pm).toString().compareToIgnoreCase(b.loadLabel(pm).toString());
        } else {
            return priorityDiff;
        }
    }

    public static List<ResolveInfo> queryExportedActivities(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);

        List<ResolveInfo> shareApps = new ArrayList<>(resInfos.size());

        // Keep only activities that are exported
        for (ResolveInfo resInfo : resInfos) {
            // Only exported activities can be started by this app with an explicit component,
            // which is how shareToApp launches them.
            if (resInfo.activityInfo.exported) {
                shareApps.add(resInfo);
            }
        }

        return shareApps;
    }

    /**
     * Shares the given brick with the given activity.
     */
    public static void shareToApp(Context context, Brick brick, ActivityInfo activityInfo) {
        String appPackageName = activityInfo.packageName;
        String brickDetail = Sharing.getBrickDetail(brick);
        ComponentName name = new ComponentName(activityInfo.packageName, activityInfo.name);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        // Known packages get text shaped for that app. Every other package falls back to the
        // generic brick intent from Sharing, which carries its subject and the DISCOVER_HASH
        // extra.
        switch (appPackageName) {
            case "com.facebook.katana":
                intent.putExtra(Intent.EXTRA_TEXT, brickDetail);
                intent.setType("text/plain");
                break;
            case "com.twitter.android":
                // This can be null when no suitable reaction tweet exists; TweetBuilder then
                // reserves room for one link instead of two.
                String suggestedReaction = getDefaultTweetUrl(brick);
                String tweet = TweetBuilder.buildTweet(
                        brick.getTitle(),
                        brickDetail,
                        Sharing.getTopicTags(brick, 1),
                        suggestedReaction);
                intent.putExtra(Intent.EXTRA_TEXT, tweet);
                intent.setType("text/plain");
                break;
            case "com.whatsapp":
                intent.putExtra(Intent.EXTRA_TEXT,
                        context.getString(R.string.whatsapp_text, brick.getTitle(), brickDetail));
                intent.setType("text/plain");
                break;
            case "com.android.email":
            case "com.google.android.gm":
                // These two email apps get HTML built from email_text with the link before the
                // title, while Inbox below gets plain email_text_plain with the title first.
                String emailBody = context.getString(R.string.email_text, brickDetail, brick.getTitle());
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject));
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
                intent.setType("text/html");
                break;
            case "com.google.android.apps.inbox":
                emailBody = context.getString(R.string.email_text_plain, brick.getTitle(), brickDetail);
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject));
                intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                intent.setType("text/plain");
                break;
            case "done.lumi":
                // The app's own activity receives only the brick id, with no share text.
                intent.putExtra("done.lumi.intent.extra.DISCOVER_HASH", brick.getId());
                intent.setType("text/plain");
                break;
            default:
                intent = Sharing.buildBrickIntent(context, brick);
                break;
        }

        // Launch the chosen activity directly
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Setting the component makes the intent explicit, so it goes straight to the chosen
        // activity without a chooser.
        intent.setComponent(name);
        context.startActivity(intent);
    }

    @Nullable
    private static Reaction findReactionByUser(Brick brick, String user) {
        List<Reaction> reactions = brick.getReactions();
        if (reactions != null) {
            for (Reaction reaction : reactions) {
                // A reaction matches only when it has a tweet id and its author's Twitter screen
                // name equals user exactly; the first such reaction in list order wins.
                boolean matchesUser = reaction.user.twitterScreenName != null && reaction.user.twitterScreenName.equals(user);
                boolean hasTwitterId = reaction.twitterId != null;

                if (hasTwitterId && matchesUser) {
                    return reaction;
                }
            }
        }

        return null;
    }

    @Nullable
    public static String getTweetUrl(Brick brick, @Nullable String mustRetweetUser) {
        List<Reaction> reactions = brick.getReactions();
        if (reactions == null) {
            return null;
        }

        Reaction target;

        // With no required user, the candidates are reactions from external Twitter users that
        // carry a tweet id.
        if (mustRetweetUser == null) {
            List<Reaction> twitterReactions = new ArrayList<>();

            for (Reaction reaction : reactions) {
                if (reaction.user.source == User.Source.REACTION_EXTERNAL_TWITTER && reaction.twitterId != null) {
                    twitterReactions.add(reaction);
                }
            }

            // Collections.sort is stable, so after this sort non-strangers come first and each
            // group keeps its original order.
            Collections.sort(twitterReactions, (a, b) -> compareReactionFlags(a, b));

            target = null;

            // Return first reaction
            for (Reaction reaction : twitterReactions) {
                if (reaction.twitterId != null) {
                    target = reaction;
                    break;
                }
            }
        } else {
            target = findReactionByUser(brick, mustRetweetUser);
        }

        if (target == null) {
            return null;
        } else {
            return "https://twitter.com/" + target.user.twitterScreenName + "/status/" + target.twitterId;
        }
    }

    private static int compareReactionFlags(Reaction a, Reaction b) {
        // Maps a stranger to 1 and a non-stranger to 0, so the result is -1, 0 or 1 and
        // non-strangers sort first.
        return (a.user.stranger ? 1 : 0) - (b.user.stranger ? 1 : 0);
    }

    @Nullable
    public static String getDefaultTweetUrl(Brick brick) {
        return getTweetUrl(brick, null);
    }
}
