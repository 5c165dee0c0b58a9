package app.collections;

import java.util.Iterator;

import markers.CollectionMarker;

import sources.SequenceSource;
import sources.SequenceSourceIterator;

// Iterable view over a sequence source.
public final class SourceIterable implements Iterable, CollectionMarker {
  public final SequenceSource source;

  public SourceIterable(SequenceSource source) {
    this.source = source;
  }

  @Override
  public final Iterator iterator() {
    return new SequenceSourceIterator(source);
  }
}
