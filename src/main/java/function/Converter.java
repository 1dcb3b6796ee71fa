package function;

import kotlin.reflect.KProperty;

/**
 * Combines Function with KProperty and declares no members of its own.
 */
public interface Converter extends Function, KProperty {
}
