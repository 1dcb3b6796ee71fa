package function;

/**
 * Combines Function with Property and declares no members of its own.
 */
public interface Converter extends Function, Property {
}
