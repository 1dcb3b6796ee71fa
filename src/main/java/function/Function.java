/*
 * One-argument function type, also a KProperty and a Function1; Converter extends it.
 */
package function;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public interface Function extends KProperty, Function1 {
    Object get(Object from);

    Builder builder();

    interface Builder extends Callback, Function1 {
    }
}
