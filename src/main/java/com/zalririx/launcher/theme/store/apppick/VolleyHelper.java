/*
 * Holds one lazily created Volley image loader for the process. It is built over a new request
 * queue and the cache returned by MyApplication.getTrendCache().
 */
package com.zalririx.launcher.theme.store.apppick;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.example.hotword.MyApplication;

public final class VolleyHelper {
    /** One request queue and image loader for the app, over the app's shared image cache. */
    public static final class RequestManager {
        private static RequestManager instance;
        private final ImageLoader imageLoader;

        private RequestManager(Context appContext) {
            imageLoader = new ImageLoader(Volley.newRequestQueue(appContext), MyApplication.getTrendCache());
        }

        /**
         * Synchronized so that two concurrent first calls cannot build two queues. Keeping the
         * application context means the singleton holds no activity.
         */
        public static synchronized RequestManager getInstance(Context context) {
            if (instance == null) {
                instance = new RequestManager(context.getApplicationContext());
            }
            return instance;
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }
    }
}
