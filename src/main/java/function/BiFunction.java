package function;

import w9.p_2;

/**
 * A two-argument mapping whose builder type is also a Callback.
 */
public interface BiFunction extends Property, p_2 {
    Object apply(Object x, Object y);

    Builder builder();

    interface Builder extends Callback, p_2 {
    }
}
