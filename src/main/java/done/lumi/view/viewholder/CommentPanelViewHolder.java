/*
 * Binds one comment into the comments panel and lets the reader delete their own comments. Bind
 * shows the author, time and text, shows the deleted label for hidden comments, and attaches a
 * long press only to the highlighted user's comments. A long press opens a one-item menu; a
 * successful delete hides the comment in place and tells the panel fragment.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import done.lumi.R;
import done.lumi.activity.ProfileActivity;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Comment;
import done.lumi.api.data.User;
import done.lumi.layout.AvatarImageView;
import done.lumi.slidingpanel.SlidingUpPanelFragment;
import done.lumi.utils.AvatarImageLoader;
import done.lumi.utils.BrickUtils;
import done.lumi.utils.Resources;

/**
 * One comment of the comments panel. Comments by the highlighted user (the reader) are shown on a
 * lighter background and can be deleted with a long press.
 */
public class CommentPanelViewHolder extends RecyclingViewHolder<Comment> {

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.vh_comment, parent, false);
    }

    private final LumiApi commentApi;
    private final LumiApi likesApi;
    private final SlidingUpPanelFragment fragment;
    private final Brick brick;
    /**
     * Comments whose userId equals this id are treated as the reader's own.
     */
    private final int highlightedUserId;

    private final AvatarImageView avatarView;
    private final TextView nameView;
    private final TextView timeView;
    private final TextView textView;
    private final TextView deletedLabel;

    public CommentPanelViewHolder(View view, Activity activity, LumiApi commentApi, LumiApi likesApi,
            SlidingUpPanelFragment fragment, Brick brick, int highlightedUserId) {
        super(view, activity);
        this.commentApi = commentApi;
        this.likesApi = likesApi;
        this.fragment = fragment;
        this.brick = brick;
        this.highlightedUserId = highlightedUserId;

        avatarView = (AvatarImageView) view.findViewById(R.id.comment_avatar);
        nameView = (TextView) view.findViewById(R.id.name);
        timeView = (TextView) view.findViewById(R.id.comment_time);
        textView = (TextView) view.findViewById(R.id.text);
        deletedLabel = (TextView) view.findViewById(R.id.comment_deleted_label);
    }

    @Override
    public void bind(final Comment comment) {
        // The User is built only from the comment's id and name, enough to load the avatar and
        // open the profile.
        final User user = new User(comment.userId, comment.userName);
        AvatarImageLoader.loadAvatarForUser(avatarView, user, likesApi);
        avatarView.setOnClickListener(v -> ProfileActivity.startWithUser(getActivity(), user));

        nameView.setText(comment.userName);
        timeView.setText(BrickUtils.formatTimeAgo(getActivity(), comment.date));
        textView.setText(comment.text);
        // A hidden comment shows the deleted label in place of its text.
        showDeleted(comment.isHidden());

        boolean own = comment.userId == highlightedUserId;
        // Own comments get the lighter background; others are set back to transparent so a
        // recycled row drops a previous highlight.
        itemView.setBackgroundColor(own ? Resources.getColor2(getActivity(), R.color.lumi_background_lighter) : Color.TRANSPARENT);
        // Passing null removes a long press left over from a recycled row of an own comment.
        itemView.setOnLongClickListener(own ? v -> showDeleteMenu(comment, v) : null);
    }

    private void showDeleted(boolean deleted) {
        textView.setVisibility(deleted ? View.GONE : View.VISIBLE);
        deletedLabel.setVisibility(deleted ? View.VISIBLE : View.GONE);
    }

    private boolean showDeleteMenu(final Comment comment, View view) {
        if (comment.isHidden()) {
            // An already deleted comment does not consume the long press.
            return false;
        }
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.getMenu().add(R.string.comment_delete);
        // The menu has a single entry, so any click on it deletes the comment.
        menu.setOnMenuItemClickListener(item -> deleteComment(comment));
        menu.show();
        return true;
    }

    private boolean deleteComment(final Comment comment) {
        commentApi.deleteComment(brick.getId(), comment.id,
                deleted -> onCommentDeleted(comment),
                this::onDeleteError);
        // Returns true at once; the outcome arrives later through the two callbacks.
        return true;
    }

    private void onCommentDeleted(Comment comment) {
        // Marking the comment hidden makes later binds of this row show the deleted label too.
        comment.setHidden(true);
        showDeleted(true);
        // The panel fragment is told which brick lost a comment.
        fragment.onCommentDeleted(brick);
    }

    private void onDeleteError(VolleyError error) {
        Log.w("CommentPanelViewHolder", "Cannot delete comment.", error);
        // A failed delete leaves the comment shown and only logs the error and shows a toast.
        Toast.makeText(getActivity(), R.string.comment_delete_error, Toast.LENGTH_SHORT).show();
    }
}
