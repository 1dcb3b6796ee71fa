package function;

import w9.a_2;

/**
 * A zero-argument source: get takes no input, unlike Function.get.
 */
public interface Supplier extends Property, a_2 {
    Object get();
}
