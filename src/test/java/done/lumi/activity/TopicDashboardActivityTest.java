/*
 * Checks the topic dashboard, signing in a different user in each test. For "alice", the list
 * shows an add-topic heading and then her followed topics, and tapping a topic opens its timeline
 * with that topic's stories. For "carol", who has no topics, the dashboard starts the topic-add
 * screen for a result. When the result comes back, the dashboard finishes.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.timeline.TopicActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TopicDashboardActivityTest {
    @Rule
    public final AppStart start = new AppStart(null);

    /**
     * Signs the user in first, then builds and sets up the dashboard, and returns the controller
     * so that a test can drive the lifecycle.
     */
    private static ActivityController<TopicDashboardActivity> open(String user) {
        AppStart.signIn(user);
        return Robolectric.buildActivity(TopicDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDashboardActivity.class)).setup();
    }

    /**
     * Reads the text with the given id from each child the list has laid out, in order. Rows not
     * laid out are left out, and each child must hold a TextView with that id, or the cast fails.
     */
    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsFollowedTopicsAndATopicOpensItsTimeline() {
        Activity activity = open("alice").get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.dashboard_list);
        // The first row is the add-topic heading, then Alice's topics: Science and Travel.
        AppStart.waitFor(() -> titles(list, R.id.topic_follow_title).equals(List.of(activity.getString(R.string.topic_add_heading), "Science", "Travel")));

        // Row 1 is "Science", the first topic after the heading.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), started.getComponent().getClassName());
        Activity topic = Robolectric.buildActivity(TopicActivity.class, started).setup().get();
        RecyclerView stories = (RecyclerView) topic.findViewById(R.id.story_list);
        AppStart.waitFor(() -> stories.getChildCount() >= 2);
        // Only the first two stories are compared, because more rows may be laid out.
        assertEquals(List.of("Glacier retreat measured with old postcards", "Seal pups counted from the air"),
                titles(stories, R.id.title).subList(0, 2));
    }

    @Test
    public void withNoTopicsItOpensTopicAddAndClosesIfStillNoneOnReturn() {
        ActivityController<TopicDashboardActivity> controller = open("carol");
        // Carol has no topics, so the dashboard starts the topic-add screen by itself; the test
        // waits until that request is queued.
        AppStart.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        Intent add = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(TopicAddActivity.class.getName(), add.getComponent().getClassName());

        controller.pause();
        // The result is delivered between pause and resume, as when returning from a real
        // activity, with "backFromTopicAdd" set to true. Carol still has no topics, so on resume
        // the dashboard finishes.
        shadowOf(controller.get()).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("backFromTopicAdd", true));
        controller.resume();
        AppStart.waitFor(controller.get()::isFinishing);
    }
}
