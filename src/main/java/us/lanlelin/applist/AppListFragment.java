/*
 * Base fragment that shows apps in a RecyclerView and keeps the list in step with outside events.
 * When attached to an activity, it registers two broadcast receivers, reads the click-selection
 * and layout preferences, and installs a list or grid layout manager; releaseViews unregisters the
 * receivers. Selection lives in the adapter's AppInfo items, and the contextual bar (actionMode)
 * is started, retitled or finished from the tap, long-press and menu paths as the selected count
 * changes. The sort choice is stored as a number from 1 to 8 under a key each subclass supplies,
 * and the same numbers drive the checked menu item, the menu handlers and getComparator.
 */
package us.lanlelin.applist;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import us.lanlelin.list.AppListAdapter;
import us.lanlelin.utils.BackupPrefs;
import us.renmeto.actionmode.CabActionMode;
import us.renmeto.actionmode.SupportActionMode;
import us.renmeto.appbackup.MainActivity;
import us.renmeto.appbackup.R;
import us.renmeto.comparators.AppComparators;
import us.renmeto.decoration.SpacingItemDecoration;
import us.renmeto.dialog.ContextualBar;
import us.renmeto.model.AppInfo;
import us.renmeto.ui.RecyclerFragment;
import us.renmeto.util.AppActions;
import us.renmeto.util.OrientationUtils;
import us.renmeto.util.ThemeManager;
import us.renmeto.util.ToastUtils;

/*
 * This class operates on AppInfo, and AppListAdapter
 * 
 */
