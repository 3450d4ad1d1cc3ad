/*
 * Turns the JSON text fetched for trends into HotWord objects, one per array element.
 */
package com.example.hotword.utils;

import android.text.TextUtils;

import com.example.hotword.model.HotWord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Reads the words of a trends answer: {"trendsList": [{keyword, title, subtitle, url, imageUrl}, ...]}. */
public final class TrendsParser {

    private TrendsParser() {
    }

    /** The words in answer order; empty, never null, for no or unreadable JSON. */
    public static ArrayList<HotWord> parse(String json) {
        ArrayList<HotWord> words = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return words;
        }
        try {
            JSONArray items = new JSONObject(json).getJSONArray("trendsList");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Missing fields become empty strings, but an empty imageUrl becomes null, so
                // callers only need to test for null.
                String imageUrl = item.optString("imageUrl", "");
                words.add(new HotWord(item.optString("keyword", ""), item.optString("title", ""),
                        item.optString("subtitle", ""), item.optString("url", ""),
                        imageUrl.length() > 0 ? imageUrl : null));
            }
        } catch (JSONException e) {
            // One failing element empties the whole list, for example when the third of three
            // items is not an object, so the result is all words or none.
            words.clear();
        }
        return words;
    }
}
