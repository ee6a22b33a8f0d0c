/*
 * Lists installed apps as selectable rows, copies the APKs of the marked rows to a backup folder
 * or a Storage Access Framework tree on a background task, and can move APKs found in an external
 * restore folder to the current backup root. onRefreshApps builds or refills the adapter, sorts
 * it, then decides whether to show the storage warning and whether to offer the move dialog. The
 * adapter is shared by the click handlers, the package add and remove hooks, the delete receiver
 * and both tasks. BackupTask reads rows from a worker thread and sends row refreshes back through
 * its progress callback. The delete receiver is registered when an activity attaches and
 * unregistered in releaseViews.
 */
package us.lanlelin.applist;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import us.lanlelin.list.AppListAdapter;
import us.lanlelin.utils.AppBackup;
import us.lanlelin.utils.BackupDialogs;
import us.lanlelin.utils.BackupPrefs;
import us.renmeto.appbackup.R;
import us.renmeto.dialog.AppClickListener;
import us.renmeto.image.Compat;
import us.renmeto.model.AppInfo;
import us.renmeto.util.ActivityUtils;
import us.renmeto.util.AppActions;
import us.renmeto.util.DialogHelper;
import us.renmeto.util.ThemeManager;

/**
 * Backup list screen. Tapping a row toggles the app's selection mark, and BackupTask saves
 * exactly the rows where that mark is set.
 */
public class BackupListFragment extends ButtonBarListFragment implements AppClickListener {

	/**
	 * Created with the fragment and created again in onActivityAttached if it is null, so an
	 * attach always has a receiver to register.
	 */
	private FileDeleteReceiver fileDeleteReceiver = new FileDeleteReceiver();
	/**
	 * Bound in onContentViewCreated; onRefreshApps sets its visibility, so a refresh has to come
	 * after the content view exists.
	 */
	private TextView warningView;

	@Override
	public void onResume() {
		refreshStoragePath();
		super.onResume();
	}

	/**
	 * The instance returned by getInstance is discarded; only the static path lookup feeds
	 * updateStorageInfo, which runs on resume, refresh, colour change, package add and the end of
	 * each task.
	 */
	private void refreshStoragePath() {
		BackupPrefs.getInstance(activity);
		updateStorageInfo(BackupPrefs.getBackupPath(activity));
	}

	/**
	 * Rebuilds and sorts the rows on the calling thread, leaves the loading state and stops the
	 * swipe spinner, then decides the warning and the move offer.
	 */
	@Override
	protected final void onRefreshApps() {
		initAdapter();
		applySortOrder();

		updateActionMode();
		refreshStoragePath();
		Log.e("call", "backup called " + (adapter != null ? adapter.getItemCount() : 0));
		showContent(false);
		swipeRefresh.setRefreshing(false);
		BackupPrefs.getInstance(activity);
		// The warning shows only when the backup path is not internal, the warning is not hidden,
		// and the device is not on KitKat; otherwise INVISIBLE keeps its layout space. Example: an
		// external path with the warning not hidden gives VISIBLE on API 21 and INVISIBLE on API
		// 19.
		if ((!(BackupPrefs.isInternalBackupPath(activity) || BackupPrefs.getInstance(activity).shouldHideWarning())) && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT)
			warningView.setVisibility(View.VISIBLE);
		else
			warningView.setVisibility(View.INVISIBLE);

		// Moving apps if required
		boolean suggest = BackupPrefs.getInstance(activity).shouldSuggest();
		// The move offer needs all three: AppBackup.moveRequired set, the suggestion preference
		// on, and restore moves not disabled by Compat.
		if (AppBackup.moveRequired && suggest && !Compat.isRestoreMoveDisabled()) {
			String path = Environment.getExternalStorageDirectory() + "/Appbackup_restore";
			// The case-insensitive comparison skips the offer when the backup root's restore
			// folder is this same external folder, since the move would copy files onto
			// themselves.
			if (!(AppBackup.backupRoot + "/Appbackup_restore").equalsIgnoreCase(path)) {
				File restorePath = new File(path);
				if (restorePath.exists() && restorePath.isDirectory()) {
					File[] backups = restorePath.listFiles();
					// An empty folder, or a null listing, ends the refresh here without a dialog.
					if (backups == null || backups.length == 0)
						return;
					// A positive answer starts RestoreTask through RestoreConfirmListener.
					BackupDialogs.showMoveAppsDialog(activity, path, new RestoreConfirmListener(this, path));
				}
			}
		}
	}

