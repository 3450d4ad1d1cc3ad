/*
 * Persists the visibility mode that KeepHandler reads. Any value other than 1 or 2 is stored as 0,
 * and commit writes to disk before returning.
 */
package com.zalririx.sidebar.visibility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class VisibilityPrefs {
	public static void setVisibilityMode(Context c, int visibility) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = sp.edit();
		if (visibility == 1) {
			editor.putInt("sp_key_visibility_on_launchers", 1).commit();
		} else if (visibility == 2) {
			editor.putInt("sp_key_visibility_on_launchers", 2).commit();
		} else {
			editor.putInt("sp_key_visibility_on_launchers", 0).commit();
		}
	}
}
