/*
 * Zero-argument value source that is also a KProperty and a Function0.
 */
package function;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public interface Supplier extends KProperty, Function0 {
    Object get();
}
