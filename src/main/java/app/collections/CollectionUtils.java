/*
 * Drains a Kotlin sequence into a list, returning the shared empty list or an immutable
 * one-element list for zero or one element, and a growable ArrayList only when at least two exist.
 */
package app.collections;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Copies the elements of a sequence into a list.
 */
public class CollectionUtils extends BaseCollectionUtils {
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static List collectToList(Sequence source) {
    Iterator it = source.iterator();
    if (!it.hasNext()) return EmptyList.INSTANCE;
    Object first = it.next();
    // A second hasNext check picks the path: one element gives listOf(first), more fall through to
    // the copy loop.
    if (!it.hasNext()) return CollectionsKt.listOf(first);
    ArrayList dst = new ArrayList();
    dst.add(first);
    while (it.hasNext()) dst.add(it.next());
    return dst;
  }
}
