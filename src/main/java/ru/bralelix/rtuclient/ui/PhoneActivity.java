package ru.bralelix.rtuclient.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.callforward.ActivityResultListener;
import app.callforward.SessionStore;
import app.call2.CallGroup;
import app.calls.CallLogRepository;
import app.contactdetail.BaseActivity;
import app.contactdetail.HistoryFragment;
import contactsync.ContactsSyncMode;
import app.imageloader.Logger2;
import app.model.ContactOperations;
import contacts.ContactsSyncHelper;
import settings.SettingsRepository;

import org.bralelix.rtu.im.db.EventDatabase;

import java.util.ArrayList;
import java.util.Objects;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;
import ru.bralelix.rtuclient.ui.call.CallActivity;

/**
 * Hosts four tabs in a ViewPager2 kept in step with the bottom navigation. Page indexes 0
 * favorites, 1 history, 2 contacts, 3 dialer must match onBottomNavItemSelected,
 * PagerAdapter.createFragment and the menu item order.
 */
public class PhoneActivity extends BaseActivity implements ActivityResultListener {
    private final SettingsRepository settings = App.Companion.getDiContainer().getSettingsRepository();

    private ViewPager2 viewPager;
    private BottomNavigationView bottomNavigation;
    private UnreadObserver unreadObserver;
    /**
     * -1 means no page has been selected yet. The first onPageSelected then leaves the action bar
     * shown even when the first page is the dialer.
     */
    private int selectedPosition = -1;
    private PagerAdapter pagerAdapter;
    private final CallLogRepository chatRepository = App.Companion.getDiContainer().getCallLogRepository();
    private final CallManager callManager = App.Companion.getDiContainer().getCallManager();
    private final SessionStore sessionStore = App.Companion.getDiContainer().getSessionStore();
    private final ContactsSyncHelper contactsSyncHelper = App.Companion.getDiContainer().getContactsSyncHelper();

    /**
     * Marks the main service as not started before finishing, so the next launch starts it again.
     */
    private void exitApp() {
        Logger2.log("PhoneActivity: exit");

        Logger2.logEvent("EVENT_LISTENERS", "unregister <PhoneActivity>");
        sessionStore.setServiceStarted(false);

        finish();
    }

