/*
 * Server contact group identified by guid, name and type, all fixed at construction and all
 * required to be non-null. All three fields take part in equals, hashCode and toString, though
 * type has no getter here.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * RTU contact group
 */
public final class RtuGroup {
    private final String guid;
    private final String name;
    private final String type;

    /**
     * Constructor
     *
     * @param guid guid
     * @param name name
     * @param type type
     */
    public RtuGroup(String guid, String name, String type) {
        Intrinsics.checkNotNullParameter(guid, "guid");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(type, "type");
        this.guid = guid;
        this.name = name;
        this.type = type;
    }

    public final String getGuid() {
        return this.guid;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof RtuGroup))
            return false;
        // Two groups are equal only when guid, name and type all match, compared null-safely
        // through Intrinsics.areEqual.
        if (!Intrinsics.areEqual(this.guid, ((RtuGroup) other).guid))
            return false;
        if (!Intrinsics.areEqual(this.name, ((RtuGroup) other).name))
            return false;
        if (!Intrinsics.areEqual(this.type, ((RtuGroup) other).type))
            return false;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Folds the same three fields as equals with the factor 31.
        int result = this.guid.hashCode();
        result = 31 * result + this.name.hashCode();
        result = 31 * result + this.type.hashCode();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "RtuGroup(guid=" + this.guid + ", name=" + this.name + ", type=" + this.type + ")";
    }
}
