/*
 * Shows the permission-denied toast on the fragment's activity; BackupTask posts it to the main
 * looper when a SecurityException stops a document-tree copy.
 */
package us.lanlelin.applist;

import us.renmeto.appbackup.R;
import us.renmeto.util.ToastUtils;

final class BackupPermissionRunnable implements Runnable {
	private final BackupListFragment fragment;

	BackupPermissionRunnable(BackupListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		ToastUtils.showToast(fragment.activity, R.string.error_permission_denied);
	}
}
