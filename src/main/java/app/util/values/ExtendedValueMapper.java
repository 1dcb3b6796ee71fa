package app.util.values;

import mapping.BaseValueMapper;

/**
 * Declares no members of its own; it only gives BaseValueMapper this name.
 */
public interface ExtendedValueMapper extends  BaseValueMapper {
}
