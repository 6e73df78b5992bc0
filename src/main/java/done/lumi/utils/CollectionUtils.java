/*
 * Small list helpers that always build new ArrayLists and leave their inputs unchanged.
 * concatenate joins collections in argument order, and filter keeps the items a Predicate accepts
 * in their original order.
 */
package done.lumi.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils {

    @SafeVarargs
    public static <T> List<T> concatenate(Collection<? extends T>... collections) {
        int resultSize = 0;
        for (Collection<? extends T> collection : collections) {
            resultSize += collection.size();
        }

        // Sized to the summed total, so the addAll calls never grow the list.
        List<T> result = new ArrayList<>(resultSize);
        for (Collection<? extends T> collection : collections) {
            result.addAll(collection);
        }
        return result;
    }

    public static <T> List<T> filter(List<? extends T> items, CollectionUtils.Predicate<T> predicate) {
        // Sized for the case where every item passes.
        List<T> result = new ArrayList<>(items.size());
        for (T item : items) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public interface Predicate<T> {
        boolean apply(T t);
    }
}
