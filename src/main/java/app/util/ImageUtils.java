package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers: PNG bytes of a bitmap, a bitmap scaled to a size, and a resource decoded at no
 * more than a requested size.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * Takes the part of the bitmap from (x, y) to its bottom right corner and scales it to
     * width x height.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        int sourceWidth = bitmap.getWidth() - x;
        int sourceHeight = bitmap.getHeight() - y;
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / sourceWidth, (float) height / sourceHeight);
        return Bitmap.createBitmap(bitmap, x, y, sourceWidth, sourceHeight, matrix, true);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the image at least
     * reqWidth x reqHeight, so a large image is not loaded at full size.
     */
    public static Bitmap decodeBitmap(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}
