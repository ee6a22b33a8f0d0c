/*
 * Lists backed-up app files so they can be installed again, deleted, shared or looked up.
 * onRefreshApps loads the list from AppBackup.getBackupApps, sorts it, refreshes the storage info
 * and decides whether the storage warning shows. A BackupReceiver is registered for ".BACKUP" when
 * the activity attaches and unregistered in releaseViews. On each broadcast it appends the apps in
 * AppBackup.getMovedApps and then clears them. Deleting, in a batch or from an item's popup menu,
 * removes the file directly or through the granted document tree, then broadcasts ".FILE_DELETE"
 * with the package name and drops the item.
 */
package us.lanlelin.applist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.lanlelin.list.AppListAdapter;
import us.lanlelin.utils.AppBackup;
import us.lanlelin.utils.BackupDialogs;
import us.lanlelin.utils.BackupPrefs;
import us.renmeto.appbackup.MainActivity;
import us.renmeto.appbackup.R;
import us.renmeto.dialog.AppClickListener;
import us.renmeto.image.BackgroundTask;
import us.renmeto.image.Compat;
import us.renmeto.model.AppInfo;
import us.renmeto.util.AppActions;
import us.renmeto.util.ThemeManager;

public class RestoreListFragment extends ButtonBarListFragment implements AppClickListener {

	/**
	 * Looked up in onContentViewCreated, so it is null until the content view exists. Clicking it
	 * opens the no-sdcard dialog through onClick.
	 */
	private TextView warningView;


	/**
	 * Created here; onActivityAttached recreates it only if null. After releaseViews unregisters
	 * it, the field stays set, so the next attach registers the same instance again.
	 */
	private BackupReceiver backupReceiver = new BackupReceiver();

	@Override
	public void onResume() {
		refreshData();
		super.onResume();
	}

	/**
	 * The BackupPrefs instance is obtained before the static getBackupPath read, and that path is
	 * passed to updateStorageInfo.
	 */
	private void refreshData() {
		BackupPrefs.getInstance(activity);
		updateStorageInfo(BackupPrefs.getBackupPath(activity));

	}

	/**
	 * ensureAdapter must run first, because applySortOrder dereferences the adapter without a null
	 * check. The item count then decides between content and the empty view, and the refresh
	 * spinner is stopped.
	 */
	@Override
	protected final void onRefreshApps() {
		ensureAdapter();
		applySortOrder();
		updateActionMode();
		refreshData();
		Log.e("call","restore called "+(adapter != null ? adapter.getItemCount(): 0));
		showContentOrEmpty(false,adapter != null ? adapter.getItemCount(): 0);
		swipeRefresh.setRefreshing(false);

		// The warning shows only when all three hold: the backup path is not internal, the
		// hide-warning preference is unset, and the SDK is not KitKat. INVISIBLE keeps the view's
		// layout space.
		if (!BackupPrefs.getInstance(activity).isInternalBackupPath(activity) && !BackupPrefs
				.getInstance(activity).shouldHideWarning() && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
			warningView.setVisibility(View.VISIBLE);
		} else warningView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The first call builds the adapter with this fragment as both listeners, turns off
	 * per-package icons and sets the layout manager. Later calls only replace the items, and both
	 * paths attach the adapter.
	 */
	private void ensureAdapter() {
		if (this.adapter == null) {
			this.adapter = new AppListAdapter(this.activity, this, getItemLayout(), this);
			this.adapter.setItems(AppBackup.getBackupApps());
		    this.adapter.setIconByPackage(false);
			setLayoutManager(createLayoutManager());
		} else {
			this.adapter.setItems(AppBackup.getBackupApps());
		}
		this.attachAdapter(this.adapter);
	}

	/**
	 * Requires a non-null adapter.
	 */
	public final void applySortOrder() {
		this.adapter.sortApps(this.getComparator());
	}

	/**
	 * Setting the adapter again makes the list rebind, so the new accent tint reaches visible
	 * rows. If the adapter is null, the list gets a null adapter.
	 */
	@Override
	protected final void onColorChanged() {
		this.updateActionMode();
		if (this.adapter != null) {
			this.adapter.setCheckedTint(ThemeManager.getInstance().getAccentColor());
		}
		this.recyclerView.setAdapter(this.adapter);
		refreshData();
	}

	@Override
    protected void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        super.onContentViewCreated(contentView, savedInstanceState);
		warningView = contentView.findViewById(R.id.warning);
		warningView.setOnClickListener(this);
		this.showRestoreLabel();
	}

	@Override
	protected final void onActivityAttached(AppCompatActivity activity) {
		super.onActivityAttached(activity);
		if (backupReceiver == null) {
			backupReceiver = new BackupReceiver();
		}

		IntentFilter intentFilter = new IntentFilter(".BACKUP");

		this.activity.registerReceiver(backupReceiver, intentFilter);

		((MainActivity) activity).initAppLoader();
	}

