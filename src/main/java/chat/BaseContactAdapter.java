/*
 * Binds the rows of a contacts cursor into a RecyclerView and serves the fast-scroll index from
 * sections grouped by the first letter of the display name. swapCursor is the single way new data
 * arrives: it rebuilds the two section maps and refreshes the list, and bindView reads those maps
 * to show a header only on each section's first row. Photos go through the nested PhotoLoader,
 * which opens provider URIs and decodes them, and they load only while the adapter is active. Row
 * taps and action-button taps reach the listeners through the view holder.
 */
package chat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.imageloader.ImageLoader;
import app.imageloader.Logger2;
import app.imageloader.ViewUtils;
import ru.alloincognito.phone.R;

/**
 * Contact rows over a contacts cursor (0 id, 1 lookup key, 2 display name, 3 photo thumb or
 * detail, 4 sort key or photo), with alphabet sections for the index bar. A row click goes to the
 * item click listener; the call button goes to the action listener (tap: secondary, long tap:
 * primary).
 */
public class BaseContactAdapter extends RecyclerView.Adapter<BaseContactAdapter.ContactViewHolder> implements SectionIndexer {

    public interface OnActionListener {
        void onPrimaryAction(int position);

        void onSecondaryAction(int position);
    }

    protected final Fragment fragment;
    protected final Context context;
    private final AdapterView.OnItemClickListener itemClickListener;
    protected final PhotoLoader photoLoader;
    private OnActionListener actionListener;
    private Cursor cursor;
    /**
     * When false, bindView hides every section header; the section maps are still built.
     */
    protected boolean showSections = true;
    protected String[] sectionTitles = new String[0];
    /** Section index to the position of its first row. */
    protected final SparseIntArray sectionPositions = new SparseIntArray();
    /** Row position to its section index. */
    protected final SparseIntArray positionSections = new SparseIntArray();
    /**
     * While false, bindView passes a null URI to the photo loader instead of the row's photo.
     */
    private boolean active;
    private boolean selectable;
    /**
     * A row is highlighted only when selectable is true and this matches its position; -1 matches
     * no row.
     */
    private int selectedPosition = -1;
    private String searchQuery;

    public BaseContactAdapter(Fragment fragment, Context context, AdapterView.OnItemClickListener listener) {
        this.fragment = fragment;
        this.context = context;
        this.itemClickListener = listener;
        this.photoLoader = new PhotoLoader(context);
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        // Same as swapCursor, except that the previous cursor it returns is dropped.
        swapCursor(cursor);
    }

    /** Returns the previous cursor without closing it: the loader that made it closes it. */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        // Sections must be rebuilt before the refresh, because binding reads sectionPositions and
        // positionSections for the new rows.
        buildSections();
        notifyDataSetChanged();
        return old;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    public void setSectionsEnabled(boolean enabled) {
        this.showSections = enabled;
        notifyDataSetChanged();
    }

    public void setActive(boolean active) {
        // No refresh happens here; the change reaches rows as they are next bound.
        this.active = active;
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Walks the whole cursor once. A section starts whenever the first letter differs from the
     * previous row's, so the cursor must be sorted by name for each letter to appear only once.
     * Example: "Anna", "Alex", "Boris" give titles A and B, sectionPositions {0→0, 1→2} and
     * positionSections {0→0, 1→0, 2→1}.
     */
    private void buildSections() {
        sectionPositions.clear();
        positionSections.clear();
        List<String> titles = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String name = cursor.getString(2);
                // An empty or null name goes under "#"; otherwise the first character is
                // uppercased in the default locale.
                String title = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toUpperCase(Locale.getDefault());
                if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title)) {
                    titles.add(title);
                    sectionPositions.put(titles.size() - 1, cursor.getPosition());
                }
                positionSections.put(cursor.getPosition(), titles.size() - 1);
            } while (cursor.moveToNext());
        }
        sectionTitles = titles.toArray(new String[0]);
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index with no section returns 0, SparseIntArray's default, which is the top of the
        // list.
        return sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return positionSections.get(position);
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor counts as empty, so the list reads nothing from it.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        // The holder is stored as the tag because bindView receives only the View and must find
        // its child views.
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // The shared cursor is moved to this row before binding; if the move fails, the row keeps
        // whatever it showed before.
        if (!cursor.moveToPosition(position)) {
            return;
        }
        // The highlight is set on every bind, so a recycled row loses it once another position is
        // selected.
        holder.itemView.setActivated(selectable && position == selectedPosition);
        bindView(holder.itemView, cursor);
    }

    /**
     * Fills a row from the cursor, which stands at the row's position.
     */
    protected void bindView(View view, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        int position = holder.getPosition();
        // the section title shows only on the first row of its section
        if (showSections && sectionPositions.get(positionSections.get(position)) == position) {
            ViewUtils.show(holder.sectionHeader);
            holder.sectionHeader.setText(sectionTitles[positionSections.get(position)]);
        } else {
            ViewUtils.hide(holder.sectionHeader);
        }
        holder.nameText.setText(cursor.getString(2));
        holder.detailText.setVisibility(View.GONE);
        // The call button appears only when an action listener is set, in line with the click
        // handlers, which do nothing without one.
        holder.actionView.setVisibility(actionListener == null ? View.GONE : View.VISIBLE);
        // The badge opens the contact through a lookup URI built from the id and lookup key
        // columns.
        holder.photoBadge.assignContactUri(ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1)));
        String photoUri = cursor.getString(3);
        // Column 3 holds a photo URI string or null.
        photoLoader.loadPhoto(active && photoUri != null ? Uri.parse(photoUri) : null, holder.photoBadge);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public final TextView sectionHeader;
        public final QuickContactBadge photoBadge;
        public final TextView nameText;
        public final TextView detailText;
        public final View actionView;

        ContactViewHolder(View view) {
            super(view);
            sectionHeader = view.findViewById(R.id.section_header);
            photoBadge = view.findViewById(R.id.photo);
            nameText = view.findViewById(R.id.name);
            detailText = view.findViewById(R.id.detail);
            actionView = view.findViewById(R.id.action);
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // NO_POSITION covers a tap on a row that is being removed or is not laid out yet.
                // The AdapterView argument is null because there is no AdapterView here.
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(null, v, position, getItemId());
                }
            });
            actionView.setOnClickListener(v -> {
                if (actionListener != null) actionListener.onSecondaryAction(getAdapterPosition());
            });
            actionView.setOnLongClickListener(v -> {
                if (actionListener != null) actionListener.onPrimaryAction(getAdapterPosition());
                // Without a listener the long press returns false and is not consumed.
                return actionListener != null;
            });
        }
    }

    /**
     * Contact photos from the provider's photo URIs, with the default picture as placeholder.
     */
    public static class PhotoLoader extends ImageLoader {
        private final Context context;

        PhotoLoader(Context context) {
            super(context, ContextCompat.getDrawable(context, R.drawable.ic_contact_picture_180_holo_light));
            this.context = context;
        }

        public void loadPhoto(Uri uri, ImageView view) {
            display(uri, view);
        }

        @Override
        protected Bitmap downloadBitmap(Object data) {
            try {
                InputStream in = context.getContentResolver().openInputStream((Uri) data);
                // openInputStream can return null, which also yields no bitmap.
                return in == null ? null : ImageLoader.decodeStream(in);
            } catch (Exception e) {
                Logger2.debug("BaseContactAdapter", "no photo for " + data + ": " + e);
                return null;
            }
        }
    }
}
