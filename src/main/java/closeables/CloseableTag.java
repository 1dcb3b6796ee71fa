package closeables;

/**
 * A tag telling where a closeable returns after use; NoOpCloseable.of takes one and ignores it.
 */
public interface CloseableTag {
}
