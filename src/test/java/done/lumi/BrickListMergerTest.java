package done.lumi;

import static org.junit.Assert.assertEquals;

import done.lumi.api.data.Brick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BrickListMerger keeps the shown list in descending key order and reports each change. */
@RunWith(RobolectricTestRunner.class)
public class BrickListMergerTest {
    private final List<String> events = new ArrayList<>();
    private final BrickListMerger.MergeListener listener = new BrickListMerger.MergeListener() {
        @Override
        public void onItemsAppended(int index, int count) {
            events.add("appended " + index + " " + count);
        }

        @Override
        public void onItemMoved(int oldIndex, int newIndex) {
            events.add("moved " + oldIndex + " " + newIndex);
        }

        @Override
        public void onItemInserted(int index) {
            events.add("inserted " + index);
        }
    };

    private static Brick brick(String date, String id) {
        Brick brick = new Brick();
        brick.setId(id);
        brick.setDateRecommended(date);
        return brick;
    }

    /** The ids of the bricks, in order. */
    public static List<String> ids(List<Brick> bricks) {
        List<String> ids = new ArrayList<>();
        for (Brick brick : bricks) {
            ids.add(brick.getId());
        }
        return ids;
    }

    @Test
    public void newerBricksGoInPlaceAndOlderOnesAreAppended() {
        List<Brick> shown = new ArrayList<>(Arrays.asList(brick("5", "e"), brick("3", "c"), brick("1", "a")));

        BrickListMerger.merge(shown, Arrays.asList(brick("4", "d"), brick("3", "c"), brick("2", "b"), brick("0", "z")), listener);

        assertEquals(Arrays.asList("e", "d", "c", "b", "a", "z"), ids(shown));
        assertEquals(Arrays.asList("inserted 1", "inserted 3", "appended 5 1"), events);
    }

    @Test
    public void aBrickRecommendedAgainMovesInsteadOfShowingTwice() {
        List<Brick> shown = new ArrayList<>(Arrays.asList(brick("5", "e"), brick("3", "c"), brick("1", "a")));

        BrickListMerger.merge(shown, Arrays.asList(brick("7", "c")), listener);

        assertEquals(Arrays.asList("c", "e", "a"), ids(shown));
        assertEquals(Arrays.asList("moved 1 0"), events);
    }

    @Test
    public void aBrickRecommendedEarlierThanBeforeMovesDownToItsPlace() {
        List<Brick> shown = new ArrayList<>(Arrays.asList(brick("5", "e"), brick("3", "c"), brick("1", "a")));

        BrickListMerger.merge(shown, Arrays.asList(brick("2", "c")), listener);

        assertEquals(Arrays.asList("e", "c", "a"), ids(shown));
        assertEquals(Arrays.asList("moved 1 1"), events);
    }
}
