/*
 * Caches Volley ImageLoader bitmaps in an LRU map keyed by URL. Capacity and entry sizes are both
 * in kilobytes, so they compare directly.
 */
package com.fenviza.inrestoc.network;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader, sized to an eighth of the VM's memory and
 * counted in kilobytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        this(getDefaultLruCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    private static int getDefaultLruCacheSize() {
        // A 256 MB max heap is 262144 KB, giving a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Row bytes times rows, in KB: a 1000 px ARGB_8888 row is 4000 bytes, times 500 rows is
        // 2,000,000 bytes, counted as 1953 KB.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
