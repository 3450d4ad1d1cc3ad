/*
 * Shows a list of recommended apps built from a bundled JSON config plus offers later delivered by
 * the ad SDK. onCreate asks AppPicksConfigService to refresh the remote config, configures and
 * starts the SDK load, then parses the raw resource into the picks list that PickAdapter renders.
 * onAdLoadSuccess appends converted offers to that same list and refreshes the adapter. A tap
 * dispatches on the item's clickType: 0 opens marketUrl through openUrl and launchIntent, and 2
 * records an install stat and passes offerId to the SDK. The static URL helpers keep a set of
 * "url;;resolved" strings in store_pref_file, which the service fills.
 */
package com.zalririx.launcher.theme.store.apppick;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalririx.launcher.Launcher;
import com.zalririx.launcher.R;
import com.zalririx.launcher.util.AppUtils;
import com.analytics.agent.AnalyticsSession;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zz.batmobi.AdClickListener;
import com.zz.batmobi.AdListener;
import com.zz.batmobi.BatMobiLib;
import com.zz.batmobi.Offer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> App Picks main screen activity </p>
 */
public class AdAppRecommendActivity extends Activity implements AdListener {
	
	public static final String TAG = AdAppRecommendActivity.class.getName();

	/**
	 * One list row; config entries fill packageName, title, summary, iconPath, icon and marketUrl
	 * and keep the default clickType of 0, so tapping them opens marketUrl.
	 */
	public static final class PickItem {
		public String packageName;
		public String icon;
		public String title;
		public String summary;
		public String iconPath;
		public String marketUrl;
		/**
		 * 0 opens marketUrl and 2 sends offerId to the ad SDK; any other value gets no case in the
		 * click switch.
		 */
		public int clickType = 0;

		public int clickCount = 0;
		
		public String affSub;

		public String offerId;

		public int priority;
	}

	protected LayoutInflater inflater;
	
	private ArrayList<PickItem> picks;
	private PickAdapter adapter;
	private String userAgent;
	
	private ListView listView;

	private List<Offer> offers;
	
	public String simCountry;
	
	private int switchCreate = 100;
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsSession.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsSession.onPause(this);  
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AnalyticsSession.init(this.getApplicationContext());
	    
		super.onCreate(savedInstanceState);
		simCountry = DeviceInfo.getSimCountry(this);
		setContentView(R.layout.activity_picks_showall);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Intent intent = getIntent();
		// Falls back to 100 when the starting intent has no "extra_switch_create" extra.
		switchCreate = intent.getIntExtra("extra_switch_create", 100);
		
		listView = findViewById(R.id.picks_list);
		// The one list shared by the config parser, the adapter and onAdLoadSuccess; the capacity
		// of 5 is only an initial size.
		picks = new ArrayList<PickItem>(5);
		
		userAgent = DeviceInfo.getUserAgent(this);
		// The service compares the passed extra_picks_version with the remote config_version and
		// rewrites the saved config and icons only when the remote one is newer or no local file
		// exists, then stores the new version under the same key.
		startService(new Intent(this, AppPicksConfigService.class).setAction("com.kk.launcher.ACTION_GET_APP_PICKS_CONFIG")
				.putExtra("extra_picks_version", PreferenceManager.getDefaultSharedPreferences(this).getInt("extra_picks_version", 0))
				.putExtra("EXTRA_USERAGENT", userAgent));
		// The adapter keeps a reference to picks rather than a copy, so later additions show up
		// after notifyDataSetChanged.
		adapter = new PickAdapter(this, picks);
		listView.setAdapter(adapter);
		
		Context context = getApplicationContext();
		
