/*
 * Runs three independent features chosen by the start intent's action: a notification toolbar of
 * quick toggles and app shortcuts, a floating sidebar overlay, and a keep-alive mode. Toolbar
 * clicks come back to this service as start requests whose operation travels in an extra.
 * onStartCommand dispatches these to Wi-Fi, mobile data, torch, memory cleaning, launcher pages or
 * app launches. The shared fields wifiEnabled, mobileDataEnabled and torchOn are then painted onto
 * the toolbar's RemoteViews by refreshWidgets, which reposts the notification. Sidebar and
 * keep-alive operations are read from the intent's flags instead, and after each request the
 * service stops itself once no feature needs it.
 */
package com.zalririx.launcher;

import android.a.c;
import android.a.d;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalririx.afastwidget.CleanToastView;
import com.zalririx.cleanupwidget.MemoryFormatter;
import com.zalririx.cleanupwidget.MemoryInfo;
import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.util.AppUtils;
import com.zalririx.sidebar.SidebarController;
import com.zalririx.sidebar.SidebarSettings;
import com.zalririx.sidebar.visibility.KeepHandler;
import com.zalririx.tools.NotificationToolbarMoreActivity;
import com.analytics.agent.AnalyticsSession;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class LauncherService extends Service {
    /**
     * Used both to post the toolbar (refreshWidgets) and to cancel it (op 101), so both calls
     * address the same notification.
     */
    private static int notificationId = 110;
    /**
     * Counts preference-change events still to be ignored by the sidebar listener. Each event that
     * arrives while needUpdate is true and this is above zero is skipped and decrements it, so the
     * first 49 such changes do not reload the sidebar.
     */
    public static int skipUpdates = 49;
    /**
     * Gates the debug log in RecentsReceiver; nothing in this class sets it true.
     */
    private static boolean debugLog = false;
    private static boolean sidebarInitialized;
    /**
     * The manager, notification, views and builder below are created together in op 100 and then
     * reused by every refreshWidgets call.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    private CleanToastView cleanToastView;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Held open only while the torch is on; toggleTorch releases it and sets it back to null when
     * switching off or on failure.
     */
    private Camera camera;
    /**
     * Registered for two actions in op 100 and removed in op 101.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Cached toggle states drawn by refreshWidgets; the connectivity receiver overwrites the first
     * two with measured values.
     */
    boolean wifiEnabled;
    boolean mobileDataEnabled;
    private boolean torchOn;
    /**
     * Guards op 100 and op 101, so repeated starts build the toolbar once and tear it down once.
     */
    private boolean notifyActive = false;
    /**
     * Per-instance flag guarding ops 300 and 301, while sidebarActive is its static mirror for
     * isSidebarRunning.
     */
    private boolean sidebarRunning = false;
    private static boolean sidebarActive;
    /**
     * Set by op 200 and cleared by op 201; one of the conditions that keeps the service from
     * stopping itself.
     */
    private boolean keepAlive = false;
    /**
     * Image view IDs whose drawable shows a toggle's state, filled by buildToolButtons and read by
     * refreshWidgets; one list per toggle kind, since a kind may appear in more than one slot.
     */
    private ArrayList<Integer> wifiButtonIds = new ArrayList<Integer>();
    private ArrayList<Integer> mobileButtonIds = new ArrayList<Integer>();
    private ArrayList<Integer> torchButtonIds = new ArrayList<Integer>();
    // Overlay
    private SidebarSettings sidebarSettings;
    /**
     * Created in op 300 and kept after op 301, so onConfigurationChanged can still reach it.
     */
    private SidebarController overlayController;
    private RecentsReceiver recentsReceiver;
    private KeepHandler keepHandler;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    /**
     * Returning null makes this a started-only service; clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Created once per service instance, before any start request can ask it to refresh or
        // check whether it is watching.
        if (keepHandler == null) {
            keepHandler = new KeepHandler(this);
        }
        super.onCreate();
    }

    /**
     * Shared with the preference listener: a false value suppresses the next sidebar reload, and
     * onPrefsChanged sets it back to true afterwards.
     */
    public static boolean needUpdate = true;
    /**
     * When set, the next preference change reloads the sidebar even during the skip phase, and the
     * flag is consumed.
     */
    public static boolean forceUpdate = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all dispatch and also skips the self-stop check at the end.
        if (intent != null) {
            final String action = intent.getAction();

            // Sidebar and keep-alive actions carry their operation code in the intent's flags
            // field, not in an extra.
            int operation = intent.getFlags();
            if (action.equals("com.zalririx.launcher.LauncherService.ACTION_NOTIFICATION")) {
                // The default of -1 matches no case, so a notification action without an operation
                // does nothing.
                switch (intent.getIntExtra("extra_tools_notify_operation",
                        -1)) {
                    // Op 0 collapses the shade, then runs the memory release off the main thread;
                    // the toast appears from onPostExecute.
                    case 0:
                        trackAction("CLEAN");
                        collapseStatusBar(getApplicationContext());
                        new CleanMemoryTask().execute();
                        break;
                    case 1:
                        trackAction("MORE");
                        collapseStatusBar(getApplicationContext());
                        NotificationToolbarMoreActivity
                                .launch(getApplicationContext());
                        break;
                    // Flips the cached flag instead of reading the radio, then asks the system to
                    // apply it; a later connectivity broadcast replaces wifiEnabled with the
                    // connection state.
                    case 2:
                        trackAction("WIFI");
                        wifiEnabled = !wifiEnabled;
                        ((WifiManager) getSystemService(Service.WIFI_SERVICE))
                                .setWifiEnabled(wifiEnabled);
                        refreshWidgets();
                        break;
                    case 3:
                        trackAction("DATA");
                        mobileDataEnabled = !mobileDataEnabled;
                        AppUtils.setMobileDataEnabled(getApplicationContext(), mobileDataEnabled);
                        refreshWidgets();
                        break;
                    // toggleTorch already reposts on success; the extra refresh also covers the
                    // no-flash and failure paths.
                    case 4:
                        trackAction("TORCH");
                        toggleTorch();
                        refreshWidgets();
                        break;
                    // Ops 5 and 6 open the launcher on page 0 (all apps) or page 1 (search)
                    // through openLauncherPage.
                    case 5:
                        trackAction("ALL_APPS");
                        openLauncherPage(0);
                        collapseStatusBar(getApplicationContext());
                        break;
                    case 6:
                        trackAction("SAERCH");
                        openLauncherPage(1);
                        collapseStatusBar(getApplicationContext());
                        break;
                    // Op 10 launches the app slot; the extra holds a flattened component name as
                    // written by bindToolButtons.
                    case 10:

                        String label = "";

                        ComponentName componentName = ComponentName
                                .unflattenFromString(intent
                                        .getStringExtra("extra_tools_notify_com"));

                        // The label is only for tracking; if the activity is not found it becomes
                        // null and the launch below is still attempted.
                        try {
                            ActivityInfo activityInfo = this.getPackageManager()
                                    .getActivityInfo(componentName, 0);
                            label = activityInfo.loadLabel(this
                                    .getPackageManager()).toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            label = null;
                        }
                        trackAction(label);
                        collapseStatusBar(getApplicationContext());
                        final String comp = intent
                                .getStringExtra("extra_tools_notify_com");
                        // A main/launcher intent with NEW_TASK, which a start from a service
                        // context requires; RESET_TASK_IF_NEEDED lets an existing task of that app
                        // be brought forward in its reset state.
                        Intent lo = new Intent(Intent.ACTION_MAIN);
                        lo.addCategory(Intent.CATEGORY_LAUNCHER);
                        lo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        lo.setComponent(ComponentName.unflattenFromString(comp));
                        getApplicationContext().startActivity(lo);
                        break;
                    case 100:

                        // Builds the toolbar only on the first op 100; later ones just refresh the
                        // keep handler settings.
                        if (!notifyActive) {
                            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                            notificationBuilder = new NotificationCompat.Builder(
                                    getApplicationContext());

                            notificationBuilder.setAutoCancel(true);
                            // Ongoing, so the user cannot swipe the toolbar away; it disappears
                            // only through the cancel in op 101.
                            notificationBuilder.setOngoing(true);

                            notificationBuilder.setContentText("Hello");
                            notificationBuilder.setContentTitle("Notification");

                            notificationBuilder.setSmallIcon(R.drawable.clearing_status_bar);
                            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                            // Doubling the current time sets a timestamp far in the future rather
                            // than now.
                            notificationBuilder.setWhen(System
                                    .currentTimeMillis() * 2);

                            // The configured toolbar entries, separated by semicolons, each one a
                            // built-in item or a flattened component name.
                            final String configString = LauncherSettings
                                    .getNotificationToolbarItems(getApplicationContext());
                            remoteViews = new RemoteViews(this.getPackageName(),
                                    R.layout.notify_tools);

                            // buildToolButtons must run before bindToolButtons: it fills the
                            // button list and the toggle ID lists that the binding and later
                            // refreshes rely on.
                            ArrayList<ToolButton> resultList = new ArrayList<LauncherService
                                    .ToolButton>();
                            buildToolButtons(configString, resultList);
                            bindToolButtons(resultList);

                            // The notification keeps this RemoteViews object, so refreshWidgets
                            // can change it in place and repost.
                            notificationBuilder.setContent(remoteViews);

                            notification = notificationBuilder.build();

                            // On Jelly Bean and later the same views also serve as the expanded
                            // layout, and only there is the search button bound to op 6, with
                            // request code 6.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                remoteViews.setOnClickPendingIntent(R.id.tools_notify_search,
                                        PendingIntent.getService(getApplicationContext(),
                                                6,
                                                new Intent("com.zalririx.launcher.LauncherService.ACTION_NOTIFICATION")
                                                        .setClass(getApplicationContext(), LauncherService.class)
                                                        .putExtra("extra_tools_notify_operation",
                                                                6),
                                                PendingIntent.FLAG_UPDATE_CURRENT));
                                notification.bigContentView = remoteViews;
                            }

                            // Keeps the Wi-Fi and mobile-data toggle icons in line with changes
                            // made outside the toolbar.
                            networkReceiver = new BroadcastReceiver() {
                                @Override
                                public final void onReceive(Context context, Intent intent) {
                                    if (intent != null) {
                                        final String action = intent.getAction();
                                        if (action != null) {
                                            // This action carries the mobile-data state in an
                                            // extra, so no system query is needed.
                                            if ("con.lo.launcher.ACTION_MOBILE_STATE".equals(action)) {
                                                mobileDataEnabled = intent.getBooleanExtra("mobile_state", false);
                                                refreshWidgets();
                                            } else {
                                                // Any other action reaching this receiver re-reads
                                                // the Wi-Fi connection and mobile-data state.
                                                // Exceptions are swallowed, so the previous toggle
                                                // state stays on screen.
                                                try {
                                                    ConnectivityManager connMan = ((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE));
                                                    connMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                                    NetworkInfo infoWifi = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                                                    // Wi-Fi counts as on only while connected or
                                                    // connecting, so a radio that is on but not
                                                    // associated (or no Wi-Fi info) shows as off.
                                                    wifiEnabled = infoWifi != null && infoWifi.isConnectedOrConnecting();
                                                    mobileDataEnabled = isMobileDataEnabled();
                                                    refreshWidgets();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    }
                                }
                            };
                            // One receiver under two filters; the single unregisterReceiver call
                            // in op 101 removes both registrations.
                            registerReceiver(networkReceiver,
                                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                            registerReceiver(networkReceiver,
                                    new IntentFilter("con.lo.launcher.ACTION_MOBILE_STATE"));

                            // camera is non-null here only if this instance still holds it from an
                            // earlier torch toggle, so a fresh toolbar starts with the torch shown
                            // off.
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && camera != null) {
                                Camera.Parameters parameters = camera.getParameters();
                                torchOn = (parameters != null && Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode()));
                            } else {
                                torchOn = false;
                            }
                            mobileDataEnabled = isMobileDataEnabled();
                            // This first refresh is what posts the notification, with the initial
                            // toggle icons.
                            refreshWidgets();

                            notifyActive = true;
                        }

                        if (null != keepHandler) {
                            keepHandler.refreshSettings(this);
                        }

                        break;
                    // Op 101 tears down the toolbar only if op 100 built it.
                    case 101:
                        if (notifyActive) {
                            // Before the cancel: switching the torch off reposts the toolbar.
                            if (torchOn) {
                                toggleTorch();
                            }
                            if (notificationManager != null) {
                                notificationManager.cancel(notificationId);
                            }
                            if (networkReceiver != null) {
                                unregisterReceiver(networkReceiver);
                            }
                            // The ID lists are emptied here and rebuilt by buildToolButtons on the
                            // next op 100.
                            if (wifiButtonIds != null) {
                                wifiButtonIds.clear();
                                mobileButtonIds.clear();
                                torchButtonIds.clear();
                            }

                            // Allows a later op 100 to rebuild the toolbar from the current
                            // configuration.
                            notifyActive = false;

                            if (null != keepHandler) {
                                keepHandler.refreshSettings(this);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (action.equals("com.zalririx.launcher.LauncherService.ACTION_SIDEBAR")) {
                // Sidebar
                switch (operation) {
                    // Op 300 starts the sidebar once; repeat starts only refresh the keep handler.
                    case 300:
                        if (!sidebarRunning) {
                            sidebarSettings = SidebarSettings.getInstance(this);
                            overlayController = new SidebarController(this);

                            // Routes the overlay show, hide, toggle and handle broadcasts to the
                            // controller created just above.
                            recentsReceiver = new RecentsReceiver();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("com.zalririx.launcher.toucher.ACTION_SHOW_OVERLAY");
                            filter.addAction("com.zalririx.launcher.toucher.ACTION_HIDE_OVERLAY");
                            filter.addAction("com.zalririx.launcher.toucher.ACTION_HANDLE_HIDE");
                            filter.addAction("com.zalririx.launcher.toucher.ACTION_HANDLE_SHOW");
                            filter.addAction("com.zalririx.launcher.toucher.ACTION_TOGGLE_OVERLAY");
                            filter.addAction("android.intent.action.ACTION_SHUTDOWN");
                            registerReceiver(recentsReceiver, filter);

                            prefs = PreferenceManager.getDefaultSharedPreferences(this);
                            // The first load runs with a null key before the listener exists.
                            // needUpdate is true at this point unless other code cleared it, so
                            // the settings load and the controller is configured.
                            onPrefsChanged(prefs, null);

                            // Example with skipUpdates 49 and needUpdate true: a change to any key
                            // other than auto_hide_handle clears needUpdate and leaves 48, so
                            // onPrefsChanged skips the reload and sets needUpdate true again. Once
                            // the count reaches 0, every change reloads. A needUpdate cleared
                            // elsewhere is left false without using a skip, which suppresses
                            // exactly one reload.
                            prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                                @Override
                                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                                    if (skipUpdates > 0 && needUpdate) {
                                        needUpdate = false;
                                        skipUpdates--;
                                    } else if (!needUpdate) {
                                        needUpdate = false;
                                    } else {
                                        needUpdate = true;
                                    }

                                    if (forceUpdate) {
                                        needUpdate = true;
                                        forceUpdate = false;
                                    }

                                    // Changes to this key always reload, even during the skip
                                    // phase, though they still consume a skip.
                                    if (key.equals("auto_hide_handle")) {
                                        needUpdate = true;
                                    }
                                    onPrefsChanged(prefs, key);
                                }
                            };

                            prefs.registerOnSharedPreferenceChangeListener(prefListener);

                            // This static flag is never cleared here. Configuration changes
                            // refresh the controller, which this instance keeps after stop too.
                            sidebarInitialized = true;
                            // sidebarRunning guards this instance's ops, and sidebarActive is what
                            // the static isSidebarRunning reports.
                            sidebarRunning = true;
                            sidebarActive = true;
                        }

                        if (null != keepHandler) {
                            keepHandler.refreshSettings(this);
                        }
                        break;
                    // Op 301 stops listening and hides the overlay and its handle, but keeps the
                    // settings and controller objects.
                    case 301:
                        if (sidebarRunning) {
                            if (recentsReceiver != null) {
                                unregisterReceiver(recentsReceiver);
                            }

                            // The preference listener is unregistered inside this check; after an
                            // op 300 in this instance the controller is non-null, so it is
                            // reached.
                            if (overlayController != null) {
                                overlayController.hide();
                                overlayController.hideHandle();
                                prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
                            }

                            sidebarRunning = false;
                            sidebarActive = false;
                        }
                        if (null != keepHandler)
                        {
                            keepHandler.refreshSettings(this);
                        }
                        break;
                    default:
                        break;
                }
            } else if (action.equals("com.zalririx.launcher.LauncherService.ACTION_NOT_BE_KILL")) {
                // Keep the service alive
                switch (operation) {
                    // Op 200 uses notification ID 299, separate from the toolbar's 110. On
                    // JELLY_BEAN_MR2 and later no foreground call is made and only the flag is
                    // set.
                    case 200:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            startForeground(299, new Notification());
                        }
                        keepAlive = true;
                        break;
                    case 201:
                        // Passing true also removes the notification posted by startForeground.
                        stopForeground(true);
                        keepAlive = false;
                        break;
                    default:
                        break;
                }
            }

            // Checked after every start request, so stopping the last active feature ends the
            // service, unless the foreground watcher still needs it to bring the sidebar back.
            if (!notifyActive && !sidebarRunning && !keepAlive
                    && !(keepHandler != null && keepHandler.isWatching())) {
                stopSelf();
            }
        }
        // The return value comes from the base class, so the start mode is its default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does nothing until op 100 has created remoteViews. Otherwise it sets an on or off drawable
     * on every registered toggle image, then reposts the whole notification so the changes reach
     * the status bar. Example: entries configured as Wi-Fi then torch give wifiButtonIds [image1]
     * and torchButtonIds [image2], and with torchOn true image2 gets the torch-on drawable.
     */
    public final void refreshWidgets() {
        int i;

        if (remoteViews != null) {
            for (i = 0; i < torchButtonIds.size(); i++) {
                if (torchOn) {
                    remoteViews.setImageViewResource(torchButtonIds.get(i),
                            R.drawable.switch_flash_light_state_on);
                } else {
                    remoteViews.setImageViewResource(torchButtonIds.get(i),
                            R.drawable.switch_flash_light_state_off);
                }
            }

            for (i = 0; i < mobileButtonIds.size(); i++) {
                if (mobileDataEnabled) {
                    remoteViews.setImageViewResource(mobileButtonIds.get(i),
                            R.drawable.switch_network_on);
                } else {
                    remoteViews.setImageViewResource(mobileButtonIds.get(i),
                            R.drawable.switch_network_off);
                }
            }

            for (i = 0; i < wifiButtonIds.size(); i++) {
                if (wifiEnabled) {
                    remoteViews.setImageViewResource(wifiButtonIds.get(i),
                            R.drawable.switch_wifi_on);
                } else {
                    remoteViews.setImageViewResource(wifiButtonIds.get(i),
                            R.drawable.switch_wifi_off);
                }
            }

            // notificationManager is assigned in the same op 100 block as remoteViews, so it is
            // set whenever this line is reached.
            notificationManager.notify(notificationId, notification);

        }
    }

    /**
     * Returns false when the network operator name is null or empty, below Gingerbread, or when
     * the lookup fails. Otherwise it calls getMobileDataEnabled on the connectivity manager by
     * name through reflection.
     */
    public final boolean isMobileDataEnabled() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        String operatorName = telephonyManager.getNetworkOperatorName();
        boolean mobileDataEnabled = false;
        if (operatorName != null && operatorName.length() != 0
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            final ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                final Class conmanClass = conman.getClass();
                final Method trueGetMobileDataEnabledMethod = conmanClass
                        .getMethod("getMobileDataEnabled");
                Object iConnectivityManagerObject;
                iConnectivityManagerObject = trueGetMobileDataEnabledMethod
                        .invoke(conman);
                // Boolean.valueOf on the string form is true only for "true", ignoring case, so
                // any other result counts as off.
                mobileDataEnabled = iConnectivityManagerObject != null ? Boolean
                        .valueOf(iConnectivityManagerObject.toString())
                        .booleanValue() : false;
            } catch (Exception e) {
                mobileDataEnabled = false;
                e.printStackTrace();
            }
        }

        return mobileDataEnabled;
    }

    /**
     * Devices without a flash do nothing. Otherwise the camera is opened lazily: switching on sets
     * torch flash mode and starts the preview, and switching off stops it, releases the camera and
     * clears the field so another app can use it.
     */
    private void toggleTorch() {
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
        } else {
            try {
                if (camera == null) {
                    camera = Camera.open();
                }
                if (torchOn) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    torchOn = false;
                } else {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                    torchOn = true;
                }
                refreshWidgets();
            } catch (Exception e) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    torchOn = false;
                }
            }
        }
    }

    /**
     * Releases memory in the background and shows a toast with how much was freed compared with
     * the memory used right before.
     */
    final class CleanMemoryTask extends AsyncTask {
        /**
         * Filled by cleanMemory on the worker thread and read by onPostExecute on the main thread,
         * which AsyncTask runs after the background step finishes.
         */
        long totalMemory = 0;
        long previousRemain;
        long usedMemory = 0;

        String availableText = "";
        String usedText = "";
        Context appContext;

        boolean started;

        /**
         * Runs on a worker thread; the returned 0 is passed to onPostExecute but not used there.
         */
        @Override
        protected final Object doInBackground(Object... params) {
            return cleanMemory();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The same prefs file and key as the sidebar's clean panel.
            final SharedPreferences widgetPref = this.appContext.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);

            int released = 0;

            // Both values are shifted right by 20, i.e. divided by 1,048,576 and truncated.
            // Example: a stored 1,572,864,000 gives 1500, a new 1,468,006,400 gives 1400, so 100
            // is reported. Zero or less shows the "nothing to release" message.
            released = (int)((previousRemain >> 20) - (usedMemory >> 20));

            // A negative difference, when more memory is in use after the release than before,
            // also takes this branch and is put into the message as is.
            if (released <= 0) {
                if (cleanToastView == null) {
                    cleanToastView = new CleanToastView(appContext);
                }
                cleanToastView.setMessage(getString(R.string.cleaner_widget_toast_have_nothing_to_release, released));
                cleanToastView.show();

            } else {
                if (cleanToastView == null) {
                    cleanToastView = new CleanToastView(appContext);
                }
                cleanToastView.setMessage(getString(R.string.cleaner_widget_toast_have_release, released));
                cleanToastView.show();
            }

            // The new figure is stored for the sidebar's clean panel.
            widgetPref.edit().putLong("RemainMemorySize", usedMemory).commit();
        }

        @Override
        protected final void onPreExecute() {
            this.appContext = getApplicationContext();
            SharedPreferences widgetPref = this.appContext.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
            previousRemain = widgetPref.getLong("RemainMemorySize", 0L);

            this.started = true;

            super.onPreExecute();
        }

        /**
         * The order matters: the baseline is measured first, then memory is released, then usage
         * is measured again, so the two readings bracket the release.
         */
        private Integer cleanMemory() {
            // The baseline is the memory used right before this release.
            previousRemain = MemoryInfo.getTotalMemory() - MemoryInfo.getAvailableMemory(appContext);
            MemoryInfo.releaseMemory(getApplicationContext());
            totalMemory = MemoryInfo.getTotalMemory();
            usedMemory = totalMemory - MemoryInfo.getAvailableMemory(appContext);
            usedText = MemoryFormatter.format(usedMemory);

            availableText = MemoryFormatter.format(MemoryInfo.getAvailableMemory(appContext));
            return 0;
        }
    }

    /**
     * Collapses the notification shade by calling the status bar service through reflection. Newer
     * platform versions name the method collapsePanels and older ones collapse, so the second is
     * tried only when the first fails, and a second failure is only logged.
     */
    private static void collapseStatusBar(Context context) {
        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Object statusbarService = context.getSystemService("statusbar");

            Method collapseStatusBar = statusbarManager.getMethod("collapsePanels");
            collapseStatusBar.setAccessible(true);

            collapseStatusBar.invoke(statusbarService);

        } catch (Exception e) {
            try {
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Object statusbarService = context.getSystemService("statusbar");

                Method collapseStatusBar = statusbarManager.getMethod("collapse");

                collapseStatusBar.invoke(statusbarService);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The activity intent carries the page choice (0 all apps, 1 search); the broadcast sent after
     * it repeats it.
     */
    private void openLauncherPage(int which) {
        Intent i = new Intent(getApplicationContext(), Launcher.class);
        // NEW_TASK is needed because the activity is started from a service context, not from an
        // activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_IS_START_ALL_APPS", which);

        Intent launcherIntent = new Intent("com.zalririx.launcher.ACTION_ALL_APPS");
        launcherIntent.putExtra("EXTRA_IS_START_ALL_APPS", which);

        startActivity(i);
        sendBroadcast(launcherIntent);
    }

    /**
     * One toolbar slot. operation is the op code that onStartCommand handles on click;
     * componentName holds the raw configuration entry; the three IDs name the slot's container,
     * image and text views.
     */
    final class ToolButton {
        private Bitmap icon;
        private int operation;
        private String componentName;
        private String label;
        int parentId;
        int imageId;
        int textId;

        public ToolButton(Bitmap icon, String label, int operation,
                          String componentName, int parentId, int imageId, int textId) {
            this.icon = icon;
            this.label = label;
            this.componentName = componentName;
            this.operation = operation;
            this.parentId = parentId;
            this.imageId = imageId;
            this.textId = textId;
        }
    }

    /**
     * Slot 5's container is fixed to op 1 (More) with request code 10. Every other button uses its
     * parent view ID as request code because PendingIntents that differ only in extras would
     * otherwise be treated as one, and FLAG_UPDATE_CURRENT would overwrite the earlier button's
     * operation.
     */
    private void bindToolButtons(ArrayList<ToolButton> buttonList) {
        remoteViews.setOnClickPendingIntent(
                R.id.tools_notify_parent5,
                PendingIntent.getService(getApplicationContext(),
                        10,
                        new Intent("com.zalririx.launcher.LauncherService.ACTION_NOTIFICATION").setClass(getApplicationContext(), LauncherService.class).putExtra("extra_tools_notify_operation", 1),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        for (ToolButton button : buttonList) {
            remoteViews.setImageViewBitmap(button.imageId, button.icon);
            remoteViews.setTextViewText(button.textId, button.label);

            // Only app buttons (op 10) also carry the component name, which the click handler
            // unflattens and launches.
            if (button.operation != 10) {
                remoteViews.setOnClickPendingIntent(
                        button.parentId,
                        PendingIntent.getService(getApplicationContext(), button.parentId,
                                new Intent("com.zalririx.launcher.LauncherService.ACTION_NOTIFICATION").setClass(getApplicationContext(), LauncherService.class).putExtra("extra_tools_notify_operation", button.operation),
                                PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                remoteViews.setOnClickPendingIntent(
                        button.parentId,
                        PendingIntent.getService(getApplicationContext(), button.parentId,
                                new Intent("com.zalririx.launcher.LauncherService.ACTION_NOTIFICATION").setClass(getApplicationContext(), LauncherService.class)
                                        .putExtra("extra_tools_notify_operation", button.operation).putExtra("extra_tools_notify_com", button.componentName),
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
    }

    /**
     * Maps the configured entries onto slots 1, 2, 3, 4 and 6, since slot 5 is the fixed More
     * button; entries past the fifth keep view IDs of 0. Toggle buttons start with their off
     * drawables and record their image ID for refreshWidgets.
     */
    private void buildToolButtons(String configString, ArrayList<ToolButton> buttonList) {
        String[] entries = configString.split(";");

        ToolButton button = null;
        // The lists are cleared rather than replaced, so the IDs from a previous build do not
        // linger.
        if (wifiButtonIds == null) {
            wifiButtonIds = new ArrayList<Integer>();
        } else {
            wifiButtonIds.clear();
        }

        if (mobileButtonIds == null) {
            mobileButtonIds = new ArrayList<Integer>();
        } else {
            mobileButtonIds.clear();
        }

        if (torchButtonIds == null) {
            torchButtonIds = new ArrayList<Integer>();
        } else {
            torchButtonIds.clear();
        }

        final Resources resources = getApplicationContext().getResources();

        // The model supplies the icon cache used to build app entries in the fallback branch.
        LauncherModel launcherModel = ComponentRegistry.getInstance().getModel();
        launcherModel.bgAllAppsList.data.clone();

        PackageManager packageManager = getApplicationContext().getPackageManager();

        for (int i = 0; i < entries.length; i++) {
            int parentId = 0;
            int imageId = 0;
            int textId = 0;
            if (i == 0) {
                parentId = R.id.tools_notify_parent1;
                imageId = R.id.tools_notify_image1;
                textId = R.id.tools_notify_text1;
            } else if (i == 1) {
                parentId = R.id.tools_notify_parent2;
                imageId = R.id.tools_notify_image2;
                textId = R.id.tools_notify_text2;
            } else if (i == 2) {
                parentId = R.id.tools_notify_parent3;
                imageId = R.id.tools_notify_image3;
                textId = R.id.tools_notify_text3;
            } else if (i == 3) {
                parentId = R.id.tools_notify_parent4;
                imageId = R.id.tools_notify_image4;
                textId = R.id.tools_notify_text4;
            } else if (i == 4) {
                parentId = R.id.tools_notify_parent6;
                imageId = R.id.tools_notify_image6;
                textId = R.id.tools_notify_text6;
            }
            // Each built-in item is matched by exact string; anything else is treated as a
            // flattened component name.
            if (TextUtils.equals(entries[i],
                    NotificationToolbarMoreActivity.ITEM_ALL_APPS)) {
                button = new ToolButton(
                        ((BitmapDrawable) resources.getDrawable(R.drawable.tool_app)).getBitmap(),
                        resources.getString(R.string.lo_switch_all_apps),
                        5,
                        entries[i]
                        , parentId, imageId, textId);
            } else if (TextUtils.equals(entries[i],
                    NotificationToolbarMoreActivity.ITEM_WIFI)) {
                button = new ToolButton(
                        ((BitmapDrawable) resources.getDrawable(R.drawable.switch_wifi_off)).getBitmap(),
                        resources.getString(R.string.switcher_wifi), 2, entries[i],
                        parentId, imageId, textId);
                wifiButtonIds.add(imageId);

            } else if (TextUtils
                    .equals(
                            entries[i],
                            NotificationToolbarMoreActivity.ITEM_DATA
                    )) {
                button = new ToolButton(
                        ((BitmapDrawable) resources.getDrawable(R.drawable.switch_network_off)).getBitmap(),
                        resources.getString(R.string.lo_switch_apnswitch),
                        3, entries[i], parentId, imageId, textId);
                mobileButtonIds.add(imageId);
            } else if (TextUtils.equals(entries[i],
                    NotificationToolbarMoreActivity.ITEM_TORCH)) {
                button = new ToolButton(
                        ((BitmapDrawable) resources.getDrawable(R.drawable.switch_flash_light_state_off)).getBitmap(),
                        resources.getString(R.string.lo_switch_torch),
                        4, entries[i], parentId, imageId, textId);
                torchButtonIds.add(imageId);
            } else if (TextUtils.equals(entries[i],
                    NotificationToolbarMoreActivity.ITEM_BOOST)) {
                button = new ToolButton(
                        ((BitmapDrawable) resources.getDrawable(R.mipmap.ic_launcher_home)).getBitmap(),
                        resources.getString(R.string.lo_switch_boost),
                        0,
                        entries[i]
                        , parentId, imageId, textId);
            } else {

                // An entry that cannot be resolved or built leaves button null and is dropped, but
                // its slot index is still used. Example: with three entries where the second
                // fails, the first and third fill slots 1 and 3 and slot 2 stays unbound.
                button = null;
                try {
                    ComponentName componentName = ComponentName.unflattenFromString(entries[i]);

                    Intent intent = new Intent();
                    intent.setComponent(componentName);

                    ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

                    AppEntry appEntry = new AppEntry(packageManager, resolveInfo, launcherModel.iconCache, null);

                    button = new ToolButton(appEntry.iconBitmap, appEntry.title.toString(),
                            10,
                            entries[i]
                            , parentId, imageId, textId);
                } catch (Exception e) {
                }
            }

            if (button != null) {
                buttonList.add(button);
            }

        }
    }

    /**
     * Puts the action name under the key "type" and passes the map with the application context to
     * the analytics call; the label from op 10 may be null here.
     */
    private void trackAction(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", action);
        new android.a.b_2();
        android.a.b_2.a = "type";
        android.a.b_2.a(getApplicationContext(), c.v, map);

    }

    /**
     * Reloads sidebar settings and updates the handle only when needUpdate is set, then always
     * sets it back to true. Requires the settings and controller created in the sidebar start
     * branch.
     */
    public final void onPrefsChanged(SharedPreferences prefs, String key) {
        if (needUpdate) {
            sidebarSettings.loadPreferences(prefs);
            overlayController.onConfigChanged(key);
        }
        needUpdate = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // overlayController is null until the first op 300 in this instance.
        if (overlayController != null) {
            overlayController.refreshViews();
        }
    }

    /**
     * Receives the sidebar show, hide, toggle and handle broadcasts while the sidebar is running.
     * Show and hide act only when the overlay visibility differs, and the shutdown action is
     * received without any effect.
     */
    public class RecentsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch below dereferences overlayController or sidebarSettings, which op 300
            // assigns before registering this receiver.
            String action = intent.getAction();

            if ("com.zalririx.launcher.toucher.ACTION_SHOW_OVERLAY".equals(action)) {
                if (!overlayController.isOverlayShown()) {
                    showOverlay(context);
                    if (LauncherService.debugLog) {
                        Log.e("SwitchService", "ACTION_SHOW_OVERLAY " + System.currentTimeMillis());
                    }
                }
            } else if ("com.zalririx.launcher.toucher.ACTION_HIDE_OVERLAY".equals(action)) {
                if (overlayController.isOverlayShown()) {
                    hideOverlay();
                }
            } else if ("com.zalririx.launcher.toucher.ACTION_HANDLE_SHOW".equals(action)) {
                // The handle is shown only if enabled in the sidebar settings, while hiding it is
                // unconditional.
                if (sidebarSettings.handleEnabled) {
                    overlayController.getHandle().show();
                }
            } else if ("com.zalririx.launcher.toucher.ACTION_HANDLE_HIDE".equals(action)) {
                overlayController.getHandle().hide();
            } else if ("com.zalririx.launcher.toucher.ACTION_TOGGLE_OVERLAY".equals(action)) {
                if (overlayController.isOverlayShown()) {
                    hideOverlay();
                } else {
                    showOverlay(context);
                }
            } else if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
            }
        }

        private void showOverlay(Context context) {
            overlayController.show();
            // An analytics event is recorded on each show, whether it came from the show action or
            // from the toggle.
            AnalyticsSession.onEvent(context, d.R);
        }

        private void hideOverlay() {
            overlayController.hide();

        }

    }

    /** Whether the sidebar (op 300) runs in this process. */
    public static boolean isSidebarRunning() {
        return sidebarActive;
    }
}
