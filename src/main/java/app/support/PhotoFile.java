/*
 * Turns an image file into two in-memory JPEGs: a thumbnail bounded to 64x64 at quality 30, and a
 * full image bounded to 1024x1024 at quality 100. prepare runs the private steps in order over the
 * shared originalBitmap field. The getters read the resulting streams, so prepare must have
 * returned true before they are called. release closes the streams and recycles both bitmaps.
 */
package app.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class PhotoFile {
    private final File file;
    private ByteArrayOutputStream fullJpeg;
    private ByteArrayOutputStream thumbJpeg;
    private Bitmap originalBitmap;
    private Bitmap thumbnailBitmap;

    public PhotoFile(String file) {
        this(new File(file));
    }

    public PhotoFile(File file) {
        this.file = file;
    }

    private void makeThumbnail() {
        thumbnailBitmap = BitmapUtils.scaleToFit(originalBitmap, 64, 64);
        thumbJpeg = new ByteArrayOutputStream();
        thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 30, thumbJpeg);
    }

    private boolean loadFile() {
        // BitmapFactory returns null for undecodable data, which also yields false.
        if (!file.exists()) return false;
        originalBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return originalBitmap != null;
    }

    private void compressFull() {
        fullJpeg = new ByteArrayOutputStream();
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fullJpeg);
    }

    private boolean downscale() {
        // Images already within 1024x1024 come back as the same object.
        final Bitmap variable = BitmapUtils.scaleToFit(originalBitmap, 1024, 1024);
        if (variable == null) {
            return false;
        }
        originalBitmap = variable;
        return true;
    }

    public String getFilePath() {
        return file.getPath();
    }

    public byte[] getThumbnailBytes() {
        return thumbJpeg.toByteArray();
    }

    public int getFullSize() {
        return fullJpeg.size();
    }

    /**
     * Each call copies the buffer into a fresh stream, so callers can read it independently.
     */
    public InputStream openFullStream() {
        return new ByteArrayInputStream(fullJpeg.toByteArray());
    }

    /**
     * The thumbnail is made before downscale, so it comes from the full-size decode; compressFull
     * comes after, so the full JPEG has the reduced size. Returns false, with nothing prepared,
     * when the file is missing or cannot be decoded.
     */
    public boolean prepare() {
        if (!loadFile()) return false;
        makeThumbnail();
        downscale();
        compressFull();
        return true;
    }

    public void release() {
        // Any exception stops the remaining steps and is only printed.
        try {
            fullJpeg.close();
            thumbJpeg.close();
            originalBitmap.recycle();
            originalBitmap = null;
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
