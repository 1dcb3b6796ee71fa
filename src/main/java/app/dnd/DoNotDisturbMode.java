/*
 * By declaration order BY_SYSTEM has ordinal 0 and NEVER has ordinal 1.
 */
package app.dnd;

/** When the system Do Not Disturb is applied: as the system has it, or never. */
public enum DoNotDisturbMode {
    BY_SYSTEM,
    NEVER
}
