// Replacement for Kotlin's listOf(element) (kotlin-stdlib).
package lists;

import java.util.Collections;
import java.util.List;

public final class ListFactory {
    public static <T> List<T> listOf(T element) {
        return Collections.singletonList(element);
    }
}
