/*
 * A background IntentService fetches the remote picks config. When config_version is above the
 * version the caller passes, or no local copy exists, it saves the config under a hidden .picks
 * directory, downloads missing or changed icons, queues redirect resolution for non-store links
 * and broadcasts ACTION_UPDATE_APP_PICKS. It shares extra_picks_version in default preferences,
 * and the PICKS_NEW flag and parse_url set in store_pref_file, with AdAppRecommendActivity. The
 * flag is set true before the work and reset only after the update broadcast, so a failure midway
 * leaves it true.
 */
package com.zalririx.launcher.theme.store.apppick;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalririx.launcher.util.HttpUtils;
import com.zalririx.launcher.util.StorageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPicksConfigService extends IntentService {

	/**
	 * Resolves one URL off the main thread with the user agent passed to execute, then stores
	 * "original;;resolved" through addUrl; any failure yields null and nothing is stored.
	 */
	final class RedirectResolveTask extends AsyncTask<String, Void, String> {

		private String url;

		public RedirectResolveTask(String url) {
			this.url = url;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return RedirectResolver.resolveRedirects(url, params[0]);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// store redirect url
				AdAppRecommendActivity.addUrl(AppPicksConfigService.this,
						new StringBuilder(url).append(";;")
								.append(result).toString());
			}
		}
	}

	/**
	 * Must equal the action string AdAppRecommendActivity sets on its start intent, or
	 * onHandleIntent returns at once.
	 */
	private static final String ACTION_GET_APP_PICKS_CONFIG = "com.kk.launcher.ACTION_GET_APP_PICKS_CONFIG";
	private static final String ACTION_UPDATE_APP_PICKS = "com.kk.launcher.ACTION_UPDATE_APP_PICKS";
	private static final String ACTION_KK_PICKS_ICON_CHANGE = "com.kk.launcher.ACTION_KK_PICKS_ICON_CHANGE";
	private static final String ACTION_APP_PICKS_IS_NEW = "com.zalririx.launcher.ACTION_APP_PICKS_IS_NEW";

	private static final String EXTRA_PICKS_VERSION = "extra_picks_version";
	private static final String EXTRA_USERAGENT = "EXTRA_USERAGENT";
	/**
	 * When true, a newer config only sets the flag and broadcasts ACTION_APP_PICKS_IS_NEW, saving
	 * no version, file or icon.
	 */
	private static final String EXTRA_PICKS_ONLY_IF_NEW_VERSION = "extra_picks_only_if_new_version";

	private static final String CONFIG_FILE_NAME = "app_picks_config";
	
	private static final String PREF_PICKS_NEED_UPDATE_ICON_REDDOT = "PICKS_NEW";

	public AppPicksConfigService() {
		super("AppPicksConfigService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		if (!ACTION_GET_APP_PICKS_CONFIG.equals(action)) {
			return;
		}

		try {
			int currentConfiguredVersion = intent.getIntExtra(EXTRA_PICKS_VERSION, 0);
			String userAgent = intent.getStringExtra(EXTRA_USERAGENT);
			boolean onlyIfNewVersion = intent.getBooleanExtra(
					EXTRA_PICKS_ONLY_IF_NEW_VERSION, false);

			String uriString = "http://" + System.getProperty("apppicks.host", "203.0.113.10") + "/kkplay/picks/app_picks_config.txt";
			// Network or JSON failures throw into the outer catch, which swallows them, so the
			// stored version is unchanged and a later run tries again.
			String config = HttpUtils.get(uriString, new Bundle());
			
			JSONObject json = new JSONObject(config);


			int picksVersion = json.getInt("config_version");

			File file = new File(picksDirectory() + CONFIG_FILE_NAME);
			boolean saved = true;
			// A missing local file forces an update even at equal versions: caller version 3,
			// remote 3 and no file still updates.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
				saved = false;
			}

			// Example: stored version 2 and remote 3 gives 2 < 3, so the update runs.
			if (currentConfiguredVersion < picksVersion || !saved) {
				// a newer config is available
				setPicksNew(AppPicksConfigService.this, true);
				if (onlyIfNewVersion) {
					sendBroadcast(new Intent(ACTION_APP_PICKS_IS_NEW));
					return;
				}
				// The version is saved before the file is written, so a failure later in this
				// block still leaves the new version recorded.
				PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(EXTRA_PICKS_VERSION, picksVersion).commit();
				// 1. write config to file
				BufferedWriter writer = null;
				try {
					writer = new BufferedWriter(new FileWriter(file));
					writer.write(config);
					writer.flush();
				} finally {
					writer.close();
				}

				// 2. download icons
				JSONArray picks = json.getJSONArray("picks");
				ArrayList<String> needResolveUrl = new ArrayList<String>();
				for (int i = 0; i < picks.length(); i++) {
					JSONObject pick = picks.getJSONObject(i);
					// is_icon_changed equal to 1 lets an existing non-empty icon be replaced;
					// otherwise only missing or empty icons are fetched.
					downloadIcon(pick.optString("icon"),  pick.optString("pkg_name"), (pick.optInt("is_icon_changed") == 1));

	                String url = pick.optString("market_url");
					// Store links are skipped; every other link, even an empty one, is collected,
					// and resolveRedirects drops empty ones.
					if (!url.contains("play.google.com") && !url.contains("market://")) {
					    needResolveUrl.add(url); 
					}
					 
				}

				// 3. Store redirect
				
				resolveRedirects(needResolveUrl, userAgent);

				// 4. send update broadcast
				sendBroadcast(new Intent(ACTION_UPDATE_APP_PICKS));
				setPicksNew(AppPicksConfigService.this, false);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Skips empty URLs and any URL found as a substring of a stored "original;;resolved" entry;
	 * each remaining URL starts its own RedirectResolveTask.
	 */
	private void resolveRedirects(ArrayList<String> needResolveUrl, String userAgent) {
		Set<String> urls = AdAppRecommendActivity.getUrls(this);
		for (String url : needResolveUrl) {
			if ( TextUtils.isEmpty(url))
				continue;

			boolean existing = false;
			if (urls != null) {
				for (String x : urls) {
					if (x.contains(url)) {
						existing = true;
					}
				}
			}

			if (!existing) {
				new RedirectResolveTask(url).execute(userAgent);
			}
		}
	}


	/**
	 * Returns the decoded bitmap, or null when the path is rejected, the icon is kept, or the
	 * download fails; the icon is rewritten as PNG at quality 100.
	 */
	private static Bitmap downloadIcon(String url, String packageName, boolean onlyIfNewIcon) {
		OutputStream output = null;
		InputStream input = null;
		Bitmap result = null;
		HttpURLConnection connection = null;
		try {
			String iconPath = iconPath(packageName);
			File iconFile = new File(iconPath);
			// Rejects package names whose path leaves the icon directory, such as one containing
			// "../".
			if (!isInIconDirectory(iconFile)) {
				return null;
			}
			// An empty file is what a failed download leaves: it is fetched again.
			if (!iconFile.exists() || iconFile.length() == 0) {
				iconFile.getParentFile().mkdirs();
				iconFile.createNewFile();
			} else {
				// replace an existing icon only if it changed
				if (onlyIfNewIcon) {
					// If the old icon cannot be deleted it is kept and nothing is downloaded.
					if (iconFile.delete()) {
						iconFile.createNewFile();
					} else {
						return null;
					}
				} else {
					return null;
				}
			}

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			output = new FileOutputStream(iconFile);

			// When decoding fails nothing is written, which leaves the empty file that the next
			// run fetches again.
			result = BitmapFactory.decodeStream(input);
			if (result != null) {
				result.compress(Bitmap.CompressFormat.PNG, 100, output);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != input) {
				try {
					input.close();
				} catch (Exception e) {}
			}
			if (null != output) {
				try {
					output.close();
				} catch (Exception e) {}
			}
			
			if (null != connection) {
				connection.disconnect();
			}
		}
		return result;
	}

	public static String iconPath(String packageName) {
		// Example: a root of "/sdcard" and package "a.b" give "/sdcard/.picks/icon/a.b".
		return new StringBuilder(picksDirectory()).append("icon/").append(packageName).toString();
	}

	private static boolean isInIconDirectory(File iconFile) throws IOException {
		// Both sides are canonical, so ".." segments and symlinks are resolved before the parent
		// directories are compared.
		File iconDir = new File(picksDirectory() + "icon/").getCanonicalFile();
		File parent = iconFile.getCanonicalFile().getParentFile();
		return iconDir.equals(parent);
	}

	private static String picksDirectory() {
		// String.valueOf turns a null root into the text "null" instead of throwing.
		return new StringBuilder(String.valueOf(StorageUtils.getRootPath())).append("/.picks/").toString();
	}
	
	/**
	 * Commits the flag synchronously, then broadcasts ACTION_KK_PICKS_ICON_CHANGE so listeners can
	 * read the new value.
	 */
	private static void setPicksNew(Context context, boolean isNew) {
		final SharedPreferences pref = context.getSharedPreferences(
				"store_pref_file", Context.MODE_MULTI_PROCESS);
		pref.edit().putBoolean(PREF_PICKS_NEED_UPDATE_ICON_REDDOT, isNew).commit();
		
		context.sendBroadcast(new Intent(ACTION_KK_PICKS_ICON_CHANGE));
	}
	
}
