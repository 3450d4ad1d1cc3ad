/*
 * Shows the launcher's searchable list of installed apps and filters it as the user types, in
 * either a flat list backed by filteredApps or a grid of rows of up to five entries backed by
 * filteredGroups. setApps rebuilds the shared, sorted allApps list, a package-name index and a
 * recent-launch list, then runs an empty filter to fill the current adapter. Each Filter's
 * performFiltering runs off the UI thread and reads only a copy of allApps taken under lock, and
 * publishResults swaps the adapter's backing list. The side ruler jumps to a letter and shows the
 * visible range, grid slots launch, animate on press and start a menu or drag on long press. In
 * grid mode, an empty query also puts a history row back at the top through updateHistory.
 */
package com.zalririx.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zalririx.launcher.history.HistoryStore;
import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.util.AppActions;
import com.zalririx.launcher.util.AppUtils;
import com.zalririx.launcher.util.PinyinHelper;
import com.zalririx.launcher.widget.DragTouchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("InflateParams")
public class AppsSearchView extends RelativeLayout implements OnClickListener,
		OnLongClickListener, OnTouchListener,
		OnEditorActionListener, DragSource {

	/**
	 * Master app list, sorted by the launcher's app comparator. It is static, so isAppListEmpty
	 * can read it without an instance. Filters and the ruler work on copies taken under lock,
	 * never on this list directly.
	 */
	static ArrayList<AppEntry> allApps;

	/**
	 * Backing list for SearchAdapter. SearchFilter.publishResults replaces it whole, and
	 * resetLauncherSearch empties it.
	 */
	private ArrayList<AppEntry> filteredApps = new ArrayList<AppEntry>();
	/**
	 * Backing rows for AllAppsAdapter. With an empty query each row is a header entry (title is
	 * the index key or "#") followed by up to four apps. With a non-empty query each row holds up
	 * to five matching apps and no header. The history row, when present, is at index 0.
	 */
	private ArrayList<ArrayList<AppEntry>> filteredGroups = new ArrayList<ArrayList<AppEntry>>();
	/**
	 * Guards allApps while setApps clears, refills and sorts it, so a filter never copies a
	 * half-built list.
	 */
	private final Object lock = new Object();

	/**
	 * Web search prefixes. The URL-encoded search text is appended to the entry at urlIndex.
	 */
	private static final String[] searchUrls = new String[] {
			"http://m.v9.com/web?from=AFastLauncher&q=", "http://wap.baidu.com" };

	/**
	 * Bound to grid slots that have no app. Click and long-click handlers compare tags against it
	 * by identity and ignore it.
	 */
	private AppEntry placeholderApp = new AppEntry();

	private RulerView ruler;
	private AlphaScroller scrollHelper;
	/**
	 * Only read and written through its getter and setter, and nothing else in this class uses it.
	 */
	private int searchEngineIndex = 2;
	private int urlIndex = 0;
	
	EditText searchEdit;
	ListView listView;
	BaseAdapter adapter;
	private ImageView findButton;
	private ImageView styleButton;
	private DragTouchCallback touchCallback;
	private View longPressView;
	/**
	 * Read only when a list row is first inflated, so hideDividers affects rows created after the
	 * call.
	 */
	private boolean dividersVisible = true;
	/**
	 * True selects the flat SearchAdapter, false the grid AllAppsAdapter. The value is persisted
	 * through LauncherSettings when the style dialog changes it.
	 */
	boolean listStyle = false;
	
	PopupWindow menuPopup;
	private LinearLayout menuLayout;

	/**
	 * First-install time of this package. Apps whose launchTime is not later than this are left
	 * out of recentApps.
	 */
	private long installTime = 0;
	
	/**
	 * Maximum number of apps in recentApps and in the history row, not counting its header.
	 */
	private static int historySize = 4;
	/**
	 * Package name of each allApps entry, at the same index. updateHistory uses it to turn a
	 * stored package name back into an AppEntry.
	 */
	private ArrayList<String> packageNames = new ArrayList<String>(historySize);
	/**
	 * Up to historySize apps with the latest launch times, newest first.
	 */
	private ArrayList<AppEntry> recentApps = new ArrayList<AppEntry>(historySize);
	/**
	 * Number of history entries taken from recentApps. getView gives that many leading history
	 * slots the blank icon.
	 */
	private int historyCount = 0;
	
	private LayoutInflater inflater;
	Context context;
	/**
	 * Half-size blank bitmap. It is created inside the try, so it stays null if this package's own
	 * info cannot be read.
	 */
	private Bitmap blankIcon;
	
	/**
	 * Incremented on each click of the search field. The text watcher checks it for exactly one.
	 */
	public static int searchClicks = 0;

	/**
	 * When true, the next setApps rebuilds allApps from its argument. setApps clears it after the
	 * rebuild.
	 */
	public static boolean appsDirty = false;

	public AppsSearchView(Context ctx) {
		this(ctx, null);
	}

	/**
	 * Reads the list style before inflation so onFinishInflate can pick the matching adapter.
	 */
	public AppsSearchView(Context ctx, AttributeSet set) {
		super(ctx, set);
		this.context = ctx;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listStyle = LauncherSettings.getListStyle(ctx);
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
			installTime = info.firstInstallTime;
			
			blankIcon = BitmapUtils.createBlankIcon(getResources(), BitmapUtils.iconWidth/2, BitmapUtils.iconHeight/2);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFinishInflate() {
		searchEdit = (EditText) findViewById(R.id.apps_search_view_edit);
		listView = (ListView) findViewById(R.id.apps_search_view_list);
		// Grid rows draw their own spacing, so the list divider is removed. List mode keeps the
		// ListView's divider.
		if (!listStyle)
			listView.setDividerHeight(0);
		ruler = (RulerView) findViewById(R.id.apps_search_ruler);
		// The page's background at the app drawer's transparency.
		getBackground().mutate().setAlpha(Math.round(255 * (1 - LauncherSettings.getDrawerTransparency(context))));
		this.scrollHelper = new AlphaScroller(this.context, this);
		styleButton = (ImageView) findViewById(R.id.allapps_style_switch);
		// The adapter is chosen once here, and the style dialog replaces it later. Both adapter
		// types implement Filterable, which the casts below rely on.
		adapter = listStyle ? new SearchAdapter() : new AllAppsAdapter();
		listView.setAdapter(adapter);

		// Each edit re-runs the current adapter's filter with the trimmed text. An empty string
		// rebuilds the full index, and in grid mode it also restores the history row.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if(searchClicks==1){
					android.a.b_2.a(getContext(), android.a.c.N);
				}
				
				if (adapter != null) {
					((Filterable) adapter).getFilter().filter(
							String.valueOf(s).trim());
				} else {
					new RuntimeException("must be call method setApps(...)");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Moves the list to the first entry for the tapped letter. It compares against pinyin
		// initials in list mode and against row header titles in grid mode.
		ruler.setOnLetterSelectedListener(new RulerView.OnLetterSelectedListener() {

			@Override
			public void onLetterSelected(String letter) {
				if (adapter != null) {
					if (listStyle) {
						int index = -1;
								
						// Works on a copy of allApps, so the scan does not race a rebuild in
						// setApps.
						ArrayList<AppEntry> apps;
						synchronized (lock) {
							apps = new ArrayList<AppEntry>(allApps);
						}

						String prefix = letter.toLowerCase();
						
						// "#" falls back to the top of the list, and the loop below still
						// overrides that if some key itself starts with "#".
						if (prefix.equals("#"))
							index = 0;

						// Takes the first app whose pinyin initial starts with the letter. For
						// example, with the letter "C" and initials "a", "b", "cd", the result is
						// index 2.
						for (int i = 0; i < apps.size(); i++) {
							AppEntry app = apps.get(i);
							String text = app.title.toString().toLowerCase();
							String key = PinyinHelper.getInstance().toPinyinInitial(text).toLowerCase();
							if (key.startsWith(prefix)) {
								index = i;
								break;
							}
						}
						if (index >= 0)
							listView.setSelection(index);
						
					}
					else {
						// Grid rows are matched by the title of their first entry. With an empty
						// query that entry is the header, so "c" selects the first row headed "c"
						// or "C".
						ArrayList<ArrayList<AppEntry>> groups;
						synchronized (lock) {
							groups = new ArrayList<ArrayList<AppEntry>>(
									filteredGroups);
						}

						String prefix = letter.toLowerCase();
						for (int i = 0; i < groups.size(); i++) {
							ArrayList<AppEntry> group = groups.get(i);
							String text = group.get(0).title.toString()
									.toLowerCase();
							if (text.startsWith(prefix)) {
								if (i >= 0) {
									listView.setSelection(i);
								}
								break;
							}
						}
					}
					if (listStyle) {
						int height = 500;
						int width = 500;
						scrollHelper.scrollTo(new int[] { height, width }, letter);
					}
					

				} else {
					new RuntimeException("must be call method setApps(...)");
				}
			}

			
		});
		// Keeps the ruler's highlighted range in step with the rows on screen.
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (!listStyle) {
					// Bounds checks are needed because filteredGroups can be swapped by a filter
					// between layout and this callback.
					if (filteredGroups.size() > 0 && firstVisibleItem < filteredGroups.size()) {
						// Index of the last visible row. For example, firstVisibleItem 3 with 4
						// visible gives row 6.
						int indexEnd = Math.max(firstVisibleItem+ visibleItemCount-1, 0);
						if (indexEnd >=0 && indexEnd < filteredGroups.size()) {
							// The cast requires header and app titles to be String instances.
							String start = (String) filteredGroups.get(firstVisibleItem).get(0).title;
							String end = (String) filteredGroups.get(indexEnd).get(0).title;
								
							ruler.showRange(start, end);
							
						}
					}
				} else {
					// List mode shows the pinyin initials of the first and last visible apps, with
					// the last index clamped to the list size.
					if (visibleItemCount > 0 && firstVisibleItem < filteredApps.size()) {
						String start = PinyinHelper.getInstance().toPinyinInitial((String) filteredApps.get(
								firstVisibleItem).title);
						String end = PinyinHelper.getInstance().toPinyinInitial((String) filteredApps.get(
								Math.min(firstVisibleItem + visibleItemCount
										- 1, filteredApps.size() - 1)).title);
						ruler.showRange(start, end);
					}
				}

			}
		});
		
		// Opens a small popup menu under the style button. The menu layout is inflated once and
		// reused, but a new PopupWindow is built on each click.
		styleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuLayout == null) {
					menuLayout = (LinearLayout) LayoutInflater.from(context)
							.inflate(R.layout.allapps_menu_layout, null);
					menuLayout.setOnTouchListener(AppsSearchView.this);
					menuLayout.setFocusableInTouchMode(true);
					menuLayout.setFocusable(true);

					// The popup is focusable, so the Back key reaches this layout and closes the
					// popup. Returning false lets other handlers still see the key.
					menuLayout.setOnKeyListener(new OnKeyListener() {
						public boolean onKey(View v, int keyCode, KeyEvent event) {

							if ((menuPopup != null) && menuPopup.isShowing()) {
								switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									menuPopup.dismiss();
									break;
								}
							}
							return false;
						}

					});
				}
				menuPopup = new PopupWindow(menuLayout);
				menuPopup.setWidth(280);
				menuPopup.setFocusable(true);
				menuPopup.setTouchable(true);
				menuPopup.setHeight(LayoutParams.WRAP_CONTENT);
				if (menuLayout != null) {
					TextView resetStyle = (TextView) menuLayout
							.findViewById(R.id.reset_style);
					// The reset item opens a single-choice dialog for list or grid style.
					resetStyle.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							menuPopup.dismiss();

							AlertDialog.Builder builder = new AlertDialog.Builder(
									context, R.style.HoloLightAlertDialog);
							String[] styles = new String[] {
									getResources().getString(R.string.allapps_list_style),
									getResources().getString(R.string.allapps_grid_style) };
							// Index 0 is the list style and 1 the grid, matching the order of
							// styles above.
							int checked = listStyle ? 0 : 1;
							builder.setTitle(getResources().getString(R.string.allapps_reset_style))
									.setSingleChoiceItems(styles, checked,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (which == 0) {
														listStyle = true;
													} else {
														listStyle = false;
													}
													// The choice is saved before the adapter swap, so
													// the next constructor reads the same style.
													LauncherSettings
															.setListStyle(
																	context,
																	listStyle);
													// Swapping styles needs a new adapter, a matching
													// divider height and an empty query to rebuild that
													// adapter's data from allApps.
													if (listView != null) {
														if (listStyle) {
															adapter = new SearchAdapter();
															listView.setDividerHeight(1);
														} else {
															adapter = new AllAppsAdapter();
															listView.setDividerHeight(0);
														}
														listView.setAdapter(adapter);

														searchEdit.setText("");
														((Filterable) adapter)
																.getFilter()
																.filter("");
													}
													dialog.dismiss();
												}
											})
									.setNegativeButton(
											getResources().getString(
													android.R.string.cancel),
											null).create().show();

						}
					});
				}
				menuPopup.setAnimationStyle(R.style.QuickActionAboveAnimation);
				// Shows the popup 20 px up and left of the button's left and bottom edges.
				menuPopup.showAtLocation(v, Gravity.NO_GRAVITY, v.getLeft()
						- 20, v.getBottom() - 20);
			}
		});
		findButton = (ImageView) findViewById(R.id.apps_search_view_find);
		searchEdit.setOnEditorActionListener(this);
		searchEdit.setOnClickListener(this);
		findButton.setOnClickListener(this);
		super.onFinishInflate();

	}

	/**
	 * A click on the search field only counts the click. The find button opens a VIEW intent for
	 * the web search URL built from the current text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apps_search_view_edit:
			android.a.b_2.a(getContext(), android.a.c.N);
			searchClicks++;
			break;
		case R.id.apps_search_view_find:
			android.a.b_2.a(getContext(), android.a.c.O);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(searchUrls[urlIndex] + Uri.encode(searchEdit.getText()
							.toString())));
			getContext().startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * The keyboard's search action runs the same web search as the find button. Returning false
	 * leaves the editor's default handling in place.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			android.a.b_2.a(getContext(), android.a.c.O);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(searchUrls[urlIndex] + Uri.encode(searchEdit.getText()
							.toString())));
			getContext().startActivity(intent);
		}

		return false;
	}

	// 记录 TouchXY
	public static int[] lastTouchXY = new int[] { -1, -1 };

	/**
	 * Records where the last touch landed on this view, for onDrop's animation target. Only
	 * touches that reach this view's own onTouchEvent update it.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		lastTouchXY[0] = (int) ev.getX();
		lastTouchXY[1] = (int) ev.getY();
		return super.onTouchEvent(ev);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Only list rows inflated after this call drop their mark and divider, because getView reads
	 * the flag only when inflating.
	 */
	public void hideDividers() {
		dividersVisible = false;
	}

	/**
	 * Rebuilds allApps only on the first call or while appsDirty is set. In every case it finishes
	 * by clearing the search, which refills the adapter with an empty query.
	 */
	public void setApps(List<AppEntry> apps) {
		if (allApps == null){
			allApps = new ArrayList<AppEntry>();
			appsDirty = true;
		}

		if (appsDirty) {
			// Clears, prepares, refills and sorts allApps all under the lock, so filters copying
			// it never see it half-built.
			synchronized (lock) {
				allApps.clear();
				ArrayList<AppEntry> appList = new ArrayList<AppEntry>(apps);
				Launcher.prepareApps(context, appList);
				allApps.addAll(appList);
				Collections.sort(allApps,LauncherModel.getAppComparator());
			}
			appsDirty = false;
			
			// Rebuilt right after allApps so each index matches.
			packageNames.clear();
			for (AppEntry app : allApps)
				packageNames.add(app.component.getPackageName());
			
			// Sorting by launchTime ascending and then reversing yields newest first. For example,
			// launch times 50, 300 and 200 with installTime 100 give recentApps [300, 200], and 50
			// is skipped as not later than install.
			ArrayList<AppEntry> sortedList = (ArrayList<AppEntry>) allApps.clone();
			Collections.sort(sortedList, new LaunchTimeComparator());
			Collections.reverse(sortedList);
			
			recentApps.clear();
			for (AppEntry app : sortedList) {
				if (app.launchTime > installTime)
					recentApps.add(app);
				if (recentApps.size() >= historySize)
					break;
			}
			
			// Runs only once an adapter exists, because updateHistory notifies it.
			if (adapter != null)
				updateHistory();
		}

		if (listView != null) {
			if (adapter == null) {
				if (listStyle)
					adapter = new SearchAdapter();
				else
					adapter = new AllAppsAdapter();
				listView.setAdapter(adapter);
			}
			

			clearSearch(false);
		}

	}

	public int getSearchEngineIndex() {
		return searchEngineIndex;
	}

	public void setSearchEngineIndex(int searchEngineIndex) {
		this.searchEngineIndex = searchEngineIndex;
	}

	/**
	 * A null constraint and an empty one differ. List mode shows every app for both, but grid mode
	 * shows no rows for null and the full grouped index plus history for an empty one. setText("")
	 * has already triggered the watcher's empty filter before this second request.
	 */
	public void clearSearch(boolean clearFocus) {
		searchEdit.setText("");
		if (adapter != null)
			((Filterable) adapter).getFilter().filter(clearFocus ? null : "");
	}
	/**
	 * Only acts when hosted by the Launcher. It empties the list-mode results, hides the keyboard
	 * and lets the launcher leave its search state.
	 */
	private void resetLauncherSearch() {
		if (context instanceof Launcher) {
			filteredApps.clear();
			adapter.notifyDataSetChanged();
			hideKeyboard();
			Launcher launcher = (Launcher) context;
			launcher.clearSearchState();
		}
	}
	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		searchEdit.requestFocus();
		imm.showSoftInput(searchEdit, 0);
	}

	/**
	 * The hide request uses the search field's window token.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		searchEdit.requestFocus();
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
	
	/**
	 * The long-press order matters. Placeholder and non-touch-mode presses are refused, and the
	 * search is cleared. An unloaded workspace swallows the press. With search enabled and not
	 * hidden, the app menu is shown instead of a drag. Otherwise a drag starts only if CellLayout
	 * allows dragging. Outside the Launcher the press is consumed and nothing else happens.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (this.context instanceof Launcher) {
			longPressView = v;

			if (v.getTag() == placeholderApp)
				return false;
			if (!v.isInTouchMode())
				return false;

			searchEdit.setText("");
			Launcher launcher = (Launcher) context;
			if (!launcher.isWorkspaceLoaded()) {
				return true;
			}
			if (LauncherSettings.isSearchEnabled(getContext())
					&& !LauncherSettings.isHidden(launcher)) {
				launcher.pendingItem = v.getTag();
				AppActions.showMenu(launcher, launcher.pendingItem);
				return true;
			}

			if (!CellLayout.dragEnabled) {
				return false;
			}

			if (v instanceof BubbleTextView) {
				if (v.getTag() == placeholderApp)
					return false;
				if (!v.isInTouchMode())
					return false;
				Launcher.getDragController().prepareDrag(v);
				Launcher.getDragController().startDrag(v, this);
			} else {
				// List rows are not BubbleTextViews, so a shortcut view is built from the row's
				// AppEntry tag and dragged in its place. This requires the tag to be an AppEntry.
				ShortcutInfo shortcutInfo = new ShortcutInfo(
						(AppEntry) v.getTag());
				BubbleTextView shortcut = (BubbleTextView) launcher
						.createShortcut(shortcutInfo);
				shortcut.setTag(v.getTag());
				Launcher.getDragController().prepareDrag(shortcut);
				Launcher.getDragController().startDrag(shortcut, this);
			}
			resetLauncherSearch();
			// Enters the spring-loaded workspace state for the drop unless it is already active.
			// If no transition animator is available, the press is reported as not handled.
			if (Launcher.instance != null && !Launcher.instance.isSpringLoaded()) {
				Animator anim = Launcher.instance
						.getTransitionAnimator(Workspace.TransitionState.SPRING_LOADED);
				if (anim != null) {
					anim.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							if (Launcher.instance != null) {
								Launcher.instance.onSpringLoadedStart();
							}
							super.onAnimationStart(animation);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							Launcher.instance.onSpringLoadedEnd();
						}
					});
				}

				if (anim != null) {
					anim.start();
				} else {
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * Blocks a new press-down animation until 100 ms after the release animation starts, so quick
	 * taps do not stack animations.
	 */
	private boolean animationReady = true;

	/**
	 * App slots shrink on press and grow back on release or cancel, with setFillAfter keeping the
	 * pressed scale in between. Returning false lets click and long-click still fire. Touches on
	 * other views, such as the popup menu, cancel any pending touch callback, and a release closes
	 * a visible menu.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getTag() instanceof AppEntry) {
			if (event.getAction() == MotionEvent.ACTION_DOWN && animationReady) {
				Animation animation = AnimationUtils.loadAnimation(getContext(),
						R.anim.menu_customize_icon_down);
				animation.setFillAfter(true);
				v.startAnimation(animation);
				animationReady = false;
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				Animation animation = AnimationUtils.loadAnimation(getContext(),
						R.anim.menu_customize_icon_up);
				animation.setFillAfter(true);
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						animationReady = true;
					}

				};
				v.startAnimation(animation);
				// Goes through the Activity's decor view handler. The empty catch covers a context
				// that is not an Activity or a view with no handler yet, in which case
				// animationReady stays false.
				try {
					((Activity) getContext()).getWindow().getDecorView()
							.getHandler().removeCallbacks(runnable);
					((Activity) getContext()).getWindow().getDecorView()
							.getHandler().postDelayed(runnable, 100);
				} catch (Exception e) {

				}

			}
		} else {
			if (touchCallback != null) {
				touchCallback.cancel();
				touchCallback = null;
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE)
				menuPopup.dismiss();
		}

		return false;
	}

	/**
	 * Flat list adapter over filteredApps, with one text row per app.
	 */
	final class SearchAdapter extends BaseAdapter implements Filterable {
		@Override
		public Object getItem(int position) {
			return filteredApps.get(position);
		}

		@Override
		public int getCount() {
			return filteredApps.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are reused through ItemHolder. Click listeners are rebound on every call so
		 * they capture the app now at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.apps_search_item, null);
				ItemHolder viewHolder = new ItemHolder();				
				viewHolder.markView = (ImageView) convertView.findViewById(R.id.mark);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.appName);
				if (!dividersVisible) {
					viewHolder.markView.setVisibility(View.GONE);
					convertView.findViewById(R.id.divider_line).setVisibility(
							View.GONE);
				}
				convertView.setTag(viewHolder);
			}
			ItemHolder viewHolderTmp = (ItemHolder) convertView.getTag();
			final AppEntry app = filteredApps.get(position);

			viewHolderTmp.nameView.setCompoundDrawablePadding(20);
			
			
			viewHolderTmp.nameView.setText(app.title);

			// The mark locates the app in the launcher, while tapping the name launches it and
			// records it in the history store.
			viewHolderTmp.markView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openApp(app);
				}
			});
			viewHolderTmp.nameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.openPackage(context, app.component.getPackageName());
					if (app.component != null) {
						HistoryStore.getInstance(context).record(app.component);
					}
					resetLauncherSearch();
				}
			});
			return convertView;
		}

		/**
		 * Locating an app only happens inside the Launcher. The search is reset either way.
		 */
		protected void openApp(AppEntry app) {
			if (getContext() instanceof Launcher) {
				Launcher launcher = (Launcher) getContext();
				launcher.locateApp(app.component);
				hideKeyboard();
			}
			resetLauncherSearch();
		}

		private Filter filter;

		/**
		 * One filter per adapter, created on first use.
		 */
		@Override
		public Filter getFilter() {
			if (filter == null)
				filter = new SearchFilter();
			return filter;
		}

		private final class SearchFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if (constraint == null) {
					synchronized (lock) {
						ArrayList<AppEntry> apps = new ArrayList<AppEntry>(
								allApps);
						results.values = apps;
						results.count = apps.size();
					}
				} else {
					if (constraint.length() != 0) {
						String prefixString = constraint.toString()
								.toLowerCase();
						ArrayList<AppEntry> values;
						synchronized (lock) {
							values = new ArrayList<AppEntry>(allApps);
						}
						final int count = values.size();
						final ArrayList<AppEntry> newValues = new ArrayList<AppEntry>();
						for (int i = 0; i < count; i++) {
							final AppEntry app = values.get(i);
							String title = app.title.toString().toLowerCase();
							String key = PinyinHelper.getInstance().toPinyin(title)
									.toLowerCase();
							if (title.startsWith(prefixString)
									|| key.startsWith(prefixString)) {
								newValues.add(app);
							} else {
								String[] words = title.split(" ");
								String[] keys = key.split(" ");
								// One loop walks title words first, then pinyin words, and stops
								// at the first hit, so an app is added at most once.
								final int wordCount = words.length + keys.length;

								for (int k = 0; k < wordCount; k++) {
									if (k < words.length) {
										if (words[k].startsWith(prefixString)) {
											newValues.add(app);
											break;
										}
									} else if (keys[k - words.length]
											.startsWith(prefixString)) {
										newValues.add(app);
										break;
									}
								}
							}

						}
						results.values = newValues;
						results.count = newValues.size();
					} else {
						synchronized (lock) {
							ArrayList<AppEntry> list = new ArrayList<AppEntry>(
									allApps);
							results.values = list;
							results.count = list.size();
						}
					}
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Replaces the list rather than editing it, so the adapter never reads a list that
				// the worker thread is building. An empty result invalidates the view instead of
				// refreshing it.
				filteredApps = (ArrayList<AppEntry>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}
	}

	/**
	 * Grid adapter over filteredGroups, where each ListView row is one group of up to five slots
	 * and a letter label.
	 */
	final class AllAppsAdapter extends BaseAdapter implements OnClickListener,
			Filterable {
		@Override
		public Object getItem(int position) {
			return filteredGroups.get(position).get(0);
		}

		@Override
		public int getCount() {
			return filteredGroups.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Slot listeners are set once at inflation, because the handlers read each slot's tag
			// when the event fires.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.allapps_item, null);
				GroupHolder viewHolder = new GroupHolder();
				viewHolder.tagLabel = (TextView) convertView
						.findViewById(R.id.tag);
				viewHolder.appSlot0 = (BubbleTextView) convertView
						.findViewById(R.id.app_0);
				viewHolder.appSlot1 = (BubbleTextView) convertView
						.findViewById(R.id.app_1);
				viewHolder.appSlot2 = (BubbleTextView) convertView
						.findViewById(R.id.app_2);
				viewHolder.appSlot3 = (BubbleTextView) convertView
						.findViewById(R.id.app_3);
				viewHolder.appSlot4 = (BubbleTextView) convertView
						.findViewById(R.id.app_4);
				viewHolder.appSlot0.setOnClickListener(this);
				viewHolder.appSlot1.setOnClickListener(this);
				viewHolder.appSlot2.setOnClickListener(this);
				viewHolder.appSlot3.setOnClickListener(this);
				viewHolder.appSlot4.setOnClickListener(this);
				viewHolder.appSlot0.setOnTouchListener(AppsSearchView.this);
				viewHolder.appSlot1.setOnTouchListener(AppsSearchView.this);
				viewHolder.appSlot2.setOnTouchListener(AppsSearchView.this);
				viewHolder.appSlot3.setOnTouchListener(AppsSearchView.this);
				viewHolder.appSlot4.setOnTouchListener(AppsSearchView.this);
				viewHolder.appSlot0.setOnLongClickListener(AppsSearchView.this);
				viewHolder.appSlot1.setOnLongClickListener(AppsSearchView.this);
				viewHolder.appSlot2.setOnLongClickListener(AppsSearchView.this);
				viewHolder.appSlot3.setOnLongClickListener(AppsSearchView.this);
				viewHolder.appSlot4.setOnLongClickListener(AppsSearchView.this);

				convertView.setTag(viewHolder);
			}
			GroupHolder viewHolderTmp = (GroupHolder) convertView.getTag();
			ArrayList<AppEntry> group = filteredGroups.get(position);
			// Slot 0 depends on the first entry. An entry with no icon bitmap is a header: slot 0
			// is hidden and the label shows its uppercased title only on the first row or when it
			// differs from the previous row's header. Repeat rows keep an INVISIBLE label so their
			// slots stay aligned. An app entry in slot 0 (query mode) removes the label with GONE.
			// For example, six apps under "a" give rows [a, a1..a4] and [a, a5, a6], and the
			// second row has a hidden label and placeholders in slots 3 and 4.
			for (int i = 0; i < 5; i++) {
				if (i < group.size()) {
					AppEntry app = group.get(i);
					switch (i) {
					case 0:
						if (app.iconBitmap == null) {
							viewHolderTmp.appSlot0.setVisibility(View.GONE);
							if (position == 0) {
								viewHolderTmp.tagLabel.setText(app.title
										.toString().toUpperCase());
								viewHolderTmp.tagLabel
										.setVisibility(View.VISIBLE);
								break;
							} else {
								AppEntry prevHeader = filteredGroups
										.get(position - 1).get(0);
								AppEntry curHeader = filteredGroups.get(position)
										.get(0);
								if (!prevHeader.title.equals(curHeader.title)) {
									viewHolderTmp.tagLabel.setText(app.title
											.toString().toUpperCase());
									viewHolderTmp.tagLabel
											.setVisibility(View.VISIBLE);
									break;
								}
							}
							viewHolderTmp.tagLabel.setVisibility(View.INVISIBLE);
							break;
						}
						viewHolderTmp.tagLabel.setVisibility(View.GONE);
						viewHolderTmp.appSlot0.bindApp(app);
						viewHolderTmp.appSlot0.setVisibility(View.VISIBLE);
						break;
					case 1:
						viewHolderTmp.appSlot1.bindApp(app);
						break;
					case 2:
						viewHolderTmp.appSlot2.bindApp(app);
						break;
					case 3:
						viewHolderTmp.appSlot3.bindApp(app);
						break;
					case 4:
						viewHolderTmp.appSlot4.bindApp(app);
						break;
					}

				} else {
					switch (i) {
					case 0:
						viewHolderTmp.tagLabel.setVisibility(View.INVISIBLE);
						viewHolderTmp.appSlot0.setVisibility(View.GONE);
						break;
					case 1:
						viewHolderTmp.appSlot1.bindApp(placeholderApp);
						break;
					case 2:
						viewHolderTmp.appSlot2.bindApp(placeholderApp);
						break;
					case 3:
						viewHolderTmp.appSlot3.bindApp(placeholderApp);
						break;
					case 4:
						viewHolderTmp.appSlot4.bindApp(placeholderApp);
						break;
					}
				}
			}
			
			// Checked by identity, because only the list built in updateHistory is the history
			// row. Its first historyCount slots, which hold recentApps entries, get the blank
			// icon.
			if (group == historyRow) {
				viewHolderTmp.tagLabel.setBackgroundResource(R.drawable.allapps_index_history);
				
				for (int i = 0; i < historyCount; i++) {
					switch (i) {
					case 0:
						viewHolderTmp.appSlot1.bindIcon(blankIcon);
						break;
					case 1:
						viewHolderTmp.appSlot2.bindIcon(blankIcon);
						break;
					case 2:
						viewHolderTmp.appSlot3.bindIcon(blankIcon);
						break;
					case 3:
						viewHolderTmp.appSlot4.bindIcon(blankIcon);
						break;
					}
				}
			} else {
				viewHolderTmp.tagLabel.setBackgroundResource(R.drawable.allapps_index_circle_style);	
			}
			
			return convertView;
		}

		/**
		 * Launches the tapped slot's app and records it in the history store. Placeholder slots do
		 * nothing.
		 */
		@Override
		public void onClick(View v) {
			android.a.b_2.a(getContext(), android.a.c.g);
			if (v instanceof BubbleTextView) {
				AppEntry app = (AppEntry) v.getTag();
				if (app == placeholderApp)
					return;
				AppUtils.openPackage(context, app.component.getPackageName());
				if (app.component != null) {
					HistoryStore.getInstance(context).record(app.component);
				}
			}
		}

		private Filter filter;

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new GroupFilter();
			}
			return filter;
		}
		
		private final class GroupFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				
				if (constraint == null) {
					results.values = new ArrayList<ArrayList<AppEntry>>(1);
					results.count = 0;
				} else if (constraint.length() != 0) {
					String prefixString = constraint.toString()
							.toLowerCase();
					ArrayList<AppEntry> values;
					synchronized (lock) {
						values = new ArrayList<AppEntry>(allApps);
					}
					final int count = values.size();
					final ArrayList<ArrayList<AppEntry>> newValues = new ArrayList<ArrayList<AppEntry>>();
					ArrayList<AppEntry> group = new ArrayList<AppEntry>();
					for (int i = 0; i < count; i++) {
						final AppEntry app = values.get(i);
						String title = app.title.toString().toLowerCase();
						String key = PinyinHelper.getInstance().toPinyin(title)
								.toLowerCase();
						if (title.startsWith(prefixString)
								|| key.startsWith(prefixString)) {
							group.add(app);
						} else {
							String[] words = title.split(" ");
							String[] keys = key.split(" ");
							final int wordCount = words.length
									+ keys.length;
							for (int k = 0; k < wordCount; k++) {
								if (k < words.length) {
									if (words[k].startsWith(prefixString)) {
										group.add(app);
										break;
									}
								} else if (keys[k - words.length]
										.startsWith(prefixString)) {
									group.add(app);
									break;
								}
							}
						}
						// Checked after every app, so a row is closed as soon as it holds five
						// matches. For example, 12 matches give rows of 5, 5 and 2.
						if (group.size() >= 5) {
							newValues.add(group);
							group = new ArrayList<AppEntry>();
						}
					}
					if (group.size() > 0)
						newValues.add(group);

					results.values = newValues;
					results.count = newValues.size();
				} else {
					// Each row starts with a new header entry keyed by the first app's pinyin
					// initial, or "#" if that is not all Latin letters. Following apps join while
					// the key matches and the row has fewer than five entries. For example, keys
					// a,a,a,a,a,b give [hdr a, 4 apps], [hdr a, 1 app], [hdr b, 1 app].
					ArrayList<ArrayList<AppEntry>> groups = new ArrayList<ArrayList<AppEntry>>();
					
					synchronized (lock) {
						ArrayList<AppEntry> list = new ArrayList<AppEntry>(
								allApps);
						ArrayList<AppEntry> group = null;
						for (int i =0; i < list.size(); i++) {
							final AppEntry app = list.get(i);
							if (group == null) {
								group = new ArrayList<AppEntry>();
								group.add(new AppEntry());
								group.add(app);
								String key = PinyinHelper.getInstance().toPinyinInitial((String) app.title);
								if (key.matches("[a-zA-Z]+"))
									group.get(0).title = key;
								else
									group.get(0).title = "#";
							} else {
								if (group != null && group.size() < 5) {
									String key = PinyinHelper.getInstance().toPinyinInitial((String) app.title);
									if (!key.matches("[a-zA-Z]+"))
										key = "#";
									
									if (group.get(0).title.equals(key)) {
										group.add(app);
									} else {
										groups.add(group);
										group = new ArrayList<AppEntry>();
										group.add(new AppEntry());
										group.add(app);
										group.get(0).title = key;
									}
								} else {
									groups.add(group);
									group = new ArrayList<AppEntry>();
									group.add(new AppEntry());
									group.add(app);
									String key = PinyinHelper.getInstance().toPinyinInitial((String) app.title);
									if (key.matches("[a-zA-Z]+"))
										group.get(0).title = key;
									else
										group.get(0).title = "#";
								}
							}
						}
						
						// Adds the last open row, which the loop never closes itself.
						if(group != null)
							groups.add(group);
					}

					results.values = groups;
					results.count = groups.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				filteredGroups = (ArrayList<ArrayList<AppEntry>>) results.values;
				if(filteredGroups == null) filteredGroups = new ArrayList<ArrayList<AppEntry>>(); // 避免Filterable的结果对象为空，导致集合为空的异常
				// The full index (empty query) gets the history row back on top.
				if (constraint != null && constraint.length() == 0)
					updateHistory();
				// With no rows, only the invalidate runs. Otherwise both notifications run.
				if (results.count > 0) {
					notifyDataSetChanged();
				}
				notifyDataSetInvalidated();
			}
		}
	}

	static final class ItemHolder {
		ImageView markView;
		TextView nameView;
	}

	static final class GroupHolder {
		TextView tagLabel;
		BubbleTextView appSlot0;
		BubbleTextView appSlot1;
		BubbleTextView appSlot2;
		BubbleTextView appSlot3;
		BubbleTextView appSlot4;
	}

	/**
	 * Returning false lets alpha changes draw this view directly instead of through an offscreen
	 * layer.
	 */
	@Override
	@ViewDebug.ExportedProperty(category = "drawing")
	public boolean hasOverlappingRendering() {
		return false;
	}

	/**
	 * True until a setApps rebuild has filled allApps, and again whenever appsDirty has been set.
	 */
	public static boolean isAppListEmpty() {
		return allApps == null || appsDirty || allApps.size() == 0;
	}

	/**
	 * Orders apps by launchTime ascending. It compares the long values explicitly, because
	 * subtracting them and narrowing to int could overflow and flip the sign.
	 */
	final static class LaunchTimeComparator implements Comparator {
	    	
		@Override
		public final int compare(Object a, Object b) {
			AppEntry one = (AppEntry) a;
	    	AppEntry two = (AppEntry) b;
			return one.launchTime == two.launchTime ? 0
					: one.launchTime > two.launchTime ? 1 : -1;
	    }
	}
	
	/**
	 * The search view is only a drag source, never a drop target.
	 */
	@Override
	public boolean isDropTarget() {
		return false;
	}

	/**
	 * When a drag from here ends on the Workspace without a fling-to-delete, the drag view
	 * animates from its current bounds to a rectangle of the same size positioned from
	 * lastTouchXY. The launcher's search is made visible again in every case.
	 */
	@Override
	public void onDrop(View source, DragTarget.DragObject d, boolean success, boolean isFlingToDelete) {
		if (source instanceof Workspace) {
			if (!isFlingToDelete) {
				if (d.dragInfo instanceof ShortcutInfo)
					ComponentRegistry.reset();
				DragView dragView = d.dragView;
				
				// Handed to the animation so the drop completes only after the view has moved.
				Runnable onCompleteRunnable = d.onDropComplete;
				
				if (dragView != null) {
					DragLayer dragLayer = ((Launcher) context).getDragLayer();
					// Current bounds of the drag view
					final Rect fromRect = new Rect();
					dragLayer.getViewRect(dragView, fromRect);

					// Create and start the animation
					final Rect toRectGlobal = new Rect();
					final int width = fromRect.width();
					final int height = fromRect.height();
					toRectGlobal.left = lastTouchXY[0] + 2160;
					toRectGlobal.top = lastTouchXY[1];
					toRectGlobal.right = toRectGlobal.left + width;
					toRectGlobal.bottom = toRectGlobal.top + height;
					dragLayer.animateView(dragView, fromRect, toRectGlobal,1/2f, 1/2f,
							1/2f, 400, new DecelerateInterpolator(2),
							new AccelerateInterpolator(2), onCompleteRunnable, 0, null);
				}

			}
		}
		if (Launcher.instance != null)
			Launcher.instance.setSearchVisible(true);
	}
	
	/**
	 * One header entry reused by every history row. Its title is a single space so the label shows
	 * only the history background.
	 */
	private AppEntry historyHeader = new AppEntry();
	/**
	 * Reference to the history row currently in filteredGroups, compared by identity in
	 * updateHistory and getView.
	 */
	private ArrayList<AppEntry> historyRow = null;
	
	/**
	 * Replaces the history row at the top of filteredGroups. Recent apps not in the stored history
	 * come first, and historyCount counts them. Stored packages found in packageNames then fill up
	 * to historySize. For example, recentApps [X, Y] and stored [Y, Z, W] give [X, Y, Z, W] with
	 * historyCount 1, and the row becomes [header, X, Y, Z, W].
	 */
	public void updateHistory() {
		historyHeader.title = " ";
		// Removing the old row first keeps repeated calls from stacking history rows.
		if (filteredGroups.size() > 0 && filteredGroups.get(0) == historyRow) {
			filteredGroups.remove(0);
			historyRow = null;
			adapter.notifyDataSetChanged();
		}

		ArrayList<AppEntry> history;
		
		if (Build.VERSION.SDK_INT > 0) {
			history = new ArrayList<AppEntry>(historySize);
			HistoryStore store = HistoryStore.getInstance(context);
			List<String> storedHistory = store.getHistory(HistoryStore.GROUP_APPS);
			
			for (AppEntry app : recentApps)
				if (!storedHistory.contains(app.component.getPackageName()))
					history.add(app);
			
			historyCount = history.size();
			for (String pkgName : storedHistory) {
				if (history.size() < historySize) {
					// packageNames is kept index-aligned with allApps. An index found here is only
					// valid while both lists come from the same setApps pass.
					int index = packageNames.indexOf(pkgName);
					if (index >= 0)
						history.add(allApps.get(index));
				} else
					break;	
			}
		} else
			history = new ArrayList<AppEntry>(historySize);
		
		// The header goes in after filling, so historySize limits apps only and the row has at
		// most five entries.
		historyRow = history;
		historyRow.add(0, historyHeader);
		filteredGroups.add(0, historyRow);
		
		// Logs the history store's dump at error level on every rebuild.
		Log.e("AppsSearchView", HistoryStore.getInstance(getContext()).dump()
				.toString());
		adapter.notifyDataSetChanged();
		
	}


}
