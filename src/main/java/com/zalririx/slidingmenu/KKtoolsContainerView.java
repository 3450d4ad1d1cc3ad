/*
 * Sidebar panel that shows a ToolsChildView page on a one-page ViewPager under a title. update()
 * registers that page's battery receiver and refresh() unregisters it, so the caller controls when
 * the page listens by pairing the two calls. onMeasure adds, once, the first tool icon's inset
 * within a fifth of the page width to the title's left padding.
 */
package com.zalririx.slidingmenu;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalririx.launcher.R;
import com.zalririx.launcher.font.FontHelper;

import java.util.ArrayList;

public class KKtoolsContainerView extends BaseContainer {
	private Context context;
	private ViewPager pager;
	private ViewListPagerAdapter pagerAdapter;
	private ArrayList<View> pages; 
	ToolsChildView toolsView;
	private boolean needsPadding = true;
	/**
	 * Set only by the Handler constructor; a view built from XML passes null to ToolsChildView.
	 */
	private Handler handler;
	
	public KKtoolsContainerView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		init(context);
	}
	
	public KKtoolsContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@Override
	public final void update(){
		// Repeated update() calls each register again, with no refresh() in between.
		toolsView.registerBatteryReceiver();
		super.update();
	}

	private void init(Context context){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sidingmenu_recentapps_viewpager, this);
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(R.string.afast_tools_title);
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
		//tools listview
		pages = new ArrayList<View>();
		toolsView = new ToolsChildView(this.context, handler);
		pages.add(toolsView);
        pagerAdapter = new ViewListPagerAdapter(pages);
        pager.setAdapter(pagerAdapter);		
	}
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once, after super.onMeasure has sized the page and icon. Example: a 500 px page and
        // a 60 px icon add (100 - 60) / 2 = 20 px; top, right and bottom padding become 0.
        if (needsPadding) {
			TextView title = (TextView) findViewById(R.id.text_title);
			int padding = title.getPaddingLeft();
			padding += (toolsView.getMeasuredWidth()/5 - toolsView.findViewById(R.id.kk_tool_img1).getMeasuredWidth())/2;
			title.setPadding(padding,0,0,0);
        	needsPadding = false;
        }

    }
    @Override
    public final void refresh(){
    	// Does not call super.refresh(), which is empty in BaseContainer.
    	toolsView.unregisterBatteryReceiver();
    }

}
