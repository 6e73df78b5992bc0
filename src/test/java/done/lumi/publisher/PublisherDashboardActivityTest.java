package done.lumi.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ToggleButton;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.Site;
import done.lumi.server.ApiServer;
import done.lumi.timeline.SiteActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublisherDashboardActivityTest {
    private ApiServer server;
    private PublisherDashboardActivity activity;

    @Before
    public void setUp() {
        server = AppStart.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(String user) {
        AppStart.signIn(user, user + "-pass");
        activity = Robolectric.buildActivity(PublisherDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublisherDashboardActivity.class)).setup().get();
        AppStart.settle(2000);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Each site row's name, with "+" after those whose add toggle is on. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            ToggleButton toggle = (ToggleButton) list.getChildAt(i).findViewById(R.id.toggle);
            if (name != null) {
                names.add(name.getText() + (toggle.isShown() && toggle.isChecked() ? "+" : ""));
            }
        }
        return names;
    }

    private static List<String> followedSites() {
        AtomicReference<List<Site>> result = new AtomicReference<>();
        LumiApplication.getInstance().createApi().getFollowedSites(result::set, e -> { });
        AppStart.until(() -> result.get() != null, 5000);
        List<String> names = new ArrayList<>();
        for (Site site : result.get()) {
            names.add(site.getUrl());
        }
        return names;
    }

    @Test
    public void listsFollowedSitesSearchFollowsAndASiteOpensItsTimeline() {
        open("bob");
        assertEquals(List.of("Brightwire"), names(list(R.id.list)));

        activity.mSearchView.setIconified(false);
        activity.mSearchView.setQuery("north", false);
        AppStart.settle(1500);
        RecyclerView results = list(R.id.recycler_view);
        assertEquals(List.of("The North Gazette"), names(results));
        results.getChildAt(0).findViewById(R.id.toggle).performClick();
        AppStart.settle(1000);
        assertEquals(List.of("www.brightwire.example", "www.northgazette.example"), followedSites());

        activity.onBackPressed();
        AppStart.settle(1500);
        assertEquals(List.of("Brightwire", "The North Gazette"), names(list(R.id.list)));

        list(R.id.list).getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiteActivity.class.getName(), started.getComponent().getClassName());
        Activity site = Robolectric.buildActivity(SiteActivity.class, started).setup().get();
        AppStart.settle(2000);
        RecyclerView stories = (RecyclerView) site.findViewById(R.id.story_list);
        assertEquals("Village cricket team tours abroad",
                ((TextView) stories.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void withNoSitesTheSearchOpensAtOnceWithThePopularSites() {
        open("carol");
        assertEquals(PublisherDashboardActivity.State.SEARCH, activity.state);
        assertEquals(List.of("Harbour Daily", "The North Gazette", "Brightwire", "Field Notes"), names(list(R.id.recycler_view)));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
