/*
 * Drives the timeline dashboard screen under Robolectric for the user set up by the AppStart rule.
 * It checks the follow toggles for a topic and a site, the monthly reading stats, and a follow and
 * an unfollow made through search. The helpers find a list row by the text of one of its child
 * views, fetch a row's toggle once that row appears, and open the search before typing into it.
 * Each follow change is checked on screen and also in the followed topics the API returns.
 */
package done.lumi.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.api.data.Topic;
import done.lumi.api.requests.BricksRequest;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bob's interests dashboard: he follows the topic Sport and the site Brightwire. */
@RunWith(RobolectricTestRunner.class)
public class TimelineDashboardActivityTest {
    @Rule
    public final AppStart start = new AppStart("bob");
    /**
     * Set at the start of the test method; row, toggle and search all read it, so none of them may
     * run before the activity is built.
     */
    private TimelineDashboardActivity activity;

    /** The row of the list whose view with the given id shows the text, or null. */
    private View row(int listId, int id, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Only children the RecyclerView has laid out are scanned, so a row scrolled out of view
        // gives null, and so does a missing list.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            // Rows without a view of that id, such as another kind of item, are skipped rather
            // than failing the cast.
            if (view != null && view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The follow toggle of the topic or site, once the list shows it. */
    private ToggleButton toggle(int listId, String title) {
        AppStart.waitFor(() -> row(listId, R.id.title, title) != null);
        return (ToggleButton) row(listId, R.id.title, title).findViewById(R.id.checkbox);
    }

    /** Opens the search, and once it has loaded what it needs, types the query. */
    private void search(String query) {
        activity.mSearchView.setIconified(false);
        // The query is typed only once AppStart.requestsDone holds; setQuery's false argument sets
        // the text without submitting it.
        AppStart.waitFor(AppStart::requestsDone);
        activity.mSearchView.setQuery(query, false);
    }

    private static List<String> followedTopics() {
        List<Topic> topics = AppStart.answer((api, ok, error) -> api.getFollowedTopics(ok, error));
        // Only the keys are compared, in the order the API returns them, so the checks below
        // expect sport before technology.
        return topics.stream().map(Topic::getKey).collect(Collectors.toList());
    }

    @Test
    public void showsFollowsAndStatsAndAFollowInSearchReachesTheDashboardAndServer() {
        // A story read for 65 s shows in the stats.
        BricksRequest.BricksResult bricks = AppStart.answer((api, ok, error) -> api.getTimeline(null, ok, error));
        // Marks the first timeline story as read for 65_000 ms before the activity is built, so
        // the stats row can show it on the first load.
        AppStart.<Boolean>answer((api, ok, error) -> api.postBrickAction(bricks.getBricks()[0], "read", System.currentTimeMillis(), 65_000L, ok, error));

        activity = Robolectric.buildActivity(TimelineDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimelineDashboardActivity.class)).setup().get();
        AppStart.waitFor(() -> toggle(R.id.brick_list, "Sport").isChecked());
        AppStart.waitFor(() -> toggle(R.id.brick_list, "Brightwire").isChecked());
        RecyclerView dashboard = (RecyclerView) activity.findViewById(R.id.brick_list);
        // Scrolls to the last item so that the stats row gets laid out, since row only sees
        // laid-out children.
        dashboard.scrollToPosition(dashboard.getAdapter().getItemCount() - 1);
        // The expected date text comes from the same formatter the stats row uses, so the check
        // holds in any month.
        String month = TimelineDashboardItemAdapter.ProfileStatsViewHolder.monthFormat.format(new Date());
        AppStart.waitFor(() -> row(R.id.brick_list, R.id.date, month) != null);
        View stats = row(R.id.brick_list, R.id.date, month);
        assertEquals("1 story read", ((TextView) stats.findViewById(R.id.count)).getText().toString());
        // 65 000 ms is 65 s, which shows as 1 min and 5 s.
        assertEquals("1 min 5 s", ((TextView) stats.findViewById(R.id.duration)).getText().toString());

        search("tech");
        ToggleButton follow = toggle(R.id.search_results, "Technology");
        assertFalse(follow.isChecked());
        // The click flips the toggle, and the wait then needs the API to list technology after
        // sport.
        follow.performClick();
        AppStart.waitFor(() -> followedTopics().equals(List.of("sport", "technology")));

        // Leaving the search returns to the dashboard, where the new follow must show as checked.
        activity.onBackPressed();
        AppStart.waitFor(() -> toggle(R.id.brick_list, "Technology").isChecked());

        // An unfollow made on the dashboard must reach the API and show unchecked in a later
        // search.
        toggle(R.id.brick_list, "Sport").performClick();
        AppStart.waitFor(() -> followedTopics().equals(List.of("technology")));
        search("spo");
        AppStart.waitFor(() -> !toggle(R.id.search_results, "Sport").isChecked());
    }
}
