/*
 * Binds one notification into a row with the acting user, time ago, action text and the brick's
 * title and image. bind clears old click listeners, then runs bindUser, bindAvatar, bindAction and
 * bindBrick in that order; subclasses override the last three to change a row's look. Tapping the
 * user area opens the profile. Tapping the row fetches the brick by page id through the API, opens
 * the reader only once it arrives, and shows a toast if the fetch fails.
 */
package done.lumi.view.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import done.lumi.R;
import done.lumi.activity.ProfileActivity;
import done.lumi.activity.ReaderActivity;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.LumiNotification;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.User;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.AvatarImageView;
import done.lumi.layout.BrickImageView;
import done.lumi.utils.AvatarImageLoader;
import done.lumi.utils.BrickUtils;
import done.lumi.utils.TypefaceUtils;
import done.lumi.utils.Views;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public static View inflateItemView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_user_activity, container, false);
    }

    /**
     * The same view passed to super, kept privately for setting the row click listener.
     */
    private final View itemView;
    private final Activity mActivity;

    protected final LumiApi api;
    protected final ImageManager imageManager;

    protected final ViewGroup userContainer;
    protected final TextView userNameView;
    protected final AvatarImageView avatarView;
    protected final TextView timeView;
    protected final TextView actionView;
    protected final TextView mTitleView;
    protected final TextView commentView;
    protected final BrickImageView brickImageView;
    protected final ViewGroup overlayContainer;

    public NotificationViewHolder(View itemView, LumiApi api, Activity activity,
            ImageManager imageManager) {
        super(itemView);

        this.itemView = itemView;
        this.api = api;
        this.mActivity = activity;
        this.imageManager = imageManager;

        userContainer = (ViewGroup) Views.findViewById(itemView, R.id.user_container);
        userNameView = (TextView) Views.findViewById(itemView, R.id.user_name);
        avatarView = (AvatarImageView) Views.findViewById(itemView, R.id.avatar);
        timeView = (TextView) Views.findViewById(itemView, R.id.time);
        actionView = (TextView) Views.findViewById(itemView, R.id.activity_action);
        mTitleView = (TextView) Views.findViewById(itemView, R.id.title);
        commentView = (TextView) Views.findViewById(itemView, R.id.comment);
        brickImageView = (BrickImageView) Views.findViewById(itemView, R.id.brick_image);
        overlayContainer = (ViewGroup) Views.findViewById(itemView, R.id.brick_image_container);

        // Applied once here, since the title view keeps its typeface across rebinds.
        TypefaceUtils.applyTypeface(mTitleView, TypefaceUtils.sourceSansSemiboldFont);
    }

    @SuppressLint("ShowToast")
    public void bind(LumiNotification data) {
        // Every notification is treated as a LikeNotification, so bind throws ClassCastException
        // for other kinds.
        LumiNotification.LikeNotification notification = (LumiNotification.LikeNotification) data;

        // The action text has no click listener after bind; userContainer gets a new one from
        // bindUser.
        actionView.setOnClickListener(null);
        userContainer.setOnClickListener(null);

        timeView.setText(BrickUtils.formatTimeAgo(mActivity, notification.date));
        timeView.setVisibility(View.VISIBLE);

        bindUser(notification.user);
        bindAvatar(notification.user, notification.action);
        bindAction(notification.action);
        bindBrick(notification);

        // Set last, after the hooks. The lambda holds this notification, so a recycled row fetches
        // the brick it now shows.
        itemView.setOnClickListener(v -> onBrickClick(notification, v));
    }

    private void onBrickClick(LumiNotification.LikeNotification notification, View view) {
        Listener<Brick> listener = brick -> openBrick(brick);
        ErrorListener errorListener = e -> onBrickError(notification, e);

        // The fetch runs through listeners, so nothing opens until the success listener fires with
        // the brick. A second tap before then starts another request.
        api.getBrick(notification.pageId, listener, errorListener);
    }

    final void openBrick(Brick brick) {
        ReaderActivity.launchForResult(mActivity, brick, null, null);
    }

    private void onBrickError(LumiNotification.LikeNotification notification, VolleyError e) {
        // Only the page id is logged, not the VolleyError itself.
        Log.w("NotificationViewHolder",
                "Failed to fetch brick with discover hash: " + notification.pageId);
        Toast.makeText(mActivity, R.string.brick_fetch_failed, Toast.LENGTH_SHORT).show();
    }

    private void bindUser(final User user) {
        userNameView.setText(user.name);
        userContainer.setOnClickListener(v -> onProfileClick(user, v));
    }

    final void onProfileClick(User user, View view) {
        ProfileActivity.startWithUser(mActivity, user);
    }

    protected void bindAction(LumiNotification.Action action) {
        // Any action other than LIKE gets the skip label.
        if (action == LumiNotification.Action.LIKE) {
            actionView.setText(R.string.like_activity_action);
        } else {
            actionView.setText(R.string.skip_activity_action);
        }
    }

    protected void bindAvatar(User user, LumiNotification.Action action) {
        avatarView.setVisibility(View.VISIBLE);

        // Notification actions map to reaction actions the same way: LIKE stays LIKE and every
        // other value becomes SKIP.
        Reaction.Action reactionAction = action == LumiNotification.Action.LIKE ? Reaction.Action.LIKE : Reaction.Action.SKIP;
        AvatarImageLoader.loadAvatar(avatarView, user, reactionAction, api);
    }

    protected void bindBrick(LumiNotification.LikeNotification notification) {
        mTitleView.setText(notification.pageTitle);

        // The boolean from bindUrl decides whether the image container is shown; when it is false,
        // the whole container is set to GONE.
        if (brickImageView.bindUrl(notification.pageImageUrl, imageManager, 1.0F)) {
            overlayContainer.setVisibility(View.VISIBLE);

            // No overlay icon is set for notification rows.
            brickImageView.setOverlayIcon(null);
        } else {
            overlayContainer.setVisibility(View.GONE);
        }
    }
}
