/*
 * Loads feed images through a Volley ImageLoader backed by an InMemoryImageCache whose size comes
 * from the screen. loadImage and preloadImage both rewrite the URL for a width given as a fraction
 * of the screen and compute a matching target size. loadImage hands the result to a
 * SnappingNetworkImageView, while preloadImage only fetches it into the cache. displayImage
 * fetches a URL unchanged into a plain ImageView.
 */
package done.lumi.fragment.bricklist;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import done.lumi.ImageSizing;
import done.lumi.volley.SnappingNetworkImageView;

public class ImageManager {
    /**
     * Shared listener that ignores all results, because a preload only needs the loader to fetch
     * and cache the bitmap.
     */
    private static final ImageLoader.ImageListener preloadListener = new ImageLoader.ImageListener() {
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // do nothing
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // do nothing
        }
    };
    private final ImageLoader imageLoader;
    private final RequestQueue requestQueue;
    private final DisplayMetrics displayMetrics;

    public ImageManager(RequestQueue requestQueue, DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
        int cacheSize = calculateCacheSize(displayMetrics);
        // No bitmap pool is given, so bitmaps leaving the cache are not handed on anywhere.
        InMemoryImageCache cache = new InMemoryImageCache(cacheSize, null);
        this.imageLoader = new ImageLoader(requestQueue, cache);
        this.requestQueue = requestQueue;
    }

    public int calculateCacheSize(DisplayMetrics displayMetrics) {
        // Worked example: a 1080×1920 screen gives 1080*1920*4*3 = 24,883,200, the limit the cache
        // checks against the summed byte sizes of its bitmaps.
        int cahceSize = displayMetrics.widthPixels * displayMetrics.heightPixels * 4 * 3;
        return cahceSize;
    }

    public void loadImage(String imageUrl, SnappingNetworkImageView imageView, float widthProportion) {
        imageUrl = ImageSizing.appendImageSize(imageUrl, displayMetrics, widthProportion);

        int targetWidth = ImageSizing.getTargetWidth(displayMetrics, widthProportion);
        int targetHeight = ImageSizing.getHeightForWidth(targetWidth);

        Log.d("ImageManager", "Loading image into view: " + imageUrl);
        imageView.setImageUrl(imageUrl, imageLoader, targetWidth, targetHeight);
    }

    /**
     * Returns the loader's container so the caller can cancel the request or read a bitmap that
     * was already cached.
     */
    public ImageLoader.ImageContainer displayImage(final String imageUrl, final ImageView imageView) {
        ImageLoader.ImageContainer container = imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean fromRemote) {
                Bitmap bitmap = container.getBitmap();
                // Volley calls onResponse at once with a null bitmap when the image isn't cached
                // yet, so this warning can also appear before the real result arrives.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Log.w("ImageManager", "Null image from " + imageUrl);
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.w("ImageManager", "Failed to load image from " + imageUrl, error);
            }
        });
        return container;
    }

    public void preloadImage(String imageUrl, float widthProportion) {
        imageUrl = ImageSizing.appendImageSize(imageUrl, displayMetrics, widthProportion);


        // The URL and target size are computed the same way as in loadImage, so a preload and a
        // later load of the same URL and proportion ask for the same sized image.
        int targetWidth = ImageSizing.getTargetWidth(displayMetrics, widthProportion);
        int targetHeight = ImageSizing.getHeightForWidth(targetWidth);

        Log.d("ImageManager", "Preloading image: " + imageUrl);
        imageLoader.get(imageUrl, preloadListener, targetWidth, targetHeight);
    }

}
