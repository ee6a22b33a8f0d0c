package us.renmeto.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

import us.renmeto.model.AppInfo;

/**
 * Loader of the list of installed apps. It holds an <code>InstalledAppsObserver</code> for
 * application changes and a <code>SystemLocaleObserver</code> for locale changes, and
 * unregisters them when it is reset.
 */
public abstract class AppListLoader<D> extends AsyncTaskLoader<List<AppInfo>> {

    /**
     * Perform alphabetical comparison of application entry objects.
     */
    private static final Comparator<AppInfo> labelComparator = new Comparator<AppInfo>() {
        // Fetched once for the default locale when the class loads, so later locale changes do not
        // alter the ordering.
        Collator collator = Collator.getInstance();
        public final int compare(AppInfo object_1, AppInfo object_2) {
            // Both labels must be non-null for the collator to compare them.
            return collator.compare(object_1.getPackageName(), object_2.getPackageName());
        }
    };

    private List<AppInfo> apps;
    // Observers to detect changes to the installed applications
    // and when the system UI changes locale.
    private InstalledAppsObserver installedAppsObserver;
    private SystemLocaleObserver systemLocaleObserver;

    protected AppListLoader(Context context) {
        super(context);
    }

    /**
     * Starts loading: delivers any previously loaded data and forces a load on a content
     * change or when there is no data yet.
     */
    @Override
    protected final void onStartLoading() {
        Log.i("ADP_AppListLoader", "+++ onStartLoading() called! +++");

        // Start watching for application and locale changes.
        if (installedAppsObserver == null)
            installedAppsObserver = new InstalledAppsObserver((AppListLoader<List<AppInfo>>) this);
        if (systemLocaleObserver == null)
            systemLocaleObserver = new SystemLocaleObserver((AppListLoader<List<AppInfo>>) this);

        // Deliver any previously loaded data if we have it.
        if (apps != null) {
            Log.i("ADP_AppListLoader", "+++ Delivering previously loaded data to the client...");
            // Cached data is delivered first, so the client shows the old list while any reload
            // below runs.
            deliverResult(apps);
        }

        // If there's been a content change, forceLoad() the Loader to get data to show.
        if (takeContentChanged()) {
            Log.i("ADP_AppListLoader", "+++ A content change has been detected... so force load! +++");
            forceLoad();
            // Returning keeps the null check below from calling forceLoad() a second time in the same
            // start.
            return;
        }

        // If the current data is null, forceLoad() the Loader to get data to show.
        if (apps == null) {
            Log.i("ADP_AppListLoader", "+++ The current data is data is null... so force load! +++");
            forceLoad();
        }
    }

    /**
     * Stops loading.
     */
    @Override
    protected final void onStopLoading() {
        Log.i("ADP_AppListLoader", "+++ onStopLoading() called! +++");

        // The Loader has been put in a stopped state, so we should attempt to cancel the current
        // load (if there is one).
        cancelLoad();
    }

    /**
     * Resets the loader: stops it, drops the data and unregisters the observers.
     */
    @Override
    protected final void onReset() {
        Log.i("ADP_AppListLoader", "+++ onReset() called! +++");

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'apps'.
        if (apps != null)
            apps = null;

        // Unregister the InstalledAppsObserver.
        if (installedAppsObserver != null) {
            getContext().unregisterReceiver(installedAppsObserver);
            // Nulling after unregistering lets a repeated reset skip the observers instead of
            // unregistering them twice.
            installedAppsObserver = null;
        }

        // Unregister the SystemLocaleObserver.
        if (systemLocaleObserver != null) {
            getContext().unregisterReceiver(systemLocaleObserver);
            // Same rule as above for the locale observer.
            systemLocaleObserver = null;
        }
    }

    /**
     * Logs the call and forces a load.
     */
    @Override
    public final void forceLoad() {
        Log.i("ADP_AppListLoader", "+++ forceLoad() called! +++");
        // Final, so every caller of forceLoad() goes through this log line first.
        super.forceLoad();
    }
}
