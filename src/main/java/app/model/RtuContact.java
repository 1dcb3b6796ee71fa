package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.util3.m_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RTU Contact model
 */
public final class RtuContact {
    /**
     * Shared instance that holds lookup helpers such as findByGuid.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * No method here sets deleted, so isDeleted returns false for every instance built by the
     * constructor.
     */
    private boolean deleted;
    private final long changeTime;
    private final String email;
    /**
     * getGroups returns this list itself, so changes made through it persist. Groups take no part
     * in equals or hashCode.
     */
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
        m_2.f(guid, "guid");
        m_2.f(name, "name");
        m_2.f(number, "number");
        m_2.f(email, "email");
        this.guid = guid;
        this.name = name;
        this.number = number;
        this.email = email;
        this.changeTime = changeTime;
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
        if (this == other)
            return true;
        if (!(other instanceof RtuContact))
            return false;
        if (!m_2.a(this.guid, ((RtuContact) other).guid))
            return false;
        if (!m_2.a(this.name, ((RtuContact) other).name))
            return false;
        if (!m_2.a(this.number, ((RtuContact) other).number))
            return false;
        if (!m_2.a(this.email, ((RtuContact) other).email))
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
        // The match is exact and case-sensitive against this group name.
        final String FAVORITE = "Favorite";
        final Iterator it = groups.iterator();
        while (it.hasNext()) {
            if (m_2.a(((RtuGroup) it.next()).getName(), FAVORITE))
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
            // Returns the first contact with an equal guid, or null if none has one.
            m_2.f(contacts, "contacts");
            m_2.f(guid, "guid");
            Iterator it = contacts.iterator();
            while (it.hasNext()) {
                RtuContact contact = (RtuContact) it.next();
                if (m_2.a(contact.getGuid(), guid))
                    return contact;
            }
            return null;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
