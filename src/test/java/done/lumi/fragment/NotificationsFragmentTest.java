/*
 * Robolectric test of the notifications drawer inside MainActivity, with alice signed in by the
 * rule. It waits for the drawer's RecyclerView to lay out the two seeded rows and checks the
 * fields that the comment row and the like row each show. It then checks that tapping the comment
 * row starts ReaderActivity with that row's page in the "brick" extra.
 */
package done.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.activity.ReaderActivity;
import done.lumi.activity.swipe.MainActivity;
import done.lumi.api.data.Brick;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notifications drawer of the swipe reader. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    /**
     * Signs in alice before each test, so MainActivity opens already signed in.
     */
    @Rule
    public final AppStart start = new AppStart("alice");

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void commentsAndLikesOnTheUsersPagesAreListedAndOneOpensItsPage() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notification_drawer).findViewById(R.id.recycler_view);
        // getChildCount counts the rows laid out on screen, which here must equal the two seeded
        // activities.
        AppStart.waitFor(() -> list.getChildCount() == 2);
        // Newest first: Bob's comment on the comet page Alice liked, then his like of it.
        View comment = list.getChildAt(0), like = list.getChildAt(1);
        assertEquals("Bob Okafor", text(comment, R.id.user_name));
        assertEquals(activity.getString(R.string.activity_comment_action), text(comment, R.id.activity_action));
        assertEquals("Saw it from the pier last night.", text(comment, R.id.comment));
        assertEquals("Comet visible to the naked eye this week", text(comment, R.id.title));
        assertEquals(activity.getString(R.string.like_activity_action), text(like, R.id.activity_action));
        // A like carries no comment text, so its comment view is hidden rather than shown empty.
        assertEquals(View.GONE, like.findViewById(R.id.comment).getVisibility());

        comment.performClick();
        // A lambda cannot assign a local variable, so the intent found is kept in an
        // AtomicReference.
        AtomicReference<Intent> opened = new AtomicReference<>();
        AppStart.waitFor(() -> {
            // Each poll drains every intent started so far and keeps the one aimed at
            // ReaderActivity, because the tap may start other activities as well.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (ReaderActivity.class.getName().equals(next.getComponent().getClassName())) {
                    opened.set(next);
                }
            }
            return opened.get() != null;
        });
        // The opened page must be the one the commented row refers to.
        assertEquals("p13", ((Brick) opened.get().getParcelableExtra("brick")).getId());
    }
}
