/*
 * Keeps the app's settings in two stores. A singleton wraps the default shared preferences and
 * answers the theme-style getters, the layout type and the list options. Static helpers read and
 * write the backup location, the external path and a document-tree URI in a separate "backup"
 * preferences file. When no backup path has been saved, getBackupPath falls back to a folder under
 * either a root held by AppBackup or the external storage directory, and isInternalBackupPath
 * builds on that result.
 */
package us.lanlelin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

import us.renmeto.util.ThemePreferences;

public final class BackupPrefs extends ThemePreferences {

	private static final Boolean	unusedDefaultFlagK			= false;
	private static final Boolean	unusedDefaultFlagL			= true;
	private static final Boolean	unusedDefaultFlagO			= true;
	private static final Boolean	unusedDefaultFlagP			= true;
	protected final String			backupFolderName			= "Appbackup_restore";
	protected final String			prefsFileName				= "backup";
	protected final String			newBackupPathKey			= "new_backup";
	protected final String			externalPathKey				= "external";
	protected final String			newBackupUriKey				= "new_backup_uri";
	private static BackupPrefs		instance					= null;
	private static final Boolean	SHOW_SYSTEM_APPS_DEFAULT	= false;
	private SharedPreferences		prefs						= null;
	private static final Boolean	ACTIONMODE_CLICK_DEFAULT	= false;
	private static final Boolean	SUGGEST_DEFAULT				= false;

	private static final Boolean	HIDE_WARNING_DEFAULT		= false;

	private BackupPrefs(final Context con) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(con);
	}

	/**
	 * Builds the instance on the first call from the given context; every later call returns that
	 * same object, whatever context it passes.
	 */
	public static BackupPrefs getInstance(final Context con) {
		if (BackupPrefs.instance == null) BackupPrefs.instance = new BackupPrefs(con);
		return BackupPrefs.instance;
	}

	/**
	 * A value saved under "new_backup" wins; otherwise the default depends on
	 * AppBackup.moveRequired. With the flag set, a root of /mnt/x and a root of /mnt/x/ both give
	 * /mnt/x/Appbackup_restore, because a separator is added only when the root lacks one. Without
	 * the flag, the folder sits directly under external storage.
	 */
	public static String getBackupPath(final Context con) {
		final SharedPreferences prefs = con.getSharedPreferences("backup", 0);
		final String backuppath;
		if (AppBackup.moveRequired) backuppath = AppBackup.backupRoot.endsWith(File.separator) ? AppBackup.backupRoot
				+ "Appbackup_restore" : AppBackup.backupRoot + File.separator + "Appbackup_restore";
		else backuppath = Environment.getExternalStorageDirectory() + File.separator + "Appbackup_restore";
		return prefs.getString("new_backup", backuppath);
	}

	/**
	 * Returns null when no external path has been saved.
	 */
	public static String getExternalPath(final Context con) {
		return con.getSharedPreferences("backup", 0).getString("external", null);
	}

	/**
	 * A missing layout_type counts as "0", the default layout; setLayoutType writes the same key.
	 */
	public final boolean isDefaultLayout() {
		return this.prefs.getString("layout_type", "0").equals("0");
	}

	/**
	 * The URI is stored in its string form and parsed back here; null means none was saved, or
	 * clearBackupUri removed it.
	 */
	public static Uri getBackupUri(final Context con) {
		final SharedPreferences prefs = con.getSharedPreferences("backup", 0);
		final String uri = prefs.getString("new_backup_uri", null);
		return uri == null ? null : Uri.parse(uri);
	}

	/**
	 * commit writes synchronously, so a getBackupPath call right after this sees the new path.
	 */
	public static void setBackupPath(final String path, final Context con) {
		final SharedPreferences prefs = con.getSharedPreferences("backup", 0);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("new_backup", path);
		editor.commit();
	}

	public static void setExternalPath(final String path, final Context con) {
		final SharedPreferences prefs = con.getSharedPreferences("backup", 0);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("external", path);
		editor.commit();
	}

	/**
	 * uri must be non-null, since its toString result is what gets stored.
	 */
	public static void setBackupUri(final Uri uri, final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("backup", 0);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("new_backup_uri", uri.toString());
		editor.commit();
	}

	public static void clearBackupUri(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("backup", 0);
		prefs.edit().remove("new_backup_uri").commit();
	}

	@Override
	public final SharedPreferences getPreferences() {
		return this.prefs;
	}

	@Override
	public final String getString(final String key, final String defaultValue) {
		// Each getter falls back to the caller's default when prefs is null, so callers get a
		// value rather than an exception.
		if (this.prefs == null) return defaultValue;
		return this.prefs.getString(key, defaultValue);
	}

	@Override
	public final boolean getBoolean(final String key, final Boolean defaultValue) {
		if (this.prefs == null) return defaultValue;
		return this.prefs.getBoolean(key, defaultValue);
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public final void putInt(final String key, final int value) {
		// When prefs is null the call does nothing; otherwise commit blocks until the value is
		// written.
		if (this.prefs == null) return;
		final SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	@Override
	public final int getInt(final String key, final int defaultValue) {
		if (this.prefs == null) return defaultValue;
		return this.prefs.getInt(key, defaultValue);
	}

	/**
	 * The four option getters read booleans from the default preferences, and each defaults to
	 * false when its key is absent.
	 */
	public final boolean shouldShowSystemApps() {
		return this.getBoolean("show_system_apps", BackupPrefs.SHOW_SYSTEM_APPS_DEFAULT);
	}

	public final boolean isActionModeOnClick() {
		return this.getBoolean("actionmode_click", BackupPrefs.ACTIONMODE_CLICK_DEFAULT);
	}

	public final boolean shouldHideWarning() {
		return this.getBoolean("hide_warning", BackupPrefs.HIDE_WARNING_DEFAULT);
	}

	public final boolean shouldSuggest() {
		return this.getBoolean("suggest", BackupPrefs.SUGGEST_DEFAULT);
	}

	/**
	 * True when the backup path does not contain the external storage directory as a substring,
	 * for example a saved path on another volume; the default folder under external storage yields
	 * false.
	 */
	public static boolean isInternalBackupPath(final Context context) {
		String backupPath = BackupPrefs.getBackupPath(context);
		return backupPath != null && !backupPath.contains(Environment.getExternalStorageDirectory().toString());
	}

	/**
	 * apply writes asynchronously but updates the in-memory values at once, so an isDefaultLayout
	 * call right after sees the new type.
	 */
	public final void setLayoutType(String type) {
		this.prefs.edit().putString("layout_type", type).apply();
	}
}
