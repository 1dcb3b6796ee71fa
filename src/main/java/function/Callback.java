package function;

import kotlin.reflect.KCallable;

/**
 * Combines KCallable with kotlin.Function and declares no members of its own.
 */
public interface Callback extends KCallable, kotlin.Function {
}
