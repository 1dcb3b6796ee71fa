/*
 * Two-argument function type, also a KProperty and a Function2, with a matching Builder.
 */
package function;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KProperty;

public interface BiFunction extends KProperty, Function2 {
    Object apply(Object x, Object y);

    Builder builder();

    interface Builder extends Callback, Function2 {
    }
}
