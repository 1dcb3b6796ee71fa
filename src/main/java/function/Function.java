package function;

import w9.l_2;

/**
 * A one-argument mapping whose builder type is also a Callback.
 */
public interface Function extends Property, l_2 {
    Object get(Object from);

    Builder builder();

    interface Builder extends Callback, l_2 {
    }
}
