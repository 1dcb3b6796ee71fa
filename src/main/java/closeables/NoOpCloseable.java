package closeables;

import java.io.Closeable;

/**
 * A stateless closeable; every call to of() returns the same instance.
 */
public final class NoOpCloseable implements Closeable {
  private static final NoOpCloseable EMPTY = new NoOpCloseable(false, null);

  /**
   * Both arguments are ignored and nothing is kept.
   */
  private NoOpCloseable(boolean cleanOnClose, CloseableOwner owner) {
  }

  /**
   * Returns the shared instance; this closeable does nothing when close() is invoked.
   */
  public static NoOpCloseable of(
      boolean cleanOnClose, @SuppressWarnings("unused") CloseableTag returnToPoolAfter) {
    return EMPTY;
  }

  @Override
  public final void close() {
  }
}
