// Replacement for Kotlin's empty list (kotlin-stdlib, under the name the app uses).
package lists;

import java.util.Collections;
import java.util.List;

public final class EmptyListHolder {
    public static final List<Object> INSTANCE = Collections.emptyList();

    private EmptyListHolder() {
    }
}