		BatMobiLib.setToken("YOUR_BATMOBI_TOKEN");
		BatMobiLib.setChannel(200010);
		BatMobiLib.setAds_num(50);
		BatMobiLib.setAff_sub("kk_launcher");
		BatMobiLib.setAff_sub2("new_sdk");
		BatMobiLib.setAff_sub3("aff_sub3");
		BatMobiLib.setDl_type(2);
		BatMobiLib.init(context);
		// Results come back through this activity's AdListener methods, onAdLoadSuccess or
		// onError.
		BatMobiLib.load(this, getApplicationContext());
		// Rows come from the bundled raw resource, not from the file the service writes; a
		// JSONException leaves in picks whatever entries were added before it.
		try {
			JSONObject root = new JSONObject(readPicksConfig(this));
			parsePicks(this, picks, root);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		adapter.notifyDataSetChanged();
		
	}

	/** Reads the picks from the config, skipping apps that are already installed. */
	private static void parsePicks(
			Context context,
			ArrayList<PickItem> picks, 
			JSONObject root) throws JSONException {
		// getJSONArray throws when "picks" is missing, while optString gives "" for missing keys.
		// Entries are appended in config order, and installed packages are skipped before any
		// other field is read. Example: three entries where the second is installed yield two
		// rows.
		JSONArray picksArray = root.getJSONArray("picks");
		for (int i = 0; i < picksArray.length(); i++) {
			
			JSONObject item = picksArray.getJSONObject(i);
			
			PickItem pickItem = new PickItem();
			pickItem.packageName = item.optString("pkg_name");
			if (AppUtils.isInstalled(context, pickItem.packageName)) {
				continue;
			}
			
			pickItem.title = item.optString("title");
			pickItem.summary = item.optString("summary");
			// Where the service saves this package's icon; the row itself loads the remote "icon"
			// URL.
			pickItem.iconPath = AppPicksConfigService.iconPath(pickItem.packageName);
			pickItem.icon = item.optString("icon");
			pickItem.marketUrl = item.optString("market_url");
			
			picks.add(pickItem);

		}
	}
	
	/**
	 * Sizes a buffer with available() and fills it with a single read, so the string holds only
	 * what that read returned, trimmed. It returns null when nothing is read or an IOException
	 * occurs.
	 */
	private static String readPicksConfig(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.app_picks_config);
		String s = null;
		try {
			byte [] buf = new byte[is.available()];
			final int read = is.read(buf);
			if (read > 0) {
				// convert to string 
				 s = new String(buf, 0, read).trim();
				 return s;
			}
		} catch (IOException e) {
			return s;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return s;
	}
	
	
	/**
	 * Cached on each row view through setTag; item is rebound on every getView so a click acts on
	 * the item now shown in the row.
	 */
	static final class ViewHolder {
		NetworkImageView icon;
		TextView title;
		TextView summary;
		PickItem item;
	}
	
	public final class PickAdapter extends BaseAdapter {

		/**
		 * Overwritten on every getView call, so it only holds the last position bound.
		 */
		private PickItem item;
		private ArrayList<PickItem> mLists;
		
		public PickAdapter(Context context, ArrayList<PickItem> lists) {
			// Replaces the activity's inflater field, which onCreate had already set.
			inflater = (LayoutInflater) context.getSystemService("layout_inflater");
			mLists = lists;
		}

		@Override
		public final int getCount() {
			return mLists.size();
		}

