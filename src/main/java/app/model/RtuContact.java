/*
 * Holds a server-side contact whose guid, name, number, email and change time are fixed at
 * construction, plus a mutable list of RtuGroup memberships from which favorite status is derived.
 * The four strings must be non-null; Intrinsics.checkNotNullParameter throws otherwise. Equality
 * and hashing use the five fixed fields, so groups and the deleted flag never affect them. The
 * static Companion instance carries findByGuid for lookups in a list.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RTU Contact model
 */
public final class RtuContact {
    /**
     * The single shared instance through which findByGuid is called, as
     * RtuContact.Companion.findByGuid(...).
     */
    public static final Companion Companion = new Companion(null);

    private boolean deleted;
    private final long changeTime;
    private final String email;
    private final ArrayList groups;
    private final String guid;
    private final String name;
    private final String number;

    /**
     * Constructor
     *
     * @param guid       guid
     * @param name       name
     * @param number     phone number
     * @param email      email
     */
    public RtuContact(String guid, String name, String number, String email, long changeTime) {
        Intrinsics.checkNotNullParameter(guid, "guid");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(number, "number");
        Intrinsics.checkNotNullParameter(email, "email");
        this.guid = guid;
        this.name = name;
        this.number = number;
        this.email = email;
        this.changeTime = changeTime;
        // Starts empty. getGroups returns this same list, so adding to the returned list changes
        // the contact's groups.
        this.groups = new ArrayList<RtuGroup>();
    }

    public final long getChangeTime() {
        return this.changeTime;
    }

    public final String getEmail() {
        return this.email;
    }

    public final ArrayList getGroups() {
        return this.groups;
    }

    public final String getGuid() {
        return this.guid;
    }

    public final String getName() {
        return this.name;
    }

    @Override

    public boolean equals(Object other) {
        // Compares guid, name, number, email and changeTime. Intrinsics.areEqual is a null-safe
        // equals.
        if (this == other)
            return true;
        if (!(other instanceof RtuContact))
            return false;
        if (!Intrinsics.areEqual(this.guid, ((RtuContact) other).guid))
            return false;
        if (!Intrinsics.areEqual(this.name, ((RtuContact) other).name))
            return false;
        if (!Intrinsics.areEqual(this.number, ((RtuContact) other).number))
            return false;
        if (!Intrinsics.areEqual(this.email, ((RtuContact) other).email))
            return false;
        return this.changeTime == ((RtuContact) other).changeTime;
    }

    public final String getNumber() {
        return this.number;
    }

    /**
     * Is contact favorite
     */
    public final boolean isFavorite() {
        // Matches only a group named exactly "Favorite", case-sensitively. An empty group list
        // gives false.
        final String FAVORITE = "Favorite";
        final Iterator it = groups.iterator();
        while (it.hasNext()) {
            if (Intrinsics.areEqual(((RtuGroup) it.next()).getName(), FAVORITE))
                return true;
        }
        return false;
    }

    /**
     * Is contact deleted
     */
    public final boolean isDeleted() {

        return this.deleted;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, combined with the factor 31, so equal contacts hash
        // alike.
        int result = this.guid.hashCode();
        result = 31 * result + this.name.hashCode();
        result = 31 * result + this.number.hashCode();
        result = 31 * result + this.email.hashCode();
        result = 31 * result + Long.hashCode(changeTime);
        return result;
    }

    @Override
    public String toString() {
        return "RtuContact(guid=" + this.guid + ", name=" + this.name + ", number=" + this.number +
                ", email=" + this.email + ", changeTime=" + this.changeTime + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Find contact by guid
         *
         * @param contacts contact list
         * @param guid     guid
         * @return found contact
         */
        public final RtuContact findByGuid(List contacts, String guid) {
            Intrinsics.checkNotNullParameter(contacts, "contacts");
            Intrinsics.checkNotNullParameter(guid, "guid");
            // Returns the first contact whose guid equals the argument, or null. Every element
            // must be an RtuContact.
            Iterator it = contacts.iterator();
            while (it.hasNext()) {
                RtuContact contact = (RtuContact) it.next();
                if (Intrinsics.areEqual(contact.getGuid(), guid))
                    return contact;
            }
            return null;
        }

        /**
         * The marker argument is ignored; the static field above passes null.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
