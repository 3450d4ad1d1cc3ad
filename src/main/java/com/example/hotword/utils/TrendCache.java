/*
 * Backs Volley's ImageLoader with an in-memory LRU keyed by image URL, which evicts the least
 * recently used thumbnails once their bytes pass the limit.
 */
package com.example.hotword.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** Volley's image cache for the trend thumbnails: an LRU of an eighth of the heap. */
public class TrendCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache;

    public TrendCache(Context context) {
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measuring in bytes makes the limit a byte count: with a 256 MB heap it is 32 MB.
                return value.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
