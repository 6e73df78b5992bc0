package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.Topic;
import done.lumi.server.ApiServer;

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
import org.robolectric.shadows.ShadowToast;

/** Alice follows Science and Travel; the popular topics are Science, Technology, Sport and Culture. */
@RunWith(RobolectricTestRunner.class)
public class TopicAddActivityTest {
    private ApiServer server;
    private TopicAddActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("alice", "alice-pass");
        activity = Robolectric.buildActivity(TopicAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicAddActivity.class)).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        AppStart.settle(2000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Each row's title, with "+" after the followed ones. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                rows.add(((TextView) list.getChildAt(i)).getText().toString());
                continue;
            }
            String title = ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString();
            rows.add(box(i).isChecked() ? title + "+" : title);
        }
        return rows;
    }

    private ToggleButton box(int position) {
        return (ToggleButton) list.getChildAt(position).findViewById(R.id.checkbox);
    }

    private void type(String query) {
        ((SearchView) activity.findViewById(R.id.search_box)).setQuery(query, false);
        AppStart.settle(1500);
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
    public void listsRecommendedTopicsAndSearchResultsWhoseBoxesFollowAndUnfollow() {
        assertEquals(List.of("Culture", "Science+", "Sport", "Technology", "Travel+"), rows());
        box(0).performClick();
        box(4).performClick();
        AppStart.settle(1000);
        assertEquals(List.of("science", "culture"), followedTopics());

        type("bus");
        assertEquals(List.of("Business"), rows());
        box(0).performClick();
        AppStart.settle(1000);
        assertEquals(List.of("science", "culture", "business"), followedTopics());

        type("");
        assertEquals(List.of("Culture+", "Science+", "Sport", "Technology", "Travel"), rows());
    }

    @Test
    public void queriesUnderThreeCharactersKeepTheListAndAnEmptySearchSaysSo() {
        type("bu");
        assertEquals(List.of("Culture", "Science+", "Sport", "Technology", "Travel+"), rows());
        type("zzz");
        assertEquals(List.of(activity.getString(R.string.topic_add_empty_search, "zzz")), rows());
    }

    @Test
    public void aFollowThatFailsUnchecksTheBoxAgain() {
        server.stop();
        box(2).performClick();
        assertTrue(box(2).isChecked());
        AppStart.until(() -> !box(2).isChecked(), 10_000);
        assertFalse(box(2).isChecked());
        assertEquals(activity.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
    }
}
