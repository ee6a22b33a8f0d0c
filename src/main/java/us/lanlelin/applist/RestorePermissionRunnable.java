/*
 * Shows the permission-denied toast on the fragment's activity; RestoreTask posts it to the main
 * looper when a SecurityException interrupts a file move.
 */
package us.lanlelin.applist;

import us.renmeto.appbackup.R;
import us.renmeto.util.ToastUtils;

final class RestorePermissionRunnable implements Runnable {
	private final BackupListFragment fragment;

	RestorePermissionRunnable(BackupListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		ToastUtils.showToast(fragment.activity, R.string.error_permission_denied);
	}
}
