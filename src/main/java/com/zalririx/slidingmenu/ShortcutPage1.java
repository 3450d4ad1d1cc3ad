/*
 * Builds the first page of sliding-menu quick toggles for Wi-Fi, mobile data, ringer, screen
 * brightness and airplane mode. Each toggle is a selectable layout whose selected flag and label
 * alpha mirror the device setting. The constructor inflates the layout and reads current settings
 * through AppUtils. It then registers broadcast receivers and content observers that redraw the
 * tiles when the state changes elsewhere, and unregister releases them. Clicks flip the cached
 * state and push the new value to the system, while ringer and brightness cycle through fixed
 * index tables.
 */
package com.zalririx.slidingmenu;

import android.a.d;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalririx.launcher.R;
import com.zalririx.launcher.font.FontHelper;
import com.zalririx.launcher.util.AppUtils;
import com.zalririx.launcher.util.Slog;
import com.zalririx.launcher.util.EventLogger;
import com.zalririx.sidebar.SidebarController;
import com.google.analytics.tracking.android.EasyTracker;

public final class ShortcutPage1 extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
	private Context context;
    private View view;
    private LinearLayout ringerLayout;
    private LinearLayout moonLayout;
    private LinearLayout airplaneLayout;
    private LinearLayout wifiLayout;
    private LinearLayout dataLayout;
    private ImageView ringerImage;
    private ImageView moonImage;
    private TextView ringerText;
    private TextView moonText;
    private TextView airplaneText;
    private TextView wifiText;
    private TextView dataText;
	private Handler handler;
    /**
     * Index into both brightnessIcons and brightnessLevels, 0 to 3. It is package-visible and set
     * both by applyBrightness from the system value and by the moon tile's click cycle.
     */
    int brightnessIndex = 0;
    /**
     * Indexed in parallel with brightnessLevels, so both arrays must keep the same length and
     * order: low, middle, high, auto.
     */
    private int[] brightnessIcons = {
    	R.drawable.switch_brightness_low,
    	R.drawable.switch_brightness_middle,
    	R.drawable.switch_brightness_high,
    	R.drawable.switch_brightness_auto
    };   
    // -1 selects automatic brightness
    private int[] brightnessLevels = { 64, 128, 192, -1};
    /**
     * Index into ringerIcons and ringerLabels, 0 to 2. It is seeded from AppUtils.getRingerIndex
     * and turned back into a system mode by AppUtils.ringerIndexToMode.
     */
    private int ringerIndex = 0;
    private int[] ringerIcons = {
    	R.drawable.switch_ringer_off_vibrate_off,
    	R.drawable.switch_ringer_on_vibrate_off,
    	R.drawable.switch_ringer_off_vibrate_on
    };
    /**
     * Parallel to ringerIcons; index 0 is the muted state, which setRingerMode shows with its
     * label unselected.
     */
    private int[] ringerLabels = {
    	R.string.ringer_mute,
    	R.string.ringer_sound,
    	R.string.ringer_vibrate
    };	
   
	@SuppressWarnings("deprecation")
	public ShortcutPage1(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, the inflated views are attached as children of this LinearLayout
        // and the call returns this page, so the lookups below search it.
        this.view = inflater.inflate(R.layout.sliding_bar_shortcut_viewpager_fragment1, this);
        this.wifiLayout = (LinearLayout) view.findViewById(R.id.shortcut_layout_wifi);
        this.dataLayout = (LinearLayout) view.findViewById(R.id.shortcut_layout_data);
        this.ringerLayout = (LinearLayout) view.findViewById(R.id.shortcut_layout_ringer);
        this.moonLayout = (LinearLayout) view.findViewById(R.id.shortcut_layout_moon);
        this.airplaneLayout = (LinearLayout) view.findViewById(R.id.shortcut_layout_airplane);
        this.ringerImage = (ImageView) view.findViewById(R.id.shortcut_img_ringer);
        this.moonImage = (ImageView) view.findViewById(R.id.shortcut_img_moon);
        this.wifiText = (TextView) view.findViewById(R.id.shortcut_text_wifi);
        this.dataText = (TextView) view.findViewById(R.id.shortcut_text_data);
        this.ringerText = (TextView) view.findViewById(R.id.shortcut_text_ringer);
        this.moonText = (TextView) view.findViewById(R.id.shortcut_text_moon);
        this.airplaneText = (TextView) view.findViewById(R.id.shortcut_text_airplane);
		// The custom font is optional; when FontHelper returns null, the labels keep the layout's
		// default typeface.
		Typeface font = FontHelper.getTypeface(context);
		if(font!=null)
		{
			int style=FontHelper.getTextStyle(context);
			this.wifiText.setTypeface(font,style);
			this.dataText.setTypeface(font,style);
			this.ringerText.setTypeface(font,style);
			this.moonText.setTypeface(font,style);
			this.airplaneText.setTypeface(font,style);
		}        
        // All initial reads share one try block, so if any call throws, the remaining tiles
        // silently keep their inflated default state.
        try
        {
        	this.dataLayout.setSelected(AppUtils.isMobileDataEnabled(this.context));
            this.wifiLayout.setSelected(AppUtils.isWifiEnabled(this.context));
            this.ringerIndex = AppUtils.getRingerIndex(this.context);
            // Passing false only redraws the icon and label and does not write the mode back to
            // the system.
            setRingerMode(this.ringerIndex, false);
            // applyBrightness also broadcasts the current value and sets brightnessIndex from it.
            applyBrightness(AppUtils.getBrightness(this.context));
            // The moon label is always drawn selected, unlike the other labels, whose state tracks
            // an on or off setting.
            this.moonText.setSelected(true);
            this.airplaneLayout.setSelected(AppUtils.isAirplaneModeOn(this.context));
            // Full opacity marks an enabled setting and half opacity a disabled one; the receivers
            // and onClick use the same convention.
            this.airplaneText.setAlpha(AppUtils.isAirplaneModeOn(this.context) ? 1.0f : 0.5f);
        }
        catch(Exception e)
        {
        	
        }
		
		this.wifiLayout.setOnClickListener(this);
        this.ringerLayout.setOnClickListener(this);
        this.moonLayout.setOnClickListener(this);
        this.airplaneLayout.setOnClickListener(this);
        this.dataLayout.setOnClickListener(this);
        // Only Wi-Fi has a long-click action, which opens its settings screen.
        this.wifiLayout.setOnLongClickListener(this);
        
        // Every receiver and observer registered here is undone in unregister, which has to run
        // before this context goes away.
        this.context.registerReceiver(this.ringerReceiver, new IntentFilter("android.media.RINGER_MODE_CHANGED"));
        this.context.registerReceiver(this.airplaneReceiver, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
        // One observer watches both the brightness value and the brightness mode, with descendants
        // notified, so switching automatic on or off also redraws the moon tile.
        this.context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                true, this.brightnessObserver);
        this.context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE),
                true, this.brightnessObserver);
        this.context.registerReceiver(this.connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
    /**
     * Rereads the ringer index from the system instead of the intent extras, then redraws without
     * writing back, so changes made outside this page show here.
     */
    private BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
    	@Override
    	public final void onReceive(Context context, Intent intent) {
    		ShortcutPage1.this.ringerIndex = AppUtils.getRingerIndex(context);
    		setRingerMode(ShortcutPage1.this.ringerIndex, false);    
    	}
    };
    
    /**
     * Redraws the airplane tile from the current setting; an exception leaves the tile unchanged.
     */
    private BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {
    	@Override
    	public final void onReceive(Context context, Intent intent) {
    		try {
    			boolean on = AppUtils.isAirplaneModeOn(ShortcutPage1.this.context);
    			ShortcutPage1.this.airplaneLayout.setSelected(on);
    			ShortcutPage1.this.airplaneText.setAlpha(on ? 1.0f : 0.5f);
    		} catch (Exception e) {
    		}    
    	}
    };
    
    /**
     * Created with a new Handler, so onChange runs on the looper of the thread that built this
     * view. Every brightness or mode change goes through applyBrightness, which rebroadcasts the
     * value and redraws the icon.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            try
            {
            	Slog.log("brightness", "brightness6_1: " + AppUtils.getBrightness(context));
            	applyBrightness(AppUtils.getBrightness(context));
            }
            catch(Exception e)
            {
            	Slog.log("brightness", "brightness6_2");
            }
        }
    };
    
    /**
     * Mobile data is read through the reflective getter. Wi-Fi selection follows the radio state,
     * as in the constructor and the toggle.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    	@Override
    	public final void onReceive(Context context, Intent intent) {
    		// Any connectivity broadcast with an action causes a full reread of both the data and
    		// Wi-Fi states; the intent's contents are not inspected.
    		if (intent != null && intent.getAction() != null) {
    			try {
    				ConnectivityManager connManager = (ConnectivityManager) ShortcutPage1.this.context.getSystemService(
    						Context.CONNECTIVITY_SERVICE);
    				NetworkInfo mInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    				// isMobileDataEnabled reports false when no network operator name is
    				// available, so the data tile dims on such devices.
    				boolean dataOn = ShortcutPage1.this.isMobileDataEnabled();
    				boolean wifiOn = AppUtils.isWifiEnabled(ShortcutPage1.this.context);
    				ShortcutPage1.this.dataLayout.setSelected(dataOn);
    				ShortcutPage1.this.wifiLayout.setSelected(wifiOn);
    				ShortcutPage1.this.dataText.setAlpha(dataOn ? 1.0f : 0.5f);
    				ShortcutPage1.this.wifiText.setAlpha(wifiOn ? 1.0f : 0.5f);
    			} catch (Exception e) { }
    		}    
    	}
    };    
    
	/**
	 * Releases the registrations made in the constructor. Only the observer field is cleared
	 * afterward, so a later call skips that step.
	 */
	public final void unregister() {
		if (ringerReceiver != null) {
			context.unregisterReceiver(ringerReceiver);
		}
		if (airplaneReceiver != null) {
			context.unregisterReceiver(airplaneReceiver);
		}
		if (brightnessObserver != null) {
			context.getContentResolver().unregisterContentObserver(brightnessObserver);
			brightnessObserver = null;
		}
		if (connectivityReceiver != null) {
			context.unregisterReceiver(connectivityReceiver);
		}
	}
    
	/**
	 * Dispatches by comparing identity with each tile. Each branch first logs an event with the
	 * tile's label, using d.D when SidebarController.shown is true and d.v otherwise, and then
	 * changes the setting.
	 */
	@Override
    public final void onClick(View view) {
		if (view == this.airplaneLayout) {
			if(SidebarController.shown){
				EventLogger.logEvent(getContext(), d.D, getResources().getString(R.string.airplane));
			}else{
				EventLogger.logEvent(getContext(), d.v, getResources().getString(R.string.airplane));
			}		
			// Below API 17 the tile writes airplane mode itself from its selected flag. From API
			// 17 the setting is system-only, so this opens the airplane settings screen and asks
			// the owner's handler to refresh, leaving airplaneReceiver to redraw the tile.
			if (android.os.Build.VERSION.SDK_INT < 17) {
				boolean on = this.airplaneLayout.isSelected();
				AppUtils.setAirPlanMode(this.context, !on);
				this.airplaneLayout.setSelected(!on);	
			} else {
		        AppUtils.openAirplaneModeSettings(this.context);
		        sendUpdate();
			}
		}
		if (view == this.wifiLayout) {
			try {
				if(SidebarController.shown){
					EventLogger.logEvent(getContext(), d.D, getResources().getString(R.string.wifi));
				}else{
					EventLogger.logEvent(getContext(), d.v, getResources().getString(R.string.wifi));
				}					
				// The new state comes from the tile's cached selected flag, not a fresh system
				// read, so the tile and the radio agree only while the receivers keep that flag
				// current.
				boolean on = this.wifiLayout.isSelected();
				AppUtils.setWifiEnabled(this.context, !on);
				this.wifiLayout.setSelected(!on);	
				this.wifiText.setAlpha(!on ? 1.0f : 0.5f);
	        } catch (Exception e) {
	    	}	
		}		
        if (view == this.ringerLayout) {
        	// The label logged is that of the mode being left, read before the index advances.
        	String label = this.ringerText.getText().toString();
        	if(SidebarController.shown){
        		EventLogger.logEvent(getContext(), d.D, label);
			}else{
				EventLogger.logEvent(getContext(), d.v, label);
			}       	
            // Wraps the cycle: from the last index 2 it resets to -1, so the increment lands on 0,
            // giving 0, 1, 2, 0. Passing true writes the new mode to the system.
            if (this.ringerIndex >= ringerIcons.length - 1) {
            	this.ringerIndex = -1;
            }
            this.ringerIndex ++;
            setRingerMode(this.ringerIndex, true);
        }
        if (view == this.moonLayout) {
        	if(SidebarController.shown){
				EventLogger.logEvent(getContext(), d.D, getResources().getString(R.string.moon));
			}else{
				EventLogger.logEvent(getContext(), d.v, getResources().getString(R.string.moon));
			}            	
            // Same wraparound over four levels: index 3 (auto) returns to 0 (low). With notify
            // true, the matching brightnessLevels value is broadcast, for example 128 for index 1.
            if (this.brightnessIndex >= brightnessIcons.length - 1) {
            	this.brightnessIndex = -1;
            }
            this.brightnessIndex ++;
            setBrightnessLevel(this.brightnessIndex, true);
        }	
        if (view == this.dataLayout) {
        	if(SidebarController.shown){
				EventLogger.logEvent(getContext(), d.D, getResources().getString(R.string.mobile_data));
			}else{
				EventLogger.logEvent(getContext(), d.v, getResources().getString(R.string.mobile_data));
			}         
	        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(
	                Context.TELEPHONY_SERVICE);
	        // A non-empty network operator name is taken as the sign that a mobile network is
	        // present; without one, the tap is logged but data is not toggled.
	        String simOperator = tm.getNetworkOperatorName();
	        if (simOperator != null && simOperator.length() != 0) {
	        	boolean on = this.dataLayout.isSelected();
	        	AppUtils.setMobileDataEnabled(this.context, !on);
	        	this.dataLayout.setSelected(!on);
	        	this.dataText.setAlpha(!on ? 1.0f : 0.5f);
	        }        	
        }
	}
    
	private void sendUpdate() {
		// The message is posted only when a handler was supplied; with null, settings still open
		// but the owner gets no refresh request.
		if (this.handler != null) {
			// 4097: message asking the owner to refresh its state
			this.handler.obtainMessage(4097).sendToTarget();
		}
	}	
    
    /**
     * Broadcasts the raw value under the update action, then maps it to a tile index without
     * requesting a change. A negative value means automatic (index 3), 0 to 96 is low, 97 to 160
     * middle, and above 160 high. For example, 150 gives index 1. The fixed levels 64, 128 and 192
     * map back to indexes 0, 1 and 2.
     */
    private void applyBrightness(int value) {
    	Slog.log("brightness", "brightness2_1: " + value);
    	Intent i = new Intent("com.zalririx.launcher.ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS");
    	i.putExtra("extra_change_brightness_progress", value);
    	context.sendBroadcast(i);
        
        int newLevel = 0;
        if (value < 0) {
        	newLevel = 3;
        } else if (value <= 96) {
        	newLevel = 0;
        } else if (value <= 160) {
            newLevel = 1;
        } else if (value > 160) {
            newLevel = 2;
        }
        this.brightnessIndex = newLevel;
        Slog.log("brightness", "brightness2_3: " + newLevel);
        setBrightnessLevel(newLevel, false);    	
    }	
    
    /**
     * level must be 0 to 3 because it indexes both arrays. With notify true, it broadcasts the
     * target value (64, 128, 192, or -1 for automatic) under the change action; with false, it
     * only swaps the icon.
     */
    private void setBrightnessLevel(int level, boolean notify) {
    		Slog.log("brightness", "brightness3_1: " + level + "brightness3_2: " + notify);
    		this.moonImage.setImageResource(this.brightnessIcons[level]);
    	if (notify) {
    		Slog.log("brightness", "brightness3_2");
    		Intent i = new Intent("com.zalririx.launcher.ACTION_TOUCHER_CHANGE_BRIGHTNESS");
    		i.putExtra("extra_change_brightness_progress", this.brightnessLevels[level]);
    		context.sendBroadcast(i);			
    	}
    }	
    
    /**
     * For a value from 0 to 255, applies it to the calling activity's window and then to the
     * system setting. For -1 it only switches the system to automatic through the three-argument
     * setBrightness. The context must be an Activity for the window cast to succeed. Failed writes
     * are logged and reported to EasyTracker as non-fatal.
     */
    public static void setScreenBrightness(int brightness, Context context) {
    	Slog.log("brightness", "brightness4_1: " + brightness);
		if(brightness!=-1)
		{
			WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
			// Window brightness is a 0.0 to 1.0 fraction, so 128 becomes about 0.502.
			lp.screenBrightness = (float)(brightness/255.0);
			((Activity)context).getWindow().setAttributes(lp);
			try
			{
				Slog.log("brightness", "brightness4_2");
				AppUtils.setBrightness(context.getContentResolver(), brightness);
			}
			catch(Exception e){
				Slog.log("brightness", "brightness4_3");
				EasyTracker.getTracker().trackException(e.getMessage(),false);
			} 

		}
		else
		{
			try
			{
				Slog.log("brightness", "brightness4_4");
				AppUtils.setBrightness(context.getContentResolver(), brightness, true);
			}
			catch(Exception e){
				Slog.log("brightness", "brightness4_5");
				EasyTracker.getTracker().trackException(e.getMessage(),false);
			} 
    	}	 
    }
    
	/**
	 * Window-only variant with no system write and no -1 check. Any negative fraction, such as
	 * -1/255, means the window uses the preferred screen brightness.
	 */
	public static void setWindowBrightness(int brightness, Context context)
	{
		Window window = ((Activity)context).getWindow();
		WindowManager.LayoutParams pr = window.getAttributes();
		pr.screenBrightness = brightness / 255.0f;
		Slog.log("brightness", "brightness2_2: " + pr.screenBrightness);
		window.setAttributes(pr);		
	}	    
    
	@Override
    public final boolean onLongClick(View view) {
		if (view == this.wifiLayout) {
	        // Opens Wi-Fi settings and asks the owner's handler to refresh.
	        AppUtils.openWifiSettings(this.context);
	        sendUpdate();
		}		
		// Consumed, so lifting the finger does not also deliver onClick and toggle Wi-Fi.
		return true;		
	}
    
    /**
     * Negative indexes are ignored. Indexes 0 to 2 set the icon and label, with the label selected
     * for every mode except mute. With update true, the index is converted by
     * AppUtils.ringerIndexToMode and written to the system.
     */
    private void setRingerMode(int index, boolean update) {
		if (index >= 0) {
			this.ringerImage.setImageResource(this.ringerIcons[index]);
			this.ringerText.setText(this.ringerLabels[index]);
			if (index == 0) {
				this.ringerText.setSelected(false);
			} else {
				this.ringerText.setSelected(true);
			}
			if (update) {
				int mode = AppUtils.ringerIndexToMode(index);
				AppUtils.setRingerMode(this.context, mode);
			}
		}    	
    }	

    /**
     * Returns false without querying when no network operator name is available or below API 9.
     */
    public final boolean isMobileDataEnabled() {
		boolean isDataOn = false;
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = tm.getNetworkOperatorName();
		if (simOperator != null && simOperator.length() != 0) {
			if (android.os.Build.VERSION.SDK_INT >= 9) {
				ConnectivityManager conMan = (ConnectivityManager) this.context.getSystemService(
						Context.CONNECTIVITY_SERVICE);
				try {
					// hidden API, reached by reflection
					Object object = conMan.getClass().getMethod("getMobileDataEnabled", (Class<?>[]) null)
							.invoke(conMan, (Object[]) null);
					// The result is read through its string form, so only text equal to "true",
					// ignoring case, counts as enabled; an exception also yields false.
					isDataOn = object != null ? Boolean.valueOf(object.toString()).booleanValue() : false;
				} catch (Exception e) {
					e.printStackTrace();
					isDataOn = false;
				}
			}
		}
		return isDataOn;
	}    
}
