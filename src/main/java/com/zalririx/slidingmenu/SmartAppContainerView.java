/*
 * Shows the apps that AppUtils.getAppsForHour returns for the current hour of day on a single
 * SmartAppsPage inside a ViewPager. init builds the page and records a key made from the apps'
 * package names. update recomputes the list and the key and passes the list to the page only when
 * the key differs. Tapping the title opens an explanation dialog, and the first measure pass
 * shifts the title to line up with the first icon.
 */
package com.zalririx.slidingmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalririx.launcher.R;
import com.zalririx.launcher.font.FontHelper;
import com.zalririx.launcher.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class SmartAppContainerView extends BaseContainer {
	private TextView titleView;
	private ViewPager viewPager;
	private ArrayList<View> views;
	private ViewListPagerAdapter pagerAdapter;
	private ArrayList<ResolveInfo> apps;
	private Context context;
	/**
	 * Package names of the apps last given to appsPage, joined with no separator; update compares
	 * against it.
	 */
	private String lastPackages = "";
	/**
	 * Cleared after the first measure so the title offset is added only once.
	 */
	private boolean needsAlign = true;
	private Handler handler;
	SmartAppsPage appsPage;
	public SmartAppContainerView(Context context,Handler handler) {
		super(context);
		this.handler = handler;
		init(context);
	}

	public SmartAppContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public final void update() {
		
		int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The hour, 0 to 23, is read again on every call.
		apps =AppUtils.getAppsForHour(context, curHour);	
		StringBuffer sb = new StringBuffer();
		for (ResolveInfo ri : apps) {
			sb.append(ri.activityInfo.packageName);
		}
		String pckg = new String(sb);

		// only rebuild the page when the app list changed
		if (!pckg.equals(lastPackages)) {
			appsPage.setApps(apps);
			lastPackages = pckg;
		}

		super.update();
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sidingmenu_recentapps_viewpager, this);
		viewPager = (ViewPager) findViewById(R.id.recentapps_viewpager);
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(this.getResources().getString(R.string.smart_app));
		titleView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(context,  R.style.HoloLightAlertDialog)
				.setTitle(getResources().getString(R.string.smart_app_tips))
				.setMessage(getResources().getString(R.string.smart_app_message))
				.setPositiveButton(getResources().getString(R.string.got_it), null)
				.create();
				// From the overlay (a service context) the dialog needs the overlay's window type.
				if (!(context instanceof Activity)) {
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
				}
				dialog.show();
			}

		});
		// When FontHelper returns null, the title keeps its default font.
		Typeface typeface = FontHelper.getTypeface(context);
	    if(typeface!=null){
	    ((TextView)findViewById(R.id.text_title)).setTypeface(typeface,FontHelper.getTextStyle(context));
	}
		if (views == null) {
			views = new ArrayList<View>();
		}
		views.clear();
		
		int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		apps = AppUtils.getAppsForHour(context, curHour);	
		
		StringBuffer sb = new StringBuffer();
		for (ResolveInfo ri : apps) {
			sb.append(ri.activityInfo.packageName);
		}

		// Seeded here so the first update does not rebuild a page that already shows this list.
		lastPackages = new String(sb);

		views = new ArrayList<View>();
			
		appsPage = new SmartAppsPage(this.context, apps,handler);

		views.add(appsPage);

		pagerAdapter = new ViewListPagerAdapter(views);

		viewPager.setAdapter(pagerAdapter);

	}
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // align the title with the first app icon once
	    if(needsAlign){
	        TextView textView = (TextView) findViewById(R.id.text_title);
	        int padding = textView.getPaddingLeft();
	        View view = appsPage.findViewById(R.id.recent_app_img1);
	        // Centres the title over the first of five equal columns. With a 500 px page and a 60
	        // px icon, a column is 100 px and the left padding grows by (100 - 60) / 2 = 20 px;
	        // the other three paddings are set to 0.
	        padding += (appsPage.getMeasuredWidth() / 5 - view.getMeasuredWidth())/2;
	        textView.setPadding(padding, 0, 0, 0);
	        // The padding is read back from the view, so without this flag every later measure
	        // would add the offset again.
	        needsAlign = false;
	    }

	}
}
