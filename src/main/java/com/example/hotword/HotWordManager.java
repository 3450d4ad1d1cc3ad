/*
 * Keeps one instance for the whole process and forwards load, search, clear and hot-word queries
 * to a pluggable Callback, always passing the application context saved at first construction.
 * While no callback is set each call does nothing and getHotWords returns an empty list, so
 * setCallback must come before the other calls.
 */
package com.example.hotword;

import android.content.Context;

import com.example.hotword.model.AppEntry;

import java.util.ArrayList;

public final class HotWordManager {

    public interface Callback {

        void onLoad(Context context);

        void onSearch(Context context, String name);

        void onClear(Context context);

        ArrayList<AppEntry> onGetHotWords(Context context);
    }

    private Context context;

    private Callback callback;

    private static HotWordManager instance;

    private HotWordManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static HotWordManager getInstance(Context context) {

        if (instance == null) {
            instance = new HotWordManager(context);
        }

        return instance;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final void loadHotWords() {

        if (callback != null) {
            callback.onLoad(context);
        }
    }

    public final void clearHotWords() {

        if (callback != null) {
            callback.onClear(context);
        }
    }

    public final void search(String text) {

        if (callback != null) {
            callback.onSearch(context, text);
        }
    }

    /**
     * Copies the callback's entries into a fresh list on each call, so a caller can keep or change
     * the result without touching the callback's own list.
     */
    public final ArrayList<AppEntry> getHotWords() {

        ArrayList<AppEntry> entries = new ArrayList<>();

        if (callback != null) {
            entries.addAll(callback.onGetHotWords(context));
        }

        return entries;
    }
}