		@Override
		public final Object getItem(int position) {
			return mLists.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {

			if (mLists != null) {
				item = mLists.get(position);
				
				ViewHolder holder;
				// New rows are inflated and tagged with a fresh holder, while recycled rows reuse
				// the holder already in their tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.pick_listview_row, parent, false);
					holder.icon = convertView.findViewById(R.id.NetworkImageView); 
					holder.title = convertView.findViewById(R.id.titleId);
					holder.summary = convertView.findViewById(R.id.summaryId);
					holder.item = item;
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
					holder.item = item;
				}
				
				ImageLoader loader = VolleyHelper.RequestManager.getInstance(getApplicationContext()).getImageLoader();
				// The shared Volley ImageLoader fetches item.icon; on a recycled row this replaces
				// the request of the row's previous item.
				holder.icon.setImageUrl(item.icon, loader);
				holder.title.setText(item.title);
				
				
				holder.summary.setText(item.summary);
					
				// A new listener is set on every bind; it reads the holder from the clicked view's
				// tag at click time, so it follows the latest holder.item.
				convertView.setOnClickListener(new View.OnClickListener() {
					ViewHolder holder;
					@Override
					public final void onClick(final View view) {
						holder = (ViewHolder) view.getTag();
						PickItem item = holder.item;
						android.a.b_2.a(getApplicationContext(), android.a.c.r);
						
						switch (item.clickType) {
						case 0:
							openUrl(AdAppRecommendActivity.this, item.marketUrl);
							break;
							
						case 2:
							// Records value 0 for the package before the SDK handles the click;
							// both callbacks are empty, so the click result is not used.
							InstallStatsStore.getInstance(getApplicationContext()).saveStat(item.packageName, 0);
							
							BatMobiLib.onClickBatMobi(item.offerId, new AdClickListener() {
								@Override
								public final void onClickError(final String error) {
								}
								@Override
								public final void onClickEnd(final Offer offer) {
								}
							}, getApplicationContext());
					        break;
						}
					}
					
				});
				
			}
			

			return convertView;
		}
		

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/** Starts the intent, retrying once as a new task if the first start fails. */
	private static boolean launchIntent(Context context, Intent intent) {
		// Any exception from the first start triggers a retry with FLAG_ACTIVITY_NEW_TASK. Only an
		// ActivityNotFoundException from that retry is swallowed and returns false; other
		// exceptions propagate. Launcher.onAppLaunched runs only after a start succeeds.
		boolean launchSuccess = false;
		try {
			try {
				context.startActivity(intent);
				Launcher.onAppLaunched(context);
			} catch (Exception e) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				Launcher.onAppLaunched(context);
			}
			launchSuccess = true;
		} catch (ActivityNotFoundException x) {
		}

		return launchSuccess;
	}
	
	/**
	 * Copies the stored set before adding, because the set that getStringSet returns must not be
	 * modified; an equal string already present is not added twice, and commit writes
	 * synchronously.
	 */
	public static void addUrl(Context context, String url) {
		SharedPreferences pref = context.getSharedPreferences(
				"store_pref_file", Context.MODE_MULTI_PROCESS);
		Set<String> newUrls;
		Set<String> urls = getUrls(context);
		if (urls == null) {
			newUrls = new HashSet<String>(0);
		} else {
			newUrls = new HashSet<String>(urls);
		}
		newUrls.add(url);
		pref.edit().putStringSet("parse_url", newUrls).commit();
	}
	
	public static Set<String> getUrls(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"store_pref_file", Context.MODE_MULTI_PROCESS);
		// Returns null when nothing has been stored yet, which both addUrl and the service's
		// resolveRedirects handle.
		return pref.getStringSet("parse_url", null);
	}
	
	public static void clearUrls(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"store_pref_file", Context.MODE_MULTI_PROCESS);
		pref.edit().remove("parse_url").commit();
	}
	
	/**
	 * Both branches build an ACTION_VIEW intent for the parsed URI with no explicit package, so
	 * the system picks the handler; the boolean from launchIntent is ignored, and a null uri
	 * throws at contains.
	 */
	public static void openUrl(Context context, String uri) {
		if (uri.contains("play.google.com") || uri.startsWith("market://")) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW); // ACTION_VIEW
			marketIntent.setData(Uri.parse(uri));
			marketIntent.setPackage(null);// setPackage(null)
			launchIntent(context, marketIntent);
		} else {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(uri));
			launchIntent(context, marketIntent);
		}
	}

	@Override
	public void onAdLoadSuccess(List<Offer> info) {
		// Copies the SDK's list into offers, and the converted items go after the config picks, so
		// ads appear below them.
		offers = new ArrayList<Offer>(info); 
		picks.addAll(AdOfferLoader.convertOffers(offers));
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onError(String error) {
	}
	
}
