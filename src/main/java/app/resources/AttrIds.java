/*
 * Holds one attribute resource id as an int constant.
 */
package app.resources;

public abstract class AttrIds {
    public static final int Rectangle = 2130968941;
}
