/*
 * Checks that collectToList copies whatever an Iterable yields and that SourceIterable replays its
 * source, both fed through list::iterator method references.
 */
package app.collections;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** collectToList and SourceIterable. */
public class CollectionsTest {
    @Test
    public void collectToListCopiesNoneOneAndMany() {
        // Empty, single and three-element lists cover the loop's boundary cases.
        for (List<?> list : List.of(List.of(), List.of("a"), List.of("a", "b", "c"))) {
            assertEquals(list, CollectionUtils.collectToList(list::iterator));
        }
    }

    @Test
    public void sourceIterableIteratesItsSource() {
        List<Object> seen = new ArrayList<>();
        for (Object element : new SourceIterable(List.of(1, 2)::iterator)) seen.add(element);
        assertEquals(List.of(1, 2), seen);
    }
}
