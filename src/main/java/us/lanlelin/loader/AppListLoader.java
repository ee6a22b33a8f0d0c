package us.lanlelin.loader;

import android.content.Context;

import java.util.List;

import us.lanlelin.utils.AppBackup;
import us.lanlelin.utils.BackupPrefs;
import us.renmeto.model.AppInfo;

/**
 * MainActivity's loader: finds the backup root, then loads the installed apps (system apps only
 * when "show_system_apps" is on) and, with them, the backups.
 */
public final class AppListLoader extends us.renmeto.loaders.AppListLoader<List<AppInfo>> {
    public AppListLoader(Context context, int id) {
        super(context);
    }

    @Override
    public List<AppInfo> loadInBackground() {
        Context context = getContext();
        AppBackup.setupBackupPath(context);
        return AppBackup.loadInstalledApps(BackupPrefs.getInstance(context).shouldShowSystemApps(), context);
    }
}
