/*
 * Delegates the mapping of a contact-list reply to app.mapper.ContactListMapper, which produces
 * the RtuContact items that RtuApiClient.getContactList returns.
 */
package api;

import java.util.List;

import ru.bralelix.rtuclient.core.api.entity.RtuContactListV2ApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class ContactListMapper extends Lambda<List<? extends app.model.RtuContact>> implements Function1<RtuContactListV2ApiEntity, List<? extends app.model.RtuContact>> {
    public static final ContactListMapper INSTANCE = new ContactListMapper();

    ContactListMapper() {
        super(1);
    }

    @Override
    public List<app.model.RtuContact> invoke(RtuContactListV2ApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // A fresh delegate for each response means no delegate state is kept between calls.
        return new app.mapper.ContactListMapper().map(it);
    }
}
