/*
 * Adapts a Kotlin sequence to Iterable: each iterator() call wraps the stored sequence in a new
 * SequenceSourceIterator, so repeated loops re-traverse that same sequence.
 */
package app.collections;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

import sources.SequenceSourceIterator;

// Iterable view over a sequence source.
public final class SourceIterable implements Iterable, KMappedMarker {
  public final Sequence source;

  public SourceIterable(Sequence source) {
    this.source = source;
  }

  @Override
  public final Iterator iterator() {
    return new SequenceSourceIterator(source);
  }
}
