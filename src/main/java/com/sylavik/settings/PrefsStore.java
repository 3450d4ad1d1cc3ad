/*
 * Saves longs and strings to one private SharedPreferences file and reads strings back, through a
 * single Editor created in the constructor.
 */
package com.sylavik.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Lint is silenced for the edit() call here, because commits happen in each save method.
	 */
	@SuppressLint("CommitPrefEdits")
	public PrefsStore(Context context) {
		prefs = context.getSharedPreferences("SylavikRazor_SharedPref",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * Each save commits immediately on the calling thread; commit's boolean result is not checked.
	 */
	public void saveLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
}
