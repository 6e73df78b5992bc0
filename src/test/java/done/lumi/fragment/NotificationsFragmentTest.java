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
import done.lumi.server.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notifications drawer of the swipe reader. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("alice", "alice-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void commentsAndLikesOnTheUsersPagesAreListedAndOneOpensItsPage() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle(1500);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notification_drawer).findViewById(R.id.recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // Newest first: Bob's comment on the comet page Alice liked, then his like of it.
        assertEquals(2, rows.size());
        assertEquals("Bob Okafor", text(rows.get(0), R.id.user_name));
        assertEquals(activity.getString(R.string.activity_comment_action), text(rows.get(0), R.id.activity_action));
        assertEquals("Saw it from the pier last night.", text(rows.get(0), R.id.comment));
        assertEquals("Comet visible to the naked eye this week", text(rows.get(0), R.id.title));
        assertEquals(activity.getString(R.string.like_activity_action), text(rows.get(1), R.id.activity_action));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.comment).getVisibility());

        rows.get(0).performClick();
        AppStart.settle(500);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        while (opened != null && !ReaderActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("p13", ((Brick) opened.getParcelableExtra("brick")).getId());
    }
}
