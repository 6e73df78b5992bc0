/*
 * Shows avatars in an AvatarImageView: each entry point first loads the default avatar
 * placeholder, then sets or clears a badge, then starts an asynchronous load and stores what that
 * load returns in the view's tag. User avatars go through LumiApi.getAvatarForUser. On success the
 * bitmap is put into the view; on failure the error is logged as a warning. Contact avatars run a
 * ContactAvatarLoaderTask on the AsyncTask thread pool, which looks up a contact by email or phone
 * number and yields its photo thumbnail Uri. Twitter avatars go through ImageManager.displayImage.
 */
package done.lumi.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;

import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.Reaction.Action;
import done.lumi.api.data.User;
import done.lumi.api.data.User.Source;
import done.lumi.api.requests.AvatarRequest;
import done.lumi.api.requests.AvatarRequest.AvatarResult;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.AvatarImageView;
import done.lumi.layout.AvatarImageView.BadgeType;
import done.lumi.api.contacts.Contact;
import done.lumi.layout.AsyncRoundedImageView;
import android.net.Uri;
import done.lumi.api.contacts.ContactManager;

public class AvatarImageLoader extends AsyncImageLoader {

    public static void setTwitterAvatar(AvatarImageView avatarView, String avatarUrl, ImageManager imageManager) {
        loadPlaceholder(avatarView, R.drawable.avatar_default);

        avatarView.setBadge(AvatarImageView.BadgeType.TWITTER);

        // With a null or empty URL nothing is loaded, so the placeholder and the Twitter badge
        // stay.
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            avatarView.setTag(imageManager.displayImage(avatarUrl, avatarView));
        }
    }

    public static void loadPhoneNumberAvatar(Context context, AvatarImageView avatarView, String phoneNumber, boolean showSmsBadge) {
        loadPlaceholder(avatarView, R.drawable.avatar_default);
        if (showSmsBadge) {
            avatarView.setBadge(AvatarImageView.BadgeType.SMS);
        } else {
            avatarView.setBadge(null);
        }

        // The AvatarImageView is passed where the task expects an AsyncRoundedImageView.
        AvatarImageLoader.PhoneNumberContactAvatarLoaderTask task =
                new AvatarImageLoader.PhoneNumberContactAvatarLoaderTask(context, phoneNumber, avatarView);
        // executeOnExecutor returns the task itself, so the tag holds the running task. The thread
        // pool lets several contact lookups run in parallel instead of queuing on AsyncTask's
        // serial executor.
        avatarView.setTag(task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    public static void loadEmailAvatar(Context context, AvatarImageView avatarView, String email, boolean showEmailBadge) {
        loadPlaceholder(avatarView, R.drawable.avatar_default);
        if (showEmailBadge) {
            avatarView.setBadge(AvatarImageView.BadgeType.EMAIL);
        } else {
            avatarView.setBadge(null);
        }

        AvatarImageLoader.EmailContactAvatarLoaderTask task =
                new AvatarImageLoader.EmailContactAvatarLoaderTask(context, email, avatarView);
        avatarView.setTag(task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    public static void loadReactionAvatar(AvatarImageView avatarView, Reaction reaction, LumiApi api) {
        loadAvatar(avatarView, reaction.user, reaction.action, api);
    }

    public static void loadDefaultAvatar(AvatarImageView avatarView, LumiApi api) {
        loadAvatar(avatarView, new User(0, "", true), null, api);
    }

    public static void loadAvatarById(AvatarImageView avatarView, int avatarUserId, LumiApi api) {
        loadAvatar(avatarView, new User(avatarUserId, ""), null, api);
    }

    public static void loadAvatarForUser(AvatarImageView avatarView, User user, LumiApi api) {
        loadAvatar(avatarView, user, null, api);
    }

    public static void loadAvatar(AvatarImageView avatarView, User user, Reaction.Action action, LumiApi api) {
        loadPlaceholder(avatarView, R.drawable.avatar_default);

        AvatarImageView.BadgeType badge;
        // A Twitter source wins over any reaction action. Any non-null action other than LIKE gets
        // SKIP. With neither, the badge is null, which clears a badge left by an earlier bind of
        // the same view.
        if (user.source == User.Source.REACTION_EXTERNAL_TWITTER) {
            badge = AvatarImageView.BadgeType.TWITTER;
        } else if (action != null) {
            badge = action == Reaction.Action.LIKE ? AvatarImageView.BadgeType.LIKE
                    : AvatarImageView.BadgeType.SKIP;
        } else {
            badge = null;
        }

        avatarView.setBadge(badge);

        // The callbacks capture avatarView, so the result lands in whichever view started the
        // request. The result is cast to AvatarResult before use.
        avatarView.setTag(api.getAvatarForUser(user,
                result -> setAvatarResult(avatarView, (AvatarRequest.AvatarResult) result),
                error -> logAvatarError(error)));
    }

    private static void setAvatarResult(AvatarImageView avatarView, AvatarRequest.AvatarResult result) {
        avatarView.setImageBitmap(result.bitmap);
    }

    /**
     * Only logs, under the tag "AvatarImageLoader"; the view keeps the placeholder loaded before
     * the request.
     */
    static void logAvatarError(VolleyError error) {
        Log.w("AvatarImageLoader", error);
    }

    static class EmailContactAvatarLoaderTask extends AvatarImageLoader.ContactAvatarLoaderTask {
        private String email;

        public EmailContactAvatarLoaderTask(Context context, String email, AsyncRoundedImageView imageView) {
            super(context, imageView);
            this.email = email;
        }

        @Override
        protected Contact getContact() {
            return this.contactManager.findByEmail(this.email);
        }
    }

    static class PhoneNumberContactAvatarLoaderTask extends AvatarImageLoader.ContactAvatarLoaderTask {
        private String phoneNumber;

        public PhoneNumberContactAvatarLoaderTask(Context context, String phoneNumber, AsyncRoundedImageView imageView) {
            super(context, imageView);
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected Contact getContact() {
            return this.contactManager.findByPhone(this.phoneNumber);
        }
    }

    /**
     * Subclasses supply only the contact lookup; getUri turns that contact into a photo thumbnail
     * Uri for the drawable-loading base task.
     */
    abstract static class ContactAvatarLoaderTask extends AsyncDrawableLoaderTask {
        protected ContactManager contactManager;

        public ContactAvatarLoaderTask(Context context, AsyncRoundedImageView imageView) {
            super(context, imageView);
            // Each task builds its own ContactManager from the context it was given.
            this.contactManager = new ContactManager(context);
        }

        @Override
        protected Uri getUri() {
            Uri uri = null;
            Contact contact = getContact();
            // The Uri stays null when no contact matches, when the contact has no photo, or when
            // it has no thumbnail Uri.
            if (contact != null) {
                Uri thumbnailUri = contact.getPhotoThumbnailUri();
                if (contact.hasPhoto() && thumbnailUri != null) {
                    uri = thumbnailUri;
                }
            }
            return uri;
        }

        /**
         * Called from getUri; returns null when no contact matches.
         */
        protected abstract Contact getContact();
    }
}
