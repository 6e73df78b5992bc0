/*
 * Opens the social timeline screen on top of SwipeContainerActivity. Each onCreate, a recreation
 * included, marks the timeline as visited in the preferences. When the launching intent's action
 * is OPEN_COMMENT_NOTIFICATION, it opens that comment notification. The bricks come from the
 * customiser that createCustomiser returns.
 */
package done.lumi.activity.swipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import done.lumi.fragment.bricklist.BrickListCustomiser;
import done.lumi.fragment.bricklist.SocialBrickListCustomiser;
import done.lumi.preferences.LumiPreferences;

/**
 * The social timeline, the stories the people the user follows liked, as cards.
 */
public class SocialActivity extends SwipeContainerActivity {

    /**
     * The action is package-private, so only code in this package can build intents that open a
     * comment notification on arrival.
     */
    static final String OPEN_COMMENT_NOTIFICATION = "done.lumi.activity.swipe.SocialActivity.OPEN_COMMENT_NOTIFICATION";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SocialActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LumiPreferences.forContext(this).markSocialTimelineVisited();
        if (OPEN_COMMENT_NOTIFICATION.equals(getIntent().getAction())) {
            openCommentNotification(getIntent());
        }
    }

    @Override
    protected BrickListCustomiser createCustomiser() {
        return new SocialBrickListCustomiser(this, this);
    }
}