	/**
	 * The first call creates the adapter, passing this fragment in two places, and sets the layout
	 * manager only then; later calls only swap in a fresh installed-app list. Either way the
	 * adapter is attached again.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new AppListAdapter(activity, this, getItemLayout(), this);
			adapter.setItems(AppBackup.getInstalledApps());
			adapter.setIconByPackage(true);
			setLayoutManager(createLayoutManager());
		} else
			adapter.setItems(AppBackup.getInstalledApps());

		attachAdapter(adapter);
	}

	/**
	 * Sorts with the base class comparator; callers here ensure the adapter exists first.
	 */
	private void applySortOrder() {
		adapter.sortApps(getComparator());
	}

	@Override
	protected final void onColorChanged() {
		updateActionMode();
		if (adapter != null)
			adapter.setCheckedTint(ThemeManager.getInstance().getAccentColor());
		// Setting the adapter again makes the RecyclerView rebind every visible row, so the new
		// tint shows at once.
		recyclerView.setAdapter(adapter);
		refreshStoragePath();
	}

	@Override
	protected void onContentViewCreated(View view, Bundle savedInstanceState) {
		super.onContentViewCreated(view, savedInstanceState);
		warningView = view.findViewById(R.id.warning);
		warningView.setOnClickListener(this);
	}

	@Override
	protected final void onActivityAttached(AppCompatActivity activity) {
		super.onActivityAttached(activity);
		if (fileDeleteReceiver == null)
			fileDeleteReceiver = new FileDeleteReceiver();

		// Each attach registers the receiver again and releaseViews is its only unregister call,
		// so the two must stay paired.
		IntentFilter filter = new IntentFilter(".FILE_DELETE");
		this.activity.registerReceiver(fileDeleteReceiver, filter);
	}

	@Override
	protected final void releaseViews() {
		super.releaseViews();
		if (fileDeleteReceiver != null)
			activity.unregisterReceiver(fileDeleteReceiver);
	}

	@Override
	protected final void onPackageRemoved(String packageName) {
		if (adapter == null)
			return;

		if (adapter.items == null)
			return;

		for (int i = 0; i < adapter.items.size(); i++) {
			// Rows are matched on getPackageName ignoring case, and only the first match is removed.
			if (adapter.items.get(i).getPackageName().equalsIgnoreCase(packageName)) {
				// Removing and then notifying the same index lets the adapter update just that
				// row; the break ends the loop before any index after the removed row is visited.
				adapter.items.remove(i);

				adapter.notifyItemRemoved(i);
				break;
			}
		}
	}

