package app.util.values;

/**
 * Declares no members of its own; it only gives ValueMapper this name.
 */
public interface ExtendedValueMapper extends  ValueMapper {
}
