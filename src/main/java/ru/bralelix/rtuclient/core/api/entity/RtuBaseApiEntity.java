/*
 * Common base for the XML replies. Each subclass exposes its own payload type through getCommand
 * and setCommand, while the optional error list is shared by all of them.
 */
package ru.bralelix.rtuclient.core.api.entity;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.List;

import org.simpleframework.xml.ElementList;

@Keep
public abstract class RtuBaseApiEntity<T> {

    /**
     * Read from an Errors element holding error entries. A reply without that element leaves the
     * list null.
     */
    @ElementList(entry = "error", name = "Errors", inline = false, required = false)
    private List<RtuErrorApiEntity> errors;

    public abstract T getCommand();

    public abstract void setCommand(@Nullable T value);

    @Nullable
    public final List<RtuErrorApiEntity> getErrors() {
        return errors;
    }

    public final void setErrors(@Nullable final List<RtuErrorApiEntity> value) {
        errors = value;
    }

}
