/*
 * Binds one contact row of a picker list from a cursor. It shows a section header only on the row
 * that opens its section, fills the name and detail text, points the photo badge at the contact's
 * lookup URI, and asks the inherited photo loader for the photo.
 */
package chat;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import app.imageloader.ViewUtils;

public class ContactAdapter extends BaseContactAdapter {

    public ContactAdapter(Fragment contactPickerFragment, Context context, AdapterView.OnItemClickListener listener) {
        super(contactPickerFragment, context, listener);
    }

    @Override
    protected void bindView(View view, Cursor cursor) {
        // The row's list position comes from the holder stored in the view's tag, not from the
        // cursor, and it indexes positionSections to find the row's section.
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        int position = holder.getPosition();
        // заголовок раздела показывается только у первого элемента раздела
        if (showSections && sectionPositions.get(positionSections.get(position)) == position) {
            ViewUtils.show(holder.sectionHeader);
            holder.sectionHeader.setText(sectionTitles[positionSections.get(position)]);
        } else {
            ViewUtils.hide(holder.sectionHeader);
        }
        // Columns are read by fixed index: 0 and 1 are passed to getLookupUri as contact id and
        // lookup key, 2 is the name, 3 the detail text and 4 the photo URI string.
        String photoUri = cursor.getString(4);
        String name = cursor.getString(2);
        holder.actionView.setVisibility(View.GONE);
        holder.nameText.setText(name);
        holder.detailText.setVisibility(View.VISIBLE);
        holder.detailText.setText(cursor.getString(3));
        Uri contactUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0),
                cursor.getString(1));
        holder.photoBadge.assignContactUri(contactUri);
        if (photoUri != null) {
            photoLoader.loadPhoto(Uri.parse(photoUri), holder.photoBadge);
        } else {
            // Null is still passed rather than skipping the call, so this badge's photo-less case
            // is left to the loader.
            photoLoader.loadPhoto(null, holder.photoBadge);
        }
    }
}
