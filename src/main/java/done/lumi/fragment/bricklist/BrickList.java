package done.lumi.fragment.bricklist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.R;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for providing all "surface" information about how the list should be
 * displayed, as well as creating the proper view holders for it.
 *
 * This is the default implementation used by the BrickListFragment class, but subclasses can specify
 * a different implementation by overriding the createBrickList method of BrickListCustomiser.
 */
public class BrickList {
    /**
     * Never mutated in place. syncPositions swaps in a whole new list, so a reader holding the old
     * reference sees a complete list.
     */
    protected volatile List<BrickPosition> brickPositions = new ArrayList<>();
    protected final List<Brick> bricks = new ArrayList<>();

    /**
     * Gets the type of the item at the provided index.
     * @param index Index in the timeline
     * @return Item type
     */
    public int getType(int index) {
        syncPositions();
        return brickPositions.get(index).type;
    }

    /**
     * Gets the index within bricks that is represented by the index in the timeline specified
     * @param index Index in the timeline
     * @return The index within the specified list
     */
    protected int getBrickIndex(int index) {
        syncPositions();
        return brickPositions.get(index).index;
    }

    /**
     * Gets the total number of items.
     * @return Item count
     */
    public int size() {
        syncPositions();
        return brickPositions.size();
    }

    /**
     * Returns the live list, not a copy. The adapter's merge writes into it, and size() picks up
     * the change on its next sync.
     */
    public List<Brick> getBricks() {
        return bricks;
    }

    /**
     * Gets the brick at the specified index.
     * @param index Index of the brick on the timeline.
     * @return The brick at that index, or null if the item there is not a brick.
     */
    public Brick getBrick(int index) {
        // Type 0 is the article brick
        return getType(index) != 0 ? null : bricks.get(getBrickIndex(index));
    }

    /**
     * Removes a brick from the list.
     *
     * @param brick The brick to remove
     * @return The timeline position of the removed brick, or null if it was not in the list.
     */
    public Integer removeBrick(Brick brick) {
        // Bricks are removed before the positions are resynced, so the loop below still searches
        // the mapping from before the removal. The next size() or getType() call rebuilds it,
        // because the two sizes then differ.
        int index = bricks.indexOf(brick);
        if (index > -1) {
            bricks.remove(index);
            for (int i = 0; i < brickPositions.size(); i++) {
                BrickPosition brickPosition = brickPositions.get(i);
                if (brickPosition.type == 0 && brickPosition.index == index)
                    return i;
            }
            // Reached only when no type-0 position points at the removed brick's old index.
            throw new RuntimeException("Couldn't find the article brick specified within mBrickPositions");
        }
        return null;
    }

    /**
     * Creates a view holder for the specified type.
     *
     * @param parent Parent that the view holder will be added to
     * @param type Type of view holder to create
     * @param activity Activity in which view holder is part of
     * @param imageManager Manager for image loading
     * @param adapter Adapter the view holder belongs to
     * @param timelineType The type of timeline that the brick list belongs to.
     * @return The created view holder
     */
    public BrickViewHolder createViewHolder(ViewGroup parent, int type, Activity activity,
            ImageManager imageManager, BrickListRecyclerAdapter adapter,
            TimelineType timelineType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // This base list only supports type 0. Any other type throws, so subclasses that report
        // other types must override this method.
        switch (type) {
            case 0: {
                View v = layoutInflater.inflate(R.layout.fragment_article_brick, parent, false);
                BrickViewHolder viewHolder = new BrickViewHolder(v, adapter, activity, imageManager, timelineType);
                return viewHolder;
            }
            default:
                throw new IllegalArgumentException("Invalid view type");
        }
    }

    /**
     * Binds the bricks to the supplied view holder, binding the correct data for the index
     * specified
     *
     * @param holder Holder to bind
     * @param position Position in the timeline that the brick in the holder represents.
     */
    public void bindViewHolder(BrickViewHolder holder, int position) {
        // The position is assumed to hold a brick. The type is not checked here, unlike in
        // getBrick.
        holder.bind(bricks.get(getBrickIndex(position)), position);
    }

    protected void syncPositions() {
        // The mapping is rebuilt only when the counts differ. An equal-size change keeps the old
        // entries. Each brick maps to type 0 at its own index, so 3 bricks give (0,0), (0,1),
        // (0,2).
        if (brickPositions.size() == bricks.size()) return;
        List<BrickPosition> positions = new ArrayList<>();
        for (int i = 0; i < bricks.size(); i++) {
            positions.add(new BrickPosition(0, i));
        }
        brickPositions = positions;
    }

    /**
     * A position on the timeline with an associated type, and the index of the item within the
     * list of that type.
     */
    public static class BrickPosition {

        public int type;
        public int index;

        public BrickPosition(int type, int index) {
            this.type = type;
            this.index = index;
        }
    }
}
