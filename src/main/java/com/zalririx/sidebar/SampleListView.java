/*
 * Hosts the sidebar's eight panel containers as rows of a ListView. Each container is built once
 * in the constructor and shares one main-thread Handler, which turns message 4097 into a
 * hide-overlay broadcast limited to this package. The adapter gives every position its own view
 * type, so a recycled row keeps its container, and refresh asks each container to update in row
 * order.
 */
package com.zalririx.sidebar;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zalririx.launcher.R;
import com.zalririx.slidingmenu.BaseContainer;
import com.zalririx.slidingmenu.CleanupToolView;
import com.zalririx.slidingmenu.FavoriteAppContainerView;
import com.zalririx.slidingmenu.KKtoolsContainerView;
import com.zalririx.slidingmenu.PopularAppsView;
import com.zalririx.slidingmenu.RecentAppsContainerView;
import com.zalririx.slidingmenu.ShortcutContainerView;
import com.zalririx.slidingmenu.SidebarSettingsContainerView;
import com.zalririx.slidingmenu.SmartAppContainerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sidebar overlay's list: one row per panel container, in the order of SampleListFragment.
 * Message 4097 from a panel (it opened another screen) closes the overlay.
 */
public class SampleListView extends ListView {
	/**
	 * List order is row order: index 0 is the shortcuts panel, 5 is the cleanup tool and 7 is the
	 * settings panel; the capacity of 8 matches the eight containers added below.
	 */
	private final List<BaseContainer> containers = new ArrayList<BaseContainer>(8);

	public SampleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread the
		// panels post from.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4097) {
					// setPackage limits the broadcast to receivers in this app's own package.
					getContext().sendBroadcast(new Intent("com.zalririx.launcher.toucher.ACTION_HIDE_OVERLAY")
							.setPackage(getContext().getPackageName()));
				}
			}
		};
		int padding = getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding);
		CleanupToolView cleanupToolView = new CleanupToolView(context);
		// The cleanup tool is padded at top and bottom and, unlike the other panels, gets no
		// handler.
		cleanupToolView.setPadding(0, padding, 0, padding);
		containers.add(new ShortcutContainerView(context, handler));
		containers.add(new PopularAppsView(context, handler));
		containers.add(new RecentAppsContainerView(context, handler));
		containers.add(new FavoriteAppContainerView(context, handler));
		containers.add(new SmartAppContainerView(context, handler));
		containers.add(cleanupToolView);
		containers.add(new KKtoolsContainerView(context, handler));
		containers.add(new SidebarSettingsContainerView(context, handler));
		setDivider(null);
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return containers.size();
			}

			@Override
			public Object getItem(int position) {
				return containers.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				// ListView reads the type count when the adapter is set, so it must equal the
				// container count at that moment; a container added later would need a new
				// adapter.
				return containers.size();
			}

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// One view type per container, so a recycled row already holds this container.
				if (row == null) {
					row = LayoutInflater.from(getContext()).inflate(R.layout.slidingmenu_list_item, parent, false);
				}
				View container = containers.get(position);
				// Each container is a single View and can have only one parent. When the list
				// makes a fresh row for a position, the container is detached from its old row
				// first, because addView would otherwise throw IllegalStateException.
				if (container.getParent() != row) {
					if (container.getParent() != null) {
						((ViewGroup) container.getParent()).removeView(container);
					}
					((ViewGroup) row).addView(container);
				}
				return row;
			}
		});
	}

	/** Reloads every panel (lists, memory figures, battery level); called each time the overlay shows. */
	public void refresh() {
		// Updates run on the calling thread, in row order.
		for (BaseContainer container : containers) {
			container.update();
		}
	}
}
