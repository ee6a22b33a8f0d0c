package us.renmeto.loaders;

import android.support.v4.content.a_2;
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
public abstract class AppListLoader<D> extends a_2<List<AppInfo>> {

    /**
     * Perform alphabetical comparison of application entry objects.
     */
    private static final Comparator<AppInfo> labelComparator = new Comparator<AppInfo>() {
        // Fetched once for the default locale when the class loads, so later locale changes do not
        // alter the ordering.
        Collator collator = Collator.getInstance();
        public final int compare(AppInfo object_1, AppInfo object_2) {
            // Both labels must be non-null for the collator to compare them.
            return collator.compare(object_1.getLabel(), object_2.getLabel());
        }
    };

    private List<AppInfo> apps;
    // Observers to detect changes to the installed applications
    // and when the system UI changes locale.
    private InstalledAppsObserver installedAppsObserver;
    private SystemLocaleObserver systemLocaleObserver;

    protected AppListLoader() {
        super(null);
    }

    /**
     * Starts loading: delivers any previously loaded data and forces a load on a content
     * change or when there is no data yet.
     */
    @Override
    protected final void i() {
        Log.i("ADP_AppListLoader", "+++ onStartLoading() called! +++");

        // Deliver any previously loaded data if we have it.
        if (apps != null) {
            Log.i("ADP_AppListLoader", "+++ Delivering previously loaded data to the client...");
            // Cached data is delivered first, so the client shows the old list while any reload
            // below runs.
            b(apps);
        }

        // If there's been a content change, forceLoad() the Loader to get data to show.
        if (q()) {
            Log.i("ADP_AppListLoader", "+++ A content change has been detected... so force load! +++");
            k();
            // Returning keeps the null check below from calling k() a second time in the same
            // start.
            return;
        }

        // If the current data is null, forceLoad() the Loader to get data to show.
        if (apps == null) {
            Log.i("ADP_AppListLoader", "+++ The current data is data is null... so force load! +++");
            k();
        }
    }

    /**
     * Stops loading.
     */
    @Override
    protected final void m() {
        Log.i("ADP_AppListLoader", "+++ onStopLoading() called! +++");

        // The Loader has been put in a stopped state, so we should attempt to cancel the current
        // load (if there is one).
        j();
    }

    /**
     * Resets the loader: stops it, drops the data and unregisters the observers.
     */
    @Override
    protected final void p() {
        Log.i("ADP_AppListLoader", "+++ onReset() called! +++");

        // Ensure the loader is stopped
        m();

        // At this point we can release the resources associated with 'apps'.
        if (apps != null)
            apps = null;

        // Unregister the InstalledAppsObserver.
        if (installedAppsObserver != null) {
            e().unregisterReceiver(installedAppsObserver);
            // Nulling after unregistering lets a repeated reset skip the observers instead of
            // unregistering them twice.
            installedAppsObserver = null;
        }

        // Unregister the SystemLocaleObserver.
        if (systemLocaleObserver != null) {
            e().unregisterReceiver(systemLocaleObserver);
            // Same rule as above for the locale observer.
            systemLocaleObserver = null;
        }
    }

    /**
     * Logs the call and forces a load.
     */
    @Override
    public final void k() {
        Log.i("ADP_AppListLoader", "+++ forceLoad() called! +++");
        // Final, so every caller of k() goes through this log line first.
        super.k();
    }
}
