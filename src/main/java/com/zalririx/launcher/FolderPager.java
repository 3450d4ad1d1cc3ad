/*
 * ViewPager whose paging can be switched off. While scrollEnabled is false it neither intercepts
 * nor handles touches, so swipes never change the page. FolderNameEdit turns paging back on after
 * a rename.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The pages of the open folder; swiping can be turned off (while the folder is renamed). */
public class FolderPager extends ViewPager {
    boolean scrollEnabled = true;

    public FolderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
