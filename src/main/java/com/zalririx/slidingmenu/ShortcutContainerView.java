/*
 * Shows two shortcut pages in a ViewPager, with an arrow that flips between them and changes its
 * image to match the page. Both constructors run init, which builds the pages with the handler
 * field; the AttributeSet constructor leaves that field null. refresh unregisters both pages and
 * relies on init having created them.
 */
package com.zalririx.slidingmenu;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalririx.launcher.R;

import java.util.ArrayList;

public class ShortcutContainerView extends BaseContainer {
	private ImageView rightArrow;
	private ViewPager viewPager;
    ShortcutPage1 firstPage;
    ShortcutPage2 secondPage; 
	private ArrayList<View> pages;
	private Handler handler;
	private Context context;

	public ShortcutContainerView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		init(context);
	}

	public ShortcutContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.slidingmenu_viewpager, this);
		viewPager = (ViewPager) findViewById(R.id.shortcut_viewpager);
		rightArrow = (ImageView) findViewById(R.id.shortcut_right_arrow);
		
		if (pages == null) {
			pages = new ArrayList<View>();
		}
		pages.clear();
		// The pages receive the handler field, which is set only when the Handler constructor
		// assigned it before init.
		firstPage = new ShortcutPage1(this.context,handler);
		secondPage = new ShortcutPage2(this.context,handler);
		pages = new ArrayList<View>();
		pages.add(firstPage);
		pages.add(secondPage);
		viewPager.setAdapter(new ViewListPagerAdapter(pages));
		
		// toggles between the two pages
		rightArrow.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				// Math.abs(current - 1) maps page 0 to 1 and page 1 to 0.
				viewPager.setCurrentItem(Math.abs(viewPager.getCurrentItem()-1));
		}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public final void onPageScrollStateChanged(int state) {

			}

			public final void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {

			}

			public final void onPageSelected(int position) {
				// Page 1 shows the back indicator and page 0 the forward one. This runs for arrow
				// taps and for swipes.
				if(position == 1){
					rightArrow.setImageDrawable(getResources().getDrawable(R.drawable.sidebar_second_page_indicator_back));
				}else{
					rightArrow.setImageDrawable(getResources().getDrawable(R.drawable.sidebar_second_page_indicator));
				}
				
			}
		});
	}
	
	@Override
    public final void refresh(){
		firstPage.unregister();
		secondPage.unregister();
	}
}
