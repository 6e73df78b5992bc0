/*
 * Changes the notification row for comments: the avatar is the plain user avatar whatever the
 * action, and the action text is a fixed comment label. The brick section adds the comment text
 * under the title and image.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.View;

import done.lumi.LumiTextUtils;
import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.data.LumiNotification;
import done.lumi.api.data.User;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.utils.AvatarImageLoader;

public class NotificationCommentViewHolder extends NotificationViewHolder {
    public NotificationCommentViewHolder(View itemView, LumiApi api, Activity activity,
            ImageManager imageManager) {
        super(itemView, api, activity, imageManager);
    }

    @Override
    protected void bindAvatar(User user, LumiNotification.Action action) {
        avatarView.setVisibility(View.VISIBLE);

        AvatarImageLoader.loadAvatarForUser(avatarView, user, api);
    }

    @Override
    protected void bindAction(LumiNotification.Action action) {
        actionView.setText(R.string.activity_comment_action);
    }

    @Override
    protected void bindBrick(LumiNotification.LikeNotification notification) {
        super.bindBrick(notification);

        // bind passes every notification here, so this holder must only receive
        // CommentNotification data or the cast fails. The comment is cut by ellipsize with a limit
        // of 150.
        LumiNotification.CommentNotification rec = (LumiNotification.CommentNotification) notification;
        commentView.setText(LumiTextUtils.ellipsize(rec.comment, 150));
        commentView.setVisibility(View.VISIBLE);
    }
}
