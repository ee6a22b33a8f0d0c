/*
 * Shared steps for the Robolectric app tests. They install packages backed by real files into the
 * shadow package manager, run the main looper until a condition holds, start MainActivity and wait
 * for its Backup list, find tab fragments and their adapters, pick row popup-menu items, and build
 * real APKs with aapt. The lookups assume that fragment_container holds a host fragment whose
 * child fragments are the tabs, each with a recycler_view. Everything runs on the test thread,
 * driving the main looper by hand.
 */
package us.renmeto.appbackup;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import us.lanlelin.list.AppListAdapter;
import us.renmeto.model.AppInfo;

/** Shared steps of the app tests: installed packages with real APK files, a started main screen. */
public final class AppTestSupport {
    /**
     * Only static helpers; no instances.
     */
    private AppTestSupport() {
    }

    /** Installs a package whose APK is a real file of the given size under dir. */
    public static PackageInfo install(File dir, String pkg, String version, int code, int bytes) throws IOException {
        // Named after the package, so "com.example.alpha" becomes dir/com.example.alpha.apk.
        File apk = new File(dir, pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Zero-filled, so the file length equals bytes. The tests compare list sizes such as
            // "10 B" and backup copy lengths against this number.
            out.write(new byte[bytes]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.versionCode = code;
        // 1000 ms per version code, so code 1 gives 1000, the time BackupTabTest formats with
        // DateFormatter.
        info.lastUpdateTime = 1000L * code;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        // BackupTabTest calls installPackage again with the returned info after editing it, to
        // change a label or flags.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Runs the main looper, with background work going on, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline of 15 seconds, so a condition that never holds fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // idle runs the tasks posted to the main thread, which is how background results reach
            // the views. The sleep gives the background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(5);
        }
        // Runs whatever was posted when the condition became true, so the screen has caught up
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row's option button and the item with this title in the popup menu it opens. */
    public static void pickOption(android.view.View row, String title) {
        // The option button opens a popup whose content view is a ListView of item titles.
        row.findViewById(R.id.optionbutton).performClick();
        android.widget.ListView items = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().equals(title)) items.performItemClick(null, i, 0);
        idle();
    }

    /** Starts the main screen and waits until the loader's apps reach the Backup tab. */
    public static MainActivity startMain() throws Exception {
        // setup takes the activity through create, start, resume and visible.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                AppListAdapter adapter = adapter(activity, us.renmeto.appbackup.fragments.BackupFragment.class);
                // A non-empty Backup adapter is the signal that the loader's results have arrived.
                // Null means the tab or its view does not exist yet.
                return adapter != null && adapter.getItemCount() > 0;
            }
        });
        return activity;
    }

    public static <F extends Fragment> F tab(MainActivity activity, Class<F> type) {
        // The container holds a host fragment. The tabs are that host's child fragments.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : host.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    public static AppListAdapter adapter(MainActivity activity, Class<? extends Fragment> type) {
        Fragment f = tab(activity, type);
        // Null until the tab is created and has a view, so waitUntil can keep polling.
        if (f == null || f.getView() == null) return null;
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
        return (AppListAdapter) list.getAdapter();
    }

    public static List<String> packages(AppListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // The adapter's items are in display order, so positions here match the rows.
        for (AppInfo app : adapter.items) names.add(app.getPackageName());
        return names;
    }

    /** Writes a real (manifest-only) APK of the package to file with Debian's aapt, which the build needs too. */
    public static File writeApk(File file, String pkg, String version, int code) throws Exception {
        // A fresh temporary directory for each call, removed again once aapt is done.
        File manifest = new File(java.nio.file.Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        try (FileOutputStream out = new FileOutputStream(manifest)) {
            // The smallest manifest that carries a package, versionCode and versionName, with an
            // empty application element.
            out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                    + "\" android:versionCode=\"" + code + "\" android:versionName=\"" + version + "\"><application/></manifest>").getBytes("UTF-8"));
        }
        file.getParentFile().mkdirs();
        // Links against the framework resources at that fixed path. -f overwrites an existing
        // output and -F names the APK to write. inheritIO shows aapt's output in the test log.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", file.getPath()).inheritIO().start();
        // A non-zero exit status fails the calling test.
        if (aapt.waitFor() != 0) fail("aapt failed");
        manifest.delete();
        // The directory is deleted after the manifest because only an empty directory can be
        // removed.
        manifest.getParentFile().delete();
        return file;
    }
}
