/*
 * Tests carol's personal timeline list. open builds the activity, title scrolls a position into
 * view and reads its title, and serverIds asks the server for her timeline or her likes, so each
 * change on screen can be checked against the server. The tests cover paging to the end and
 * refreshing on pull, swipe-to-skip with undo, liking and unliking a row and opening the reader at
 * it, and a failed first load with a retry.
 */
package done.lumi.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.api.data.Brick;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.BricksRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Carol's timeline: she follows nothing, so it holds every page but the one she skipped (p05), newest first. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTimelineListActivityTest {
    /**
     * The two newest titles; once the newest is skipped, SECOND moves to the top.
     */
    private static final String NEWEST = "Writers' festival goes free for students", SECOND = "Village cricket team tours abroad";
    @Rule
    public final AppStart start = new AppStart("carol");
    private PersonalTimelineListActivity activity;
    private RecyclerView list;

    private void open() {
        activity = Robolectric.buildActivity(PersonalTimelineListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalTimelineListActivity.class)).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.story_list);
    }

    /** The title of the row at the position, scrolled into view, or null while it is not laid out. */
    private String title(int position) {
        // Scrolling and then settling lets the RecyclerView bind the row; a row not yet bound
        // gives null, which waitFor can wait past.
        list.scrollToPosition(position);
        AppStart.settle(20);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.title)).getText().toString();
    }

    /** The page ids the server now answers for Carol's timeline, or for her likes. */
    private static List<String> serverIds(boolean likes) {
        Map<String, String> params = new HashMap<>();
        // Fifty per page is more than the 39 pages of her timeline, so one answer holds every id.
        params.put("items_per_page", "50");
        BricksRequest.BricksResult result = AppStart.answer((api, ok, error) -> {
            if (likes) {
                api.getLikedBricks(RuntimeEnvironment.getApplication(), UserRef.ME, params, ok, error);
            } else {
                api.getTimeline(params, ok, error);
            }
        });
        return Arrays.stream(result.getBricks()).map(Brick::getId).collect(Collectors.toList());
    }

    @Test
    public void showsTheTimelineLoadsMoreAtTheEndAndRefreshesOnPull() {
        open();
        // The first page holds 20 rows.
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(NEWEST, title(0));

        // Scrolling to row 19, the last, asks for the next page, which adds 19 more rows: 39 in
        // all.
        title(19);
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 39);
        // The third page comes back empty: that is the end, and no page is asked for after it.
        title(38);
        AppStart.waitFor(() -> !activity.swipeRefresh.isRefreshing());
        // The end has been reached, so asking to load more at the last row starts no request and
        // refreshing stays off.
        activity.maybeLoadMore(38);
        assertFalse(activity.swipeRefresh.isRefreshing());

        // Another device skips the newest story; a pull brings the changed timeline.
        AppStart.<Boolean>answer((api, ok, error) -> api.postBrickAction(activity.timeline.get(0), "skip", 1L, null, ok, error));
        // A pull replaces the list with the server's current timeline, where SECOND is now first.
        activity.onPullToRefresh();
        AppStart.waitFor(() -> SECOND.equals(title(0)));
    }

    @Test
    public void swipingARowSkipsItsStoryAndUndoBringsItBack() {
        open();
        AppStart.waitFor(() -> NEWEST.equals(title(0)));

        // The swipe callback is called directly with a left swipe, as ItemTouchHelper would call
        // it.
        new TimelineListActivity.SwipeCallback(activity).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        AppStart.waitFor(() -> activity.getWindow().getDecorView().findViewById(R.id.snackbar_action) != null);
        // The snackbar's undo action is looked up from the decor view, not from the list.
        View undo = activity.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        AppStart.waitFor(() -> SECOND.equals(title(0)));
        // p40 is the newest page; the skip counts as stored once the server's timeline drops it.
        AppStart.waitFor(() -> !serverIds(false).contains("p40"));

        undo.performClick();
        AppStart.waitFor(() -> NEWEST.equals(title(0)));
        AppStart.waitFor(() -> serverIds(false).contains("p40"));
    }

    @Test
    public void likeAndUnlikeOnARowAndTheReaderOpensAtTheTappedRow() {
        open();
        AppStart.waitFor(() -> title(1) != null);
        // Row 1 holds p39.
        View like = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.like);

        // Each click toggles: the first likes and the second unlikes, each checked both on the
        // server and locally.
        like.performClick();
        AppStart.waitFor(() -> serverIds(true).contains("p39"));
        assertTrue(LikeSkip.isLiked(activity.timeline.get(1)));
        like.performClick();
        AppStart.waitFor(() -> !serverIds(true).contains("p39"));
        assertFalse(LikeSkip.isLiked(activity.timeline.get(1)));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title).performClick();
        View panel = activity.findViewById(R.id.story_viewer_panel);
        AppStart.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // The reader's pager opens at position 1, the tapped row.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.story_pager)).getCurrentItem());

        // Back hides the reader panel but keeps the activity.
        activity.onBackPressed();
        AppStart.waitFor(() -> panel.getVisibility() == View.INVISIBLE);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFirstPageThatFailsOffersARetryThatLoadsIt() {
        // The first load goes to a path the server does not answer, so it fails.
        AppStart.pointAt(start.server.url() + "/nowhere");
        open();
        View retry = activity.findViewById(R.id.story_list_retry_button), empty = activity.findViewById(R.id.empty_state_view);
        AppStart.waitFor(retry::isShown);
        assertEquals(activity.getString(R.string.report_network_error),
                ((TextView) activity.findViewById(R.id.story_list_empty_text)).getText().toString());
        // On failure the list is hidden and the empty view shows the network error with its retry
        // button.
        assertEquals(View.GONE, list.getVisibility());

        AppStart.pointAt(start.server.url());
        retry.performClick();
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 20);
        // After a successful retry the empty view is gone and the list is back.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