	@Override
	public final void onItemClick(View view, final int position) {
		if (recyclerView.getAdapter() == null || adapter == null)
			return;

		final AppInfo app = adapter.getItem(position);

		// The mark is flipped on the AppInfo itself, which is what BackupTask later reads.
		app.setSelected(!app.isSelected());

		// new Handler() binds to the calling thread's looper, the UI thread for a click, so the
		// rebind runs on a later message pass, after super.onItemClick has returned.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyItemChanged(position);
			}
		});

		super.onItemClick(view, position);
	}

	@Override
	protected final void onPackageAdded(String packageName) {
		AppInfo app = AppBackup.loadAppInfo(activity, packageName);
		if (adapter == null)
			initAdapter();
		// A null item list is replaced by an empty one so the add below has a list to append to.
		if (adapter.items == null)
			adapter.items = new ArrayList<AppInfo>();
		// The row is appended and announced at the last index; applySortOrder then moves it into
		// sorted order.
		if (adapter.items.add(app))
			adapter.notifyItemInserted(adapter.items.size() - 1);

		refreshStoragePath();
		applySortOrder();
	}

	/**
	 * Clears the backup flag on the row whose package name matches the "pkgname" extra.
	 */
	private final class FileDeleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String packageName = "";
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey("pkgname"))
				packageName = extras.getString("pkgname");
			if (action == null)
				return;

			if (action.equals(".FILE_DELETE")) {
				System.out.println("delete intent received");

				if (adapter == null)
					return;

				if (adapter.items == null)
					return;

				// Matching ignores case and stops at the first hit; the row stays in the list and
				// only its backup flag and view change.
				for (int i = 0; i < adapter.items.size(); i++) {
					if (adapter.items.get(i).getPackageName().equalsIgnoreCase(packageName)) {
						adapter.items.get(i).setBackup(false);

						adapter.notifyItemChanged(i);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// A tap on the warning opens the no-sdcard dialog, and every click, that one included,
		// still reaches the base handler.
		if (view.getId() == R.id.warning)
			BackupDialogs.showNoSdcardDialog(activity);

		super.onClick(view);
	}

	/**
	 * Takes no arguments: onPreExecute shows the progress dialog on the UI thread, backupApps
	 * copies on a worker thread, onProgressUpdate moves the bar and rebinds the processed row, and
	 * onPostExecute reports failures. failures and failCount are reset at the start of each run
	 * and read only after it ends.
	 */
	private final class BackupTask extends AsyncTask<AppInfo, Integer, Void> {
		private String failures;
		private int failCount;
		private MaterialDialog progressDialog;

		@Override
		protected final Void doInBackground(AppInfo... params) {
			return backupApps();
		}

		@Override
		protected final void onProgressUpdate(Integer... values) {
			// values[0] is the percentage and values[1] the index of the row just processed, both
			// published by backupApps.
			progressDialog.setProgress(values[0]);
			if (adapter != null)
				adapter.notifyItemChanged(values[1]);
		}

		@Override
		protected final void onPreExecute() {
			progressDialog = DialogHelper.createWaitDialog(activity, R.string.saving_apps);
			progressDialog.show();
		}

		private Void backupApps() {
			failures = "";

			File apk;
			failCount = 0;
			if (adapter == null)
				return null;

			int count = adapter.getItemCount();
			if (count == 0)
				return null;
			AppInfo app;

			BackupPrefs.getInstance(activity);
			String backupPath = BackupPrefs.getBackupPath(activity);
			// With no stored path, the backup goes to the external storage root.
			if (backupPath == null)
				backupPath = Environment.getExternalStorageDirectory().toString();
			BackupPrefs.getInstance(activity);
			Uri uri = BackupPrefs.getBackupUri(activity);
			for (int i = 0; i < count; i++) {
				app = adapter.getItem(i);
				if (app.isSelected()) {
					apk = new File(app.getPath());
					// The package and version are joined by a space: package com.example.notes at
					// version 2.1 gives "com.example.notes 2.1.apk", so a repeat backup of the
					// same version uses the same name.
					String newName = String.format("%s %s.apk", app.getPackageName(), app.getVersionName());
					// The document tree is used only when the platform supports it, a tree URI is
					// stored, and the plain backup path cannot be written; otherwise the direct
					// file copy runs.
					if (Compat.supportsDocumentTree() && uri != null && !new File(backupPath).canWrite()) {
						// Storage Access Framework backup
						try {
							DocumentFile root = DocumentFile.fromTreeUri(activity, uri);
							DocumentFile apkFile;

							// An existing document with the same name is reopened for writing
							// instead of a second one being created.
							apkFile = root.findFile(newName);

							if (apkFile == null)
								apkFile = root.createFile(AppActions.APK_TYPE, newName);
							final ParcelFileDescriptor outDescriptor = activity.getContentResolver().openFileDescriptor(apkFile.getUri(), "w");
							Log.e("new", "app saved as " + app.getPackageName());
							final FileInputStream inputStream = new FileInputStream(apk);
							final FileOutputStream outputStream = new FileOutputStream(outDescriptor.getFileDescriptor());

							// The source channel is copied into the output starting at offset 0,
							// with the length taken from the source file's size.
							outputStream.getChannel().transferFrom(inputStream.getChannel(), 0, inputStream.getChannel().size());
							inputStream.close();
							outputStream.close();
							outDescriptor.close();
							// queueForMove is reached only when the copy and all closes finish
							// without an exception.
							AppBackup.queueForMove(app, activity);
						} catch (NullPointerException | IOException e) {
							e.printStackTrace();
							failures += String.format("%s v%s", app.getPackageName(), app.getVersionName());
							failures += "\n";
							failCount++;
						} catch (SecurityException e) {
							e.printStackTrace();
							// Report the missing permission
							new Handler(Looper.getMainLooper()).post(new BackupPermissionRunnable(BackupListFragment.this));
						}
					} else {
						System.out.println(backupPath);
						File backupFile = new File(backupPath);
						backupFile = new File(backupFile, newName);
						try {
							File parent = backupFile.getParentFile();
							// A missing backup folder is created first; if mkdirs fails, the
							// thrown IOException counts as a failure for this app.
							if (parent != null && (!parent.exists() && !parent.mkdirs())) {
								throw new IOException("Cannot create dir " + parent.getAbsolutePath());
							}

							Log.e("new", "app saved as " + app.getPackageName());
							final FileInputStream inputStream = new FileInputStream(apk);
							final FileOutputStream outputStream = new FileOutputStream(backupFile);

							outputStream.getChannel().transferFrom(inputStream.getChannel(), 0, inputStream.getChannel().size());
							inputStream.close();
							outputStream.close();
							AppBackup.queueForMove(app, activity);
						} catch (NullPointerException | IOException e) {
							e.printStackTrace();
							failures += String.format("%s v%s", app.getPackageName(), app.getVersionName());
							failures += "\n";
							failCount++;
						}
					}
				}
				// Progress is published for every row, marked or not; with 4 rows it reads 0, 25,
				// 50, 75 as i runs from 0 to count - 1.
				publishProgress(i * 100 / count, i);
			}
			// The .BACKUP broadcast with an empty pkgname extra goes out after the loop whether or
			// not any copy failed.
			Intent intent = new Intent(".BACKUP");
			intent.putExtra("pkgname", "");
			activity.sendBroadcast(intent);
			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
			refreshStoragePath();
			// Dismiss is tried only while the dialog is showing; an IllegalArgumentException from
			// it is logged so the failure report below still runs.
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			// The failure dialog lists the collected lines, and its negative answer reloads the
			// list through CancelListener.
			if (failCount > 0)
				BackupDialogs.showBackupFailedDialog(activity, failures, new CancelListener(BackupListFragment.this));
		}
	}

	/**
	 * Moves APK files from the external Appbackup_restore folder into the same-named folder under
	 * AppBackup.backupRoot, deleting each source after its copy, and reloads the list when nothing
	 * failed.
	 */
	public final class RestoreTask extends AsyncTask<AppInfo, Integer, Void> {
		private String failures;
		private int failCount;
		private MaterialDialog progressDialog;

		@Override
		protected final Void doInBackground(AppInfo... params) {
			return restoreApps();
		}

		@Override
		protected final void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected final void onPreExecute() {
			progressDialog = DialogHelper.createWaitDialog(activity, R.string.moving_apps);
			progressDialog.show();
		}

		private Void restoreApps() {
			if (adapter == null)
				return null;

			failures = "";
			failCount = 0;
			File file;

			String rootPath = Environment.getExternalStorageDirectory() + "/Appbackup_restore";

			File root = new File(rootPath);
			if (!root.exists())
				return null;
			File[] files = root.listFiles();
			if (files == null)
				return null;
			int progress = 0;
			for (File old : Arrays.asList(files)) {
				// Subfolders are skipped without advancing the progress count.
				if (old.isDirectory())
					continue;
				// Any name that contains ".apk" after lowercasing qualifies, so "App.APK" and
				// "a.apk.old" both match.
				if (old.getName().toLowerCase().contains(".apk")) {
					String fileName = old.getName();
					String outputPath = AppBackup.backupRoot + "/Appbackup_restore";
					file = new File(outputPath);
					file = new File(file, fileName);
					try {
						File parent = file.getParentFile();
						if (parent != null && (!parent.exists() && !parent.mkdirs())) {
							throw new IOException("Cannot create dir " + parent.getAbsolutePath());
						}
						final FileInputStream inputStream = new FileInputStream(old);
						final FileOutputStream outputStream = new FileOutputStream(file);

						outputStream.getChannel().transferFrom(inputStream.getChannel(), 0, inputStream.getChannel().size());
						inputStream.close();
						outputStream.close();
						old.delete();
					} catch (NullPointerException | IOException e) {
						e.printStackTrace();
						// Failures are listed by file name only, one per line.
						failures += old.getName();
						failures += "\n";
						failCount++;
					} catch (SecurityException e) {
						e.printStackTrace();
						// Report the missing permission
						new Handler(Looper.getMainLooper()).post(new RestorePermissionRunnable(BackupListFragment.this));
					}
				}
				// With four files and no subfolders, the bar reads 25, 50, 75 and then 100.
				progress++;
				// The percentage is taken against the entries listed in the folder.
				publishProgress(progress * 100 / files.length);
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
			refreshStoragePath();
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			// On any failure the error dialog shows and the current rows are only rebound; a run
			// with no failures calls loadApps, which clears the list and starts a fresh load.
			if (failCount > 0) {
				BackupDialogs.showMoveErrorDialog(activity, failures);

				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
				loadApps();
		}
	}

	@Override
	protected final void processSelectedApps() {
		// THREAD_POOL_EXECUTOR lets the backup run beside other AsyncTasks instead of waiting
		// behind them on the default serial executor; execute() is the fallback where Compat
		// reports that unavailable.
		if (Compat.canExecuteOnExecutor())
			new BackupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new BackupTask().execute();
	}

	@Override
	protected final void loadApps() {
		// Empties the current rows and switches to the loading state with the spinner on before
		// returnToMain.
		if (adapter != null)
			adapter.clearItems();

		showContent(true);
		swipeRefresh.setRefreshing(true);
		returnToMain();
	}

	@Override
	public final void onOptionClick(View v, final AppInfo appItem) {
		PopupMenu popupMenu = new PopupMenu(activity, v);
		Menu menu = popupMenu.getMenu();
		// The item ids are the string resource ids themselves, which the switch below matches; the
		// order values put launch first, view and uninstall next, then share and details.
		menu.add(0, R.string.launch, Menu.NONE, R.string.launch);
		menu.add(0, R.string.view, Menu.FIRST, R.string.view);
		menu.add(0, R.string.uninstall, Menu.FIRST, R.string.uninstall);
		menu.add(0, R.string.share, 2, R.string.share);
		menu.add(0, R.string.details, 3, R.string.details);
		popupMenu.show();
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.string.launch: {
						// With no launch intent for the package, an intent whose action is the
						// package name is tried; an ActivityNotFoundException from either start
						// shows the launchFailed toast.
						Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(appItem.getPackageName());
						try {
							if (launchIntent != null)
								ActivityUtils.startActivity(activity, launchIntent);
							else
								ActivityUtils.startActivity(activity, new Intent(appItem.getPackageName()));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(activity, R.string.launchFailed, Toast.LENGTH_SHORT).show();
						}
						break;
					}
					case R.string.view:
						AppActions.openInPlayStore(activity, appItem.getPackageName());
						break;
					case R.string.uninstall:
						AppActions.uninstallApp(activity, appItem.getPackageName());
						break;
					case R.string.share:
						AppActions.shareApk(activity, appItem);
						break;
					case R.string.details: {
						String packageName = appItem.getPackageName();
						int sdk = Build.VERSION.SDK_INT;
						Intent intent = new Intent();
						// From Gingerbread on, the settings details action with a package: URI
						// opens the screen directly.
						if (sdk >= Build.VERSION_CODES.GINGERBREAD) {
							ActivityUtils.startActivity(activity,
									new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + packageName)));
							break;
						}
						// Older platforms open the settings screen through its class name
						String extraName = sdk == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName";
						intent.setAction("android.intent.action.VIEW");
						intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
						intent.putExtra(extraName, packageName);
						ActivityUtils.startActivity(activity, intent);
						break;
					}
				}
				// Returning false reports the menu click as not consumed.
				return false;
			}
		});
	}

	@Override
	protected final String getSortPrefKey() {
		// Key under which this list's sort choice is looked up.
		return "sortby1";
	}
}
