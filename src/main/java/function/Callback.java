package function;

import k9.c_2;

/**
 * Combines Callable with c_2 and declares no members of its own.
 */
public interface Callback extends Callable, c_2 {
}
