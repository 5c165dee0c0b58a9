package app.collections;

import java.util.Iterator;

// A sequence of elements, read through its iterator.
public interface ElementSequence {
    Iterator iterator();
}
