/*
 * getString passes the id straight to the kept Context, so an unknown id throws there.
 */
package app.resources;

import android.content.Context;

/** The app's strings, for code that holds no Context. */
public final class ResourcesProvider {
    private final Context context;

    public ResourcesProvider(Context context) {
        this.context = context;
    }

    public String getString(int id) {
        return context.getString(id);
    }
}
