/*
 * LinearLayout base for the sidebar panels; update() and refresh() are empty hooks that subclasses
 * override.
 */
package com.zalririx.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseContainer extends LinearLayout {
	
	public BaseContainer(Context context) {
		super(context);
	}
	
	public BaseContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void update(){
		
	}

	public void refresh(){
		
	}
}
