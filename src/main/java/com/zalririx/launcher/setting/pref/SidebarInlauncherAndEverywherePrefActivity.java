package com.zalririx.launcher.setting.pref;

import android.a.d;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.zalririx.launcher.LauncherSetting;
import com.zalririx.launcher.LauncherService;
import com.zalririx.launcher.R;
import com.zalririx.launcher.hide.ChoseNotificationAppActivity;
import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.util.AppUtils;
import com.zalririx.launcher.util.EventLogger;
import com.zalririx.sidebar.ui.SeekBarPreference;
import com.zalririx.sidebar.ui.SidebarOverlay;
import com.android.colorpicker.ColorPickerPreference;
import com.analytics.agent.AnalyticsSession;

/**
 * Settings screen for the sidebar, both inside the launcher and everywhere else: sidebar app
 * shortcuts, drag handle look and behaviour, and background colours.
 */
public class SidebarInlauncherAndEverywherePrefActivity extends PreferenceActivity

{

	private boolean				isPremium				= false;

	private ColorPickerPreference		inlauncherColorPref, backgroundColorPref;
	
	private Preference			phonePref,
								calculatorPref, cameraPref, flashlightPref, clockPref;
	
	private Preference adjustHandlePref;
	
	SidebarOverlay sidebarOverlay;


