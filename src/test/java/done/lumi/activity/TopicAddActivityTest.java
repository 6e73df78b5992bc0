package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.api.data.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Alice follows Science and Travel; the popular topics are Science, Technology, Sport and Culture. */
@RunWith(RobolectricTestRunner.class)
public class TopicAddActivityTest {
    private static final List<String> RECOMMENDED = List.of("Culture", "Science+", "Sport", "Technology", "Travel+");
    @Rule
    public final AppStart start = new AppStart("alice");
    private TopicAddActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TopicAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicAddActivity.class))
                .setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        AppStart.waitFor(() -> rows().equals(RECOMMENDED));
    }

    /** Each row's title, with "+" after the followed ones. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i) instanceof TextView ? (TextView) list.getChildAt(i) : list.getChildAt(i).findViewById(R.id.text);
            rows.add(title.getText() + (box(i) != null && box(i).isChecked() ? "+" : ""));
        }
        return rows;
    }

    private ToggleButton box(int position) {
        return list.getChildAt(position).findViewById(R.id.checkbox);
    }

    private void type(String query) {
        ((SearchView) activity.findViewById(R.id.search_box)).setQuery(query, false);
    }

    private static List<String> followedTopics() {
        List<Topic> topics = AppStart.answer((api, ok, error) -> api.getFollowedTopics(ok, error));
        return topics.stream().map(Topic::getKey).collect(Collectors.toList());
    }

    @Test
    public void listsRecommendedTopicsAndSearchResultsWhoseBoxesFollowAndUnfollow() {
        box(0).performClick();
        box(4).performClick();
        AppStart.waitFor(() -> followedTopics().equals(List.of("science", "culture")));

        // Under three characters the list stays; a search that finds nothing says so.
        type("bu");
        AppStart.settle(300);
        assertEquals(List.of("Culture+", "Science+", "Sport", "Technology", "Travel"), rows());
        type("zzz");
        AppStart.waitFor(() -> rows().equals(List.of(activity.getString(R.string.topic_add_empty_search, "zzz"))));

        type("bus");
        AppStart.waitFor(() -> rows().equals(List.of("Business")));
        box(0).performClick();
        AppStart.waitFor(() -> followedTopics().equals(List.of("science", "culture", "business")));

        type("");
        AppStart.waitFor(() -> rows().equals(List.of("Culture+", "Science+", "Sport", "Technology", "Travel")));
    }

    @Test
    public void aSearchTypedWhileTheListLoadsShowsItsResults() {
        ActivityController<TopicAddActivity> loading = Robolectric.buildActivity(TopicAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicAddActivity.class)).create();
        activity = loading.get();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);

        type("bus");
        loading.start().resume().visible();

        AppStart.waitFor(() -> rows().equals(List.of("Business")));
    }

    @Test
    public void aFollowThatFailsUnchecksTheBoxAgain() {
        start.server.stop();
        box(2).performClick();
        assertTrue(box(2).isChecked());

        AppStart.waitFor(() -> !box(2).isChecked());
        assertEquals(activity.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
    }
}
