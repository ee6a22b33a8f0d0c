/*
 * Robolectric tests of SettingsActivity and the work it controls: preference rows, the backup
 * schedule alarm, AutoBackupService, PackageChangeReceiver, and choosing a new backup folder by
 * document tree or FolderChooserDialog, followed by the move of existing backups. The static
 * fields ext, sd, writable and mime are shared between the tests and the Docs provider and are
 * reset in setUp. writable decides whether Docs reports a tree as allowing creation, and mime
 * records the type of the last file created through it. pick simulates the tree picker's result,
 * and waitMoved blocks until the move's progress dialog has closed.
 */
package us.renmeto.appbackup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.appbackup.AppTestSupport.*;

import android.app.*;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.support.v7.preference.*;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.afollestad.materialdialogs.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;

import us.lanlelin.applist.BackupListFragment;
import us.lanlelin.utils.*;
import us.renmeto.FolderChooserDialog;
import us.renmeto.appbackup.fragments.BackupFragment;
import us.renmeto.appbackup.fragments.RestoreFragment;
import us.renmeto.ui.ThemeSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Authority of the external storage documents provider; setUp registers Docs under it.
     */
    static final String DOCS = "com.android.externalstorage.documents";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * ext is the emulated external storage; sd is a temporary folder that Docs serves for every
     * volume other than "primary".
     */
    static File ext, sd;
    /**
     * Read by Docs.query to answer the flags column.
     */
    static boolean writable;
    /**
     * Set by Docs.call to the MIME type of the most recent create request.
     */
    static String mime;

    /** Document trees: "primary:x" is external storage/x, any other volume's "v:x" is sd/x. */
    public static class Docs extends ContentProvider {
        /**
         * The id is split at its first colon into volume and path, so ids must contain a colon.
         * "primary:Dir" maps to ext/Dir, while "1234-ABCD:Apps" maps to sd/Apps.
         */
        static File file(Uri u) {
            String[] p = DocumentsContract.getDocumentId(u).split(":", 2);
            return new File(p[0].equals("primary") ? ext : sd, p[1]);
        }
        /**
         * An existing document gives one row with one value. The flags column gets
         * FLAG_DIR_SUPPORTS_CREATE only while writable, and any other column gets the directory
         * MIME type, so every existing document looks like a folder. A missing file gives an empty
         * cursor.
         */
        public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols); // DocumentFile asks one column at a time
            if (file(u).exists()) c.addRow(new Object[]{cols[0].equals(Document.COLUMN_FLAGS)
                    ? (writable ? Document.FLAG_DIR_SUPPORTS_CREATE : 0) : Document.MIME_TYPE_DIR});
            return c;
        }
        /**
         * Every call is treated as a create request. It records the MIME type and returns the
         * bundle with "uri" replaced by a child of the parent. For example, parent "primary:Tree"
         * and name "com.example.beta 2.0.apk" give id "primary:Tree/com.example.beta 2.0.apk",
         * which file() maps to ext/Tree/com.example.beta 2.0.apk.
         */
        public Bundle call(String method, String arg, Bundle in) {
            Uri dir = in.getParcelable("uri");
            mime = in.getString(Document.COLUMN_MIME_TYPE);
            in.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(dir,
                    DocumentsContract.getDocumentId(dir) + "/" + in.getString(Document.COLUMN_DISPLAY_NAME)));
            return in;
        }
        /**
         * Opens the mapped file, so bytes written through the tree land on disk where the tests
         * can check them.
         */
        public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(u), ParcelFileDescriptor.parseMode(mode));
        }
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Registered again for each test so the provider sees the new sd folder, and writable starts
     * true.
     */
    @Before
    public void setUp() throws IOException {
        ext = Environment.getExternalStorageDirectory();
        sd = tmp.newFolder("sd");
        writable = true;
        Robolectric.setupContentProvider(Docs.class, DOCS);
    }

    static Dialog last() { return ShadowDialog.getLatestDialog(); }

    static SettingsActivity open() { return Robolectric.buildActivity(SettingsActivity.class).setup().get(); }

    /**
     * Changes when a nested screen such as the theme page replaces the root page.
     */
    static PreferenceFragmentCompat page(SettingsActivity a) {
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The row's position comes from the preference adapter. Scrolling and idling bind its view
     * holder before the click.
     */
    static void tap(SettingsActivity a, String key) {
        RecyclerView list = page(a).getListView();
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(pos);
        idle();
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    /**
     * Opens a list preference and clicks entry i of the AlertDialog it shows.
     */
    static void choose(SettingsActivity a, String key, int i) {
        tap(a, key);
        ListView items = ((android.support.v7.app.AlertDialog) last()).getListView();
        items.performItemClick(items.getChildAt(i), i, i);
        idle();
    }

    /**
     * Idles first so the dialog's list has laid out its rows.
     */
    static void item(MaterialDialog d, int i) {
        idle();
        d.getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
    }

    /**
     * MaterialDialog keeps its text in the content view; other dialogs use the platform message
     * view.
     */
    static String text(Dialog d) {
        return (d instanceof MaterialDialog ? ((MaterialDialog) d).getContentView()
                : (TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static File backups() { return new File(ext, "Appbackup_restore"); }

    /**
     * Creates an empty file in the default backup folder, making the folder if needed.
     */
    static File backup(String name) throws IOException {
        File f = new File(backups(), name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    static Uri pick(SettingsActivity a, String docId) {
        return pick(a, DOCS, docId);
    }

    /**
     * Taps the "scanpath" row and answers the tree picker it starts with the given tree. Flags 3
     * are the read and write URI grant flags.
     */
    static Uri pick(SettingsActivity a, String authority, String docId) {
        tap(a, "scanpath");
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(authority, docId);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree).addFlags(3));
        return tree;
    }

    /**
     * Waits until the latest dialog is no longer a showing ProgressDialog, which is how the folder
     * move signals it is done.
     */
    static void waitMoved() throws Exception {
        waitUntil(() -> !(last() instanceof ProgressDialog && last().isShowing()));
    }

    /**
     * Reads the "backup" preferences, where the chosen folder path and tree URI are kept; returns
     * null when unset.
     */
    static String saved(Context c, String key) { return c.getSharedPreferences("backup", 0).getString(key, null); }

    static String summary(SettingsActivity a) { return page(a).findPreference("scanpath").getSummary().toString(); }

    /**
     * The menu item and drawer entry 5 must start the same component. idleFor lets the drawer's
     * delayed launch run before reading it. The "max" list stores its entry value, so entry 2 is
     * saved as the string "5". The home button leaves the theme page for the root page without
     * finishing the activity, and only the back press finishes it.
     */
    @Test
    public void opensFromMenuAndDrawerStoresValuesAndLeavesByUpAndBack() throws Exception {
        MainActivity main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
        Intent fromMenu = shadowOf(main).getNextStartedActivity();
        ((ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(started.getComponent(), fromMenu.getComponent());

        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertEquals("Settings", ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        tap(a, "override");
        tap(a, "suggest");
        choose(a, "max", 2);
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(a).getAll();
        assertEquals(true, prefs.get("override"));
        assertEquals("5", prefs.get("max"));
        assertFalse(a.getSharedPreferences("notify", 0).getBoolean("check_app2sd", true));

        tap(a, "theme");
        assertTrue(page(a) instanceof ThemeSettingsFragment);
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertEquals("Settings", a.getTitle().toString());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Schedule indices map to the days in the array. For example, index 3 gives 30 * 86400000 =
     * 2592000000 ms. After each choice exactly one alarm remains, so a new choice replaces the old
     * one, and index 0 cancels it entirely.
     */
    @Test
    public void scheduleCancelsAndSetsTheBackupAlarm() {
        SettingsActivity a = open();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        int[] days = {0, 1, 7, 30};
        for (int i : new int[]{1, 3, 2, 0}) {
            choose(a, "schedule", i);
            assertEquals("" + i, PreferenceManager.getDefaultSharedPreferences(a).getString("schedule", null));
            assertEquals(i == 0 ? 0 : 1, alarms.getScheduledAlarms().size());
            if (i == 0) continue;
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(days[i] * 86400000L, alarm.getIntervalMs());
            assertEquals(AutoBackupService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    /**
     * The two apps are installed with sizes 10 and 20, so copy lengths show that the full content
     * was copied. Firing the alarm's pending intent starts the service, which is then built from
     * that intent and runs until it stops itself.
     */
    @Test
    public void alarmStartsServiceThatCopiesEveryApkAndStops() throws Exception {
        install(tmp.getRoot(), "com.example.alpha", "1.0", 1, 10);
        install(tmp.getRoot(), "com.example.beta", "2.0", 2, 20);
        Application app = RuntimeEnvironment.getApplication();
        AppBackup.scheduleAutoBackup(1, app);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        Service s = Robolectric.buildService(AutoBackupService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        waitUntil(() -> shadowOf(s).isStoppedBySelf());
        assertEquals(20, new File(backups(), "com.example.beta 2.0.apk").length());
        assertTrue(new File(backups(), "com.example.alpha 1.0.apk").exists());

        // With a stored tree URI the service writes through Docs instead of the plain folder, so
        // the copy lands in ext/Tree and the create request carries the APK MIME type.
        app.getSharedPreferences("backup", 0).edit().putString("new_backup_uri", DocumentsContract.buildTreeDocumentUri(DOCS, "primary:Tree").toString()).commit();
        new File(ext, "Tree").mkdir();
        Service t = Robolectric.buildService(AutoBackupService.class).create().startCommand(0, 2).get();
        waitUntil(() -> shadowOf(t).isStoppedBySelf());
        assertEquals(20, new File(ext, "Tree/com.example.beta 2.0.apk").length());
        assertEquals("application/vnd.android.package-archive", mime);
    }

    /**
     * A PACKAGE_ADDED broadcast copies the app only after the "auto" switch has been turned on
     * from the settings page. The copy is named "package version.apk" and is announced with a
     * toast.
     */
    @Test
    public void newlyInstalledAppIsCopiedOnlyWithAutoOn() throws Exception {
        install(tmp.getRoot(), "com.example.alpha", "1.0", 1, 10);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.alpha"));
        File copy = new File(backups(), "com.example.alpha 1.0.apk");
        new PackageChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), added);
        assertFalse(copy.exists());
        tap(open(), "auto");
        new PackageChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), added);
        assertEquals(10, copy.length());
        assertEquals("app has been saved as " + copy, ShadowToast.getTextOfLatestToast());
    }

    /**
     * ext/Dir already holds a folder named "b 2.0.apk", so that move must fail. notes.txt is not
     * an APK and is left in place. While writable is false, the tree is refused with an
     * explanatory dialog and no path is saved.
     */
    @Test
    public void primaryTreeSavesPathAndUriAndMovesBackupsOrShowsWhyNot() throws Exception {
        File a1 = backup("a 1.0.apk"), b2 = backup("b 2.0.apk"), txt = backup("notes.txt");
        new File(ext, "Dir/b 2.0.apk").mkdirs();
        SettingsActivity a = open();
        writable = false;
        pick(a, "primary:Dir");
        assertTrue(text(last()).startsWith("This Folder doesnt provide write access"));
        assertNull(saved(a, "new_backup"));

        writable = true;
        Uri tree = pick(a, "primary:Dir");
        assertTrue(last() instanceof ProgressDialog);
        waitMoved();
        assertEquals(ext + "/Dir", saved(a, "new_backup"));
        assertEquals(tree.toString(), saved(a, "new_backup_uri"));
        assertTrue(new File(ext, "Dir/a 1.0.apk").exists() && !a1.exists() && b2.exists() && txt.exists());
        assertTrue(text(last()).startsWith("Failed to Move Following Backup Apps:-\nb 2.0.apk\n"));
        assertEquals(backups().getPath(), summary(a));

        // A tree from another provider maps onto external storage and drops the stored tree.
        Robolectric.setupContentProvider(Docs.class, "other.docs");
        new File(sd, "Other").mkdir();
        pick(a, "other.docs", "home:Other");
        waitMoved();
        assertNull(saved(a, "new_backup_uri"));
        assertTrue(new File(ext, "Other/a 1.0.apk").exists());
    }

    /**
     * The first tree on an unknown volume asks for that volume's root path and saves it as
     * "external". The second pick on the same volume reuses it, so no dialog appears before the
     * move.
     */
    @Test
    public void otherVolumeUsesStoredRootOrAsksForIt() throws Exception {
        backup("a 1.0.apk");
        new File(sd, "Apps").mkdir();
        new File(sd, "More").mkdir();
        SettingsActivity a = open();
        pick(a, "1234-ABCD:Apps");
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) last();
        ((EditText) ask.findViewById(R.id.backuptext)).setText(sd.getPath());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitMoved();
        assertEquals(sd.getPath(), saved(a, "external"));
        assertEquals(sd + "/Apps", saved(a, "new_backup"));
        assertTrue(new File(sd, "Apps/a 1.0.apk").exists());

        pick(a, "1234-ABCD:More");
        waitMoved();
        assertEquals(sd + "/More", saved(a, "new_backup"));
        assertEquals(sd + "/More", summary(a));
    }

    /**
     * Main is started first so the Restore tab is alive to show the moved file's new path. Entry 0
     * of the chooser leads to external storage, and inside Dir the list is the parent entry plus
     * its one subfolder. Choosing a plain folder clears any stored tree URI.
     */
    @Test
    public void folderChooserPicksFolderAndMovesBackups() throws Exception {
        File apk = writeApk(new File(backups(), "b 2.0.apk"), "x.b", "2.0", 2);
        new File(ext, "Dir/Sub").mkdirs();
        MainActivity main = startMain();
        SettingsActivity a = open();
        MaterialDialog d = new FolderChooserDialog.Builder(a).show();
        item(d, 0);
        assertEquals(ext.getPath(), d.getTitleView().getText().toString());
        item(d, d.getItems().indexOf("Dir"));
        assertEquals(Arrays.asList("..", "Sub"), d.getItems());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        waitMoved();
        assertEquals(ext + "/Dir", saved(a, "new_backup"));
        assertNull(saved(a, "new_backup_uri"));
        assertTrue(new File(ext, "Dir/b 2.0.apk").exists() && !apk.exists());
        assertEquals(ext + "/Dir/b 2.0.apk", adapter(main, RestoreFragment.class).getItem(0).getPath());
    }

    /**
     * Each row starts a chooser, so the real intent is read from EXTRA_INTENT. The "more" row
     * opens a list dialog whose item 2 opens a store page.
     */
    @Test
    public void recMoreAndFreeRowsShareListAndMail() {
        SettingsActivity a = open();
        tap(a, "rec");
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=us.renmeto.appbackup"));
        tap(a, "more");
        item((MaterialDialog) last(), 2);
        assertEquals("market://details?id=com.tools.apps.filemanager", shadowOf(a).getNextStartedActivity().getDataString());
        tap(a, "free");
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * executeOnExecutor is called on the test thread, so the progress dialog is already the latest
     * dialog when it returns. The helper then waits until the task hides it.
     */
    static MaterialDialog restore(BackupListFragment tab) throws Exception {
        tab.new RestoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        MaterialDialog progress = (MaterialDialog) last();
        waitUntil(() -> !progress.isShowing());
        return progress;
    }

    /**
     * backupRoot points at sd, so old backups move to sd/Appbackup_restore. A folder already
     * sitting at the target name makes the first move fail, and the report lists that file. After
     * that file is deleted, an upper-case ".APK" still moves while notes.txt stays. The progress
     * ends at 100, and no report dialog replaces it when nothing fails.
     */
    @Test
    public void restoreTaskMovesOldBackupsToRemovableStorageOrReportsFailures() throws Exception {
        for (int i = 1; i <= 3; i++) install(tmp.getRoot(), "com.example.app" + i, "1.0", i, 10);
        BackupListFragment backupTab = tab(startMain(), BackupFragment.class);
        AppBackup.backupRoot = sd.getPath();
        File c3 = backup("c 3.0.apk");
        new File(sd, "Appbackup_restore/c 3.0.apk").mkdirs();
        restore(backupTab);
        assertEquals("Failed to move these backups:\nc 3.0.apk\n", text(last()));
        assertTrue(c3.delete());

        backup("b 2.0.APK");
        backup("notes.txt");
        MaterialDialog progress = restore(backupTab);
        assertEquals(Arrays.asList("notes.txt"), Arrays.asList(backups().list()));
        assertTrue(new File(sd, "Appbackup_restore/b 2.0.APK").exists());
        assertEquals(100, progress.getCurrentProgress());
        assertSame(progress, last());
    }
}
