/*
 * Preference screen whose entries all come from the setting_common XML resource, inflated once
 * when the activity is created.
 */
package com.zalririx.launcher;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The launcher's common options. */
public class SettingCommonActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_common);
    }
}
