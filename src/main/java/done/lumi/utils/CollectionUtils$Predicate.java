package done.lumi.utils;

/**
 * Test used by CollectionUtils.filter; an item is kept when it returns true.
 */
public interface CollectionUtils$Predicate<T> {
    boolean apply(T t);
}