    /**
     * Picks the first tab in priority order: an event extra opens contacts, then restored state,
     * then the dialer with a hidden action bar when there are no call groups, otherwise history.
     * This must run after setupViewPager, because selecting an item moves the pager through the
     * listener.
     */
    private void setupBottomNavigation(Bundle savedInstanceState) {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(
                this::onBottomNavItemSelected);

        if (getIntent() != null && getIntent().hasExtra("com.switchray.rtuclient.rtu_event_action")) {
            bottomNavigation.setSelectedItemId(R.id.bot_nav_contacts);
        } else if (savedInstanceState != null) {
            int selectedItem = savedInstanceState.getInt("current_item");
            bottomNavigation.setSelectedItemId(selectedItem);
        } else if (chatRepository.getCallLogs().isEmpty()) {
            bottomNavigation.setSelectedItemId(R.id.bot_nav_phone);

            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.hide();
        } else {
            bottomNavigation.setSelectedItemId(R.id.bot_nav_history);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every page alive once it has been created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                ActionBar actionBar = getSupportActionBar();
                Objects.requireNonNull(actionBar);
                actionBar.show();
                updateFragmentVisibility(position);

                // Hides the action bar on the dialer only for later page changes, not for the
                // first selection.
                if (selectedPosition != -1) {
                    Fragment nextFragment = pagerAdapter.getFragmentAt(position);
                    if (nextFragment instanceof DialerFragment) {
                        getSupportActionBar().hide();
                    }
                }
                selectedPosition = position;
                // Uses the page position as a menu index, so the menu order must follow the page
                // order.
                MenuItem menuItem = bottomNavigation.getMenu().getItem(position);
                menuItem.setChecked(true);
                getSupportActionBar().setTitle(menuItem.getTitle());
            }
        });

        updateFragmentVisibility(viewPager.getCurrentItem());
    }

    private void updateFragmentVisibility(int position) {
        for (int i = 0; i < pagerAdapter.getItemCount(); i++) {
            Fragment fragment = pagerAdapter.getFragmentAt(i);
            if (fragment != null) {
                fragment.setUserVisibleHint(i == position);
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Returning true for the four tab items lets the navigation view mark them as checked.
     */
    private boolean onBottomNavItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bot_nav_favorites:
                viewPager.setCurrentItem(0, true);

                break;
            case R.id.bot_nav_history:
                viewPager.setCurrentItem(1, true);

                break;
            case R.id.bot_nav_contacts:
                viewPager.setCurrentItem(2, true);

                break;
            case R.id.bot_nav_phone:
                viewPager.setCurrentItem(3, true);

                break;
            case R.id.bot_nav_other:
                showOtherMenu(bottomNavigation.findViewById(R.id.bot_nav_other));

            default:
                return false;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(item.getTitle());
        }
        return true;
    }

    /**
     * Both dialog buttons clear the prompt flag, so the sync question is shown only until it is
     * answered once.
     */
    private void onSyncDialogPositive(DialogInterface dialog, int whichButton) {
        contactsSyncHelper.setMode(ContactsSyncMode.ON);
        settings.setSyncPromptNeeded(false);
        dialog.dismiss();
    }

    private void onSyncDialogNegative(DialogInterface dialog, int whichButton) {
        contactsSyncHelper.setMode(ContactsSyncMode.OFF);
        settings.setSyncPromptNeeded(false);
        dialog.dismiss();
    }

    private boolean onMenuItemClicked(MenuItem item) {
        return handleGlobalMenuItem(item.getItemId());
    }

    /**
     * Called from onCreate after the views are set up and from onNewIntent. bottomNavigation must
     * already exist here.
     */
    private void processIntent(Intent intent) {
        Logger2.logDebug(PhoneActivity.class.getSimpleName(), "PhoneActivity.processIntent()");

        if (intent != null) {

            // this causes switch to the history tab
            if (intent.getBooleanExtra("action_open_history", false)) {
                bottomNavigation.setSelectedItemId(R.id.bot_nav_history);
                Intent broadcast = new Intent("ACTION_IM_CANCEL");
                sendBroadcast(broadcast);
            }

            if (intent.hasExtra("EXTRA_PHONE")) {
                Intent chatIntent = new Intent().setClassName(this, "ru.bralelix.rtuclient.ui.ChatActivity");
                String targetPhone = intent.getStringExtra("EXTRA_PHONE");
                String targetDisplayName = ContactOperations.findDisplayName(this, targetPhone);
                Uri targetPhotoUri = ContactOperations.findPhotoUri(this, targetPhone);
                String targetKey = ContactOperations.findLookupKey(this, targetPhone);

                chatIntent.putExtra("EXTRA_PHONE", targetPhone);
                chatIntent.putExtra("EXTRA_NAME", targetDisplayName);
                chatIntent.putExtra("EXTRA_KEY", targetKey);
                chatIntent.putExtra("EXTRA_HISTORY", true);
                if (targetPhotoUri != null) {
                    chatIntent.putExtra("EXTRA_PHOTO_THUMBNAIL", targetPhotoUri.toString());
                }
                // CLEAR_TOP reuses a ChatActivity that is already in the task instead of stacking
                // a second one.
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(chatIntent);
            }
        }
    }

    private void showOtherMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.phone_menu);
        popup.setOnMenuItemClickListener(this::onMenuItemClicked);
        popup.show();
    }

    /**
     * Index 3 is the dialer page. The pager is switched there before the fragment is looked up.
     */
    private void searchContacts(String number) {
        viewPager.setCurrentItem(3);
        PagerAdapter adapter = (PagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            DialerFragment dialerFragment = (DialerFragment) adapter.getFragmentAt(3);
            dialerFragment.setNumber(number);
        }
    }

    /**
     * Shared by the options menu and the popup menu. Home is consumed and only logged.
     */
    public boolean handleGlobalMenuItem(int id) {
        switch (id) {
            case android.R.id.home:
                Logger2.log("PhoneActivity: onGlobalMenuItemSelected -> home");

                return true;

            case R.id.menu_settings:
                startActivity(new Intent().setClassName(this, "ru.bralelix.rtuclient.ui.SettingsPreferencesActivity"));
                return true;

            case R.id.menu_about:
                startActivity(new Intent().setClassName(this, "ru.bralelix.rtuclient.ui.AboutActivity"));
                return true;

            case R.id.menu_exit:
                exitApp();
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not handled here fall back to the default handling.
        return handleGlobalMenuItem(item.getItemId())
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.logDebug("dbg", "PhoneActivity.onCreate()");

        // Registered before the finishing check; onDestroy unregisters it.
        registerListener();

        if (isFinishing()) {
            Logger2.logDebug(PhoneActivity.class.getSimpleName(), "PhoneActivity.onCreate() - return due to finishing");
            return;
        }

        setContentView(R.layout.phone_activity);

        if (settings.isSyncPromptNeeded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.enable_automatic_sync);
            builder.setPositiveButton(android.R.string.ok, this::onSyncDialogPositive);
            builder.setNegativeButton(android.R.string.cancel, this::onSyncDialogNegative);
            builder.create().show();
        }

        // The adapter must exist before setupViewPager attaches it.
        pagerAdapter = new PagerAdapter(this);

        setupToolbar();
        setupViewPager();
        setupBottomNavigation(savedInstanceState);

        // This Handler is created on the main thread, so observer callbacks run there and may
        // update the navigation icons.
        Handler changeHandler = new Handler();
        unreadObserver = new UnreadObserver(changeHandler, this, chatRepository);

        processIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListener();

        Logger2.logDebug(PhoneActivity.class.getSimpleName(),
                "PhoneActivity.onDestroy()");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger2.logDebug(PhoneActivity.class.getSimpleName(),
                "PhoneActivity.onPause()");

        // Paired with the registration in onResume, so the unread indicator is refreshed only
        // while this screen is in the foreground.
        EventDatabase.unregisterObserver(getApplicationContext(), unreadObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger2.logDebug(PhoneActivity.class.getSimpleName(),
                "PhoneActivity.onResume()");

        // Shown on every resume while do-not-disturb is on, not overridden, and notification is
        // requested.
        if (settings.isDndEnabled() && !settings.isDndOverridden() && settings.shouldNotifyDnd()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.do_not_disturb_status_enabled), Toast.LENGTH_LONG).show();
        }

        EventDatabase.registerObserver(getApplicationContext(), true, unreadObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back as "current_item" in setupBottomNavigation.
        outState.putInt("current_item", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger2.logDebug(PhoneActivity.class.getSimpleName(),
                "PhoneActivity.onStop()");
    }

    /**
     * Swaps the history tab icon between its plain and notification variants.
     */
    public void setUnreadIndicator(boolean unread) {
        MenuItem menuItem = bottomNavigation.getMenu().findItem(R.id.bot_nav_history);
        if (unread) {
            menuItem.setIcon(R.drawable.ic_tab_recent_notification);
        } else {
            menuItem.setIcon(R.drawable.ic_tab_recent);
        }
    }

    @Override
    public void onActivityResult2(int requestCode, Intent data) {

        // Request 1012 carries EXTRA_PHONE for the dialer. An empty or missing number is ignored.
        if (requestCode == 1012) {
            String contact = data.getStringExtra("EXTRA_PHONE");

            if (contact != null && !contact.isEmpty()) {
                searchContacts(contact);
            }
        } else if (requestCode == 1024){
            Logger2.logEvent("RECEIVE_EVENT", "PhoneActivity <- EVENT_FINISH_ALL");
            Logger2.logDebug(PhoneActivity.class.getSimpleName(), "finish PhoneActivity");
            finish();
        }

        Logger2.logDebug(PhoneActivity.class.getSimpleName(), "PhoneActivity.onNewEvent(): " + data + ", bundle: " + data.getExtras());
    }

    @Override
    public void onBackPressed() {
        // During an active call, Back brings the call screen forward instead of leaving.
        if (callManager.getCurrentCall() != null) {
            startActivity(new Intent(this, CallActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (viewPager.getCurrentItem() == 1) {
            Fragment cur = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            // On the history tab, Back first cancels an active selection. The activity is left
            // only when there is none.
            if (cur instanceof HistoryFragment
                    && ((HistoryFragment) cur).cancelSelectionIfActive()) {
                return;
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Records the last fragment created for each position so the activity can reach the live page
     * fragments. A recreated fragment overwrites the earlier entry.
     */
    public static class PagerAdapter extends FragmentStateAdapter {
        SparseArray fragments = new SparseArray<Fragment>();

        PagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        /**
         * Returns null until createFragment has run for that position.
         */
        @Nullable
        Fragment getFragmentAt(int position) {
            return (Fragment) fragments.get(position);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = ContactsSelectorFragment.newFavoritesInstance();
                    break;
                case 1:
                    fragment = new HistoryFragment();
                    break;
                case 2:
                    fragment = ContactsSelectorFragment.newInstance();
                    break;
                case 3:
                    fragment = new DialerFragment();
                    break;
                // Unreachable while getItemCount returns 4.
                default:
                    fragment = ContactsSelectorFragment.newFavoritesInstance();
                    break;
            }

            // Only the shown page adds to the options menu: ViewPager2 shows the current page's menu
            // and hides the others' when that page is set, which misses the pages made after it.
            fragment.setMenuVisibility(false);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    }

    /**
     * Decides whether the history tab shows the unread badge whenever the event database changes.
     */
    static class UnreadObserver extends ContentObserver {

        private final Context context;
        private final CallLogRepository chatRepository;

        UnreadObserver(Handler handler, Context context, CallLogRepository chatRepository) {
            super(handler);
            this.context = context;
            this.chatRepository = chatRepository;
        }

        /**
         * True so that changes reported by this same observer also refresh the badge.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Stays false if the query throws, which clears the badge.
            boolean state = false;
            Cursor cursor = null;
            try {
                cursor = EventDatabase.query(
                        context,
                        new String[]{"_id"},
                        "is_new=? AND incoming=? AND deleted=?",
                        new String[]{"1", "1", "0"},
                        null);

                cursor.moveToFirst();
                state = false;
                // Iterates over a copy, so changes to the repository's list cannot disturb the
                // loop.
                var callgroups = new ArrayList<>(chatRepository.getCallLogs());
                for (CallGroup cg : callgroups) {
                    if (!cg.isSecure() && cg.getCallCount() > 0) {
                        state = true;
                        break;
                    }
                }
                // Unread means any visible call group with calls, or any new, incoming,
                // non-deleted event row.
                state = state || cursor.getCount() > 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block always releases the cursor and updates the indicator, even
                // after a failed query.
                if (cursor != null) {
                    EventDatabase.releaseCursor(context, cursor);
                    cursor.close();
                }

                ((PhoneActivity) context).setUnreadIndicator(state);
            }
        }
    }
}
