/*
 * A background thread that polls every 2 seconds for the top activity of the most recent task and
 * reports it to a handler. It sends MSG_OWN_APP_FOREGROUND when that activity belongs to this
 * app's package. It sends MSG_OTHER_HOME_FOREGROUND when the activity is among those resolving the
 * home intent. The handler is held weakly; once it has been collected, polling continues but
 * nothing is sent. stopWatching clears a volatile flag that the loop checks, so the thread ends
 * after its current sleep.
 */
package com.zalririx.sidebar.visibility;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ForegroundWatcher extends Thread {
	private WeakReference<Handler> handlerRef;
	
	private Context context;
	
	/**
	 * This flag is written by the caller of stopWatching and read by the polling thread, so it is
	 * volatile.
	 */
	private volatile boolean running;
	
	private Set<ComponentName> homeActivities;
	
	public ForegroundWatcher(Context context, Handler handler) {
		super();
		this.context = context;
		running = true;
		handlerRef = new WeakReference<Handler>(handler);
	}
	
	public final void stopWatching() {
		running = false;
	}
	
	int ticks;

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		PackageManager pm = context.getPackageManager();
		
		while (running) {
			if (!running) return;
			
			ticks++;
			
			Context context = this.context;
			Handler handler = handlerRef.get();
			if (handler != null) {
				ComponentName top = getTopActivity(this.context);
				// running is checked again here so that no message is sent after a stop requested
				// during this iteration.
				if (top != null && running) {
					if (context.getPackageName().equals(top.getPackageName())) {
						handler.sendEmptyMessage(KeepHandler.MSG_OWN_APP_FOREGROUND);
						
					} else {
						// home activities are resolved once and cached
						if (homeActivities == null) {
							try {
								// The set is assigned before the query, so if the query throws,
								// the empty or partial set stays cached and is never rebuilt.
								homeActivities = new HashSet<ComponentName>(32);
								
								Intent i = new Intent(Intent.ACTION_MAIN);
								i.addCategory(Intent.CATEGORY_HOME);
								
								List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
								if (list != null) {
									for (ResolveInfo info : list) {
										ComponentName c = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
										homeActivities.add(c);
									}
								}
							} catch (Exception e) {
							}
						}
						if (homeActivities != null) {
							if (homeActivities.contains(top)) {
								handler.sendEmptyMessage(KeepHandler.MSG_OTHER_HOME_FOREGROUND);
							}
						}
					}
				}
			}
			
			// An interrupt only cuts this sleep short and is printed; the loop then continues, so
			// only stopWatching ends the thread.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		super.run();
	}
	
	/**
	 * Asks ActivityManager for the single most recent task. It returns null when no task comes
	 * back or when the call throws.
	 */
	private static ComponentName getTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName result = null;
		
		try {
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
			if (list != null && list.size() > 0) {
				result = list.get(0).topActivity;
			}
		} catch (Exception e) {
		}
		
		return result;
	}
}
