/*
 * Checks the ringtone preferences screen without a signed-in session or a server. Picking a custom
 * ringtone starts an activity for a result, and the URI in that result lands in the settings
 * repository. When no activity can handle the pick, an offer dialog appears instead, and its
 * positive button only closes it.
 */
package ru.bralelix.rtuclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import app.testing.JniRobolectricTestRunner;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;

@RunWith(JniRobolectricTestRunner.class)
public class RingtoneTest {

    @Test
    public void aChosenRingtoneIsStored() {
        RingtonePreferencesActivity activity = Robolectric.buildActivity(RingtonePreferencesActivity.class).setup().get();
        activity.findPreference(activity.getString(R.string.key_custom_ringtone_set)).performClick();
        // The preference click starts a picker for a result; its intent is kept so the reply can
        // be delivered against it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        Uri tune = Uri.parse("content://media/external/audio/media/7");
        // A RESULT_OK reply with the URI in the intent's data is what the screen stores; the
        // assertion reads it back through the app's container.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tune));
        assertEquals(tune, App.Companion.getDiContainer().getSettingsRepository().getRingtoneUri());
    }

    @Test
    public void withNoMusicAppNorStoreTheInstallOfferJustCloses() {
        // With checkActivities on, starting an activity that nothing resolves fails, so the same
        // click shows the install offer rather than a picker.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RingtonePreferencesActivity activity = Robolectric.buildActivity(RingtonePreferencesActivity.class).setup().get();
        activity.findPreference(activity.getString(R.string.key_custom_ringtone_set)).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click queued before the dialog's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());
    }
}
