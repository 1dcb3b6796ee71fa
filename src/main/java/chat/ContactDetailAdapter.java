/*
 * Feeds a list from two entry lists, phone entries first and organization entries after, indexed
 * as one sequence. The constructor starts an account load, and its answer decides whether message
 * buttons appear; until it arrives, they stay hidden. On each row, the call button starts an
 * outgoing call and the chat button opens PhoneActivity with the entry's number.
 */
package chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.account2.ImLoginResolver;
import app.account2.RtuAccountManager;
import app.model.RtuAccount;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.core.CallManager;
import ru.bralelix.rtuclient.ui.PhoneActivity;

/**
 * The rows of the contact detail screen: the phone numbers (each with call and message buttons;
 * message only when the account has instant messaging), then the organization.
 */
public class ContactDetailAdapter extends BaseAdapter {

    public static class Entry {
        final String label;
        final String value;
        /**
         * Only entries marked phone get the call and chat buttons.
         */
        final boolean phone;

        public Entry(String label, String value, boolean phone) {
            this.label = label;
            this.value = value;
            this.phone = phone;
        }

        public Entry(String label, String value) {
            this(label, value, false);
        }
    }

    private final Fragment fragment;
    private final CallManager callManager;
    private List<Entry> phoneEntries = new ArrayList<>();
    private List<Entry> organizationEntries = new ArrayList<>();
    private boolean messagingEnabled;

    public ContactDetailAdapter(Fragment fragment, CallManager callManager, ImLoginResolver imLoginResolver,
                                RtuAccountManager accountManager) {
        this.fragment = fragment;
        this.callManager = callManager;
        accountManager.loadAccount(new RtuAccountManager.RtuAccountListener() {
            @Override
            public void onSuccess(RtuAccount account) {
                // The rows are refreshed so chat buttons appear once messaging is known to be
                // available.
                messagingEnabled = account.hasInstantMessaging();
                notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                // On error messaging stays off, and no refresh is needed because chat buttons were
                // never shown.
                messagingEnabled = false;
            }
        });
    }

    public void setPhoneEntries(List<Entry> entries) {
        // The list is kept as given, not copied, so later changes the caller makes to it show on
        // the next redraw.
        phoneEntries = entries;
        notifyDataSetChanged();
    }

    public void setOrganizationEntries(List<Entry> entries) {
        organizationEntries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return phoneEntries.size() + organizationEntries.size();
    }

    @Override
    public Entry getItem(int position) {
        // Positions past the phone entries map into the organization entries: with 2 phone
        // entries, position 3 is organizationEntries[1].
        return position < phoneEntries.size() ? phoneEntries.get(position) : organizationEntries.get(position - phoneEntries.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and all its text, visibility and listeners are set again
        // below, so nothing from its earlier entry remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_detail_item, parent, false);
        Entry entry = getItem(position);
        ((TextView) view.findViewById(R.id.detail_value)).setText(entry.value);
        ((TextView) view.findViewById(R.id.detail_label)).setText(entry.label);
        View call = view.findViewById(R.id.detail_call);
        View chat = view.findViewById(R.id.detail_chat);
        call.setVisibility(entry.phone ? View.VISIBLE : View.GONE);
        chat.setVisibility(entry.phone && messagingEnabled ? View.VISIBLE : View.GONE);
        // Both listeners are replaced on every bind, so a recycled row acts on the number of its
        // current entry.
        call.setOnClickListener(v -> callManager.startOutgoingCall(entry.value, true, false));
        // If PhoneActivity is already in the task, CLEAR_TOP closes the activities above it.
        chat.setOnClickListener(v -> fragment.startActivity(new Intent(fragment.requireContext(), PhoneActivity.class)
                .putExtra("EXTRA_PHONE", entry.value).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        return view;
    }
}
