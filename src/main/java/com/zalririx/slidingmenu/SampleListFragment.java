/*
 * A list fragment whose rows are whole sidebar container views rather than plain items. onCreate
 * prepares the list, and onActivityCreated builds eight containers in a fixed order and installs
 * ContainerListAdapter, which places each container into a row. All containers except the cleanup
 * view share one handler. onDestroy calls refresh on every container.
 */
package com.zalririx.slidingmenu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalririx.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class SampleListFragment extends ListFragment {
	FavoriteAppContainerView favoriteAppView;
	private List<BaseContainer> containers;
	private Context context;
	/**
	 * Receives the messages the containers post, such as code 4097. It only defers to Handler's
	 * default handleMessage, which does nothing.
	 */
	private Handler handler = new Handler(){

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sized for the eight containers added in onActivityCreated. It must exist by then because
		// the adapter's getCount reads it.
		this.containers = new ArrayList<BaseContainer>(8);
		this.context = getActivity();
	}
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
		// The favorite view is kept in a field and also added to the list, fourth in order.
		favoriteAppView = new FavoriteAppContainerView(this.context,handler);
		this.containers.add(new ShortcutContainerView(context,handler));
		this.containers.add(new PopularAppsView(context,handler));
		this.containers.add(new RecentAppsContainerView(context,handler));
		this.containers.add(favoriteAppView);
		// Built here but added after the smart-app container, so it becomes the sixth row. It gets
		// equal top and bottom padding from sidebar_clean_padding and no handler.
		CleanupToolView cleanupToolView = new CleanupToolView(context);
		cleanupToolView.setPadding(0, this.getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding), 0, this
                .getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding));
		this.containers.add(new SmartAppContainerView(context,handler));
		this.containers.add(cleanupToolView);
		this.containers.add(new KKtoolsContainerView(context,handler));
		this.containers.add(new SidebarSettingsContainerView(context, handler));
		setListAdapter(new ContainerListAdapter());
		getListView().setDivider(null);		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (containers != null) {
			for(BaseContainer c: containers){
				// For ShortcutContainerView this unregisters both of its pages.
				c.refresh();
			}
		}
	}
	
	public final class ContainerListAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return containers.size();
		}

		@Override
		public final Object getItem(int position) {
			return containers.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View view, ViewGroup viewgroup) {
			
			if (view == null) {	
				// Inflated without a parent, so layout parameters that depend on a root are not
				// applied to the row.
				view = LayoutInflater.from(context).inflate(R.layout.slidingmenu_list_item, null);
			}
			// A recycled row still holds the container of the position it showed before.
			((ViewGroup) view).removeAllViews();
			// If moving the container throws, the exception is swallowed and the row is returned
			// empty.
			try {
				View v = containers.get(position);
				// a container view can only have one parent, so detach it from the row that showed it before
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeAllViews();
			}
				((ViewGroup) view).addView(v);
			 }catch (Exception e){}		
			return view;
		}

	}
}
