/*
 * Lists the two contacts sync modes, each with the int it is stored under and the string resource
 * of its label. fromValue turns a stored int back into a mode: for example 0 gives OFF, 1 gives
 * ON, and any other value, such as 7, also gives ON.
 */
package contactsync;

import ru.alloincognito.phone.R;

/**
 * Whether the address book follows the server's contacts on its own (the sync framework runs the
 * contacts sync adapter automatically) or only when asked.
 */
public enum ContactsSyncMode {
    OFF(0, R.string.contacts_sync_mode_off),
    ON(1, R.string.contacts_sync_mode_on);

    /**
     * The number the mode is stored under; keep it fixed once settings have been saved with it.
     */
    private final int value;
    private final int labelResId;

    ContactsSyncMode(int value, int labelResId) {
        this.value = value;
        this.labelResId = labelResId;
    }

    public int getValue() {
        return value;
    }

    public int getLabelResId() {
        return labelResId;
    }

    /** The mode stored under this value; ON for an unknown one. */
    public static ContactsSyncMode fromValue(int value) {
        for (ContactsSyncMode mode : values()) {
            if (mode.value == value) return mode;
        }
        return ON;
    }
}
