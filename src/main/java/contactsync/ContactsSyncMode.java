package contactsync;

import ru.alloincognito.phone.R;

/** Whether the server's contacts sync into the address book automatically. */
public enum ContactsSyncMode {
    OFF(0, R.string.contacts_sync_mode_off),
    ON(1, R.string.contacts_sync_mode_on);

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
}
