/*
 * Robolectric tests that drive the Restore tab of MainActivity over a backup folder of APKs
 * written by AppTestSupport. Each test compares the RestoreFragment adapter rows as "package
 * version backupFlag". A test first writes its files and preferences, then calls start(), which
 * sets the field a that every view helper reads, so start() must come before any tap or click. The
 * tap, click and answer helpers idle the main looper after acting, so queued UI work has run
 * before each assertion. The nested Tree provider stands in for a granted document tree, so
 * deletes through a tree URI can be checked against a plain folder.
 */
package us.renmeto.appbackup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.appbackup.AppTestSupport.idle;
import static us.renmeto.appbackup.AppTestSupport.pickOption;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.lanlelin.list.AppListAdapter;
import us.lanlelin.utils.AppBackup;
import us.lanlelin.utils.BackupPrefs;
import us.renmeto.appbackup.fragments.BackupFragment;
import us.renmeto.appbackup.fragments.RestoreFragment;
import us.renmeto.model.AppInfo;

/** The Restore tab as a user drives it, over real APK files that aapt builds at test time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RestoreTabTest {
    /**
     * Expected install and share MIME type. It ends with a space so that APK + path matches the
     * "action type path" strings the tests build.
     */
    private static final String APK = "application/vnd.android.package-archive ";
    /**
     * A fresh folder for each test. Its root is the install location for fake installed apps, and
     * it holds any custom backup folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Default backup folder that the tab scans when no "new_backup" path is stored.
     */
    private File dir;
    /**
     * Activity set by start(); null until then.
     */
    private MainActivity a;

    /**
     * Recomputed for each test because the external storage directory comes from the Robolectric
     * environment.
     */
    @Before
    public void backupFolder() {
        dir = new File(Environment.getExternalStorageDirectory(), "Appbackup_restore");
    }

    /**
     * The stored "new_backup" path replaces the default folder. Files that are not APKs
     * (notes.txt) and APKs that cannot be parsed (the empty broken.apk) give no row. beta.APK
     * shows that an upper-case extension is still listed. Only the archive whose version matches
     * the installed x.alpha 1.2 is flagged, and the Backup tab row for x.alpha is marked as backed
     * up as well.
     */
    @Test
    public void listsArchivesOfStoredPathPairedWithInstalledVersion() throws Exception {
        File stored = tmp.newFolder("stored");
        RuntimeEnvironment.getApplication().getSharedPreferences("backup", 0).edit().putString("new_backup", stored.getPath()).commit();
        AppTestSupport.install(tmp.getRoot(), "x.alpha", "1.2", 3, 10);
        AppTestSupport.writeApk(new File(stored, "Alpha 1.2.apk"), "x.alpha", "1.2", 3);
        AppTestSupport.writeApk(new File(stored, "old.apk"), "x.alpha", "1.1", 2);
        AppTestSupport.writeApk(new File(stored, "beta.APK"), "x.beta", "2.0", 5);
        new File(stored, "notes.txt").createNewFile();
        new File(stored, "broken.apk").createNewFile();
        start();
        assertEquals("[x.alpha 1.1 false, x.beta 2.0 false, x.alpha 1.2 true]", rows());
        assertTrue(backupTabRow("x.alpha").isBackup());
        assertEquals(View.INVISIBLE, view(R.id.warning).getVisibility());
    }

    /**
     * The first click, with nothing marked, only toasts. In tap(0, 1, 1, 2), row 1 is tapped
     * twice, which toggles it back off, so only a.apk and c.apk are installed. The loop drains
     * every started activity, and sorting makes the comparison independent of launch order.
     */
    @Test
    public void restoreStartsTheInstallOfEachMarkedBackup() throws Exception {
        AppTestSupport.writeApk(new File(dir, "a.apk"), "x.alpha", "1.0", 1);
        AppTestSupport.writeApk(new File(dir, "b.apk"), "x.beta", "1.0", 1);
        AppTestSupport.writeApk(new File(dir, "c.apk"), "x.gamma", "1.0", 1);
        start();
        click(R.id.bkp);
        assertEquals("No app selected", ShadowToast.getTextOfLatestToast());
        tap(0, 1, 1, 2);
        click(R.id.bkp);
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            started.add(i.getAction() + " " + i.getType() + " " + i.getData().getPath());
        started.sort(null);
        assertEquals("[" + Intent.ACTION_VIEW + " " + APK + dir + "/a.apk, " + Intent.ACTION_VIEW + " " + APK + dir + "/c.apk]",
                started.toString());
    }

    /**
     * Cancelling leaves all three files. After tap(1) all three rows are marked. c.apk is removed
     * behind the tab's back before confirming, and its x.gamma row stays listed while the other
     * two files go. Removing x.alpha's archive clears the Backup tab's backup flag for the
     * installed x.alpha.
     */
    @Test
    public void deleteAsksThenRemovesMarkedBackupFilesAndClearsTheBackupFlag() throws Exception {
        AppTestSupport.install(tmp.getRoot(), "x.alpha", "1.0", 1, 10);
        AppTestSupport.writeApk(new File(dir, "a.apk"), "x.alpha", "1.0", 1);
        AppTestSupport.writeApk(new File(dir, "b.apk"), "x.beta", "1.0", 1);
        AppTestSupport.writeApk(new File(dir, "c.apk"), "x.gamma", "1.0", 1);
        start();
        tap(0, 2);
        click(R.id.delete);
        answer(DialogAction.NEGATIVE);
        assertEquals(3, dir.list().length);
        tap(1);
        new File(dir, "c.apk").delete();
        click(R.id.delete);
        answer(DialogAction.POSITIVE);
        AppTestSupport.waitUntil(() -> !rows().contains("beta"));
        assertEquals("[x.gamma 1.0 false]", rows());
        assertEquals(0, dir.list().length);
        assertFalse(backupTabRow("x.alpha").isBackup());
    }

    /**
     * The stored path does not exist, so the tab starts empty and the storage bar shows zero size
     * and zero progress. Every file operation must then go through the tree URI that Tree serves
     * over a temporary folder.
     */
    @Test
    public void deletesGoThroughTheGrantedTreeWhenTheFolderIsNotWritable() throws Exception {
        AppTestSupport.install(tmp.getRoot(), "x.alpha", "1.0", 1, 10);
        AppTestSupport.install(tmp.getRoot(), "x.gamma", "2.0", 2, 10);
        Tree.root = tmp.newFolder("sdcard");
        Robolectric.setupContentProvider(Tree.class, "com.android.externalstorage.documents");
        RuntimeEnvironment.getApplication().getSharedPreferences("backup", 0).edit()
                .putString("new_backup", "/nonexistent/sdcard/Appbackup_restore")
                .putString("new_backup_uri", DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "root").toString())
                .commit();
        start();
        assertEquals("[]", rows());
        assertEquals(Formatter.formatFileSize(a, 0), ((TextView) view(R.id.tot1)).getText().toString());
        assertEquals(0, ((ProgressBar) view(R.id.progressBar)).getProgress());
        // What the Backup tab does once it has saved the two apps into the tree.
        for (String app : new String[] {"x.alpha 1.0", "x.gamma 2.0"}) {
            new File(Tree.root, app + ".apk").createNewFile();
            AppBackup.queueForMove(backupTabRow(app.split(" ")[0]), a);
        }
        // The ".BACKUP" broadcast makes the tab add the queued apps, both flagged because both are
        // installed at the saved version.
        a.sendBroadcast(new Intent(".BACKUP"));
        idle();
        assertEquals("[x.alpha 1.0 true, x.gamma 2.0 true]", rows());
        tap(0);
        click(R.id.delete);
        answer(DialogAction.POSITIVE);
        AppTestSupport.waitUntil(() -> !rows().contains("alpha"));
        assertArrayEquals(new String[] {"x.gamma 2.0.apk"}, Tree.root.list());
        // The remaining row is removed through its option menu, which also deletes through the
        // tree.
        pickOption(row(0), "Delete");
        assertEquals("[]", rows());
        assertEquals(0, Tree.root.list().length);
        assertFalse(backupTabRow("x.alpha").isBackup() || backupTabRow("x.gamma").isBackup());
    }

    /**
     * A single backup, so row 0 is always x.beta. Share app and Share link arrive wrapped in a
     * chooser, so the real intent is read from EXTRA_INTENT. Delete from the menu removes both the
     * row and the file without a confirmation dialog being answered.
     */
    @Test
    public void optionMenuInstallsSharesSearchesAndDeletes() throws Exception {
        AppTestSupport.writeApk(new File(dir, "b.apk"), "x.beta", "2.0", 5);
        start();
        pickOption(row(0), "Install");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + APK + dir + "/b.apk", i.getAction() + " " + i.getType() + " " + i.getData().getPath());
        pickOption(row(0), "Share app");
        i = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " " + APK + dir + "/b.apk",
                i.getAction() + " " + i.getType() + " " + ((Uri) i.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        pickOption(row(0), "Share link");
        i = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain Name : x.beta\nLink : market://details?id=x.beta",
                i.getType() + " " + i.getStringExtra(Intent.EXTRA_TEXT));
        pickOption(row(0), "Search in store");
        assertEquals("market://details?id=x.beta", shadowOf(a).getNextStartedActivity().getDataString());
        pickOption(row(0), "Delete");
        assertEquals("[]", rows());
        assertEquals(0, dir.list().length);
    }

    /**
     * x.gamma is found by package in the Backup tab and backed up from there. The Restore tab then
     * shows it, flagged and in package order between the two existing rows. A second ".BACKUP"
     * broadcast must not add it again, so the count stays at 3.
     */
    @Test
    public void backupBroadcastMergesTheJustSavedAppsOnceInSortOrder() throws Exception {
        AppTestSupport.install(tmp.getRoot(), "x.gamma", "1.0", 1, 10);
        AppTestSupport.install(tmp.getRoot(), "x.zeta", "1.0", 1, 10);
        AppTestSupport.writeApk(new File(dir, "b.apk"), "x.beta", "1.0", 1);
        AppTestSupport.writeApk(new File(dir, "z.apk"), "x.zeta", "1.0", 1);
        start();
        View backupTab = AppTestSupport.tab(a, BackupFragment.class).getView();
        int row = AppTestSupport.packages(AppTestSupport.adapter(a, BackupFragment.class)).indexOf("x.gamma");
        ((RecyclerView) backupTab.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(row).itemView.performClick();
        backupTab.findViewById(R.id.bkp).performClick();
        AppTestSupport.waitUntil(() -> rows().contains("gamma"));
        assertEquals("[x.beta 1.0 false, x.gamma 1.0 true, x.zeta 1.0 true]", rows());
        a.sendBroadcast(new Intent(".BACKUP"));
        idle();
        assertEquals(3, AppTestSupport.adapter(a, RestoreFragment.class).getItemCount());
    }

    /**
     * Rows are in the order alpha 1.1, beta 2.0, alpha 1.2, so tap(1, 2) marks beta and alpha 1.2.
     * shown keeps the list the adapter had before the broadcasts. Adding x.beta flags its backup,
     * and removing x.alpha unflags both alpha archives. All rows lose their selection.
     */
    @Test
    public void packageBroadcastsFlagTheAddedAndUnflagEveryBackupOfTheRemoved() throws Exception {
        AppTestSupport.install(tmp.getRoot(), "x.alpha", "1.2", 3, 10);
        AppTestSupport.writeApk(new File(dir, "old.apk"), "x.alpha", "1.1", 2);
        AppTestSupport.writeApk(new File(dir, "new.apk"), "x.alpha", "1.2", 3);
        AppTestSupport.writeApk(new File(dir, "b.apk"), "x.beta", "2.0", 5);
        start();
        final List<AppInfo> shown = AppTestSupport.adapter(a, RestoreFragment.class).items;
        tap(1, 2);
        AppTestSupport.install(tmp.getRoot(), "x.beta", "2.0", 5, 10);
        shadowOf(a.getPackageManager()).deletePackage("x.alpha");
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x.beta")));
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:x.alpha")));
        idle();
        assertEquals("[x.alpha 1.1 false, x.beta 2.0 true, x.alpha 1.2 false]", describe(shown));
        for (AppInfo app : shown) assertFalse(app.isSelected());
        // The installed-apps observer reloads the lists as well; let it finish.
        AppTestSupport.waitUntil(() -> AppTestSupport.adapter(a, RestoreFragment.class).items != shown);
    }

    /**
     * The progress bar shows the used percentage of the folder's volume. For example, 100 GB total
     * and 40 GB usable gives (100 - 40) * 100 / 100 = 60. A delta of 1 allows for free space
     * changing between the test's reads and the tab's reads.
     */
    @Test
    public void storageBarShowsTheBackupFolderAndTheWarningRowOpensItsDialogUntilHidden() throws Exception {
        AppTestSupport.writeApk(new File(dir, "b.apk"), "x.beta", "2.0", 5);
        start();
        long total = dir.getTotalSpace();
        assertEquals(Formatter.formatFileSize(a, total), ((TextView) view(R.id.tot1)).getText().toString());
        int used = (int) ((total - dir.getUsableSpace()) * 100 / total);
        assertEquals(used, ((ProgressBar) view(R.id.progressBar)).getProgress(), 1);
        assertEquals(View.VISIBLE, view(R.id.warning).getVisibility());
        view(R.id.warning).performClick();
        assertEquals("No removable storage mounted", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // Setting hide_warning alone is not enough; the REFRESH_APPS broadcast makes the tab
        // reread it.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("hide_warning", true).commit();
        a.sendBroadcast(new Intent("REFRESH_APPS"));
        idle();
        assertEquals(View.INVISIBLE, view(R.id.warning).getVisibility());
    }

    /** A granted document tree over a folder, answering what DocumentFile asks of its provider. */
    public static class Tree extends ContentProvider {
        /**
         * Folder the tree maps onto, shared by all instances and set by the test before the
         * provider is registered.
         */
        static File root;

        /**
         * Document id "root" is the tree root, and any other id is a file name directly under it,
         * so only one level is supported.
         */
        static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            return id.equals("root") ? root : new File(root, id);
        }

        @Override
        public Cursor query(Uri uri, String[] cols, String s, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            File f = file(uri);
            for (File x : uri.getPath().endsWith("/children") ? f.listFiles() : f.exists() ? new File[] {f} : new File[0]) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++)
                    row[i] = !cols[i].equals(DocumentsContract.Document.COLUMN_MIME_TYPE) ? (x == root ? "root" : x.getName())
                            : x.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream";
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (method.equals("android:deleteDocument")) file((Uri) extras.getParcelable(DocumentsContract.EXTRA_URI)).delete();
            return new Bundle();
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] args) { return 0; }
    }

    private void start() throws Exception {
        a = AppTestSupport.startMain();
    }

    /**
     * Fragment of the Restore tab inside the current activity.
     */
    private RestoreFragment restore() {
        return AppTestSupport.tab(a, RestoreFragment.class);
    }

    private View view(int id) {
        return restore().getView().findViewById(id);
    }

    /**
     * Reads the adapter's current list, so it reflects any reload that has already finished.
     */
    private String rows() {
        return describe(AppTestSupport.adapter(a, RestoreFragment.class).items);
    }

    private static String describe(List<AppInfo> apps) {
        List<String> rows = new ArrayList<>();
        for (AppInfo app : apps) rows.add(app.getPackageName() + " " + app.getVersionName() + " " + app.isBackup());
        return rows.toString();
    }

    /**
     * Item of the Backup tab with the given package. The package must be listed there, or indexOf
     * gives -1 and get throws.
     */
    private AppInfo backupTabRow(String pkg) {
        AppListAdapter backups = AppTestSupport.adapter(a, BackupFragment.class);
        return backups.items.get(AppTestSupport.packages(backups).indexOf(pkg));
    }

    /**
     * Works only for rows that are laid out; the tall h2000dp screen set on the class keeps every
     * test's rows bound.
     */
    private View row(int position) {
        return ((RecyclerView) view(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks every position first and idles once afterwards. A repeated position toggles that row
     * back.
     */
    private void tap(int... positions) {
        for (int position : positions) row(position).performClick();
        idle();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Presses a button on whichever MaterialDialog was shown last.
     */
    private static void answer(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        idle();
    }
}
