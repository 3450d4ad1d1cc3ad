/*
 * Adds nothing to RecentAppsView except setApps, a second name for setRecentApps; the constructor
 * passes its arguments straight to the parent.
 */
package com.zalririx.slidingmenu;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import java.util.ArrayList;

/**
 * The smart-apps row: the recent-apps row showing the apps picked for the current hour.
 */
public class SmartAppsPage extends RecentAppsView {

	public SmartAppsPage(Context context, ArrayList<ResolveInfo> apps, Handler handler) {
		super(context, apps, handler);
	}

	public void setApps(ArrayList<ResolveInfo> apps) {
		setRecentApps(apps);
	}
}
