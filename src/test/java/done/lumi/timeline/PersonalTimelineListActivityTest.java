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
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.BricksRequest;
import done.lumi.server.ApiServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Carol's timeline: she follows nothing, so it holds every page but the one she skipped (p05), newest first. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTimelineListActivityTest {
    private ApiServer server;
    private PersonalTimelineListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("carol", "carol-pass");
    }

    private void start() {
        activity = Robolectric.buildActivity(PersonalTimelineListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalTimelineListActivity.class)).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.story_list);
        AppStart.settle(1500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String title(int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    /** The page ids the server now answers for the given timeline path, as a fresh request sees them. */
    private static List<String> serverIds(boolean likes) {
        LumiApi api = LumiApplication.getInstance().createApi();
        AtomicReference<Object> result = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("items_per_page", "50");
        if (likes) {
            api.getLikedBricks(RuntimeEnvironment.getApplication(), UserRef.ME, params, r -> {
                if (!r.isFromCache()) result.set(r);
            }, result::set);
        } else {
            api.getTimeline(params, r -> {
                if (!r.isFromCache()) result.set(r);
            }, result::set);
        }
        for (long end = System.currentTimeMillis() + 5000; result.get() == null && System.currentTimeMillis() < end; ) {
            AppStart.settle(50);
        }
        List<String> ids = new ArrayList<>();
        for (Brick brick : ((BricksRequest.BricksResult) result.get()).getBricks()) {
            ids.add(brick.getId());
        }
        return ids;
    }

    @Test
    public void showsTheTimelineLoadsMoreAtTheEndAndRefreshesOnPull() {
        start();
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Writers' festival goes free for students", title(0));

        list.scrollToPosition(19);
        AppStart.settle(1500);
        assertEquals(39, list.getAdapter().getItemCount());
        list.scrollToPosition(38);
        AppStart.settle(1000);
        // The third page comes back empty: that is the end, and no page is asked for after it.
        assertFalse(activity.swipeRefresh.isRefreshing());
        activity.maybeLoadMore(38);
        assertFalse(activity.swipeRefresh.isRefreshing());

        // Another device skips the newest story; a pull brings the changed timeline.
        Brick newest = activity.timeline.get(0);
        LumiApplication.getInstance().createApi().postBrickAction(newest, "skip", 1L, null, r -> { }, e -> { });
        AppStart.settle(500);
        activity.onPullToRefresh();
        AppStart.settle(1500);
        list.scrollToPosition(0);
        AppStart.settle(200);
        assertEquals("Village cricket team tours abroad", title(0));
    }

    @Test
    public void swipingARowSkipsItsStoryAndUndoBringsItBack() {
        start();
        new TimelineListActivity.SwipeCallback(activity).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        AppStart.settle(100);
        View undo = activity.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        AppStart.settle(500);
        assertEquals("Village cricket team tours abroad", title(0));
        assertFalse(serverIds(false).contains("p40"));

        undo.performClick();
        AppStart.settle(1000);
        list.scrollToPosition(0);
        AppStart.settle(200);
        assertEquals("Writers' festival goes free for students", title(0));
        assertTrue(serverIds(false).contains("p40"));
    }

    @Test
    public void likeAndUnlikeOnARowAndTheReaderOpensAtTheTappedRow() {
        start();
        View like = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.like);
        like.performClick();
        AppStart.settle(1000);
        assertTrue(LikeSkip.isLiked(activity.timeline.get(1)));
        assertTrue(serverIds(true).contains("p39"));

        like.performClick();
        AppStart.settle(1000);
        assertFalse(LikeSkip.isLiked(activity.timeline.get(1)));
        assertFalse(serverIds(true).contains("p39"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title).performClick();
        AppStart.settle(1000);
        View panel = activity.findViewById(R.id.story_viewer_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.story_pager)).getCurrentItem());

        activity.onBackPressed();
        AppStart.settle(1000);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFirstPageThatFailsOffersARetryThatLoadsIt() {
        android.content.SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        settings.edit().putString("api_url", "http://localhost:1").commit();
        start();
        assertEquals(activity.getString(R.string.report_network_error),
                ((TextView) activity.findViewById(R.id.story_list_empty_text)).getText().toString());
        View retry = activity.findViewById(R.id.story_list_retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());

        settings.edit().putString("api_url", server.url()).commit();
        retry.performClick();
        AppStart.settle(1500);
        assertEquals(20, list.getAdapter().getItemCount());
    }
}
