package app.collections;

// Base class of the collection helpers.
public class BaseCollectionUtils {
}
