/*
 * Drives the main screen's Backup tab as a user would, checking its list, selection marks, backup
 * copies, uninstall, row menu and reaction to package broadcasts, with some checks on the Restore
 * tab. Each test installs packages whose APKs are real files in a temporary folder and may write
 * backup APKs into the BackupPrefs backup folder, all before start launches MainActivity and waits
 * for the list. Rows are found by package name, scrolled into view and clicked. Started intents,
 * toasts and dialogs are read back from Robolectric shadows.
 */
package us.renmeto.appbackup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.appbackup.AppTestSupport.*;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.*;

import us.lanlelin.list.AppListAdapter;
import us.lanlelin.utils.AppBackup;
import us.lanlelin.utils.BackupPrefs;
import us.renmeto.appbackup.fragments.BackupFragment;
import us.renmeto.appbackup.fragments.RestoreFragment;
import us.renmeto.model.AppInfo;
import us.renmeto.util.DateFormatter;
import us.renmeto.util.ThemeManager;

/** The Backup tab's jobs, run from the main screen as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class BackupTabTest {
    /**
     * OWN is the app's own package, which appears as an installed row in every list.
     */
    private static final String A = "com.example.alpha", B = "com.example.beta", G = "com.example.gamma", OWN = "us.renmeto.appbackup";
    private static final Class<BackupFragment> BACKUP = BackupFragment.class;
    private static final Class<RestoreFragment> RESTORE = RestoreFragment.class;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The Robolectric application and its shadowed package manager, both available before start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    private MainActivity activity;

    @Test
    public void listShowsRowsBackupColourStorageAndWarning() throws Exception {
        // Everything is installed and backed up before start so that the first load already sees
        // it.
        installAlphaBeta();
        installSystemApp();
        backupAlpha();
        start();

        // Not flagged first, then flagged, each by name; no system app.
        assertEquals(Arrays.asList(B, OWN, A), packages(adapter(BACKUP)));
        TextView name = (TextView) row(BACKUP, A).findViewById(R.id.app_name);
        // The name row shows the version after " V".
        assertEquals(A + " V1.0", name.getText().toString());
        // 10 zero bytes give "10 B", then three spaces and the date from lastUpdateTime 1000.
        assertEquals("10 B   " + DateFormatter.formatDate(1000), text(row(BACKUP, A), R.id.app_size));
        int accent = ThemeManager.getInstance().getAccentColor();
        // A flagged row's name is drawn in the accent colour and an unflagged one is not.
        assertEquals(accent, name.getCurrentTextColor());
        assertTrue(((TextView) row(BACKUP, B).findViewById(R.id.app_name)).getCurrentTextColor() != accent);

        View tab = root(BACKUP);
        // The storage figures describe the filesystem of the backup folder.
        long total = folder().getTotalSpace(), free = folder().getUsableSpace();
        assertEquals(Formatter.formatFileSize(activity, total), text(tab, R.id.tot1));
        // Free space can change between reads, so only the shape is checked: a non-zero leading
        // digit and a size unit.
        assertTrue(text(tab, R.id.avail1).matches("[1-9].* [KMGT]?B"));
        // Progress is the used percentage, for example a total of 100 GB with 40 GB free gives 60.
        // The delta of 1 absorbs rounding and changes in free space.
        assertEquals((total - free) * 100 / total, ((ProgressBar) tab.findViewById(R.id.progressBar)).getProgress(), 1);

        View warning = tab.findViewById(R.id.warning);
        // With the default backup folder the warning shows, and tapping it opens a dialog.
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        assertEquals("No removable storage mounted", dialog().getTitleView().getText().toString());
    }

    @Test
    public void systemAppsOtherVersionBackupsAndOtherFolders() throws Exception {
        install(tmp.getRoot(), A, "2.0", 2, 10);
        installSystemApp();
        // commit writes synchronously, so the setting is stored before the loader reads it.
        BackupPrefs.getInstance(app).getPreferences().edit().putBoolean("show_system_apps", true).commit();
        File folder = tmp.newFolder("backups");
        // With a chosen folder the warning is expected to stay invisible.
        BackupPrefs.setBackupPath(folder.getPath(), app);
        // The backup is version 1.0, code 1, while 2.0, code 2, is installed, so it must not mark
        // alpha as backed up.
        writeApk(new File(folder, "alpha.apk"), A, "1.0", 1);
        start();

        // Listed with the preference on; a backup of another version flags nothing; no warning.
        assertTrue(packages(adapter(BACKUP)).contains("com.example.sys"));
        assertFalse(item(BACKUP, A).isBackup());
        assertEquals(View.INVISIBLE, root(BACKUP).findViewById(R.id.warning).getVisibility());
    }

    @Test
    public void tapsLongPressAndSelectButtonMarkRows() throws Exception {
        installAlphaBeta();
        backupAlpha();
        start();
        ImageButton select = (ImageButton) root(BACKUP).findViewById(R.id.multi_check);

        // None -> apps without backup -> all -> none.
        int[] icons = {R.drawable.ic_indeterminate_check_box_white_24dp, R.drawable.ic_check_box_white_24dp, R.drawable.ic_check_box_outline_blank_white_24dp};
        String[] marked = {"[false, true, true]", "[true, true, true]", "[false, false, false]"};
        for (int i = 0; i < 3; i++) {
            select.performClick();
            assertEquals(icons[i], shadowOf(select.getDrawable()).getCreatedFromResId());
            assertEquals(marked[i], marks());
        }

        // A tap toggles one row. Tapping beta twice leaves it unmarked, and a long press marks
        // alpha.
        row(BACKUP, B).performClick();
        assertEquals("[false, true, false]", marks());
        row(BACKUP, B).performClick();
        row(BACKUP, A).performLongClick();
        assertEquals("[true, false, false]", marks());
    }

    @Test
    public void backupCopiesMarkedApksAndListsFailures() throws Exception {
        PackageInfo alpha = installAlphaBeta();
        // Gives alpha a label. The backup file is still named by package and version, as asserted
        // below.
        alpha.applicationInfo.nonLocalizedLabel = "Alpha";
        shadowOf(pm).installPackage(alpha);
        // gamma's APK is deleted after installing, so its copy fails and it appears in the failure
        // list.
        install(tmp.getRoot(), G, "3.0", 3, 30);
        assertTrue(new File(tmp.getRoot(), G + ".apk").delete());
        // An existing, empty folder: no backups are left over from earlier loads.
        assertTrue(folder().mkdirs());
        start();
        View backup = root(BACKUP).findViewById(R.id.bkp);
        // With no row marked, the backup button only shows a toast.
        backup.performClick();
        assertEquals("No app selected", ShadowToast.getTextOfLatestToast());

        for (String pkg : new String[]{A, B, G}) row(BACKUP, pkg).performClick();
        backup.performClick();
        final MaterialDialog progress = dialog();
        assertEquals("Saving apps", progress.getTitleView().getText().toString());
        // Waits until a newer dialog has replaced the progress dialog, which must by then be
        // closed.
        waitUntil(() -> dialog() != progress);
        assertFalse(progress.isShowing());
        MaterialDialog failed = dialog();
        assertTrue(failed.getContentView().getText().toString().startsWith("Failed to Backup Following apps:-\n" + G + " v3.0\n\n"));
        // Copies are named "<package> <versionName>.apk" and match the installed files' sizes of
        // 10 and 20 bytes.
        assertEquals(10, new File(folder(), A + " 1.0.apk").length());
        assertEquals(20, new File(folder(), B + " 2.0.apk").length());
        // A successful app is unmarked and flagged as backed up, while the failed gamma stays
        // marked.
        assertTrue(!item(BACKUP, A).isSelected() && item(BACKUP, A).isBackup() && item(BACKUP, G).isSelected());

        // The Restore tab lists the new backups and installs from the written file.
        assertEquals(Arrays.asList(A, B), packages(adapter(RESTORE)));
        // Cleared so that started() returns the install intent and nothing older.
        shadowOf(activity).clearNextStartedActivities();
        pickOption(row(RESTORE, A), "Install");
        assertEquals(Uri.fromFile(new File(folder(), A + " 1.0.apk")), started().getData());

        // After the failure dialog's negative button, the list reloads with alpha, beta, gamma and
        // the app itself, and gamma's mark is gone.
        failed.getActionButton(DialogAction.NEGATIVE).performClick();
        waitUntil(() -> adapter(BACKUP).getItemCount() == 4);
        assertFalse(item(BACKUP, G).isSelected());
    }

    @Test
    public void deleteButtonUninstallsMarkedAppsOnlyOnYes() throws Exception {
        installAlphaBeta();
        start();
        row(BACKUP, A).performClick();
        row(BACKUP, B).performClick();
        View delete = root(BACKUP).findViewById(R.id.delete);
        // Cleared so that any intent seen below comes from the delete button.
        shadowOf(activity).clearNextStartedActivities();

        delete.performClick();
        assertEquals("Uninstall apps", dialog().getTitleView().getText().toString());
        // Choosing no starts no uninstall.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(started());

        delete.performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Exactly two uninstall intents are started, beta's first and then alpha's.
        assertEquals(Intent.ACTION_DELETE + " package:" + B, describe(started()));
        assertEquals(Intent.ACTION_DELETE + " package:" + A, describe(started()));
        assertNull(started());
    }

    @Test
    public void rowMenuStartsItsIntents() throws Exception {
        installAlphaBeta();
        // Gives beta a launcher activity so that "Launch" resolves to that component.
        ComponentName main = new ComponentName(B, B + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        start();
        shadowOf(activity).clearNextStartedActivities();

        pickOption(row(BACKUP, B), "Launch");
        assertEquals(main, started().getComponent());
        // Without a launch intent: an intent whose action is the package name.
        pickOption(row(BACKUP, A), "Launch");
        // Alpha has no launcher activity: the intent's action is the package name and it has no
        // data, which prints as "null".
        assertEquals(A + " null", describe(started()));
        pickOption(row(BACKUP, A), "View in store");
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + A, describe(started()));
        pickOption(row(BACKUP, A), "Uninstall");
        assertEquals(Intent.ACTION_DELETE + " package:" + A, describe(started()));
        pickOption(row(BACKUP, A), "Share APK");
        // Sharing goes through a chooser. The wrapped intent carries the installed APK's file URI.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(tmp.getRoot(), A + ".apk")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        pickOption(row(BACKUP, A), "App details");
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:" + A, describe(started()));

        // checkActivities(true) makes starting an unresolvable intent throw, and the screen turns
        // the failure into a toast.
        shadowOf(app).checkActivities(true);
        pickOption(row(BACKUP, A), "Launch");
        assertEquals("Unable to launch the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packageBroadcastsAndRestoreDeletionsUpdateRows() throws Exception {
        installAlphaBeta();
        File backup = backupAlpha();
        start();

        // "com.example.aaa" sorts before every other unflagged row, so it appears first.
        install(tmp.getRoot(), "com.example.aaa", "4.0", 4, 40);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.aaa");
        assertEquals(Arrays.asList("com.example.aaa", B, OWN, A), packages(adapter(BACKUP)));
        // Removed from the package manager before the broadcast, so the reload no longer finds
        // beta.
        shadowOf(pm).deletePackage(B);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, B);
        assertEquals(Arrays.asList("com.example.aaa", OWN, A), packages(adapter(BACKUP)));

        // Deleting alpha's backup on the Restore tab clears the Backup tab's flag.
        assertTrue(item(BACKUP, A).isBackup());
        // Deleting on the Restore row removes the file itself.
        pickOption(row(RESTORE, A), "Delete");
        assertFalse(backup.exists());
        assertFalse(item(BACKUP, A).isBackup());
    }

    private void broadcast(String action, String pkg) throws Exception {
        // Held by reference: a reload counts as done once AppBackup has a new list object that the
        // adapter is also showing.
        final List<AppInfo> before = AppBackup.getInstalledApps();
        activity.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        // The tab's receiver and the loader's reload both act on it: wait until the reload shows.
        waitUntil(() -> AppBackup.getInstalledApps() != before && adapter(BACKUP).items == AppBackup.getInstalledApps());
    }

    private PackageInfo installAlphaBeta() throws Exception {
        // Beta is installed first. Alpha's info is returned so that callers can edit it and
        // install it again.
        install(tmp.getRoot(), B, "2.0", 2, 20);
        return install(tmp.getRoot(), A, "1.0", 1, 10);
    }

    private File backupAlpha() throws Exception {
        // The file is called alpha.apk and still flags alpha, so backups are matched by their
        // manifest, not by file name.
        return writeApk(new File(folder(), "alpha.apk"), A, "1.0", 1);
    }

    private void installSystemApp() throws Exception {
        PackageInfo sys = install(tmp.getRoot(), "com.example.sys", "1.0", 5, 10);
        // Marked as a system app and installed again. It stays hidden unless show_system_apps is
        // on.
        sys.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(pm).installPackage(sys);
    }

    private void start() throws Exception {
        activity = startMain();
    }

    private File folder() {
        // Read from BackupPrefs on every call, so it follows setBackupPath.
        return new File(BackupPrefs.getBackupPath(app));
    }

    private View root(Class<? extends Fragment> type) {
        return tab(activity, type).getView();
    }

    private AppListAdapter adapter(Class<? extends Fragment> type) {
        return AppTestSupport.adapter(activity, type);
    }

    private AppInfo item(Class<? extends Fragment> type, String pkg) {
        // Looked up by index in the display order. An absent package gives -1 and get throws.
        return adapter(type).items.get(packages(adapter(type)).indexOf(pkg));
    }

    /** The selection marks of alpha, beta and the app itself. */
    private String marks() {
        return Arrays.asList(item(BACKUP, A).isSelected(), item(BACKUP, B).isSelected(), item(BACKUP, OWN).isSelected()).toString();
    }

    /** The row of the package on the tab, scrolled into view after the looper has run. */
    private View row(Class<? extends Fragment> type, String pkg) {
        // Idling before and after scrolling makes pending updates and layout finish, so the holder
        // at the position exists and is bound.
        idle();
        RecyclerView list = (RecyclerView) root(type).findViewById(R.id.recycler_view);
        int position = packages(adapter(type)).indexOf(pkg);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }


    private Intent started() {
        // Takes the next started intent off the shadow's queue, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String describe(Intent intent) {
        // For example "android.intent.action.DELETE package:com.example.alpha". A missing part
        // prints as "null".
        return intent.getAction() + " " + intent.getDataString();
    }

    private MaterialDialog dialog() {
        // The newest dialog shown, cast because every dialog these tests inspect is a
        // MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
