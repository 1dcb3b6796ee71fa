/*
 * Binds HistoryItemViewModel rows to the history_item layout and keeps a selection set beside the
 * list. onBindViewHolder fills each row from its view model and wires the tap, long press and both
 * call buttons to that row's HistoryItemListener. It also reports every bind through onItemShown.
 * setItems, the selection-mode switch and setActionsEnabled all redraw the whole list. A tap in
 * selection mode changes only the row's checkbox. The selection is kept as a set of view model
 * instances, and the helpers always read it back in list order.
 */
package historylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import historyitems.HistoryItemViewModel;
import ru.alloincognito.phone.R;

/**
 * The history rows. In selection mode a tap ticks or clears a row instead of reaching the row's
 * listener; the call buttons work only while actions are enabled.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private final Context context;
    /**
     * Replaced as a whole by setItems rather than changed in place.
     */
    private List<HistoryItemViewModel> items = new ArrayList<>();
    /**
     * Always a subset of items: setItems drops entries that are no longer listed.
     */
    private final Set<HistoryItemViewModel> selected = new HashSet<>();
    private boolean selectionMode;
    private boolean actionsEnabled = true;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the adapter's own list; changing it without setItems leaves the shown rows out of
     * step.
     */
    public List<HistoryItemViewModel> getItems() {
        return items;
    }

    public void setItems(List<HistoryItemViewModel> items) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        this.items = new ArrayList<>(items);
        // Selection survives only for the same instances; for example, if all rows are rebuilt as
        // new view models, the selection becomes empty.
        selected.retainAll(this.items);
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /** Leaving selection mode clears the selection. */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selected.isEmpty();
    }

    /** The selected rows in list order. */
    public List<HistoryItemViewModel> getSelectedItems() {
        List<HistoryItemViewModel> result = new ArrayList<>();
        for (HistoryItemViewModel item : items) {
            // Walks items rather than the set, so the result follows the list order whatever the
            // tap order was.
            if (selected.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public boolean isAllSelected() {
        // An empty list is never all selected, though the selection size 0 would equal it.
        return !items.isEmpty() && selected.size() == items.size();
    }

    /**
     * Replaces the selection, true selecting every listed row and false clearing it; it does not
     * turn on selection mode.
     */
    public void setAllSelected(boolean allSelected) {
        selected.clear();
        if (allSelected) {
            selected.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setActionsEnabled(boolean actionsEnabled) {
        this.actionsEnabled = actionsEnabled;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HistoryItemViewModel item = items.get(position);
        HistoryItemListener listener = item.getListener();
        holder.title.setText(item.getTitle());
        holder.details.setText(item.getDetails(context));
        holder.icon.setImageResource(item.getIconResId());
        // A count of 0 or less hides the counter entirely.
        int count = item.getCount();
        holder.count.setText(String.valueOf(count));
        holder.count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected.contains(item));
        holder.call.setEnabled(actionsEnabled);
        holder.videoCall.setEnabled(actionsEnabled);

        holder.itemView.setOnClickListener(v -> {
            if (selectionMode) {
                // remove returns false when the row was not selected, so the same call both clears
                // and, failing that, adds: a toggle.
                if (!selected.remove(item)) {
                    selected.add(item);
                }
                // Only this checkbox is updated instead of redrawing the list; a callback that
                // needs to hear of selection changes gets none from here.
                holder.check.setChecked(selected.contains(item));
                return;
            }
            listener.onItemClick(item);
        });
        holder.itemView.setOnLongClickListener(v -> {
            // Returning true consumes the long press, so it does not also count as a tap; it goes
            // to the listener even in selection mode.
            listener.onItemLongClick(item);
            return true;
        });
        holder.call.setOnClickListener(v -> listener.onCallClick(item));
        holder.videoCall.setOnClickListener(v -> listener.onVideoCallClick(item));
        // Runs on every bind, so a row that scrolls back or is redrawn by notifyDataSetChanged is
        // reported again.
        listener.onItemShown(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView details;
        final TextView count;
        final CheckBox check;
        final View call;
        final View videoCall;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.history_item_icon);
            title = view.findViewById(R.id.history_item_title);
            details = view.findViewById(R.id.history_item_details);
            count = view.findViewById(R.id.history_item_count);
            check = view.findViewById(R.id.history_item_check);
            call = view.findViewById(R.id.history_item_call);
            videoCall = view.findViewById(R.id.history_item_video_call);
        }
    }
}
