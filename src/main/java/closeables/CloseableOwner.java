package closeables;

/**
 * Who a closeable is kept for; NoOpCloseable takes one and ignores it.
 */
public interface CloseableOwner {
}
