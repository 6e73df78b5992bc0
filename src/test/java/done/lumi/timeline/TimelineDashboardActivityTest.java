package done.lumi.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Topic;
import done.lumi.api.requests.BricksRequest;
import done.lumi.server.ApiServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bob's interests dashboard: he follows the topic Sport and the site Brightwire. */
@RunWith(RobolectricTestRunner.class)
public class TimelineDashboardActivityTest {
    private ApiServer server;
    private TimelineDashboardActivity activity;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("bob", "bob-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(TimelineDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimelineDashboardActivity.class)).setup().get();
        AppStart.settle(2500);
    }

    /** The row of the list whose view with the given id shows the text, or null. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private ToggleButton toggle(int listId, String title) {
        View row = row((RecyclerView) activity.findViewById(listId), R.id.title, title);
        assertNotNull(title, row);
        return (ToggleButton) row.findViewById(R.id.checkbox);
    }

    private static List<String> followedTopics() {
        AtomicReference<List<Topic>> result = new AtomicReference<>();
        LumiApplication.getInstance().createApi().getFollowedTopics(result::set, e -> { });
        AppStart.until(() -> result.get() != null, 5000);
        List<String> keys = new ArrayList<>();
        for (Topic topic : result.get()) {
            keys.add(topic.getKey());
        }
        return keys;
    }

    @Test
    public void showsFollowsAndStatsAndAFollowInSearchReachesTheDashboardAndServer() {
        // A story read for 65 s shows in the stats.
        LumiApi api = LumiApplication.getInstance().createApi();
        AtomicReference<BricksRequest.BricksResult> bricks = new AtomicReference<>();
        api.getTimeline(null, bricks::set, e -> { });
        AppStart.until(() -> bricks.get() != null, 5000);
        api.postBrickAction(bricks.get().getBricks()[0], "read", System.currentTimeMillis(), 65_000L, r -> { }, e -> { });
        AppStart.settle(500);

        open();
        assertTrue(toggle(R.id.brick_list, "Sport").isChecked());
        assertTrue(toggle(R.id.brick_list, "Brightwire").isChecked());
        RecyclerView dashboard = (RecyclerView) activity.findViewById(R.id.brick_list);
        dashboard.scrollToPosition(dashboard.getAdapter().getItemCount() - 1);
        AppStart.settle(500);
        View stats = row(dashboard, R.id.date, TimelineDashboardItemAdapter.ProfileStatsViewHolder.monthFormat.format(new Date()));
        assertNotNull(stats);
        assertEquals("1 story read", ((TextView) stats.findViewById(R.id.count)).getText().toString());
        assertEquals("1 min 5 s", ((TextView) stats.findViewById(R.id.duration)).getText().toString());

        activity.mSearchView.setIconified(false);
        activity.mSearchView.setQuery("tech", false);
        AppStart.settle(1500);
        ToggleButton follow = toggle(R.id.search_results, "Technology");
        assertFalse(follow.isChecked());
        follow.performClick();
        AppStart.settle(1000);
        assertEquals(List.of("sport", "technology"), followedTopics());

        activity.onBackPressed();
        AppStart.settle(1500);
        assertTrue(toggle(R.id.brick_list, "Technology").isChecked());

        toggle(R.id.brick_list, "Sport").performClick();
        AppStart.settle(1000);
        assertEquals(List.of("technology"), followedTopics());
        activity.mSearchView.setIconified(false);
        activity.mSearchView.setQuery("spo", false);
        AppStart.settle(1500);
        assertFalse(toggle(R.id.search_results, "Sport").isChecked());
    }
}