	@Override
	protected final void releaseViews() {
		super.releaseViews();


		if (backupReceiver != null) {
			activity.unregisterReceiver(backupReceiver);
		}
	}


	/**
	 * Every matching item is updated; there is no break after the first.
	 */
	@Override
	protected final void onPackageRemoved(String pkgName) {
		if (adapter != null) {
			if (pkgName == null || pkgName.equalsIgnoreCase("") || adapter.items == null) {
				return;
			}
			for (int i = 0; i < adapter.items.size(); i++) {
				// Names are compared with getPackageName, ignoring case. Every backup of the removed
				// package is updated, whatever its version.
				if (adapter.items.get(i).getPackageName().equalsIgnoreCase(pkgName)) {
					adapter.items.get(i).setSelected(false);
					adapter.items.get(i).setBackup(false);
					adapter.notifyItemChanged(i);
				}
			}
		}
	}

	/**
	 * Selection is flipped at once, but the row refresh is posted to the Handler's looper, so it
	 * runs after super.onItemClick returns.
	 */
	@Override
	public final void onItemClick(View view, final int position) {
		if (this.recyclerView.getAdapter() == null || this.adapter == null) {
			return;
		}
		AppInfo info = adapter.getItem(position);
		// The selection mark is the per-item mark: each click flips it, and
		// startActionMode and deleteSelected act on items where it is set.
		info.setSelected(!info.isSelected());
		new Handler().post(new Runnable() {
			@Override
			public final void run() {
				RestoreListFragment.this.adapter.notifyItemChanged(position);
			}
		});
		super.onItemClick(view, position);

	}


