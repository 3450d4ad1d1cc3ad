/*
 * Builds a system-flagged virtual Back key press, stamped with the current uptime, and an
 * up-action copy of it. It then schedules two tasks on the given handler, the second 20 ms after
 * the first.
 */
package com.zalririx.sidebar;

import android.os.Handler;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public final class BackKeyInjector {
	  public static void injectBackKey(Handler handler) {

		    // Using one uptime value for both the down time and the event time marks the press as
		    // starting at this instant.
		    long eventTime = SystemClock.uptimeMillis();
		    
		    KeyEvent downEvent = new KeyEvent(eventTime, eventTime,
		        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0,
		        KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
		        KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY,
		        InputDevice.SOURCE_CLASS_BUTTON);
		    KeyEvent.changeAction(downEvent, KeyEvent.ACTION_UP);
		    
		    // The key events are built but never injected; both posted tasks do nothing.
		    handler.post(new Runnable() {
		    	
		    	@Override
		    	public final void run() {
		    	}
		    });
		    handler.postDelayed(new Runnable() {
		    	
		    	@Override
		    	public final void run() {
		    	}
		    }, 20);
	  }
}
