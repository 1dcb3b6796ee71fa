/*
 * hide uses GONE, so the view also frees its layout space, and show brings both back.
 */
package app.imageloader;

import android.view.View;

/** Shows and hides views (a null view is left alone). */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void show(View view) {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        if (view != null) view.setVisibility(View.GONE);
    }
}
