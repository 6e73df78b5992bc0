/*
 * Share row holding Twitter and Facebook buttons; each button shares through MassInviter and then
 * sends a Virality InviteAll analytics event with the button name as label and a value of 1.
 */
package done.lumi.findfriends;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.view.viewholder.RecyclingViewHolder;

public class InviteTwitterFacebookViewHolder extends RecyclingViewHolder<Void> {

    public static View inflateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.vh_twitter_facebook, parent, false);
    }

    public InviteTwitterFacebookViewHolder(View view, Activity activity) {
        super(view, activity);
        Button twitterButton = (Button) view.findViewById(R.id.twitter_button);
        Button facebookButton = (Button) view.findViewById(R.id.facebook_button);

        // The tracker is fetched once per holder and captured by both listeners.
        final Tracker tracker = LumiApplication.getInstance().getTracker();

        twitterButton.setOnClickListener(btn -> onTwitterClicked(activity, tracker, btn));
        facebookButton.setOnClickListener(btn -> onFacebookClicked(activity, tracker, btn));
    }

    /**
     * Static, so the listeners need only the activity and tracker captured in the constructor.
     */
    static void onTwitterClicked(Activity activity, Tracker tracker, View btn) {
        MassInviter.shareViaTwitter(activity);
        Analytics.eventTracker(tracker, Analytics.Category.Virality, Analytics.Action.InviteAll, "twitter-button", 1L).send();
    }

    static void onFacebookClicked(Activity activity, Tracker tracker, View btn) {
        MassInviter.shareViaFacebook(activity);
        Analytics.eventTracker(tracker, Analytics.Category.Virality, Analytics.Action.InviteAll, "facebook-button", 1L).send();
    }

    @Override
    public void bindVoid(Void value) { }
}
