package us.renmeto.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.List;

import us.renmeto.model.AppInfo;

/**
 * <code>InstalledAppsObserver</code> receives application change broadcasts and notifies
 * its loader about them.
 */
public class InstalledAppsObserver extends BroadcastReceiver {
	/**
	 * Tag is "ADP_InstalledAppsObserver", sharing the "ADP_" prefix used by AppListLoader.
	 */
	private static final String LOG_TAG = "ADP_" + InstalledAppsObserver.class.getSimpleName();
	// The loader to notify.
	private AppListLoader<List<AppInfo>> loader;

	/**
	 * Registers itself on the loader's context; the loader unregisters it when reset.
	 */
	public InstalledAppsObserver(AppListLoader<List<AppInfo>> loader) {
		this.loader = loader;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		loader.getContext().registerReceiver(this, filter);
	}

	/**
	 * Any broadcast routed here reaches the loader; the intent's action and data are never
	 * examined.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOG_TAG, "+++ The observer has detected an application change! Notifying Loader... +++");
		loader.onContentChanged();
	}
}
