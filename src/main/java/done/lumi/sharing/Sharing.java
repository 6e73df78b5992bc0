/*
 * Builds share, email and SMS intents for bricks, profiles, feedback and plain text, and records
 * share analytics. Chooser-based shares pass through buildTextIntent, which makes an ACTION_SEND
 * text/plain intent, and then through startChooser. Direct email and SMS use ACTION_SENDTO and
 * start only when some app can handle them. Brick text is put together from the title, hashtags
 * made from the brick's visible topics, and the Lumi URL from getBrickDetail. trackShare sends a
 * counted analytics event and, when a brick is given, a PageSharedEvent for it.
 */
package done.lumi.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import done.lumi.LumiApplication;
import done.lumi.LumiTextUtils;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Topic;
import done.lumi.profile.ProfileManager;
import done.lumi.usage.PageSharedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class for sharing Lumi links/profiles/etc. via system share intent
 */
public class Sharing {
    private static void startChooser(Activity activity, Intent intent) {
        // Always wraps the intent in a chooser titled share_via, so the user picks the target each
        // time.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    public static void shareText(Activity activity, String text, String subject, Map<String, String> extras) {
        startChooser(activity, buildTextIntent(text, subject, extras));
    }

    public static void shareBrick(Activity activity, @NonNull Brick brick, String placement) {
        startChooser(activity, buildBrickIntent(activity, brick));
        // Tracking happens right after the chooser is started, whether or not the user then
        // completes the share.
        trackShare(Analytics.Category.Social, Analytics.Action.ShareInvoked, placement, brick);
    }

    public static void shareProfile(Activity activity, boolean isViewingOwnProfile, String username, String profileShareText, String profileUrl) {
        // A null or empty username is replaced with profileShareText, which then fills the
        // username slot in the other-profile strings.
        if (username == null || username.isEmpty()) {
            username = profileShareText;
        }

        String subject;
        String text;
        // The own-profile strings take only the URL; the other-profile strings also take the
        // username.
        if (isViewingOwnProfile) {
            subject = activity.getString(R.string.profile_self_subject);
            text = activity.getString(R.string.profile_self_text, profileUrl);
        } else {
            subject = activity.getString(R.string.profile_subject, username);
            text = activity.getString(R.string.profile_text, username, profileUrl);
        }

        startChooser(activity, buildTextIntent(text, subject, null));
        trackShare(Analytics.Category.Social, Analytics.Action.ShareProfileInvoked, isViewingOwnProfile ? "me" : "not me", null);
    }

    public static String getProfileShareText(Context context, String profileName) {
        return context.getString(R.string.share_profile_text, profileName);
    }