	/**
	 * Unlike removal, this stops at the first match. Example: with two backups of one package,
	 * only the first in the current sort order is marked as backed up and unselected.
	 */
	@Override
	protected final void onPackageAdded(String pkgName) {
		if (adapter != null) {
			if (pkgName == null || pkgName.equalsIgnoreCase("") || adapter.items == null) {
				return;
			}
			for (int i = 0; i < adapter.items.size(); i++) {
				if (adapter.items.get(i).getPackageName().equalsIgnoreCase(pkgName)) {
					if (!adapter.items.get(i).isBackup()) {
						adapter.items.get(i).setBackup(true);
					}
					adapter.items.get(i).setSelected(false);
					adapter.notifyItemChanged(i);

					break;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.warning) {
			BackupDialogs.showNoSdcardDialog(activity);
		}
		super.onClick(view);
	}


	/**
	 * Each selected item is passed to installApk in list order; selections are left as they are.
	 */
	@Override
	protected final void processSelectedApps() {
		for (AppInfo info : adapter.items) {
			if (info.isSelected()) {
				AppActions.installApk(activity, info);
			}
		}
	}

	/**
	 * Only the POSITIVE button acts; any other choice leaves the action mode open.
	 */
	@Override
	protected final void deleteSelected() {
		BackupDialogs.confirmDeleteBackup(this.activity, new BackupDialogs.BackupCallback() {
			@Override
			public final void onResult(DialogAction which) {
				switch (which) {
					case POSITIVE:
						if (adapter == null) {
							finishActionMode();
						} else {
							new BackgroundTask() {
								@Override
								protected final void onPostExecute(Object o) {
									super.onPostExecute((Void) o);
									if (!isCancelled()) {
										// entries is replaced by items only when a separate
										// entries list already exists.
										if (adapter.entries != null) {
											adapter.entries = adapter.items;
										}
										adapter.notifyDataSetChanged();
										finishActionMode();
									}
								}

								@Override
								protected final void onProgressUpdate(Object[] values) {
									// Each published item is removed from the adapter and
									// announced with a ".FILE_DELETE" broadcast.
									AppInfo[] appItems = (AppInfo[]) values;
									adapter.removeItem(appItems[0]);
									Intent intent = new Intent(".FILE_DELETE");
									intent.putExtra("pkgname", appItems[0].getPackageName());
									activity.sendBroadcast(intent);

								}

								@Override
								protected final Object runInBackground() {
									// The walk runs from the last index down, so an item removed
									// by an earlier progress update sits above every index still
									// to be read.
									for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
										AppInfo appInfo = adapter.getItem(i);

										// Only items whose file was deleted are published; the
										// rest stay listed and selected.
										if (appInfo.isSelected() && deleteItemFile(appInfo)) {
											publishProgress(new AppInfo[]{
													appInfo
											});
										}
									}
									return null;
								}
							}.executeParallel(new Void[0]);
						}
				}
			}
		});
	}

	/**
	 * Returns true only when a delete succeeded. The document tree is used when tree URIs are
	 * supported, a backup URI is stored and the file is not writable. The lookup is by file name
	 * in the tree's top level only, so a file elsewhere yields false. Otherwise a missing file
	 * also yields false.
	 */
	protected final boolean deleteItemFile(AppInfo appInfo) {
		File path = new File(appInfo.getPath());
		if (Compat.supportsTreeUri()) {
			// Files that cannot be written directly are deleted through the granted document tree
			if (BackupPrefs.getInstance(activity).getBackupUri(activity) != null && !path.canWrite()) {
				Uri backupUri = BackupPrefs.getInstance(activity).getBackupUri(activity);
				DocumentFile dirFile = DocumentFile.fromTreeUri(activity, backupUri);
				DocumentFile targetFile = dirFile.findFile(path.getName());
				Log.e("path", appInfo.getPath());
				if (targetFile != null && targetFile.exists()) {
					boolean deleted = targetFile.delete();
					Log.e("path", String.valueOf(deleted));
					return deleted;
				}
				return false;
			}
		}
		Log.e("path", appInfo.getPath());
		if (path.exists()) {
			boolean deleted = path.delete();
			Log.e("path", String.valueOf(deleted));
			return deleted;
		}


		return false;
	}

	/**
	 * Clears the list and shows the spinner before returning to the main screen. onRefreshApps
	 * later reloads the list and stops the spinner.
	 */
	@Override
	protected final void loadApps() {
		if (this.adapter != null) {
			this.adapter.clearItems();
		}
		this.showContent(true);
		this.swipeRefresh.setRefreshing(true);
		this.returnToMain();
	}

	@Override
	public final void onOptionClick(View view, final AppInfo appInfo) {
		// Each option uses its string resource id as both item id and title, with order 0 to 4.
		// The click handler always returns false.
		PopupMenu popupMenu = new PopupMenu(activity, view);
		Menu menu = popupMenu.getMenu();

		menu.add(0, R.string.install, 0, R.string.install);
		menu.add(0, R.string.delete, 1, R.string.delete);
		menu.add(0, R.string.shareapp, 2, R.string.shareapp);
		menu.add(0, R.string.sharelink, 3, R.string.sharelink);
		menu.add(0, R.string.search, 4, R.string.search);

		popupMenu.show();
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public final boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.string.delete:
						File path = new File(appInfo.getPath());
						if (Compat.supportsTreeUri()) {
							if (BackupPrefs.getInstance(activity).getBackupUri(activity) != null && !path.canWrite()) {
								Uri backupUri = BackupPrefs.getInstance(activity).getBackupUri(activity);
								DocumentFile dirFile = DocumentFile.fromTreeUri(activity, backupUri);
								DocumentFile targetFile = dirFile.findFile(path.getName());
								Log.e("path", appInfo.getPath());
								if (targetFile != null && targetFile.exists()) {
									boolean deleted = targetFile.delete();
									Log.e("path", String.valueOf(deleted));
									if (deleted) {
										Intent intent = new Intent(".FILE_DELETE");
										intent.putExtra("pkgname", appInfo.getPackageName());
										activity
										.sendBroadcast(intent);

										adapter.removeItem(appInfo);
									}

								}
								break;
							}
						}


						// Reached when the tree route is not taken. A failed delete leaves the
						// item listed and sends nothing.
						if (path.delete()) {
							Intent intent = new Intent(".FILE_DELETE");
							intent.putExtra("pkgname", appInfo.getPackageName());
							activity
							.sendBroadcast(intent);

							adapter.removeItem(appInfo);
						}

						break;
					case R.string.install:
						AppActions.installApk(activity, appInfo);
						break;
					case R.string.sharelink:
						Context context = activity;

						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						String shareBody = String.format("Name : %s", appInfo.getPackageName())
						+ "\n" + String.format("Link : market://details?id=%s", appInfo.getPackageName());
						sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
						context.startActivity(Intent.createChooser(sharingIntent, context
								.getResources().getString(R.string.chooser_title)));
						break;
					case R.string.shareapp:
						AppActions.shareApk(activity, appInfo);
						break;
					case R.string.search:
						AppActions.openInPlayStore(activity, appInfo.getPackageName());
						break;

				}

				return false;
			}
		});

	}


	@Override
	protected final String getSortPrefKey() {
		return "sortby2";
	}

	/**
	 * Handles only the ".BACKUP" action and ignores intents without an action.
	 */
	private final class BackupReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				switch (action) {

					case ".BACKUP":
						List<AppInfo> movedApps = AppBackup.getMovedApps();
						if (RestoreListFragment.this.adapter == null) {
							RestoreListFragment.this.ensureAdapter();
						}
						// Moved apps are appended at the end, then re-sorted. Example: with 10
						// items and 2 moved, insertStart is 10 and rows 10 and 11 are announced.
						if (movedApps != null && movedApps.size() > 0) {
							if (adapter.items == null) {
								adapter.items = new ArrayList<>(movedApps.size());
							}
							int insertStart = adapter.items.size();
							adapter.items.addAll(movedApps);
							adapter.notifyItemRangeInserted(insertStart, movedApps.size());
						}
						applySortOrder();
						refreshData();
						// Clearing the moved list keeps the next broadcast from appending the same
						// apps twice.
						AppBackup.clearMovedApps();
						break;
				}
			}
		}
	}
}
