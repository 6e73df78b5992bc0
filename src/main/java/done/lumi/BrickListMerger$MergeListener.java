package done.lumi;

/**
 * Change notifications from BrickListMerger.merge, fired after theirs has been modified, with
 * indexes into theirs.
 */
public interface BrickListMerger$MergeListener {
    void onItemsAppended(int index, int count);
    void onItemMoved(int oldIndex, int newIndex);
    void onItemInserted(int index);
}