	@Override
	protected void onResume()
	{
		// Summaries are refreshed on every resume because the app chooser opened from the shortcut
		// rows saves the choice while this screen is in the background.
		super.onResume();
		AnalyticsSession.onResume(this);
		
		if(phonePref != null) {
		    setPreferenceSummary(phonePref, LauncherSettings.getSidebarPhoneApp(this));
		}
		
		if(flashlightPref != null) {
		    setPreferenceSummary(flashlightPref, LauncherSettings.getSidebarFlashlightApp(this));
		}
		
		if(clockPref != null) {
		    setPreferenceSummary(clockPref, LauncherSettings.getSidebarClockApp(this));
		}
		
		if(calculatorPref != null) {
		    setPreferenceSummary(calculatorPref, LauncherSettings.getSidebarCalculatorApp(this));
		}
		
		if(cameraPref != null) {
		    setPreferenceSummary(cameraPref, LauncherSettings.getSidebarCameraApp(this));
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AnalyticsSession.onPause(this);
	}
	
	CheckBoxPreference transparentHandlePref;
	
	SwitchPreference desktopEnableSidebarPref ;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must run before any findPreference call; otherwise every lookup below returns null.
		addPreferencesFromResource(R.xml.settings_sidebar_inlauncher_and_everywhere);

		isPremium = AppUtils.hasProKey(this, "com.zalririx.launcher.prokey", "com.zalririx.launcher.PREMIUN_KEY");
		final Context context = getApplicationContext();
		
		inlauncherColorPref = (ColorPickerPreference)findPreference("pref_side_bar_inlauncher_background_color");
		backgroundColorPref = (ColorPickerPreference)findPreference("pref_side_bar_background_color");
		
		final PreferenceScreen screen = (PreferenceScreen)findPreference("sidebar_drag_handle_setting");
		if (screen != null)
			screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference pref)
				{
					LauncherSetting.trackClick(pref);
					LauncherSetting.setupScreen(screen);
					return false;
				}
			});

		phonePref = findPreference("pref_sidebar_phone");
		if (phonePref != null)
			phonePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference pref)
				{
					LauncherSetting.trackClick(pref);
					String sidebarSelectApp = LauncherSettings.getSidebarSelectedApp(context, "pref_sidebar_phone");
					openChoseNotificationApp(sidebarSelectApp, "pref_sidebar_phone");
					return false;
				}
			});

		flashlightPref = findPreference("pref_sidebar_flashlight");
		if (flashlightPref != null)
			flashlightPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference pref)
				{
					LauncherSetting.trackClick(pref);
					String sidebarSelectApp = LauncherSettings.getSidebarSelectedApp(context, "pref_sidebar_flashlight");
					openChoseNotificationApp(sidebarSelectApp, "pref_sidebar_flashlight");
					return false;
				}
			});
		
		clockPref = findPreference("pref_sidebar_clock");
		if (clockPref != null)
			clockPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference pref)
				{
					LauncherSetting.trackClick(pref);
					String sidebarSelectApp = LauncherSettings.getSidebarSelectedApp(context, "pref_sidebar_clock");
					openChoseNotificationApp(sidebarSelectApp, "pref_sidebar_clock");
					return false;
				}
			});

		calculatorPref = findPreference("pref_sidebar_calculator");
		if (calculatorPref != null)
			calculatorPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference pref)
				{
					LauncherSetting.trackClick(pref);
					String sidebarSelectApp = LauncherSettings.getSidebarSelectedApp(context, "pref_sidebar_calculator");
					openChoseNotificationApp(sidebarSelectApp, "pref_sidebar_calculator");
					return false;
				}
			});

		cameraPref = findPreference("pref_sidebar_camera");
		if (cameraPref != null)
			cameraPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference pref)
				{
					LauncherSetting.trackClick(pref);
					String sidebarSelectApp = LauncherSettings.getSidebarSelectedApp(context, "pref_sidebar_camera");
					openChoseNotificationApp(sidebarSelectApp, "pref_sidebar_camera");
					return false;
				}
			});
		
		transparentHandlePref = (CheckBoxPreference) findPreference("pref_drag_handle_transparent");
		if(transparentHandlePref != null){
			transparentHandlePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Preference.performClick toggles a checkbox before calling this listener, so
					// isChecked() already holds the new state.
					LauncherService.forceUpdate = true;
					int opacity ;
					if(transparentHandlePref.isChecked()) {
						// Transparent means opacity 0. Clearing the box sets it back to 100, and
						// the seek bar is updated to match.
						opacity = 0;
					} else {
						opacity = 100;
					}
					LauncherSettings.setDragHandleOpacity(SidebarInlauncherAndEverywherePrefActivity.this, opacity);
					if(opacityPref != null) {
						opacityPref.setValue(opacity);
					}
					return false;
				}
			});
		}

		desktopEnableSidebarPref = (SwitchPreference) findPreference("pref_desktop_enable_side_bar");
		if(desktopEnableSidebarPref != null){
			desktopEnableSidebarPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
				    
				    // A change listener runs before the value is saved, so isChecked() still holds
				    // the old state. An event is logged only when the switch really flips.
				    if((Boolean)newValue) {
				        if(!desktopEnableSidebarPref.isChecked()) {
				            EventLogger.logEvent(getApplicationContext(), d.X, "off");
				        }
				    }else {
				        if(desktopEnableSidebarPref.isChecked()) {
                            EventLogger.logEvent(getApplicationContext(), d.X, "on");
                        }
				    }
				    
					// Returning true lets the switch save the new value.
					return true;
				}
			});
		}
		
		dragHandleEnablePref = (SwitchPreference) findPreference("drag_handle_enable");
		if(dragHandleEnablePref != null){
			dragHandleEnablePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The service is told about the change through this action. The flags are 300
					// when the handle is switched on and 301 when it is switched off.
					Intent service = new Intent(SidebarInlauncherAndEverywherePrefActivity.this, LauncherService.class);
					service.setAction("com.zalririx.launcher.LauncherService.ACTION_SIDEBAR");
					if(((Boolean) newValue).booleanValue()) {
						service.setFlags(300);
					} else {
						service.setFlags(301);
					}
					startService(service);
					return true;
				}
			});
		}
		
		adjustHandlePref = findPreference("adjust_handle");
		if (adjustHandlePref != null)
			adjustHandlePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference pref)
				{
					LauncherSetting.trackClick(pref);
					// A new overlay is built on every tap. The field keeps the latest one so a
					// rotation can relayout it.
					sidebarOverlay = new SidebarOverlay(SidebarInlauncherAndEverywherePrefActivity.this);
					sidebarOverlay.show();
					return false;
				}
			});
		
		opacityPref = (SeekBarPreference) findPreference("drag_handle_opacity");
		if (opacityPref != null){
			// Starts the seek bar at the stored opacity, so it matches what the checkbox listener
			// writes.
			opacityPref.setValue(LauncherSettings.getDragHandleOpacity(this));
			opacityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					LauncherSetting.trackChange(preference, newValue);
					// The value arrives as text and may have a fraction. For example, "37.8" is
					// cut to 37.
					int opacity = (int) Float.parseFloat((String)newValue);
					LauncherSettings.setDragHandleOpacity(SidebarInlauncherAndEverywherePrefActivity.this, opacity);
					// Any visible opacity unchecks "transparent". A value of 0 leaves the checkbox
					// as it is.
					if(opacity != 0){
						if(transparentHandlePref != null){
							transparentHandlePref.setChecked(false);
						}
					}
					return true;
				}
			});
		}
		
		if (!isPremium)
		{
			// Without the pro key, both colour rows get the pro layout and are bound as pro-only
			// preferences.
			inlauncherColorPref.setLayoutResource(R.layout.preference_layout_pro);
			LauncherSetting.bindProPreference(this, inlauncherColorPref);
			
			backgroundColorPref.setLayoutResource(R.layout.preference_layout_pro);
			LauncherSetting.bindProPreference(this, backgroundColorPref);
		}
		
		// Active the back button option
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// The action bar's home/up button closes this screen.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		LauncherSetting.onPreferenceTreeClicked(preference);
		// Both colour pickers report their key before the default tree-click handling runs.
		if (preference == inlauncherColorPref)
		{
			LauncherSetting.onColorPickerClicked(preference.getKey());
		}
		else if(preference == backgroundColorPref) {
			LauncherSetting.onColorPickerClicked(preference.getKey());
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
	    super.onConfigurationChanged(newConfig);
	    
	    
	    // The overlay only exists after "adjust handle" has been tapped. It is relaid out only
	    // while it is visible.
	    if(sidebarOverlay != null) {
           if( sidebarOverlay.isShowing()) {
                sidebarOverlay.relayout();
            }
        }
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops references to the preferences and the overlay once the activity is gone.
		inlauncherColorPref = null;
		backgroundColorPref = null;
		adjustHandlePref = null;
		sidebarOverlay = null;
		opacityPref = null;
		dragHandleEnablePref = null;
		transparentHandlePref = null;
	}

	protected final void openChoseNotificationApp(String selectAppInfor, String sidebarName) {
		
		// The selected app string and the preference key are passed on, so the chooser knows which
		// sidebar slot it is editing.
		ChoseNotificationAppActivity.start(getApplicationContext(), selectAppInfor, sidebarName, 68);
	}
	
	// The stored value is ';'-separated; its third field is shown as the summary.
	private static void setPreferenceSummary(Preference p, String infor) {
        // A missing or empty stored value shows the default summary.
        if (infor == null || infor.isEmpty()) {
            p.setSummary(R.string.set_default);
        } else {
            
            // String.split drops trailing empty fields. "a;b;" gives two fields and falls back to
            // the default, while "a;b;Camera" shows "Camera".
            String[] params = infor.split(";");
            if(params == null || params.length < 3) {
                p.setSummary(R.string.set_default);
            }else {
                if(params[2] == null || params[2].isEmpty()) {
                    p.setSummary(R.string.set_default);
                }else {
                    p.setSummary(params[2]);
                }
            }
            
        }
    }
	
	private SwitchPreference dragHandleEnablePref;
	SeekBarPreference opacityPref;

}
