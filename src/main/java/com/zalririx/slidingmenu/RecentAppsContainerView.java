/*
 * Sidebar panel that shows recently used apps on a one-page ViewPager of a RecentAppsView. init
 * fetches the recent list, remembers the first app's package and builds the page. update() fetches
 * again and pushes the list to the page only when the first package differs from the one
 * remembered. onMeasure adds, once, the first icon's inset within a fifth of the page width to the
 * title's left padding.
 */
package com.zalririx.slidingmenu;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalririx.launcher.R;
import com.zalririx.launcher.font.FontHelper;
import com.zalririx.launcher.util.AppUtils;

import java.util.ArrayList;

public class RecentAppsContainerView extends BaseContainer {
	private Context context;
	private ViewPager pager;
	private ViewListPagerAdapter pagerAdapter;
	private ArrayList<View> pages; 
	private ArrayList<ResolveInfo> recentApps;
	/**
	 * Package of the first recent app last pushed; stays null until a non-empty list is seen.
	 */
	private String lastPackage;
	RecentAppsView appsView;
	private boolean needsPadding = true;
	private Handler handler;
	
	public RecentAppsContainerView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		init(context);
	}
	
	public RecentAppsContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@Override
	public final void update(){
		recentApps = AppUtils.getRecentApps(context);
		// Only the first entry is compared. After A,B, a list B,A is pushed because B is now
		// first, while A,C is not pushed. An empty list is never pushed, though recentApps still
		// holds it.
		if(recentApps.size() > 0 && !(recentApps.get(0).activityInfo.packageName).equals(lastPackage)){
			appsView.setRecentApps(recentApps);
			lastPackage = recentApps.get(0).activityInfo.packageName;
		}
		super.update();
	}

	private void init(Context context){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sidingmenu_recentapps_viewpager, this);
        pager = (ViewPager) findViewById(R.id.recentapps_viewpager);
    	Typeface font;
    	font = FontHelper.getTypeface(this.context);    	
    	// The title text is not set here, only its font, and only when a custom font exists.
    	if(font != null) {
    		TextView title = (TextView) findViewById(R.id.text_title);
    		title.setTypeface(font,FontHelper.getTextStyle(context));
    	}
    	
    	if (pages == null){
			pages = new ArrayList<View>();
		}
		pages.clear();		
		//recent app listview
		recentApps = AppUtils.getRecentApps(this.context);	
		// With an empty list lastPackage stays null, so the first non-empty list in update() is
		// always pushed.
		if(recentApps.size() > 0)
			lastPackage = recentApps.get(0).activityInfo.packageName;
		pages = new ArrayList<View>();
		appsView = new RecentAppsView(this.context, recentApps, handler);
		pages.add(appsView);
		pagerAdapter = new ViewListPagerAdapter(pages);
		pager.setAdapter(pagerAdapter);	
	
	}
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once, after super.onMeasure has sized the page and icon; a 500 px page and a 60 px
        // icon add (100 - 60) / 2 = 20 px, and the other paddings become 0.
        if (needsPadding) {
			TextView title = (TextView) findViewById(R.id.text_title);
			int padding = title.getPaddingLeft();
			padding += (appsView.getMeasuredWidth()/5 - appsView.findViewById(R.id.recent_app_img1).getMeasuredWidth())/2;
			title.setPadding(padding,0,0,0);
        	needsPadding = false;
        }

    }
}