    /**
     * brick may be null, as it is when shareProfile calls this; then only the analytics event is
     * sent.
     */
    public static void trackShare(Analytics.Category category, Analytics.Action action, String placement, Brick brick) {
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), category, action, placement).setValue(1L).send();

        if (brick != null) {
            PageSharedEvent event = new PageSharedEvent(brick.getId());
            LumiApplication.getInstance().getEventAnalytics().track(event);
        }
    }

    private static Intent buildTextIntent(String text, String subject, Map<String, String> extras) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // Extras are put after text and subject, so an extra with the same key replaces them; a
        // null map adds nothing.
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }

        intent.setType("text/plain");
        return intent;
    }

    public static Intent buildBrickIntent(Context context, @NonNull Brick brick) {
        String text = buildBrickShareText(brick);
        String subject = getBrickShareSubject(context, brick);

        Map<String, String> extras = new HashMap<>();
        // Carries the brick id under DISCOVER_HASH so a receiving Lumi activity can identify the
        // brick.
        extras.put("done.lumi.intent.extra.DISCOVER_HASH", brick.getId());

        return buildTextIntent(text, subject, extras);
    }

    public static void shareFeedback(Activity activity) {
        sendFeedback(activity, null);
    }

    public static void sendFeedback(Activity activity, @Nullable Brick currentBrick) {
        sendEmail(activity, activity.getString(R.string.feedback_mail_address), activity.getString(R.string.help_goodies_feedback_button), buildFeedbackBody(currentBrick));
    }

    private static String buildFeedbackBody(@Nullable Brick currentBrick) {
        // The story line appears only when a brick is given; shareFeedback passes null, so it gets
        // no story line.
        String brickInfo = currentBrick != null ? "\nCurrent story: " + currentBrick.getUrl() : "";
        // Three leading newlines leave room for the user's message above the separator and the
        // device details.
        return "\n\n\n" +
                "==============================\n" +
                "Lumi for Android Version: 2.0.8\n" +
                "Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.PRODUCT + ")\n" +
                "Android version: " + Build.VERSION.RELEASE + "\n" +
                "User ID: " + ProfileManager.getCurrentProfile(LumiApplication.getContext()) + brickInfo;
    }

    public static String formatShareMessage(Context context, String publisher, String title) {
        // share_message_format receives the title first and the publisher second.
        return String.format(context.getString(R.string.share_message_format), title, publisher);
    }

    private static String buildBrickShareText(Brick brick) {
        String title = brick.getTitle();
        String detail = getBrickDetail(brick);

        // Example: title Hello with the single topic world news gives the quoted title, a space
        // and a newline, then #WorldNews, a space and the Lumi URL. With no topics, the second
        // line starts with a space.
        return "“" + title + "” \n" + getTopicTags(brick, 1) + " " + detail;
    }

    private static String getBrickShareSubject(Context context, Brick brick) {
        return context.getString(R.string.default_share_text, brick.getTitle());
    }

    public static String getTopicTags(Brick brick, int topics) {
        List<Topic> topicList = brick.getVisibleTopics();

        // Keeps at most the first topics entries; with no visible topics the result is an empty
        // string.
        if (topicList.size() > topics) {
            topicList = topicList.subList(0, topics);
        }

        List<String> tags = new ArrayList<>(topicList.size());
        for (Topic topic : topicList) {
            tags.add(toHashtag(topic.getDisplayName()));
        }

        return TextUtils.join(" ", tags);
    }

    public static void shareByEmail(Activity activity, String email, Brick brick) {
        String subject = activity.getString(R.string.email_subject);
        String emailBody = activity.getString(R.string.email_text_plain, brick.getTitle(), getBrickDetail(brick));
        sendEmail(activity, email, subject, emailBody);
        trackShare(Analytics.Category.Social, Analytics.Action.ShareAtInvoked, "email", brick);
    }

    public static void shareBySms(Activity activity, String number, Brick brick) {
        String smsBody = buildSmsBody(activity, brick);
        sendSms(activity, number, smsBody);
        trackShare(Analytics.Category.Social, Analytics.Action.ShareAtInvoked, "sms", brick);
    }

    private static String buildSmsBody(Context context, Brick brick) {
        // The title is cut to 48 by LumiTextUtils.ellipsize before it fills share_sms_format along
        // with the link.
        String xTitle = LumiTextUtils.ellipsize(brick.getTitle(), 48);
        return String.format(context.getString(R.string.share_sms_format), xTitle, getBrickDetail(brick));
    }

    public static void sendEmail(Activity activity, String email, String subject, CharSequence text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.setType("text/html");
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // If no installed app handles the mailto intent, nothing is started and the call returns
        // without any feedback.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static void sendSms(Activity activity, String number, String smsBody) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");

        // The smsto URI carries the number and the sms_body extra carries the text; as in
        // sendEmail, nothing starts if no app resolves it.
        intent.setData(Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", smsBody);

        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    private static String toHashtag(String originalTag) {
        // Capitalises the first letter of each word and joins the words, so "world news" becomes
        // "#WorldNews". An empty word, as from two spaces in a row, is skipped.
        String[] words = originalTag.split(" ");
        String tag = "";

        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            // Locale.US keeps the capitalisation independent of the device locale. A tag made only
            // of spaces yields just #.
            tag += word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1);
        }

        return '#' + tag;
    }

    /**
     * The brick's Lumi URL is the link used in every share text built here and in ShareApps.
     */
    public static String getBrickDetail(Brick brick) {
        return brick.getLumiUrl();
    }
}
