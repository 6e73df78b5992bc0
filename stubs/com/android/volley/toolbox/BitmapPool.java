// Stand-in for com.android.volley.toolbox.BitmapPool, a bitmap pool from a Volley fork; no served
// Volley has it. Keeps the bitmaps handed back to it.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapPool {
    private final List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Keeps a mutable, live bitmap for reuse; any other is left to the garbage collector.
     */
    public synchronized void put(Bitmap bitmap) {
        if (!bitmap.isRecycled() && bitmap.isMutable()) {
            bitmaps.add(bitmap);
        }
    }
}
