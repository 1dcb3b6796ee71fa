/*
 * Holds an error taken from the two XML attributes code and reason.
 */
package ru.bralelix.rtuclient.core.api.entity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.simpleframework.xml.Attribute;

/**
 * Сущность ошибки.
 */
@Keep
public final class RtuErrorApiEntity {

    /**
     * Both attributes are required, so parsed objects carry the reply's values; -1 remains only on
     * objects created in code.
     */
    @Attribute
    private int code = -1;
    @Attribute
    @NonNull
    public String reason;

    public int getCode() {
        return code;
    }

    @NonNull
    public String getReason() {
        return reason;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReason(@NonNull String reason) {
        this.reason = reason;
    }
}
