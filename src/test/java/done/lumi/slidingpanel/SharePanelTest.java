/*
 * Robolectric tests of the share sheet in the panel under a page for "alice", opened through
 * SlidingPanelTest.openPage. The tests find share targets by their visible text with a recursive
 * view search, click them, and check the started intent, tracker hits and the on-disk event queue.
 * One test goes through three targets in turn: the app itself, the system chooser and a suggested
 * Twitter friend. The other builds a Twitter reaction row directly and checks the reply it starts.
 */
package done.lumi.slidingpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.squareup.tape.QueueFile;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.ShareUrlActivity;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.User;
import done.lumi.view.viewholder.PersonCompactViewHolder;
import done.lumi.view.viewholder.TwitterReactionCompactViewHolder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share sheet of the panel under a page. */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {
    @Rule
    public final AppStart start = new AppStart("alice");

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text equals the given string, or null when none does.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits for a start and then takes it, so each call uses up one intent and the next call sees
     * the following one.
     */
    private static Intent started(Activity activity) {
        AppStart.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Counts the entries in the tape QueueFile named "events" in the app's files directory; an
     * IOException is rethrown unchecked so lambdas can call this.
     */
    private static int queuedEvents() {
        try {
            return new QueueFile(new File(LumiApplication.getInstance().getFilesDir(), "events")).size();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void anAppTheShareButtonAndATwitterFriendEachGetThePage() {
        // Alice has connected Twitter, so the people she follows there are suggested.
        AppStart.<Boolean>answer((api, ok, error) -> api.attachTwitter("tok", "secret", ok, error));
        // Tapping the first likes tab and drawing frames opens the panel, so the share list gets
        // laid out.
        Activity activity = SlidingPanelTest.openPage("p13");
        activity.findViewById(R.id.likes_tab_1).performClick();
        SlidingPanelTest.drawFrames(activity, 1000);
        View list = activity.findViewById(R.id.share_list);
        AppStart.waitFor(() -> viewWithText(list, "Dana Reyes") != null);
        assertEquals(View.VISIBLE, list.getVisibility());

        // The app itself takes shared links, so it is one of the targets.
        viewWithText(list, activity.getString(R.string.app_name)).performClick();
        Intent sent = started(activity);
        assertEquals(ShareUrlActivity.class.getName(), sent.getComponent().getClassName());
        // The page goes to ShareUrlActivity as its hash in this extra.
        assertEquals("p13", sent.getStringExtra("done.lumi.intent.extra.DISCOVER_HASH"));
        Tracker tracker = LumiApplication.getInstance().getTracker();
        Map<String, String> hit = tracker.getHits().get(tracker.getHits().size() - 1);
        // The last tracker hit is labelled with the package of the chosen target.
        assertEquals("done.lumi", hit.get("label"));
        // The share to the app writes one event to the queue file, asynchronously.
        AppStart.waitFor(() -> queuedEvents() == 1);

        activity.findViewById(R.id.expanded_share).performClick();
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is the quoted title, a hashtag and the page
        // link.
        assertEquals("\u201cComet visible to the naked eye this week\u201d \n#Science https://site-one.example/p/p13",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        View friend = viewWithText(list, "Dana Reyes");
        // The matched TextView sits inside the row, so the walk climbs to the RecyclerView's
        // direct child, the view that handles the click.
        while (!(friend.getParent() instanceof RecyclerView)) {
            friend = (View) friend.getParent();
        }
        friend.performClick();
        Intent tweet = started(activity);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("@danareyes Comet visible"));
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("https://site-one.example/p/p13"));
    }

    @Test
    public void aTwitterReactionRowRepliesToThatPersonAboutThePage() {
        Activity activity = SlidingPanelTest.openPage("p13");
        Brick brick = AppStart.answer((api, ok, error) -> api.getBrick("p13", ok, error));
        // A user with id -1 and a screen name is all the row needs to address the reply.
        User dana = new User(-1, "Dana Reyes");
        dana.twitterScreenName = "danareyes";
        TwitterReactionCompactViewHolder row = new TwitterReactionCompactViewHolder(
                PersonCompactViewHolder.inflate(activity.getLayoutInflater(), null), activity, brick);

        // Binding a like reaction and then clicking the row starts a send intent whose text begins
        // with the mention.
        row.bind(new Reaction(dana, Reaction.Action.LIKE));
        row.itemView.performClick();

        assertTrue(started(activity).getStringExtra(Intent.EXTRA_TEXT).startsWith("@danareyes Comet visible"));
    }
}
