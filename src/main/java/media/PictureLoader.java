/*
 * One shared instance sends every URI and target view to Universal Image Loader's global instance.
 * That loader must be configured before the first display.
 */
package media;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows pictures through Universal Image Loader, which the application configures at start.
 */
public final class PictureLoader {
    private static final PictureLoader INSTANCE = new PictureLoader();

    private PictureLoader() {
    }

    public static PictureLoader getInstance() {
        return INSTANCE;
    }

    public void display(String uri, ImageView view) {
        ImageLoader.getInstance().displayImage(uri, view);
    }
}
