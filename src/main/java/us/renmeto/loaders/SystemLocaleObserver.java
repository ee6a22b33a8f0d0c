package us.renmeto.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.List;

import us.renmeto.model.AppInfo;

/**
 * <code>SystemLocaleObserver</code> receives locale change broadcasts and notifies
 * its loader about them.
 */
public class SystemLocaleObserver extends BroadcastReceiver {
	/**
	 * Tag is "ADP_SystemLocaleObserver", sharing the "ADP_" prefix used by AppListLoader.
	 */
	private static final String LOG_TAG = "ADP_" + SystemLocaleObserver.class.getSimpleName();
	// The loader to notify.
	private AppListLoader<List<AppInfo>> loader;

	/**
	 * Registers itself on the loader's context; the loader unregisters it when reset.
	 */
	public SystemLocaleObserver(AppListLoader<List<AppInfo>> loader) {
		this.loader = loader;
		IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		loader.getContext().registerReceiver(this, filter);
	}

	/**
	 * Any broadcast routed here reaches the loader; the intent's action and data are never
	 * examined.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOG_TAG, "+++ The observer has detected a locale change! Notifying Loader... +++");
		loader.onContentChanged();
	}
}
