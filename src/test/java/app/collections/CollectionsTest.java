package app.collections;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** collectToList (J12) and SourceIterable (J13). */
public class CollectionsTest {
    @Test
    public void collectToListCopiesNoneOneAndMany() {
        assertEquals(Collections.emptyList(), CollectionUtils.collectToList(() -> Collections.emptyIterator()));
        assertEquals(Arrays.asList("a"), CollectionUtils.collectToList(() -> Arrays.asList("a").iterator()));
        assertEquals(Arrays.asList("a", "b", "c"), CollectionUtils.collectToList(() -> Arrays.asList("a", "b", "c").iterator()));
    }

    @Test
    public void sourceIterableIteratesItsSource() {
        List<Object> seen = new ArrayList<>();
        for (Object element : new SourceIterable(() -> Arrays.asList(1, 2).iterator())) seen.add(element);
        assertEquals(Arrays.asList(1, 2), seen);
    }
}
