package app.contactdetail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import ru.alloincognito.phone.R;

import ui.ToolbarController;

/**
 * Base activity with a toolbar that hosts a preference fragment.
 */
public abstract class PrefsWithActionBarActivity extends AppCompatActivity {
    /**
     * 0 means no preference fragment is added.
     */
    private int contentResId;
    private PreferenceFragmentCompat prefFragment;

    /**
     * Sets the preferences resource id shown by the hosted fragment; 0 shows none.
     *
     * @param contentResId The preferences resource id.
     */
    public void setContentResId(int contentResId) {
        this.contentResId = contentResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout
        setContentView(R.layout.pref_with_actionbar);
        // Any value set before onCreate is overwritten here by getLayoutResId.
        setContentResId(getLayoutResId());

        new ToolbarController().setupToolbar(this, (Toolbar) findViewById(R.id.toolbar));

        // With 0, no fragment is added, so findPreference and getPreferenceScreen return null.
        if (contentResId != 0) {
            prefFragment = PreferenceHostFragment.newInstance(contentResId);

            getSupportFragmentManager().beginTransaction()
               .replace(R.id.content_frame, prefFragment)
               .commit();
        }
    }

    /**
     * Returns the preferences resource id to show, or 0 for none.
     *
     * @return the preferences resource id, 0 if none is shown.
     */
    protected abstract int getLayoutResId();

    /**
     * Called once the hosted fragment has loaded the preferences.
     */
    protected abstract void onPreferencesReady();

    /**
     * Called when the hosted preference fragment resumes.
     */
    protected abstract void onResumeAction();

    /**
     * Finds a preference based on its key.
     *
     * @param key The key of the preference to retrieve.
     * @return The {@link Preference} with the key, or null.
     */
    public Preference findPreference(String key) {
        if (prefFragment != null) {
            return prefFragment.findPreference(key);
        }
        return null;
    }

    /**
     * Gets the root of the preference hierarchy that the hosted fragment is showing.
     *
     * @return The {@link PreferenceScreen} that is the root of the preference
     *         hierarchy, or null.
     */
    public PreferenceScreen getPreferenceScreen() {
        if (prefFragment != null) {
            return prefFragment.getPreferenceScreen();
        }
        return null;
    }

    /**
     * Both callbacks cast getActivity() to PrefsWithActionBarActivity, so this fragment works only under
     * that activity type.
     */
    public static class PreferenceHostFragment extends PreferenceFragmentCompat {
        public static PreferenceHostFragment newInstance(int prefResId) {
            PreferenceHostFragment fragment = new PreferenceHostFragment();
            Bundle args = new Bundle();
            // The id travels in the arguments Bundle under pref_value_from_resource, which
            // onCreatePreferences reads back.
            args.putInt("pref_value_from_resource", prefResId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(requireArguments().getInt("pref_value_from_resource"));

            ((PrefsWithActionBarActivity) getActivity()).onPreferencesReady();
        }

        @Override
        public void onResume() {
            super.onResume();

            ((PrefsWithActionBarActivity) getActivity()).onResumeAction();
        }
    }
}
