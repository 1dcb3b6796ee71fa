/*
 * Shows images for Uris in ImageViews by checking an in-memory LRU cache, then a file in the cache
 * directory, then a download that subclasses supply. display records the latest Uri for each view,
 * then either shows a cached bitmap at once or shows the placeholder and starts a LoadTask. The
 * task loads in the background, stores the bitmap in memory, and on the UI thread sets it only if
 * the view still wants that Uri. The view-to-Uri map is weakly keyed and synchronized because both
 * the UI thread and the background tasks read it.
 */
package app.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * ImageLoader
 */
public abstract class ImageLoader {

    private Context         context;
    private Drawable        placeholder;
    /**
     * Only LoadTask puts into this cache, after a successful load, and display reads from it.
     */
    private LruCache        memoryCache;

    private DiskCache diskCache;

    /** Weak Keyed Map */
    private Map viewUris = Collections.synchronizedMap(new WeakHashMap());


    public ImageLoader(Context context, Drawable placeholder) {
        this.context = context;
        this.diskCache = new DiskCache(context);
        // setup runs here so that memoryCache and placeholder exist before the first display call.
        setup(context, placeholder);
    }

    /**
     * Returns null when the file can't be opened or decoded; errors are printed, not thrown, so
     * loadBitmap falls through to downloading.
     */
    private Bitmap decodeFile(File file) {
        Bitmap result = null;
        try {
            FileInputStream is = new FileInputStream(file);
            result = decodeStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The stream is closed even if decoding throws; BitmapFactory returns null for data it cannot
     * decode.
     */
    public static Bitmap decodeStream(InputStream is) throws IOException {
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }

    /**
     * Subclasses fetch the image for the given Uri; any exception thrown here is caught in
     * loadBitmap and becomes a null result.
     */
    protected abstract Bitmap downloadBitmap(Object obj);

    /**
     * The cache file is tried first, and a download happens only on a miss or a failed decode;
     * nothing here writes the downloaded bitmap to disk.
     */
    private Bitmap loadBitmap(Uri uri) {
        Bitmap result;
        File file = diskCache.fileFor(uri);
        if(file.exists()) {
            result = decodeFile(file);

            if(result != null)
                return result;
        }

        try {
            result = downloadBitmap(uri);
            return result;
        } catch (Exception e) {
            Logger2.error("Exception while processing a bitmap", e);
            return null;
        }
    }

    /**
     * A request is stale when its view now maps to another Uri or to null, e.g. display(a, v) then
     * display(b, v) makes the task for a stale.
     */
    private boolean isViewStale(ImageRequest request) {
        ImageView view = request.view;
        Uri uri = (Uri) viewUris.get(view);
        return uri == null || !uri.equals(request.uri);
    }

    private void setup(Context context, Drawable placeholder) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        // One eighth of the app's memory class in bytes, e.g. a 64 MB class gives 64*1024*1024/8 =
        // 8,388,608 bytes.
        int bytes = memClass * 1024 * 1024 / 8;

        // Cache size is measured in bytes, so each entry counts by its bitmap size
        this.memoryCache = new LruCache<Uri, Bitmap>(bytes) {
            @Override
            protected int sizeOf(Uri key, Bitmap value) {
                return value.getByteCount();
            }
        };
        this.placeholder = placeholder;
    }


    /**
     * doInBackground builds the result off the UI thread; onPostExecute passes it to showResult on
     * the UI thread.
     */
    class LoadTask extends AsyncTask {

        private ImageRequest request;

        public LoadTask() {}

        @Override
        protected TransitionDrawable doInBackground(Object[] parameters) {
            Logger2.log("AsyncTask", "started " + toString());
            if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor p =  (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                Logger2.log("AsyncTask", "workers: " + p.getActiveCount() + "/" + p.getPoolSize() + ", tasks: " + p.getTaskCount() + "/" + p.getCompletedTaskCount());
            }
            // The casts rely on startLoadTask passing the Uri first and the view second.
            request = new ImageRequest((Uri) parameters[0], (ImageView) parameters[1]);
            // Checked before loading so that a view already given another Uri skips the disk and
            // download work.
            if (isViewStale(request)) {
                Logger2.log("AsyncTask", "finished " + toString());
                if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
                    ThreadPoolExecutor p =  (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                    Logger2.log("AsyncTask", "workers: " + p.getActiveCount() + "/" + p.getPoolSize() + ", tasks: " + p.getTaskCount() + "/" + p.getCompletedTaskCount());
                }
                return null;
            }
            Bitmap result = loadBitmap(request.uri);
            if (result == null) {
                Logger2.log("AsyncTask", "finished " + toString());
                if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
                    ThreadPoolExecutor p =  (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                    Logger2.log("AsyncTask", "workers: " + p.getActiveCount() + "/" + p.getPoolSize() + ", tasks: " + p.getTaskCount() + "/" + p.getCompletedTaskCount());
                }
                return null;
            }
            // Cached before the UI-thread staleness check, so the bitmap is kept even if its view
            // has moved on.
            memoryCache.put(request.uri, result);
            // Layer 0 is the placeholder and layer 1 is the loaded bitmap, which showResult reads.
            Drawable[] drawables = {placeholder, new BitmapDrawable(context.getResources(), result)};

            TransitionDrawable localTransitionDrawable = new TransitionDrawable(drawables);
            localTransitionDrawable.setCrossFadeEnabled(true);
            Logger2.log("AsyncTask", "finished " + toString());
            if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor p =  (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                Logger2.log("AsyncTask", "workers: " + p.getActiveCount() + "/" + p.getPoolSize() + ", tasks: " + p.getTaskCount() + "/" + p.getCompletedTaskCount());
            }
            return localTransitionDrawable;
        }

        protected void showResult(TransitionDrawable td)
        {
            // Checked again because display may have been called for this view while the load ran.
            if(isViewStale(request))
                return;
            if(td != null)
            {
                request.view.setImageDrawable(td.getDrawable(1));
                request.view.setVisibility(View.VISIBLE);
                td.startTransition(200);
            } else {
                // A failed or skipped load leaves the placeholder showing.
                request.view.setImageDrawable(placeholder);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((TransitionDrawable) result);
        }
    }

    private void startLoadTask(Uri uri, ImageView view) {
        LoadTask task = new LoadTask();
        task.execute(uri, view);

    }

    public void display(Uri uri, ImageView view) {
        // Recorded first, even for a null Uri, so any earlier task for this view becomes stale.
        viewUris.put(view, uri);
        Bitmap bp = null;
        if(uri != null) {
            bp = (Bitmap) memoryCache.get(uri);
        }
        if(bp != null) {
            view.setImageBitmap(bp);
        } else
        {
            //place holder
            view.setImageDrawable(placeholder);

            if(uri != null) {
                startLoadTask(uri, view);
            }
        }
    }

    /**
     * Holds the view together with the Uri it was asked to show, for both staleness checks.
     */
    private class ImageRequest {
        public ImageView view;
        public Uri uri;

        public ImageRequest(Uri uri, ImageView view) {
            this.uri = uri;
            this.view = view;
        }
    }
}
