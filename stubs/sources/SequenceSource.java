// Replacement for Kotlin's Sequence (kotlin-stdlib).
package sources;

import java.util.Iterator;

public interface SequenceSource<T> {
    Iterator<T> iterator();
}
