/*
 * Sidebar panel that shows the favorite apps on a one-page ViewPager under a title. init reads the
 * saved order setting, fetches the matching apps and hands them to a FavoriteAppContainerView2
 * page. update() re-reads both and pushes a new list to that page only when the order or the count
 * changed. onMeasure adds, once, the first icon's inset within a fifth of the page width to the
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
import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.util.AppUtils;

import java.util.ArrayList;

public class FavoriteAppContainerView extends BaseContainer {
	private Context context;
	private ViewPager pager;
	private ViewListPagerAdapter pagerAdapter;
	private ArrayList<View> pages; 
	private ArrayList<ResolveInfo> favoriteApps;
	FavoriteAppContainerView2 appsView;
	private String order = "";
	private String lastOrder;
	private boolean needsPadding = true;
	/**
	 * Only the Handler constructor sets this; a view built from XML passes null to its page.
	 */
	private Handler handler;
	
	public FavoriteAppContainerView(Context context , Handler handler) {
		super(context);
		this.handler = handler;
		init(context);
	}
	
	public FavoriteAppContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@Override
	public final void update() {
		reloadFavorites();
		super.update();
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sidingmenu_recentapps_viewpager, this);
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(R.string.sidebar_favorite_app_title);

    	pager = (ViewPager) findViewById(R.id.recentapps_viewpager);
    	Typeface font;
    	font = FontHelper.getTypeface(this.context);    	
    	if(font != null) {
    		title.setTypeface(font,FontHelper.getTextStyle(context));
    	}
    	

		if (pages == null){
			pages = new ArrayList<View>();
		}
		pages.clear();
		// favorite app listview

		order = LauncherSettings.getOrder(this.context);
		lastOrder = order;
		favoriteApps = AppUtils.getFavoriteApps(this.context, order);

		pages = new ArrayList<View>();
		appsView = new FavoriteAppContainerView2(this.context, favoriteApps, handler);
		pages.add(appsView);
        pagerAdapter = new ViewListPagerAdapter(pages);
        pager.setAdapter(pagerAdapter);
	}
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once, after super.onMeasure has given the page and icon their sizes. Example: a 500
        // px page and a 60 px icon give (100 - 60) / 2 = 20 px more left padding. Top, right and
        // bottom padding become 0.
        if (needsPadding) {
			TextView title = (TextView) findViewById(R.id.text_title);
			int padding = title.getPaddingLeft();
			padding += (appsView.getMeasuredWidth()/5 - appsView.findViewById(R.id.favorite_app_img1).getMeasuredWidth())/2;
			title.setPadding(padding,0,0,0);
        	needsPadding = false;
        }

    }
    //reload the favorite list
	final void reloadFavorites(){
		order = LauncherSettings.getOrder(context);
		ArrayList<ResolveInfo> reloadApps = AppUtils.getFavoriteApps(context, order);
		// A list that keeps the same order string and the same count is not pushed to the page,
		// even if its members differ.
		if(!order.equals(lastOrder) || favoriteApps.size() != reloadApps.size()){
			favoriteApps = reloadApps;
			appsView.setApps(favoriteApps);
			lastOrder = order;
		}
	}
}
