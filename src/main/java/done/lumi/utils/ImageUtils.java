package done.lumi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for sampled decoding, circular cropping and loading drawables from content URIs.
 */
public class ImageUtils {

    /**
     * If you want to load a (possibly big) resource from a source which needs to be opened
     * sequentially this method can be used. It marks the stream using
     * {@link InputStream#mark(int)} so it can be read twice.
     *
     * @param bis BufferedInputStream where the resource should be retrieved from
     * @param reqWidth Requested width to decode the bitmap
     * @param reqHeight Requested height to decode the bitmap
     * @return Bitmap with the best available resolution scaled down to the requested dimensions.
     * @throws IOException if the stream cannot be reset
     */
    public static Bitmap decodeSampledBitmap(BufferedInputStream bis, int reqWidth, int reqHeight)
            throws IOException {
        // Mark stream to allow resetting it for consequent calls to decodeStream.
        int buffer = Integer.MAX_VALUE;
        // A mark limit of Integer.MAX_VALUE keeps reset() valid however many bytes the bounds pass
        // reads.
        bis.mark(buffer);

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Rect dummyRect = new Rect(-1, -1, -1, -1);
        BitmapFactory.decodeStream(bis, dummyRect, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight,
                reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set, and options to dummy data.
        options.inJustDecodeBounds = false;
        // The bounds pass has already consumed the stream, so it must be rewound before the real
        // decode.
        bis.reset();
        return BitmapFactory.decodeStream(bis, dummyRect, options);
    }

    /**
     * Calculates the inSampleSize attribute of the requestedSize.
     *
     * @param width Original width of the resource
     * @param height Original height of the resource
     * @param reqWidth Requested width after scaling
     * @param reqHeight Requested height after scaling
     * @return inSampleSize
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // Worked example: 4000x3000 requested at 500x500 halves to 2000x1500. The size doubles 1,
        // 2, 4, 8 until both halves divided by it are no larger than 500, so the result is 8 and
        // decodes to 500x375.
        int halfHeight = height / 2;
        int halfWidth = width / 2;

        int inSampleSize = 1;
        // An image already within the requested size keeps a sample size of 1; the result is
        // always a power of two.
        if (width > reqWidth || height > reqHeight) {
            while ((halfHeight / inSampleSize) > reqHeight || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Creates a clipped bitmap which can be used for a circular imageView
     *
     * @param bitmap source bitmap
     * @param clipSize width and height of the result
     * @return cropped bitmap
     */
    public static Bitmap createCircularBitmap(Bitmap bitmap, int clipSize) {
        // Square ARGB output, so the corners outside the circle stay transparent.
        final Bitmap output = Bitmap.createBitmap(clipSize, clipSize, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale;
        float xTranslationPixels = 0;
        float yTranslationPixels = 0;
        // Center-crop: the shorter side is scaled to clipSize and the longer one is centered. For
        // 200x400 into 100, scale is 0.5 and yTranslation is (100 - 200) * 0.5 = -50.
        if (bitmapWidth < bitmapHeight) {
            // Scale to width and translate vertical.
            scale = (float) clipSize / bitmapWidth;
            yTranslationPixels = (float) (clipSize - (bitmapHeight * scale)) * 0.5f;
        } else {
            // Scale to height and translate horizontal.
            scale = (float) clipSize / bitmapHeight;
            xTranslationPixels = (float) (clipSize - (bitmapWidth * scale)) * 0.5f;
        }

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        final Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle is drawn first as a mask; under SRC_IN, bitmap pixels survive only where it
        // is opaque.
        canvas.drawCircle(clipSize / 2, clipSize / 2, clipSize / 2, paint);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The offsets are rounded to whole pixels before translating.
        matrix.postTranslate((int) (xTranslationPixels + 0.5f), (int) (yTranslationPixels + 0.5f));

        // The transfer mode is set after drawing the circle so the mask itself is drawn normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }

    /**
     * Returns a drawable which represents the passed in Uri.
     * @param uri Uri to be converted.
     * @return a drawable which represents the uri.
     * @throws IOException if the uri cannot be opened for reading
     */
    public static Drawable createDrawableFromUri(Context context, Uri uri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);

        // openInputStream can return null; that case is turned into an IOException.
        if (is == null) {
            throw new IOException("Uri could not be opened for read.");
        }

        Drawable photo = Drawable.createFromStream(is, null);
        is.close();
        return photo;
    }

}
