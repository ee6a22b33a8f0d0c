/*
 * Starts a RestoreTask on the given fragment when the move-apps dialog is answered positively. It
 * uses the thread pool executor where Compat allows and plain execute otherwise, and other answers
 * do nothing. RestoreTask itself chooses the source and target folders.
 */
package us.lanlelin.applist;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.DialogAction;

import us.lanlelin.utils.AppBackup;
import us.lanlelin.utils.BackupDialogs;
import us.renmeto.image.Compat;

final class RestoreConfirmListener implements BackupDialogs.BackupCallback {

	final BackupListFragment fragment;
	private final String path;

	RestoreConfirmListener(BackupListFragment fragmentBackup, String path) {
		this.fragment = fragmentBackup;
		this.path = path;
	}

	@Override
	public final void onResult(DialogAction which) {
		switch (which) {
			case POSITIVE:
				new StringBuilder().append(AppBackup.backupRoot).append("/Appbackup_restore");
				if (Compat.canExecuteOnExecutor())
					fragment.new RestoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					fragment.new RestoreTask().execute();
				break;
			default:
				break;
		}
	}
}
