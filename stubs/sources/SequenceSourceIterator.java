// Stand-in for an iterator over a Kotlin sequence: hands on the sequence's elements.
package sources;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class SequenceSourceIterator<T> implements Iterator<T> {
    private final Iterator<T> elements;

    public SequenceSourceIterator(Sequence<T> source) {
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
