/*
 * Pager adapter over a fixed list of views that are already built, one page per view.
 * instantiateItem adds the list entry to the pager and returns the view itself as the page key,
 * which is why isViewFromObject compares by identity and destroyItem can cast the key back to a
 * View to remove it. No page state is saved or restored.
 */
package com.zalririx.slidingmenu;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public  final class ViewListPagerAdapter extends PagerAdapter {

		List<View> viewList = new ArrayList<View>();
		
		public ViewListPagerAdapter(ArrayList<View> views) {
			// The caller's list is used directly and is not copied.
			viewList = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
