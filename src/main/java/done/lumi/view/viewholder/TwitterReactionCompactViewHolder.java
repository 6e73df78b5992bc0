/*
 * Compact row for one reaction that shows the reacting user's name and avatar. A tap opens a
 * Twitter reply to that user's screen name about the brick given at construction.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.View;

import done.lumi.api.data.Brick;
import done.lumi.api.data.Reaction;
import done.lumi.utils.AvatarImageLoader;
import done.lumi.utils.TwitterUtils;

/**
 * Compact row for a Twitter reaction; clicking it opens a tweet to the reacting user about the brick.
 */
public class TwitterReactionCompactViewHolder extends PersonCompactViewHolder {

    private final Brick brick;

    @Override
    public void bind(Object obj) {
        bindReaction((Reaction) obj);
    }

    public void bindReaction(final Reaction reaction) {
        // The listener is set again on each bind, so a recycled row acts on the reaction it
        // currently shows.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReactionClick(reaction, view);
            }
        });

        nameView.setText(reaction.user.name);

        // Loads the avatar using the API object owned by this holder.
        AvatarImageLoader.loadAvatarForUser(avatarView, reaction.user, api);
    }

    private void onReactionClick(Reaction reaction, View view) {
        TwitterUtils.replyViaTwitter(getActivity(), reaction.user.twitterScreenName, brick);
    }

    public TwitterReactionCompactViewHolder(View view, Activity activity, Brick brick) {
        // Uses the two-argument super, so no ImageManager is passed.
        super(view, activity);
        this.brick = brick;
    }
}
