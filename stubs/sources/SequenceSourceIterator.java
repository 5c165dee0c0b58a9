// Replacement for Kotlin's sequence iterator (kotlin-stdlib).
package sources;

import java.util.Iterator;

public final class SequenceSourceIterator<T> implements Iterator<T> {
    private final Iterator<T> elements;

    public SequenceSourceIterator(SequenceSource<T> source) {
        this.elements = source.iterator();
    }

    @Override
    public boolean hasNext() {
        return elements.hasNext();
    }

    @Override
    public T next() {
        return elements.next();
    }
}
