/*
 * Describes the operation a request performs. It is written as the name, table and optional
 * version attributes of the command element. The class is open and its fields are mutable:
 * VCardCommand extends it to add a guid element, and the setters let callers change the operation
 * after construction.
 */
package ru.bralelix.rtuclient.core.api.requests;

import androidx.annotation.Keep;

import org.simpleframework.xml.Attribute;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Keep
public class RequestCommand {


    @Attribute
    private String name;
    @Attribute
    private String table;
    /**
     * Optional so that the null version used by every request built here can still be serialized.
     */
    @Attribute(required = false)
    private String version;
    

    /**
     * Name and table must be non-null, while version may be null.
     */
    public RequestCommand(String name, String table, String version) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(table, "table");

        this.name = name;
        this.table = table;
        this.version = version;
    }

    // Default-argument form: bit 4 of mask leaves version null.
    public RequestCommand(String name, String table, String version, int mask, DefaultConstructorMarker constructorMarker) {
        // For example, new RequestCommand("Get", "User", null, 4, null) yields version null; with
        // mask 0 a passed version such as "2" would be kept.
        this(name, table, (mask & 4) != 0 ? null : version);
    }

    public final String getName() {
        return this.name;
    }

    public final String getTable() {
        return this.table;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setTable(String table) {
        Intrinsics.checkNotNullParameter(table, "<set-?>");
        this.table = table;
    }

    /**
     * Unlike the other two setters this one accepts null, matching the optional attribute.
     */
    public final void setVersion(String version) {
        this.version = version;
    }
}
