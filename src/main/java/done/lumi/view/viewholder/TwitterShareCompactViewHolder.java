/*
 * Compact row for a Twitter invite suggestion that shows its name and avatar. A tap starts a
 * Twitter share addressed to the suggestion's handle about the brick given at construction. The
 * suggestion carries no User, so binding builds one from its handle for avatar loading.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.View;

import done.lumi.api.data.Brick;
import done.lumi.api.data.User;
import done.lumi.api.data.UserSuggestions.TwitterInviteSuggestion;
import done.lumi.utils.AvatarImageLoader;
import done.lumi.utils.TwitterUtils;

public class TwitterShareCompactViewHolder extends PersonCompactViewHolder {

    private final Brick brick;

    public TwitterShareCompactViewHolder(View view, Activity activity, Brick brick) {
        super(view, activity);
        this.brick = brick;
    }

    @Override
    public void bind(Object obj) {
        bindSuggestion((TwitterInviteSuggestion) obj);
    }

    public void bindSuggestion(final TwitterInviteSuggestion inviteSuggestion) {
        // Set again on each bind so a recycled row targets the suggestion it now shows.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInviteClick(inviteSuggestion, view);
            }
        });

        nameView.setText(inviteSuggestion.getName());

        // The User is built from the handle alone with id -1. The Twitter screen name and the
        // REACTION_EXTERNAL_TWITTER source are set on it so the avatar loader gets the same kind
        // of input it gets for reaction rows.
        User user = new User(-1, inviteSuggestion.handle, false);
        user.twitterScreenName = inviteSuggestion.handle;
        user.source = User.Source.REACTION_EXTERNAL_TWITTER;
        AvatarImageLoader.loadAvatarForUser(avatarView, user, api);
    }

    private void onInviteClick(TwitterInviteSuggestion inviteSuggestion, View view) {
        // Unlike a reaction row's reply, this shares at the handle, using the activity from the
        // superclass.
        TwitterUtils.shareAtViaTwitter(getActivity(), inviteSuggestion.handle, brick);
    }
}
