/*
 * Shows one settings button. When tapped, it posts message 4097 to the owner's handler and opens
 * SidebarInlauncherAndEverywherePrefActivity. The AttributeSet constructor leaves the handler
 * null, which the click path checks before sending.
 */
package com.zalririx.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalririx.launcher.R;
import com.zalririx.launcher.setting.pref.SidebarInlauncherAndEverywherePrefActivity;
import com.zalririx.sidebar.SidebarController;

public class SidebarSettingsContainerView extends BaseContainer{
	private Handler handler;
	private Context context;
	private boolean pending;
	public SidebarSettingsContainerView(Context context, Handler handler) {
    super(context);
    this.handler = handler;
	this.pending = false;
    init(context);
	}
	public SidebarSettingsContainerView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context);
	}
	
	private void init(Context context) {
	    this.context = context;
	    LayoutInflater inflater = (LayoutInflater) this.context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.sidebar_settings_viewpager, this);
	    ImageView settingsBtn = (ImageView) findViewById(R.id.sidebar_setting_img); 
	    settingsBtn.setOnClickListener(new OnClickListener() {
	    	
			@Override
			public void onClick(View view) {
					// notify the owner through its handler
					if (handler != null) {	 
						handler.obtainMessage(4097).sendToTarget();
					}
					// Any exception while building the intent or starting the activity is
					// swallowed; the handler message has already been sent by then.
					try {
						Intent intent = new Intent(getContext(), SidebarInlauncherAndEverywherePrefActivity.class);
						// A different constant is passed to android.a.b_2.a depending on
						// SidebarController.shown.
						if(SidebarController.shown){
							android.a.b_2.a(SidebarSettingsContainerView.this.getContext(), android.a.c.K);
						}else{
							android.a.b_2.a(SidebarSettingsContainerView.this.getContext(), android.a.c.D);
						}
						
						// NEW_TASK is needed because context may not be an Activity, and Android
						// requires this flag to start an activity from such a context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}catch(Exception e){
						
					}
			}	    
	     });
	}
}
