/*
 * Maps an image Uri to a file in the app's cache directory, creating that directory on
 * construction if it is absent.
 */
package app.imageloader;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class DiskCache {

    private File  cacheDir;

    public DiskCache(Context context) {
        this.cacheDir = context.getCacheDir();

        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File fileFor(Uri uri) {
        // The file name is the decimal text of uri.hashCode(), so Uris with equal hash codes share
        // one file.
        int key = uri.hashCode();
        return new File(cacheDir, String.valueOf(key));
    }
}
