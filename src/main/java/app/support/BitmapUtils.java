/*
 * Size helpers: a byte count of a string's leading characters and an aspect-preserving bitmap
 * downscale.
 */
package app.support;

import android.graphics.Bitmap;

public abstract class BitmapUtils {
    public static long truncatedByteSize(String value) {
        // Counts the bytes of at most the first 1024 chars, encoded in the platform default
        // charset.
        String firstPart = value.length() > 1024 ? value.substring(0, 1024) : value;
        return firstPart.getBytes().length;
    }

    public static Bitmap scaleToFit(Bitmap source, int w, int h) {
        if (source == null) {
            return null;
        }
        int sw = source.getWidth();
        int sh = source.getHeight();
        if (sw <= w && sh <= h) {
            return source;
        }
        // For example, 2048x1024 into 1024x1024 gives ratio 2; width wins and h becomes 512.
        final double ratio = (double) sw / sh;
        if (sw > sh) {
            h = (int) (w / ratio);
        } else {
            w = (int) (h * ratio);
        }
        final Bitmap dstBitmap = Bitmap.createScaledBitmap(source, w, h, true);
        return dstBitmap != null ? dstBitmap : null;
    }
}
