package ui;

import androidx.appcompat.app.c_2;
import androidx.appcompat.widget.Toolbar;

import ru.alloincognito.phone.R;

public class ToolbarController {
    private Toolbar toolbar;

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setupToolbar(c_2 activity,
                             Toolbar toolbar) {
        // Kept so getToolbar returns null until setupToolbar has run.
        this.toolbar = toolbar;
        activity.k0(toolbar);
        // The title is copied once, at setup.
        toolbar.setTitle(activity.getTitle());
        activity.a0().y(R.drawable.ic_back);
    }
}
