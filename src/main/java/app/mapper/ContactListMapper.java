/*
 * Flattens a grouped contact list into distinct RtuContact objects keyed by guid, where each
 * contact records every group it appears in. Groups are visited in order. The first occurrence of
 * a guid creates the contact with that entry's name, number, email and change time; later
 * occurrences only append their group. A null command, group list or contact list contributes
 * nothing, so the result may be empty.
 */
package app.mapper;

import app.imageloader.Logger2;
import app.model.RtuContact;
import app.model.RtuGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.bralelix.rtuclient.core.api.entity.RtuContactListV2ApiEntity;

import kotlin.jvm.internal.Intrinsics;

public final class ContactListMapper {
    public final List<RtuContact> map(RtuContactListV2ApiEntity entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        ArrayList<RtuContact> contacts = new ArrayList<>();
        RtuContactListV2ApiEntity.Command command = entity.getCommand();
        if (command != null) {
            List<RtuContactListV2ApiEntity.Command.Group> groupsList = command.getGroupsList();
            if (groupsList != null) {
                for (RtuContactListV2ApiEntity.Command.Group group : groupsList) {
                    // One RtuGroup instance is built per group and shared by every contact listed
                    // under it.
                    RtuGroup rtuGroup = new RtuGroup(group.getGuid(), group.getName(), group.getType());
                    List<RtuContactListV2ApiEntity.Command.Group.Contact> contactsList = group.getContactsList();
                    if (contactsList != null) {
                        for (RtuContactListV2ApiEntity.Command.Group.Contact contact : contactsList) {
                            RtuContact existing = null;
                            // Linear scan of the contacts gathered so far for one with the same
                            // guid. The total work grows with the square of the contact count:
                            // 1,000 contacts means up to about half a million comparisons.
                            Iterator<RtuContact> iterator = contacts.iterator();
                            while (true) {
                                if (iterator.hasNext()) {
                                    RtuContact candidate = iterator.next();
                                    if (Intrinsics.areEqual(candidate.getGuid(), contact.getGuid())) {
                                        existing = candidate;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            RtuContact rtuContact = existing;
                            if (rtuContact != null) {
                                // A repeated guid keeps the name, number and email from its first
                                // occurrence and ignores this entry's values. A guid listed twice
                                // in one group gets that group added twice.
                                rtuContact.getGroups().add(rtuGroup);
                                Logger2.log("contacts", "Update contact " + rtuContact);
                            } else {
                                RtuContact newContact = new RtuContact(contact.getGuid(), contact.getName(), contact.getNumber(), contact.getEmail(), contact.getRcChangeTime());
                                newContact.getGroups().add(rtuGroup);
                                contacts.add(newContact);
                                Logger2.log("contacts", "Create contact " + newContact);
                            }
                        }
                    }
                }
            }
        }
        Logger2.log("Contacts: " + contacts);
        return contacts;
    }
}
