/*
 * Shows up to five favorite-app icons in fixed slots and turns the first free slot into an add
 * button. The constructor and setApps both end in updateSlots, which clears every slot, fills
 * slots from the front of the app list and records the next slot as addSlot. onClick maps a tapped
 * slot back to the same list index, so the list must keep its order between a redraw and a tap.
 * Icons come from the shared IconCache, then from the PackageManager, and otherwise from a default
 * drawable.
 */
package com.zalririx.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalririx.launcher.ChoseAppsActivity;
import com.zalririx.launcher.R;
import com.zalririx.launcher.IconCache;
import com.zalririx.launcher.ComponentRegistry;
import com.zalririx.launcher.util.AppUtils;
import com.zalririx.launcher.util.EventLogger;
import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.sidebar.SidebarController;

import java.util.ArrayList;

public final class FavoriteAppContainerView2 extends LinearLayout implements View.OnClickListener{
    /**
     * Shared cache taken from ComponentRegistry in the constructor; it must be set before
     * updateSlots runs because loadIcon reads it.
     */
    IconCache launcherIcons;
    private Context context;
    private LinearLayout slot1;
    private LinearLayout slot2;
    private LinearLayout slot3;
    private LinearLayout slot4;
    private LinearLayout slot5;
    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;
    private ImageView icon5;
    /**
     * Apps in slot order: index 0 goes to slot1 and index 4 to slot5. onClick reads the same
     * indices, so this list must match what updateSlots last drew.
     */
    private ArrayList<ResolveInfo> apps;
    /**
     * The slot that currently shows the add icon, or null when all five slots hold apps; onClick
     * checks the tapped view against it before any app slot.
     */
    private LinearLayout addSlot;
    private View rootView;
    private Handler handler;
    public FavoriteAppContainerView2(final Context context,final ArrayList<ResolveInfo> apps,Handler handler) {
       super(context);
       this.context = context;
       this.apps = apps;
       this.handler = handler;
       final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // Inflating with this as the root attaches the layout's children to this view, so rootView
       // is this container and the lookups below search its own children.
       this.rootView = inflater.inflate(R.layout.siding_bar_favoriteapps_childview_first, this);
       this.slot1 = (LinearLayout) rootView.findViewById(R.id.favorite_app_layout1);
       this.slot2 = (LinearLayout) rootView.findViewById(R.id.favorite_app_layout2);
       this.slot3 = (LinearLayout) rootView.findViewById(R.id.favorite_app_layout3);
       this.slot4 = (LinearLayout) rootView.findViewById(R.id.favorite_app_layout4);
       this.slot5 = (LinearLayout) rootView.findViewById(R.id.favorite_app_layout5);
       this.icon1 = (ImageView) rootView.findViewById(R.id.favorite_app_img1);
       this.icon2 = (ImageView) rootView.findViewById(R.id.favorite_app_img2);
       this.icon3 = (ImageView) rootView.findViewById(R.id.favorite_app_img3);
       this.icon4 = (ImageView) rootView.findViewById(R.id.favorite_app_img4);
       this.icon5 = (ImageView) rootView.findViewById(R.id.favorite_app_img5);
       
       // One listener serves all five slots and onClick tells them apart by identity; updateSlots
       // later makes the empty slots non-clickable.
       this.slot5.setOnClickListener(this);
       this.slot4.setOnClickListener(this);
       this.slot3.setOnClickListener(this);
       this.slot2.setOnClickListener(this);
       this.slot1.setOnClickListener(this);
       
       launcherIcons = ComponentRegistry.getInstance().getIconCache();
       updateSlots();
    }
    /**
     * Replaces the list and redraws at once, keeping the icons and onClick's index mapping in
     * step.
     */
    public final void setApps(ArrayList<ResolveInfo> apps) {
        this.apps = apps;
        updateSlots();
    }
    /**
     * Every slot is blanked and made non-clickable first, so slots left from a longer earlier list
     * neither keep their old icons nor stay tappable.
     */
    private void updateSlots() {   
        setBackgroundCompat(this.icon5, null); 
        setBackgroundCompat(this.icon4, null);
        setBackgroundCompat(this.icon3, null);
        setBackgroundCompat(this.icon2, null);
        setBackgroundCompat(this.icon1, null);
    	this.slot5.setClickable(false);
    	this.slot4.setClickable(false);
    	this.slot3.setClickable(false);
    	this.slot2.setClickable(false);
    	this.slot1.setClickable(false);
        int size = apps.size();
        // A list longer than five is cut to four, which leaves slot5 for the add icon: six apps
        // give size 4, slots 1 to 4 show apps 0 to 3 and slot5 becomes the add slot. Exactly five
        // apps keep size 5 and get no add slot.
        if (size > 5) size = 4;
        // load apps
        Drawable defaultIcon = this.getResources().getDrawable(R.drawable.ic_launcher_info_normal_holo);
        Drawable icon5 = null;
        Drawable icon4 = null;
        Drawable icon3 = null;
        Drawable icon2 = null;
        Drawable icon1 = null;

        // fall through on purpose: fill every slot up to size
        switch (size) {
            case 5:
            	slot5.setClickable(true);
                icon5 = loadIcon(apps.get(4));
                setIconSafely(this.icon5, icon5, defaultIcon);
            case 4:
            	slot4.setClickable(true);
                icon4 = loadIcon(apps.get(3));
                setIconSafely(this.icon4, icon4, defaultIcon);
            case 3:
            	slot3.setClickable(true);
                icon3 = loadIcon(apps.get(2));
                setIconSafely(this.icon3, icon3, defaultIcon);
            case 2:
            	slot2.setClickable(true);
                icon2 = loadIcon(apps.get(1));
                setIconSafely(this.icon2, icon2, defaultIcon);
            case 1:
            	slot1.setClickable(true);
                icon1 = loadIcon(apps.get(0));
                setIconSafely(this.icon1, icon1, defaultIcon);
                break;
        }
        // Reset on each call, so with five apps no slot stays marked as the add slot from an
        // earlier call.
        addSlot = null;
        // The add button goes in the slot right after the last app: size 0 gives slot1 and size 4
        // gives slot5. Size 5 gives 6, which skips the switch and leaves addSlot null.
        int addIconSlot = size + 1;
        if (addIconSlot <= 5) {
	        switch(addIconSlot) {
	            case 1:
	            	this.slot1.setClickable(true);
	            	this.icon1.setBackgroundResource(R.drawable.favorite_app_add);
	                addSlot = this.slot1;
	                break;
	            case 2:
	            	this.slot2.setClickable(true);
	                this.icon2.setBackgroundResource(R.drawable.favorite_app_add);
	                addSlot = this.slot2;
	                break;
	            case 3:
	            	this.slot3.setClickable(true);
	                this.icon3.setBackgroundResource(R.drawable.favorite_app_add);
	                addSlot = this.slot3;
	                break;
	            case 4:
	            	this.slot4.setClickable(true);
	                this.icon4.setBackgroundResource(R.drawable.favorite_app_add);
	                addSlot = this.slot4;
	                break;
	            case 5:
	            	this.slot5.setClickable(true);
	                this.icon5.setBackgroundResource(R.drawable.favorite_app_add);
	                addSlot = this.slot5;
	                break;
	        }
        }
    }
    /**
     * Returns null for a null info, or when the cache has no icon and the PackageManager lookup
     * fails or throws; setIconSafely then draws the default icon.
     */
    private Drawable loadIcon(ResolveInfo info) {
        Drawable icon = null;
        if (info == null) 
        	return icon;
        // get icons from cache first
        icon = launcherIcons.getIcon(info);
        if (icon == null) {
        	PackageManager pm = context.getPackageManager();
	        try {
	            icon = info.loadIcon(pm);
	        } catch (Exception e) {
	        	/* ignore */
	        }
        }
        return icon;
    }
    @SuppressWarnings("deprecation")
	private static void setIconSafely(ImageView imageView,
            Drawable icon,Drawable defaultIcon) {
        if (imageView == null) return;

        // the icon's bitmap may have been recycled; fall back to the default
        // icon if it was or if rendering fails
        try {
            if (icon == null) {
                setBackgroundCompat(imageView, defaultIcon);
            } else {
                if (icon instanceof BitmapDrawable) {
                    if (((BitmapDrawable) icon).getBitmap().isRecycled()) {
                        setBackgroundCompat(imageView, defaultIcon);
                    } else {
                        setBackgroundCompat(imageView, icon);
                    }
                } else {
                    setBackgroundCompat(imageView, icon);
                }
            }
        } catch (Exception e) {
            setBackgroundCompat(imageView, defaultIcon);
        }
    }
    /**
     * Sets the background, or clears it when given null. From API 16 on it uses setBackground;
     * below that it uses the deprecated setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
	private static void setBackgroundCompat(ImageView imageView, Drawable background) {
        if (imageView == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	imageView.setBackground(background);
        } else {
        	imageView.setBackgroundDrawable(background);
        }
    }
    /**
     * The add slot is checked first, so the slot that holds the add button never reaches an
     * app-launch branch. In each app branch the label lookup and the logging sit outside the try,
     * and only the launch and its notification sit inside it.
     */
    @Override
    public final void onClick(View v) {
        if (v == addSlot) {
             // The logged constant depends on SidebarController.shown; the event name stays the
             // same.
             if(SidebarController.shown){
                 EventLogger.logEvent(getContext(), android.a.d.G,
                         "edit_favorite");
             }else{
                 EventLogger.logEvent(getContext(), android.a.d.y,
                         "edit_favorite");
             }
             // From an Activity the app picker opens directly, seeded with the stored favorites.
             // From any other context a broadcast is sent instead and the owner is notified
             // through the handler.
             if (this.context instanceof Activity) {
                 ChoseAppsActivity.start((Activity) this.context,                    		 
                 AppUtils.parseAppList(LauncherSettings.getFavoriteApps(this.context) ), this.context.getString(R.string.sidebar_favorite_app_title));
             } else {
                 this.context.sendBroadcast(new Intent(
                         "com.zalririx.launcher.ACTION_TOUCHER_ADD_FAVORITE_APPS"));
                 notifyChanged();
             }
        } else {
            if (v == slot1) {
                // Slots that updateSlots left non-clickable get no taps, so index 0 exists here.
                // Slot n reads apps.get(n-1) in each branch below.
                String appname = apps.get(0).activityInfo.loadLabel(this.context.getPackageManager()).toString(); 
                if(SidebarController.shown){
                    EventLogger.logEvent(getContext(), android.a.d.G, appname);   
                }else{
                    EventLogger.logEvent(getContext(), android.a.d.y, appname);
                }
                try {
                    AppUtils.startApp(context, 
                            apps.get(0).activityInfo.packageName,
                            apps.get(0).activityInfo.name);
                    // Reached only when startApp did not throw, so a failed launch sends no
                    // message.
                    notifyChanged();
                } catch (Exception e) {
                	/* ignore */
                }
            }
            if (v == slot2) {
                String appAdd = apps.get(1).activityInfo.loadLabel(this.context.getPackageManager()).toString(); 
                if(SidebarController.shown){
                    EventLogger.logEvent(getContext(), android.a.d.G,appAdd);   
                }else{
                    EventLogger.logEvent(getContext(), android.a.d.y, appAdd);
                }
                try {
                    AppUtils.startApp(context, 
                            apps.get(1).activityInfo.packageName,
                            apps.get(1).activityInfo.name);
                    notifyChanged();
                } catch (Exception e) {
                	/* ignore */
                }
            }
            if (v == slot3) {
                String appAdd = apps.get(2).activityInfo.loadLabel(this.context.getPackageManager()).toString();   
                if(SidebarController.shown){
                    EventLogger.logEvent(getContext(), android.a.d.G,appAdd);   
                }else{
                    EventLogger.logEvent(getContext(), android.a.d.y, appAdd);
                }
                try {
                    AppUtils.startApp(context, 
                            apps.get(2).activityInfo.packageName,
                            apps.get(2).activityInfo.name);
                    notifyChanged();
                } catch (Exception e) {
                	/* ignore */
                }
            }
            if (v == slot4) {
                String appAdd = apps.get(3).activityInfo.loadLabel(this.context.getPackageManager()).toString();
                if(SidebarController.shown){
                    EventLogger.logEvent(getContext(), android.a.d.G,appAdd);   
                }else{
                    EventLogger.logEvent(getContext(), android.a.d.y, appAdd);
                }
                try {
                    AppUtils.startApp(context, 
                            apps.get(3).activityInfo.packageName,
                            apps.get(3).activityInfo.name);
                    notifyChanged();
                } catch (Exception e) {
                	/* ignore */
                }
            }
            if (v == slot5) {

                String appAdd = apps.get(4).activityInfo.loadLabel(this.context.getPackageManager()).toString();
                if(SidebarController.shown){
                    EventLogger.logEvent(getContext(), android.a.d.G,appAdd);   
                }else{
                    EventLogger.logEvent(getContext(), android.a.d.y, appAdd);
                }
                try {
                    AppUtils.startApp(context, 
                            apps.get(4).activityInfo.packageName,
                            apps.get(4).activityInfo.name);
                    notifyChanged();
                } catch (Exception e) {
                	/* ignore */
                }
            }
        }
    }
    /**
     * Posts what-code 4097 to the owner's handler, the same code SidebarSettingsContainerView
     * sends. It sends nothing when the handler is null.
     */
    private void notifyChanged() {
        if (handler != null) {
            handler.obtainMessage(4097)
                    .sendToTarget();
        }
    }
}
