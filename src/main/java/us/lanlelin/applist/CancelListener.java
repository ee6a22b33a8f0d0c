/*
 * Handles the answer to the backup-failed dialog: a negative answer reloads the fragment's app
 * list through loadApps, and any other answer does nothing.
 */
package us.lanlelin.applist;

import com.afollestad.materialdialogs.DialogAction;

import us.lanlelin.utils.BackupDialogs;

final class CancelListener implements BackupDialogs.BackupCallback {

	final BackupListFragment fragment;

	CancelListener(BackupListFragment fragmentBackup) {
		this.fragment = fragmentBackup;
	}

	@Override
	public final void onResult(DialogAction which) {
		switch (which) {
			case NEGATIVE:
				fragment.loadApps();
				break;
			default:
				break;
		}
	}
}
