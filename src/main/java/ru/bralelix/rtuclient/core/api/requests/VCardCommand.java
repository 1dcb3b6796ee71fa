/*
 * Extends the command with a guid child element and fixes the command to Get on the VCard table.
 */
package ru.bralelix.rtuclient.core.api.requests;

import org.simpleframework.xml.Element;

public final class VCardCommand extends RequestCommand {



    @Element
    private String guid;


    VCardCommand(String guid) {
        super("Get", "VCard", null, 4, null);
        this.guid = guid;
    }

}
