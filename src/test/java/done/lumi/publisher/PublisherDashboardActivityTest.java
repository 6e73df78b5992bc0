/*
 * Drives the publisher dashboard for two users who follow different sites. names reads the site
 * rows shown in a RecyclerView, and followedSites asks the server directly, so a test can check
 * both the screen and the stored follows. For bob, it checks his followed list, a search whose
 * toggle adds a follow, the list after leaving search, and that tapping a site opens its timeline
 * with stories. For carol, who follows nothing, the dashboard opens straight in search with the
 * popular sites, and back finishes it.
 */
package done.lumi.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ToggleButton;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.api.data.Site;
import done.lumi.timeline.SiteActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublisherDashboardActivityTest {
    @Rule
    public final AppStart start = new AppStart(null);
    private PublisherDashboardActivity activity;

    /**
     * Signs the user in before the activity is built, so its first load is made as that user.
     */
    private void open(String user) {
        AppStart.signIn(user);
        activity = Robolectric.buildActivity(PublisherDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublisherDashboardActivity.class)).setup().get();
    }

    /** Each site row's name in the list (none while it is not there), with "+" after those whose add toggle is on. */
    private List<String> names(int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        // The null check lets names return an empty list while the list view is absent, so waitFor
        // can keep asking.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            ToggleButton toggle = (ToggleButton) list.getChildAt(i).findViewById(R.id.toggle);
            // Rows without a name view are left out.
            if (name != null) {
                // "+" is added only when the toggle is both shown and checked, so a row with a
                // hidden toggle reads as its plain name.
                names.add(name.getText() + (toggle.isShown() && toggle.isChecked() ? "+" : ""));
            }
        }
        return names;
    }

    private static List<String> followedSites() {
        // Read from the server rather than the screen, so a follow is seen once it is stored.
        List<Site> sites = AppStart.answer((api, ok, error) -> api.getFollowedSites(ok, error));
        return sites.stream().map(Site::getUrl).collect(Collectors.toList());
    }

    @Test
    public void listsFollowedSitesSearchFollowsAndASiteOpensItsTimeline() {
        open("bob");
        AppStart.waitFor(() -> names(R.id.list).equals(List.of("Brightwire")));

        // The search view is opened and its requests let finish before the query is typed.
        activity.mSearchView.setIconified(false);
        AppStart.waitFor(AppStart::requestsDone);
        activity.mSearchView.setQuery("north", false);
        // The query "north" narrows the results to one site.
        AppStart.waitFor(() -> names(R.id.recycler_view).equals(List.of("The North Gazette")));
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.toggle).performClick();
        // The new follow comes after bob's existing site in the server's list.
        AppStart.waitFor(() -> followedSites().equals(List.of("www.brightwire.example", "www.northgazette.example")));

        // Back leaves search for the followed list instead of finishing, and that list now shows
        // both sites.
        activity.onBackPressed();
        AppStart.waitFor(() -> names(R.id.list).equals(List.of("Brightwire", "The North Gazette")));

        ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiteActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is built into a SiteActivity to check that it loads that site's
        // stories.
        RecyclerView stories = (RecyclerView) Robolectric.buildActivity(SiteActivity.class, started).setup().get().findViewById(R.id.story_list);
        AppStart.waitFor(() -> stories.getChildCount() > 0);
        assertEquals("Village cricket team tours abroad", ((TextView) stories.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void withNoSitesTheSearchOpensAtOnceWithThePopularSites() {
        open("carol");
        AppStart.waitFor(() -> names(R.id.recycler_view).equals(List.of("Harbour Daily", "The North Gazette", "Brightwire", "Field Notes")));
        // With nothing followed the dashboard starts in SEARCH, and back then finishes it.
        assertEquals(PublisherDashboardActivity.State.SEARCH, activity.state);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
