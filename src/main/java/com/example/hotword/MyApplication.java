/*
 * Stores the application context in a static field when the app starts, and lazily creates one
 * shared TrendCache from it on first request.
 */
package com.example.hotword;

import android.app.Application;
import android.content.Context;

import com.example.hotword.utils.TrendCache;

public class MyApplication extends Application {

    private static Context appContext; // 全局Application context
    private static TrendCache trendCache;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Builds the cache with appContext, which is null until onCreate has run; the lock on
     * TrendCache.class lets only one thread construct it.
     */
    public static TrendCache getTrendCache() {
        if(trendCache == null) {
            // 双重检查加锁的单例
            synchronized (TrendCache.class) {
                if (trendCache == null) {
                    trendCache = new TrendCache(appContext);
                }
            }
        }
        return trendCache;
    }
}
