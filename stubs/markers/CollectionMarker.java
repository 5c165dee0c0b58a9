// Replacement for Kotlin's collection marker interface (kotlin-stdlib): no members.
package markers;

public interface CollectionMarker {
}
