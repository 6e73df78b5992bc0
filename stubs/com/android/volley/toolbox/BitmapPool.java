// Stand-in for com.android.volley.toolbox.BitmapPool, a bitmap pool from a Volley fork; no served
// Volley has it. Keeps bitmaps handed back to it, up to a byte limit, for reuse.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedList;

public class BitmapPool {
    private final int maxBytes;
    private final LinkedList<Bitmap> bitmaps = new LinkedList<>();
    private int bytes;

    public BitmapPool(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    /**
     * Keeps a mutable, live bitmap while the pool has room; any other is left to the garbage
     * collector.
     */
    public synchronized void put(Bitmap bitmap) {
        if (bitmap.isRecycled() || !bitmap.isMutable() || bytes + bitmap.getByteCount() > maxBytes) {
            return;
        }
        bitmaps.add(bitmap);
        bytes += bitmap.getByteCount();
    }

    /**
     * Takes out a kept bitmap of this size and config, or returns null.
     */
    public synchronized Bitmap get(int width, int height, Bitmap.Config config) {
        for (Iterator<Bitmap> it = bitmaps.iterator(); it.hasNext(); ) {
            final Bitmap bitmap = it.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                it.remove();
                bytes -= bitmap.getByteCount();
                return bitmap;
            }
        }
        return null;
    }
}
