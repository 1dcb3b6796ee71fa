/*
 * Shows a message that the processor is not supported, and ends the whole app process once the
 * user dismisses it.
 */
package ru.bralelix.rtuclient.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.alloincognito.phone.R;
import app.imageloader.CallUtils;

public class IncompatibleProcessorActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incompatible_processor);
        CallUtils.showMessageDialog(this, getString(R.string.incompatible_processor), new Runnable() {
            @Override
            public void run() {
                // System.exit(0) stops the whole process, not only this activity, so no other
                // screen of the app is left running.
                System.runFinalization();
                System.exit(0);
            }
        });
    }
}
