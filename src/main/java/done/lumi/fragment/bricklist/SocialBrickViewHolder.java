/*
 * Binds a social timeline row, showing who liked a brick, when it was recommended and the liker's
 * avatar before the base holder binds the brick itself. bind first normalises the reaction list,
 * then bindReactions sets the time and hands off to bindLikes, which picks the first and last
 * likers and fills the name, liked-by text and avatar. Because rows are recycled, click listeners
 * are reset on each bind.
 */
package done.lumi.fragment.bricklist;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import done.lumi.R;
import done.lumi.activity.ProfileActivity;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.User;
import done.lumi.layout.AvatarImageView;
import done.lumi.utils.AvatarImageLoader;
import done.lumi.utils.BrickUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SocialBrickViewHolder extends BrickViewHolder {

    private final ViewGroup userContainer;
    private final TextView nameView;
    private final AvatarImageView avatarView;
    private final TextView timeView;
    private final TextView likedByView;



    public SocialBrickViewHolder(View view, BrickListRecyclerAdapter adapter, Activity activity, ImageManager imageManager, TimelineType timelineType) {
        super(view, adapter, activity, imageManager, timelineType);
        userContainer = (ViewGroup) view.findViewById(R.id.user_container);
        nameView = (TextView) view.findViewById(R.id.name);
        avatarView = (AvatarImageView) view.findViewById(R.id.avatar);
        timeView = (TextView) view.findViewById(R.id.time);
        likedByView = (TextView) view.findViewById(R.id.liked_by);
    }

    @Override
    public void bind(Brick brick, Integer requestSource) {
        List<Reaction> reactions = brick.getReactions();
        if (reactions == null) {
            Log.w("BrickViewHolder", "Received null reactions!");
            // Missing reactions are treated as none, so the row shows no liker and its avatar is
            // hidden.
            reactions = Collections.emptyList();
        }
        for (Reaction reaction : reactions) {
            if (!reaction.user.me) {
                // Treat every reacting user other than the current one as followed
                reaction.user.following = true;
            }
        }
        bindReactions(brick, reactions);
        super.bind(brick, requestSource);
    }

    private void bindReactions(Brick brick, List<Reaction> reactions) {
        // Listeners from a previous brick bound to this recycled row are removed first, because
        // below they are only set when there are likers.
        likedByView.setOnClickListener(null);
        userContainer.setOnClickListener(null);
        Date time = BrickUtils.parseDate(brick.getDateRecommended());
        if (time == null) {
            // INVISIBLE rather than GONE keeps the time's space in the layout when the date cannot
            // be parsed.
            timeView.setVisibility(View.INVISIBLE);
        } else {
            timeView.setText(BrickUtils.formatTimeAgo(getActivity(), time));
            timeView.setVisibility(View.VISIBLE);
        }

        bindLikes(reactions);
    }

    private void bindLikes(List<Reaction> reactions) {
        User lastLiker = null;
        User firstLiker = null;

        boolean firstLike = true;
        for (Reaction reaction : reactions) {
            if (reaction.action == Reaction.Action.LIKE) {
                if (firstLike) {
                    firstLike = false;
                    firstLiker = reaction.user;
                }
                lastLiker = reaction.user;
            }
        }

        // The same user object, or no likes at all, leaves firstLiker null. For likes by users A,
        // B and C in order, C is shown as the name and A in the liked-by text; for a single like
        // by A, the default reaction text is shown.
        if (firstLiker == lastLiker) {
            firstLiker = null;
        }

        if (lastLiker != null) {
            final User finalLastLiker = lastLiker;
            nameView.setText(lastLiker.name);
            userContainer.setOnClickListener((v) -> onProfileClick(finalLastLiker, v));
            if (firstLiker == null) {
                likedByView.setText(R.string.lumi_default_like_reaction);
            } else {
                final User finalFirstLiker = firstLiker;
                Resources resources = getActivity().getResources();
                likedByView.setText(formatLikedBy(resources, firstLiker.name));
                likedByView.setOnClickListener(v -> openProfile(finalFirstLiker, v));
            }
        }

        // With no likes, lastLiker is null and the avatar is hidden.
        bindAvatar(lastLiker, Reaction.Action.LIKE);
    }

    final void onProfileClick(User user, View view) {
        ProfileActivity.startWithUser(getActivity(), user);
    }

    private void openProfile(User user, View view) {
        ProfileActivity.startWithUser(getActivity(), user);
    }

    @Override
    protected boolean hasAdapter() {
        return true;
    }

    private static CharSequence formatLikedBy(Resources resources, String name) {
        String base = resources.getString(R.string.liked_by);
        String nameFormatted = String.format(base, name);
        SpannableString spannable = new SpannableString(nameFormatted);
        // The highlight covers the name plus two characters. If the formatted text were "Sam's
        // pick", start is 0 and end is 0 + 3 + 2 = 5, colouring "Sam's" black.
        int start = nameFormatted.indexOf(name);
        int end = start + name.length() + "'s".length();
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void bindAvatar(User user, Reaction.Action action) {
        if (user != null) {
            // api comes from the base holder and is passed to the loader together with the LIKE
            // action.
            AvatarImageLoader.loadAvatar(avatarView, user, action, api);
            avatarView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty so that social rows bind no author from the base holder; the liker area fills
     * that role.
     */
    @Override
    protected void bindAuthor(Brick brick) {
        // Do nada
    }
}
