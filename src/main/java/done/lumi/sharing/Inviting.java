/*
 * Builds invite messages and hands them to other apps: a plain-text invite through the system
 * chooser, a personal email, or a personal SMS. Each of these is followed by an analytics event.
 * The email and SMS texts name the user's account only when ProfilePreferences says the profile is
 * not private. The email can also add a short list of saved stories. The actual sending goes
 * through the sendEmail and sendSms helpers inherited from Sharing.
 */
package done.lumi.sharing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Html;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.Brick;
import done.lumi.auth.LumiAuth;
import done.lumi.pageaction.SavedSyncDb;
import done.lumi.preferences.ProfilePreferences;
import done.lumi.utils.AndroidProfileUtils;
import done.lumi.utils.AndroidProfileUtils.AndroidProfile;

import java.util.List;

/**
 * Utility class for all things related to inviting friends to Lumi
 */
public class Inviting extends Sharing {
    public static void sendInviteChooser(Activity activity, Analytics.Category category) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.text_extra_invite_to_lumi));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_to_lumi));
        intent.setType("text/plain");

        // The event label is the app's own package name.
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), category, Analytics.Action.InvitePeople, activity.getPackageName()).send();

        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.invite_share_title)));
    }

    public static void sendEmailInvite(Activity activity, String body, String email) {
        Resources res = activity.getResources();

        // The sender's name is read from the device profile only when READ_CONTACTS is granted.
        // Without that permission, or without a primary name, the name is an empty string.
        AndroidProfile profile = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ? AndroidProfileUtils.getProfile(activity) : null;
        String name = profile != null && profile.getPrimaryName() != null ? profile.getPrimaryName() : "";
        String subject = res.getString(R.string.invite_to_lumi);
        String caption = res.getString(R.string.personal_invite_body_title);

        String brickInfo = "";
        SavedSyncDb savedSyncDb = LumiApplication.getInstance().getSavedSyncDb();

        if (savedSyncDb != null) {
            List<Brick> bricks = savedSyncDb.loadBricks(3, null);

            // The stories section is added only when at least three saved bricks come back; with
            // fewer it stays empty. Each brick becomes one line: a dash after a non-breaking
            // space, the title, and the Lumi URL.
            if (bricks.size() >= 3) {
                StringBuilder builder = new StringBuilder();

                for (Brick brick : bricks) {
                    builder.append("-&nbsp;").append(brick.getTitle()).append(' ').append(brick.getLumiUrl()).append('\n');
                }

                brickInfo = res.getString(R.string.personal_invite_stories, builder.toString());
            }
        }

        String accountInfo = "";

        if (!ProfilePreferences.forContext(activity).isPrivate()) {
            String accountName = LumiAuth.getLumiAccount(activity).getUsername(activity);
            accountInfo = String.format(res.getString(R.string.personal_invite_account_info), accountName);
        }

        // The five values fill personal_invite_body in this order: the caller's body, the account
        // line, the stories, the caption and the sender name.
        String emailBody = String.format(res.getString(R.string.personal_invite_body), body, accountInfo, brickInfo, caption, name);
        // Newlines become <br /> before HTML parsing, because Html.fromHtml would otherwise fold
        // them into spaces and the story lines would run together.
        sendEmail(activity, email, subject, Html.fromHtml(emailBody.replaceAll("\n", "<br />")));

        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Virality, Analytics.Action.InvitePersonal, "email").setValue(1L).send();
    }

    public static void sendSmsInvite(Activity activity, String number) {
        String smsBody = getInviteText(activity, R.string.personal_invite_sms, R.string.personal_invite_sms_private);
        sendSms(activity, number, smsBody);

        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Virality, Analytics.Action.InvitePersonal, "sms").setValue(1L).send();
    }

    /**
     * A private profile gets the private string with no arguments; otherwise the public string is
     * formatted with the account's username.
     */
    public static String getInviteText(Context context, int publicInviteStringRes, int privateInviteStringRes) {
        if (ProfilePreferences.forContext(context).isPrivate()) {
            return context.getString(privateInviteStringRes);
        } else {
            String accountName = LumiAuth.getLumiAccount(context).getUsername(context);
            return context.getString(publicInviteStringRes, accountName);
        }
    }
}