public abstract class AppListFragment extends RecyclerFragment<AppListAdapter>
		implements SwipeRefreshLayout.OnRefreshListener, ContextualBar.MenuCallback {
	/**
	 * Registered for package added, removed and changed broadcasts with the package data scheme;
	 * removed again in releaseViews.
	 */
	private BroadcastReceiver packageReceiver;
	/**
	 * Registered for the app's own refresh, layout, preference and accent-colour actions.
	 */
	private RefreshReceiver refreshReceiver;
	/**
	 * Copy of the action-mode-on-click preference, read on attach and again on each pref_changed
	 * broadcast; when true, a plain tap can open or close the contextual bar.
	 */
	protected boolean multiSelectEnabled = false;
	/**
	 * Kept so that a layout switch can reset the spacing before the new layout manager is
	 * installed.
	 */
	private SpacingItemDecoration itemDecoration;
	protected SwipeRefreshLayout swipeRefresh;
	protected ProgressBar progressBar;
	protected TextView totalText, availableText;
	/**
	 * Non-null only while the contextual bar is open; onClosed sets it back to null.
	 */
	protected ContextualBar actionMode;

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container) {
		return inflater.inflate(R.layout.fragment_recyclerview_without_buttons,
				container, false);
	}

	@Override
	protected void onContentViewCreated(View view, Bundle savedInstanceState) {
		super.onContentViewCreated(view, savedInstanceState);

		showContent(true);
		swipeRefresh = view
				.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(R.color.blue_700, R.color.green_700, R.color.orange_700, R.color.red_700);
		progressBar = view.findViewById(R.id.progressBar);
		progressBar.setMax(100);
		totalText = view.findViewById(R.id.tot1);
		availableText = view.findViewById(R.id.avail1);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public final void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Icons load while the list is at rest and stop while it moves. The adapter must be
				// set before the list can scroll, because it is used here without a null check.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					adapter.startIconLoading();
				} else {
					adapter.stopIconLoading();
				}
			}

			@Override
			public final void onScrolled(RecyclerView recyclerView, int dx,
					int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	@Override
	protected void onActivityAttached(AppCompatActivity activity) {
		super.onActivityAttached(activity);

		packageReceiver = new PackageReceiver();
		IntentFilter pkgIf = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		pkgIf.addAction("android.intent.action.PACKAGE_REMOVED");
		pkgIf.addAction("android.intent.action.PACKAGE_CHANGED");
		// The data scheme is needed because package broadcasts carry a package: URI, and an
		// IntentFilter without a scheme does not match intents that carry data.
		pkgIf.addDataScheme("package");
		this.activity.registerReceiver(packageReceiver, pkgIf);

		refreshReceiver = new RefreshReceiver();
		IntentFilter refreshIf = new IntentFilter("REFRESH_APPS");
		refreshIf.addAction("REFRESH_VIEW");
		refreshIf.addAction("pref_changed");
		refreshIf.addAction("accent_color_changed");
		// Both receivers stay registered until releaseViews, the only place they are removed.
		this.activity.registerReceiver(refreshReceiver, refreshIf);

		loadMultiSelectPref(activity);
		setHasOptionsMenu(true);

		isListLayout();

		// Converts 1 dp to whole pixels: at 480 dpi, 480 / 160 = 3.0 gives 3 px; at 240 dpi, 1.5
		// truncates to 1 px.
		int spacingInPixels = (int) (
				1 * (activity.getResources().getDisplayMetrics().densityDpi / 160f));
		itemDecoration = new SpacingItemDecoration(spacingInPixels);
		recyclerView.addItemDecoration(itemDecoration);

		setLayoutManager(createLayoutManager());
	}

	/**
	 * Action-mode menu callback. A non-empty selection is enforced before the switch, except for
	 * select all and select missing, so the other cases do not check it again.
	 */
	@Override
	public final boolean onItemSelected(MenuItem item) {
		// With no adapter there is nothing to act on, and returning false reports the item as not
		// handled.
		if (adapter == null) {
			return false;
		}
		if (adapter.getSelectedCount() == 0 && item.getItemId() != R.id.select_all
				&& item.getItemId() != R.id.select_un_backup) {
			ToastUtils.showToast(activity, R.string.no_app_selected);
			return false;
		}

		switch (item.getItemId()) {
			case R.id.share:
				if (adapter != null) {
					// Shares every selected app's file path as a file URI; the selection check
					// above guarantees at least one URI.
					List<AppInfo> items = adapter.items;
					AppCompatActivity context = activity;
					if (items != null && items.size() != 0) {
						ArrayList<Uri> uris = new ArrayList<>();
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND_MULTIPLE);
						intent.setType("*/*");

						for (AppInfo app : items)
							if (app.isSelected()) {
								uris.add(Uri.fromFile(new File(app.getPath())));
							}
						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
								uris);
						context.startActivity(intent);
					}
				}
				// Share, delete and unselect all end the contextual bar; select all and select
				// missing keep it open and only refresh its title.
				finishActionMode();
				return true;

			case R.id.delete:
				// Walks positions 0 to getItemCount() − 1 and sends one uninstall request per
				// selected app, so three selected rows start three uninstalls.
				int count = adapter.getItemCount();
				for (int i = 0; i < count; i++) {
					if (adapter.getItem(i).isSelected())
						AppActions.uninstallApp(activity, adapter.getItem(i).getPackageName());
				}
				finishActionMode();
				return true;

			case R.id.unselect_all:
				finishActionMode();
				return true;

			case R.id.select_all:
				adapter.selectAll();
				updateSelectionCount();
				return true;

			case R.id.select_un_backup:
				adapter.selectMissing();
				updateSelectionCount();
				return true;

			default:
				break;
		}
		return false;
	}

	/**
	 * Does nothing when no bar is open.
	 */
	protected final void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Contextual bar close callback: it clears every selection in the adapter and drops the
	 * reference, so the next selection starts a new bar.
	 */
	@Override
	public final boolean onClosed() {
		adapter.deselectAll();
		actionMode = null;
		return true;
	}

	private void loadMultiSelectPref(AppCompatActivity activity) {
		multiSelectEnabled = BackupPrefs.getInstance(activity).isActionModeOnClick();
	}

	@Override
	protected void releaseViews() {
		// The null checks cover a release that comes before any attach.
		if (packageReceiver != null) {
			activity.unregisterReceiver(packageReceiver);
		}
		if (refreshReceiver != null) {
			activity.unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// With multi-select on, a tap may open or close the bar; otherwise it only retitles a bar
		// that is already open.
		if (multiSelectEnabled) {
			updateActionMode();
		} else {
			updateSelectionCount();
		}
	}

	/**
	 * Keeps the bar title equal to the selected count and finishes the bar once the count reaches
	 * zero; with no bar open it does nothing.
	 */
	public final void updateSelectionCount() {
		if (actionMode == null) {
			return;
		}
		int count = adapter.getSelectedCount();
		boolean selectionStatus = count > 0;
		if (!selectionStatus) {
			actionMode.finish();
		}
		// actionMode is checked again because finishing the bar may have cleared it through
		// onClosed.
		if (actionMode != null)
			actionMode.setTitle(activity.getResources()
					.getString(R.string.no_of_selected, count));
	}

	@Override
	public final boolean onItemLongClick(final int position) {
		if (adapter == null) {
			return false;
		}
		// A long press always selects the row and opens the bar if needed, whatever
		// multiSelectEnabled holds.
		adapter.getItem(position).setSelected(true);
		// The row refresh is posted to this thread's looper, so it runs after the current
		// long-click handling returns.
		new Handler().post(new Runnable() {
			@Override
			public final void run() {
				adapter.notifyItemChanged(position);
			}
		});
		updateActionMode();
		return true;
	}

	protected final void returnToMain() {
		// The host activity must be a MainActivity; any other host throws ClassCastException at
		// this cast.
		finishActionMode();
		((MainActivity) activity).restartAppLoader();
	}

	/**
	 * Grid span counts are 4 in portrait and 8 in landscape on smaller screens, and 8 in portrait
	 * and 16 in landscape on large or larger screens. The list-layout preference replaces all of
	 * these with a single-column LinearLayoutManager.
	 */
	protected final RecyclerView.LayoutManager createLayoutManager() {
		if (isListLayout()) {
			return new LinearLayoutManager(activity);
		}
		int spanCount = 4;
		boolean isLargeScreen = (activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		if (isLargeScreen) {
			spanCount = OrientationUtils.isLandscape(activity) ? 16 : 8;
		} else if (OrientationUtils.isLandscape(activity)) {
			spanCount = 8;
		}
		return new GridLayoutManager(activity, spanCount);
	}

	private boolean isListLayout() {
		return BackupPrefs.getInstance(activity)
				.isDefaultLayout();
	}

	@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected final void updateStorageInfo(String store) {
		// The File space queries are tried first, and any exception switches to StatFs.
		File storeDir = new File(store);
		try {
			showStorage(storeDir.getTotalSpace(), storeDir.getUsableSpace());
		} catch (Exception e) {
			e.printStackTrace();
			// Fall back to StatFs when the File space queries fail
			StatFs stat = new StatFs(store);
			long total, free;
			// Below API 18, StatFs gives only block counts, so bytes are blocks times block size:
			// 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long availBlocks = stat.getAvailableBlocks();
				long totalBlocks = stat.getBlockCount();
				long blockSize = stat.getBlockSize();
				total = blockSize * totalBlocks;
				free = availBlocks * blockSize;
			} else {
				total = stat.getTotalBytes();
				free = stat.getAvailableBytes();
			}
			showStorage(total, free);
		}
	}

	/**
	 * Fills the two size labels and shows used space as a whole percent: total 1000 and free 250
	 * give (1000 − 250) × 100 / 1000 = 75. Long division truncates, and a total of 0 throws
	 * ArithmeticException, which leaves the result at 0.
	 */
	private void showStorage(long total, long free) {
		totalText.setText(Formatter.formatFileSize(activity, total));
		availableText.setText(Formatter.formatFileSize(activity, free));
		long percent = (total - free) * 100;
		long result = 0;
		try {
			result = percent / total;
		} catch (ArithmeticException e) {
		}
		Drawable bg = progressBar.getBackground();
		Drawable fg = progressBar.getProgressDrawable();
		// The track is darkened with grey and the filled part is tinted with the accent colour,
		// both by multiply.
		bg.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(progressBar.getContext(), R.color.md_grey_700), PorterDuff.Mode.MULTIPLY));
		fg.setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
		Log.e("new", "progress " + result);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setProgress((int) result);
		progressBar.invalidate();
	}

	/**
	 * Chooses one of four row layouts: list or grid from the layout preference, dark or light from
	 * the theme.
	 */
	protected final int getItemLayout() {
		return isListLayout() ? (ThemeManager.getInstance().darkTheme ? R.layout.card_list_item : R.layout.card_list_item_light)
				: (ThemeManager.getInstance().darkTheme ? R.layout.grid_items_cards_dark : R.layout.grid_items_cards_light);
	}

	/**
	 * Called by the pull-to-refresh gesture through onRefresh.
	 */
	protected abstract void loadApps();

	@Override
	public final void onRefresh() {
		loadApps();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Assumes the menu already holds action_search with a SearchView as its action view.
		final MenuItem searchItem = menu.findItem(R.id.action_search);

		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		searchView
				.setOnQueryTextListener(
						new SearchView.OnQueryTextListener() {

							@Override
							public final boolean onQueryTextSubmit(
									String query) {
								// Submitting collapses the search field and clears the filter, so
								// the full list returns; typing filters on each change. Returning
								// false leaves the default SearchView handling in place.
								MenuItemCompat.collapseActionView(searchItem);
								if (adapter == null) {
									return false;
								}
								adapter.getFilter().filter("");
								return false;
							}

							@Override
							public final boolean onQueryTextChange(
									String newText) {
								if (adapter == null) {
									return false;
								}
								adapter.getFilter().filter(newText);
								return false;
							}
						});

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Maps the stored sort number to its menu item and checks it; any number outside 1 to 7,
		// including the default 8, checks sortbynotinstalled.
		int order = getSortOrder(activity);
		int item;

		switch (order) {
			case 1:
				item = R.id.sortbyname;
				break;
			case 2:
				item = R.id.sortbystatus;
				break;
			case 3:
				item = R.id.sortbyinstalltime;
				break;
			case 4:
				item = R.id.sortbyinstalltimed;
				break;
			case 5:
				item = R.id.sortbynamed;
				break;
			case 6:
				item = R.id.sortbystatusd;
				break;
			case 7:
				item = R.id.sortbyinstalled;
				break;

			case 8:
			default:
				item = R.id.sortbynotinstalled;
				break;
		}
		// The item may be absent from the current menu, so it is checked only when found.
		if (menu.findItem(item) != null)
			menu.findItem(item).setChecked(true);
	}

	private int getSortOrder(AppCompatActivity activity) {
		// Uses activity-private preferences with a key from the subclass, so each list keeps its
		// own order; the value is 8 when none is saved.
		SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
		return preferences.getInt(getSortPrefKey(), 8);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_view_as_grid:

				// Layout type "1" means grid and "0" the simple list; the REFRESH_VIEW broadcast
				// reaches the refresh receiver of every registered list, which rebuilds its
				// layout.
				BackupPrefs.getInstance(activity).setLayoutType("1");
				activity.sendBroadcast(
						new Intent("REFRESH_VIEW"));
				return true;
			case R.id.menu_view_as_simple:
				BackupPrefs.getInstance(activity).setLayoutType("0");
				activity.sendBroadcast(
						new Intent("REFRESH_VIEW"));
				return true;

			case R.id.select_apps:
				if (adapter == null) {
					return true;
				}
				// Opens the bar even with nothing selected, titled with the current count, such as
				// "0 selected".
				startActionMode();
				if (actionMode != null)
					actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
				return true;

			case R.id.sortbyinstalltime:
				if (adapter == null) {
					return true;
				}
				// Each sort case sorts the adapter, checks the item and saves the number that
				// onPrepareOptionsMenu and getComparator map back to the same choice;
				// sortbyinstalltime sorts with BySizeAscending and saves 3.
				adapter.sortApps(new AppComparators.BySizeAscending());
				item.setChecked(true);
				saveSortOrder(3);
				return true;
			case R.id.sortbyinstalltimed:
				if (adapter == null) {
					return true;
				}
				adapter.sortApps(new AppComparators.BySizeDescending());
				item.setChecked(true);
				saveSortOrder(4);
				return true;

			case R.id.sortbyname:
				if (adapter == null) {
					return true;
				}
				adapter.sortApps(new AppComparators.ByNameIgnoreCase());
				item.setChecked(true);
				saveSortOrder(1);
				return true;
			case R.id.sortbynamed:
				if (adapter == null) {
					return true;
				}
				adapter.sortApps(new AppComparators.ByNameDescending());
				item.setChecked(true);
				saveSortOrder(5);
				return true;

			case R.id.sortbystatus:
				if (adapter == null) {
					return true;
				}
				adapter.sortApps(new AppComparators.ByInstallTimeAscending());
				item.setChecked(true);
				saveSortOrder(2);
				return true;
			case R.id.sortbystatusd:
				if (adapter == null) {
					return true;
				}
				adapter.sortApps(new AppComparators.ByInstallTimeDescending());
				item.setChecked(true);
				saveSortOrder(6);
				return true;

			case R.id.sortbyinstalled:
				if (adapter == null) {
					return true;
				}
				adapter.sortApps(new AppComparators.ByFlagThenNameDescending());
				item.setChecked(true);
				saveSortOrder(7);
				return true;

			case R.id.sortbynotinstalled:
				if (adapter == null) {
					return true;
				}
				adapter.sortApps(new AppComparators.ByFlagThenName());
				item.setChecked(true);
				saveSortOrder(8);
				return true;

			default:
				break;
		}
		return false;
	}

	/**
	 * Opens the bar when the first item becomes selected and finishes it when the count drops to
	 * zero, then retitles any bar still open, for example "2 selected".
	 */
	protected final void updateActionMode() {
		boolean selectionStatus = adapter.getSelectedCount() > 0;
		if (selectionStatus && actionMode == null) {
			startActionMode();
		} else if (!selectionStatus && actionMode != null) {
			actionMode.finish();
		}
		if (actionMode != null)
			actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
	}

	private void startActionMode() {
		// Uses CabActionMode on API 14 and up and SupportActionMode below. This fragment is the
		// callback, so menu clicks reach onItemSelected and closing reaches onClosed.
		actionMode = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? new CabActionMode() : new SupportActionMode())
				.attach(activity)
				.setOptionsMenu()
				.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor())
				.attachWithCallback(activity, this);
	}

	@SuppressLint("ApplySharedPref")
	private void saveSortOrder(int order) {
		// commit writes synchronously before it returns.
		activity.getPreferences(Context.MODE_PRIVATE)
				.edit().putInt(getSortPrefKey(), order).commit();
	}

	/**
	 * Uses the same number-to-comparator mapping as the sort menu handlers; unknown numbers fall
	 * back to ByFlagThenName, like 8.
	 */
	protected final Comparator<AppInfo> getComparator() {
		switch (getSortOrder(activity)) {
			case 1:
				return new AppComparators.ByNameIgnoreCase();
			case 2:
				return new AppComparators.ByInstallTimeAscending();
			case 3:
				return new AppComparators.BySizeAscending();
			case 4:
				return new AppComparators.BySizeDescending();
			case 5:
				return new AppComparators.ByNameDescending();
			case 6:
				return new AppComparators.ByInstallTimeDescending();
			case 7:
				return new AppComparators.ByFlagThenNameDescending();
			case 8:
			default:
				return new AppComparators.ByFlagThenName();
		}
	}

	/**
	 * Key under which this list's sort number is stored.
	 */
	protected abstract String getSortPrefKey();

	private final class RefreshReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The package name comes from the data URI's scheme-specific part, so
			// package:com.example.app gives com.example.app; without data it comes from a pkgname
			// extra, and otherwise it stays "".
			String pkgName = "";
			Uri data = intent.getData();
			if (data != null) {
				pkgName = data.getEncodedSchemeSpecificPart();
			} else {
				Bundle bundle = intent.getExtras();
				if (bundle != null && bundle.containsKey("pkgname")) {
					pkgName = bundle.getString("pkgname");
				}
			}
			if (action != null) {
				switch (action) {
					case "REFRESH_APPS":
						System.out.println("refresh intent received");
						onRefreshApps();
						break;
					case "REFRESH_VIEW":
						System.out.println("refresh LAYOUT intent received");
						// A layout switch picks the new row layout, resets the spacing, installs a
						// fresh layout manager and reassigns the adapter so rows are created
						// again.
						if (adapter != null)
							adapter.setItemLayoutRes(getItemLayout());
						isListLayout();
						itemDecoration.reset();
						setLayoutManager(createLayoutManager());
						assignAdapter(adapter);
						break;
					case "accent_color_changed":
						System.out.println("color change intent received");
						onColorChanged();
						break;
					case "pref_changed":
						loadMultiSelectPref(activity);
						break;
					case "android.intent.action.PACKAGE_REMOVED":
						onPackageRemoved(pkgName);
						break;
					case "android.intent.action.PACKAGE_ADDED":
						onPackageAdded(pkgName);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Registered only for package broadcasts, so only the removed and added cases match its
	 * filter; a PACKAGE_CHANGED intent matches no case and is ignored.
	 */
	private final class PackageReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String pkgName = "";
			Uri data = intent.getData();
			if (data != null) {
				pkgName = data.getEncodedSchemeSpecificPart();
			} else {
				Bundle bundle = intent.getExtras();
				if (bundle != null && bundle.containsKey("pkgname")) {
					pkgName = bundle.getString("pkgname");
				}
			}
			if (action != null) {
				switch (action) {
					case "REFRESH_APPS":
						System.out.println("refresh intent received");
						onRefreshApps();
						break;
					case "REFRESH_VIEW":
						System.out.println("refresh LAYOUT intent received");
						if (adapter != null)
							adapter.setItemLayoutRes(getItemLayout());
						isListLayout();
						itemDecoration.reset();
						setLayoutManager(createLayoutManager());
						assignAdapter(adapter);
						break;
					case "accent_color_changed":
						System.out.println("color change intent received");
						onColorChanged();
						break;
					case "pref_changed":
						loadMultiSelectPref(activity);
						break;
					case "android.intent.action.PACKAGE_REMOVED":
						onPackageRemoved(pkgName);
						break;
					case "android.intent.action.PACKAGE_ADDED":
						onPackageAdded(pkgName);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * These hooks are called from the receivers, which registerReceiver without a handler runs on
	 * the main thread.
	 */
	protected abstract void onColorChanged();

	protected abstract void onPackageAdded(String packageName);

	protected abstract void onPackageRemoved(String packageName);

	protected abstract void onRefreshApps();
}
