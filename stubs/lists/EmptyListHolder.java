// Replacement for Kotlin's empty list (kotlin-stdlib).
package lists;

import java.util.Collections;
import java.util.List;

public final class EmptyListHolder {
    public static final List<Object> INSTANCE = Collections.emptyList();
}
