// Replacement for Kotlin's Sequence (kotlin-stdlib, under the name the app uses): a source of elements.
package sources;

import java.util.Iterator;

public interface SequenceSource<T> {
    Iterator<T> iterator();
}
