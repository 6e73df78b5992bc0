/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader and evicts the least recently used ones
 * once their total byte size passes maxSize. Each entry is weighed by its row bytes times its
 * height. Any bitmap that leaves the cache, whether evicted, replaced or removed, goes to the
 * bitmap pool if one was given.
 */
package done.lumi.fragment.bricklist;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.BitmapPool;
import com.android.volley.toolbox.ImageLoader;

public class InMemoryImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static String TAG = "InMemoryImageCache";

    private BitmapPool bitmapPool;

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        recycleEvicted(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return sizeOfEntry(key, bitmap);
    }

    public InMemoryImageCache(int maxSize, BitmapPool bitmapPool) {
        super(maxSize);
        this.bitmapPool = bitmapPool;
        Log.i(TAG, "Created InMemoryImageCache, max " + maxSize + " bytes.");
    }

    protected int sizeOfEntry(String key, Bitmap bitmap) {
        // For example, a 100×50 ARGB_8888 bitmap has 400 row bytes, so it counts as 20,000 toward
        // maxSize.
        int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
        return bitmapSize;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    protected void recycleEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);

        if (bitmapPool != null) {
            bitmapPool.put(oldValue);
        }
    }
}
