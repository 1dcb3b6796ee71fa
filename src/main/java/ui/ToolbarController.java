/*
 * Installs a toolbar as the activity's action bar, shows the activity title on it, sets the back
 * drawable as the up arrow, and keeps the toolbar for getToolbar.
 */
package ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.alloincognito.phone.R;

public class ToolbarController {
    private Toolbar toolbar;

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setupToolbar(AppCompatActivity activity,
                             Toolbar toolbar) {
        this.toolbar = toolbar;
        activity.setSupportActionBar(toolbar);
        toolbar.setTitle(activity.getTitle());
        // Read after setSupportActionBar, so this is the action bar wrapping this toolbar.
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    }
}
