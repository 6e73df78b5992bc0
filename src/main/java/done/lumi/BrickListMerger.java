/*
 * Merges a newer sorted brick list into an existing one in place. It edits only the target list
 * and reports each insertion, move and trailing append by index to a listener, so the listener can
 * replay every change. The walk assumes both lists run from greatest to least key under
 * compareByKey.
 */
package done.lumi;

import done.lumi.api.data.Brick;

import java.util.ArrayList;
import java.util.List;

public class BrickListMerger {
    // Walks both ordered lists, inserting or moving bricks from mine into theirs
    // and appending whatever is left at the end.
    public static void merge(List<Brick> theirs, List<Brick> mine, BrickListMerger.MergeListener listener) {
        // Copied so the caller's list is left unchanged while its head is consumed here.
        mine = new ArrayList<>(mine);

        int theirIndex = 0;
        while (!mine.isEmpty() && theirIndex < theirs.size()) {
            Brick myBrick = mine.get(0);
            Brick theirBrick = theirs.get(theirIndex);

            if (isGreaterThan(myBrick, theirBrick)) {
                mine.remove(0);
                // indexOf matches by equals, not by key, so a brick already present elsewhere in
                // theirs is moved instead of inserted twice.
                int oldIndex = theirs.indexOf(myBrick);
                boolean duplicate = oldIndex != -1;
                if (duplicate) {
                    theirs.remove(oldIndex);
                    // Removing an earlier element shifts the rest left by one, so the insertion
                    // point is pulled back to stay before the same brick.
                    if (oldIndex < theirIndex) {
                        theirIndex--;
                    }
                }
                // theirIndex is not advanced, so the next brick of mine is compared with the one
                // just inserted. Example: theirs 9,7,5 and mine 8,5,3 insert 8 at index 1, match
                // 5, then append 3 at index 4.
                theirs.add(theirIndex, myBrick);
                if (duplicate) {
                    listener.onItemMoved(oldIndex, theirIndex);
                } else {
                    listener.onItemInserted(theirIndex);
                }
            } else if (isEqualTo(myBrick, theirBrick)) {
                mine.remove(0);
                theirIndex++;
            } else if (isLessThan(myBrick, theirBrick)) {
                theirIndex++;
            }
        }

        if (!mine.isEmpty()) {
            int index = theirs.size();
            int count = mine.size();
            theirs.addAll(mine);
            listener.onItemsAppended(index, count);
        }
    }

    private static boolean isGreaterThan(Brick a, Brick b) {
        return a.compareByKey(b) > 0;
    }

    private static boolean isLessThan(Brick a, Brick b) {
        return a.compareByKey(b) < 0;
    }

    private static boolean isEqualTo(Brick a, Brick b) {
        return a.compareByKey(b) == 0;
    }

    public interface MergeListener {
        void onItemsAppended(int index, int count);
        void onItemMoved(int oldIndex, int newIndex);
        void onItemInserted(int index);
    }
}
