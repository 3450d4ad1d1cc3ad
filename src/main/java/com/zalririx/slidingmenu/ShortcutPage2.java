/*
 * Builds the second quick-toggle page, with Bluetooth and auto-rotate tiles whose selected flag
 * and label alpha mirror the device setting. The constructor reads the current states, wires click
 * handling, and registers a Bluetooth state receiver and a rotation-setting observer that redraw
 * the tiles when things change outside this page; unregister releases both. A click logs an event,
 * pushes the toggled value to the system and flips the tile's cached flag.
 */
package com.zalririx.slidingmenu;

import android.a.d;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalririx.launcher.R;
import com.zalririx.launcher.font.FontHelper;
import com.zalririx.launcher.util.AppUtils;
import com.zalririx.launcher.util.EventLogger;
import com.zalririx.sidebar.SidebarController;

public final class ShortcutPage2 extends LinearLayout implements View.OnClickListener {
	private Context context;
    private View view;
    private LinearLayout rotateLayout;
    private LinearLayout bluetoothLayout;
    private ImageView rotateImage;
    private TextView bluetoothText;
    private TextView rotateText;
	private Handler handler;
	
	public ShortcutPage2(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, the layout inflates into this page and the call returns it.
        this.view = inflater.inflate(R.layout.sliding_bar_shortcut_viewpager_fragment2, this);
        this.bluetoothLayout = (LinearLayout) view.findViewById(R.id.shortcut_layout_bluetooth);
        this.rotateLayout = (LinearLayout) view.findViewById(R.id.shortcut_layout_autorotate);
        this.rotateImage = (ImageView) view.findViewById(R.id.shortcut_img_autorotate);
        this.bluetoothText = (TextView) view.findViewById(R.id.shortcut_text_bluetooth);
        this.rotateText = (TextView) view.findViewById(R.id.shortcut_text_autorotate);
		Typeface font = FontHelper.getTypeface(context);
		if(font!=null)
		{
			int style=FontHelper.getTextStyle(context);
			this.bluetoothText.setTypeface(font,style);
			this.rotateText.setTypeface(font,style);
		}        
        // All initial reads share one try block; if any call throws, later tiles keep their
        // inflated defaults.
        try
        {
        	this.bluetoothLayout.setSelected(AppUtils.isBluetoothEnabled());
            // An accelerometer-rotation value of 1 means auto-rotate is on; any other value counts
            // as off.
            this.rotateLayout.setSelected(AppUtils.getAutoRotation(context) ==  1);
            this.rotateText.setAlpha(AppUtils.getAutoRotation(context) ==  1 ? 1.0f : 0.5f);
            this.bluetoothText.setAlpha(AppUtils.isBluetoothEnabled() ? 1.0f : 0.5f);
        }
        catch(Exception e)
        {
        	
        }
		
		this.bluetoothLayout.setOnClickListener(this);
        this.rotateLayout.setOnClickListener(this);
        
        // Both registrations here are undone in unregister.
        this.context.registerReceiver(this.bluetoothReceiver, new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED));
        this.context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true, this.rotationObserver);
	}
	
	/**
	 * Rereads the adapter state through AppUtils on each state-change broadcast, including the
	 * intermediate turning-on and turning-off ones, rather than reading the intent extras.
	 */
	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
    	@Override
    	public final void onReceive(Context context, Intent intent) {
    		try {
    			boolean on = AppUtils.isBluetoothEnabled();
    			ShortcutPage2.this.bluetoothLayout.setSelected(on);
    			ShortcutPage2.this.bluetoothText.setAlpha(on ? 1.0f : 0.5f);
    		} catch (Exception e) {
    		}    
    	}
    };
    
    /**
     * Created with a new Handler, so onChange arrives on the looper of the thread that built this
     * view. A change made in system settings or by switchAutoRotation here redraws the tile from
     * the setting.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
        	super.onChange(selfChange);
            boolean on = AppUtils.getAutoRotation(ShortcutPage2.this.context) ==  1;
            ShortcutPage2.this.rotateLayout.setSelected(on);
            ShortcutPage2.this.rotateText.setAlpha(on ? 1.0f : 0.5f);
        }
    };

	/**
	 * Releases both registrations; the observer field is cleared afterward, so a later call skips
	 * that step.
	 */
	public final void unregister() {
		if (bluetoothReceiver != null) {
			context.unregisterReceiver(bluetoothReceiver);
		}
		if (rotationObserver != null) {
			context.getContentResolver().unregisterContentObserver(rotationObserver);
			rotationObserver = null;
		}
	}    
	
    @Override
    public final void onClick(View view) {
		// Each branch logs with d.D when SidebarController.shown is true and d.v otherwise, using
		// the tile's label.
		if (view == this.bluetoothLayout) {
			if(SidebarController.shown){
				EventLogger.logEvent(getContext(), d.D, getResources().getString(R.string.bluetooth));
			}else{
				EventLogger.logEvent(getContext(), d.v, getResources().getString(R.string.bluetooth));
			}				
			// The toggle is derived from the cached selected flag, not a fresh adapter read;
			// bluetoothReceiver later redraws the tile from the adapter's reported state.
			boolean on = this.bluetoothLayout.isSelected();
			AppUtils.setBluetoothEnabled(!on);
			this.bluetoothLayout.setSelected(!on);	
			this.bluetoothText.setAlpha(!on ? 1.0f : 0.5f);
		}
        if (view == this.rotateLayout) {
        	if(SidebarController.shown){
				EventLogger.logEvent(getContext(), d.D, getResources().getString(R.string.auto_rotate));
			}else{
				EventLogger.logEvent(getContext(), d.v,  getResources().getString(R.string.auto_rotate));
			}				
	        boolean on = this.rotateLayout.isSelected();
	        // switchAutoRotation receives the current system value, while the tile flips its own
	        // cached flag; rotationObserver then redraws the tile from the actual setting.
	        AppUtils.switchAutoRotation(this.context, AppUtils.getAutoRotation(context));	
	        this.rotateLayout.setSelected(!on);
	        this.rotateText.setAlpha(!on ? 1.0f : 0.5f);
        }
	}
    
}
