package app.callforward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import app.imageloader.Logger2;

public abstract class MusicPicker {
    private static Intent createPickIntent() {
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        return intent;
    }

    /**
     * If no app handles the market link, the failure is only logged, so the user sees nothing
     * happen.
     */
    private static void openMusicStorePage(Activity activity) {
        String packageName = "com.google.android.music";
        Logger2.log("startActivity(): musicSelector: intent with package " + packageName);
        Intent musicIntent = new Intent("android.intent.action.VIEW",  Uri.parse("market://details?id=" + packageName));
        try {
            activity.startActivity(musicIntent);
        } catch (ActivityNotFoundException ex) {
            Logger2.log("startActivity(): musicSelector: no app handles store link for " + packageName);
        }
    }

    private static void onInstallClicked(Activity activity, DialogInterface dialog, int which) {
        openMusicStorePage(activity);
        dialog.dismiss();
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void showInstallDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(StringIds.musicAppMissing);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            onInstallClicked(activity, dialog, which);
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            onCancelClicked(dialog, which);
        });
        builder.create().show();
    }

    /**
     * The pick result comes back to the activity's onActivityResult with requestCode.
     */
    public static void pickMusicFromActivity(Activity activity, int requestCode) {
        try {
            Intent intent = createPickIntent();
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
            showInstallDialog(activity);
        }
    }

    /**
     * Started from the fragment so that its own onActivityResult receives the result; the fallback
     * dialog is shown on the hosting activity.
     */
    public static void pickMusicFromFragment(Fragment fragment, int requestCode) {
        try {
            Intent intent = createPickIntent();
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
            showInstallDialog(fragment.getActivity());
        }
    }
}
