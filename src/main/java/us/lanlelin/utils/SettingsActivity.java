/*
 * Runs the app's settings screen and moves the existing APK backups when the user picks a new
 * backup folder. onCreate puts SettingsFragment into the container; the fragment wires preference
 * listeners, reschedules auto backup when the schedule changes, and lets the user pick a folder
 * either with FolderChooserDialog (answered in onBackupFolderSelected) or with the system
 * document-tree picker (answered in onActivityResult). Both routes save the new path, and
 * sometimes a tree URI, in BackupPrefs before calling moveApps, because MoveAppsTask reads the
 * stored URI while it copies. The task drives the shared progressDialog, copies each APK out of
 * the old folder, deletes the source, and on success updates the static scanPathPref summary.
 */
package us.lanlelin.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentManager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import us.renmeto.appbackup.R;
import us.renmeto.FolderChooserDialog;
import us.renmeto.image.Compat;
import us.renmeto.ui.SettingsPreferenceFragment;
import us.renmeto.ui.ThemeSettingsFragment;
import us.renmeto.util.AppActions;
import us.renmeto.util.DialogHelper;
import us.renmeto.util.ThemeManager;
import us.renmeto.util.ToastUtils;

/**
 * The FolderCallback interface is how FolderChooserDialog, which is opened below Lollipop or when
 * no tree picker exists, hands the chosen folder to onBackupFolderSelected.
 */
public class SettingsActivity extends us.renmeto.activities.SettingsActivity implements FolderChooserDialog.FolderCallback
{
    /**
     * Created in MoveAppsTask.onPreExecute and dismissed in onPostExecute; kept on the activity so
     * onProgressUpdate can reach it. Each move replaces it.
     */
    private ProgressDialog progressDialog;

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.container, because this method and the theme screen both
        // replace their fragments into it.
        setContentView(R.layout.settings_activity);

        setupToolbar();
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyStatusBarColor(ThemeManager.getInstance().getPrimaryColor());
        // The main list goes in without a back-stack entry, so onBackPressed reads a back-stack
        // count of zero as "main list showing".
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed so that it leaves the theme screen
        // first instead of always closing the activity.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        FragmentManager fm = getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        // No entries means only the main settings list is shown, so back closes the activity as
        // usual.
        if (backStackEntryCount == 0)
        {
            super.onBackPressed();
            return;
        }
        fm.popBackStack();
        // The count was read before popping, because popBackStack runs later. A count of 1 means
        // the theme screen was the only entry, so the pop goes back to the main list and the title
        // is reset, e.g. theme screen open, count 1, pop, title becomes action_settings.
        if (backStackEntryCount == 1) setTitle(R.string.action_settings);
    }

    @Override
    public final void onBackupFolderSelected(File folder)
    {
        // A missing stored path becomes "", so any chosen folder counts as a change and the move
        // source is the empty path.
        String oldpath = BackupPrefs.getInstance(this).getBackupPath(this);
        if (oldpath == null) oldpath = "";

        // The comparison ignores case, so picking the current folder again, even spelled in other
        // case, neither saves nor moves anything.
        if (!oldpath.equalsIgnoreCase(folder.getAbsolutePath()))
        {
            if (folder.canWrite())
            {
                // Only the path is changed here; a tree URI already in BackupPrefs stays, and on
                // Lollipop and later MoveAppsTask writes through whatever URI is stored when it
                // runs.
                BackupPrefs.getInstance(this).setBackupPath(folder.getAbsolutePath(), this);
                moveApps(oldpath, folder.getAbsolutePath());
            }
            else AppBackup.showBackupPathDialog(folder.getAbsolutePath(), this);
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected final void moveApps(String oldpath, String des)
    {

        // From Honeycomb on, execute() queues tasks on one shared serial executor; the thread pool
        // lets the move start without waiting behind other AsyncTasks.
        if (Compat.isHoneycombOrLater())
        {
            new MoveAppsTask(oldpath, des).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            new MoveAppsTask(oldpath, des).execute();
        }
    }


    /**
     * Required by the base class; closing the color picker needs no action on this screen.
     */
    @Override
    protected final void onColorPickerDismissed()
    {

    }

    /**
     * Static nested so the framework can recreate it without an outer instance. It is both change
     * listener, for the schedule only, and click listener for the action-style preferences.
     */
    public static final class SettingsFragment extends SettingsPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
    {
        /**
         * Filled in setupPreferences and used by every listener and dialog callback; it is cast to
         * SettingsActivity for moveApps and the folder chooser, so the fragment must be hosted by
         * SettingsActivity.
         */
        Activity activity;
        private ListPreference schedulePref;
        private Preference themePref;
        private CheckBoxPreference autoPref, suggestPref;
        private ListPreference maxPref;
        private CheckBoxPreference overridePref;
        private CheckBoxPreference showSystemAppsPref;
        /**
         * Static so MoveAppsTask, which belongs to the activity rather than the fragment, can
         * update the summary after a move. It holds the preference of the fragment that most
         * recently ran setupPreferences.
         */
        private static Preference scanPathPref;
        private Preference recPref, morePref, freePref;

        @Override
        protected final int getPreferencesTitle()
        {
            return R.string.action_settings;
        }

        @Override
        protected final int getPreferencesResource()
        {
            return R.xml.preferences;
        }

        @Override
        protected final void setupPreferences(PreferenceScreen preferenceScreen)
        {
            // Every listener below depends on the fields set here. Each key must exist in
            // R.xml.preferences, or the cast or the call on a null preference throws.
            activity = getActivity();
            PreferenceScreen mainPreferenceScreen = getPreferenceScreen();
            showSystemAppsPref = (CheckBoxPreference) mainPreferenceScreen.findPreference("show_system_apps");
            showSystemAppsPref.setChecked(showSystemAppsPref.isChecked());
            schedulePref = (ListPreference) findPreference("schedule");
            BackupPrefs.getInstance(activity).getBooleanValue("proversion", false);
            // The stored pro flag is read but scheduling is always enabled
            boolean canEdit = true;
            if (canEdit) schedulePref.setOnPreferenceChangeListener(this);
            else schedulePref.setEnabled(false);
            schedulePref.setOnPreferenceChangeListener(this);
            maxPref = (ListPreference) mainPreferenceScreen.findPreference("max");
            overridePref = (CheckBoxPreference) mainPreferenceScreen.findPreference("override");
            autoPref = (CheckBoxPreference) mainPreferenceScreen.findPreference("auto");
            autoPref.setChecked(autoPref.isChecked());
            // The suggest checkbox shows the "check_app2sd" flag of the separate "notify"
            // preferences file, default true, not its own stored value; onPreferenceClick writes
            // the flag back.
            boolean suggest = getActivity().getSharedPreferences("notify", 0).getBoolean("check_app2sd", true);
            suggestPref = (CheckBoxPreference) mainPreferenceScreen.findPreference("suggest");
            suggestPref.setChecked(suggest);
            scanPathPref = mainPreferenceScreen.findPreference("scanpath");
            // The summary shows the current backup path and is refreshed by MoveAppsTask after a
            // move succeeds.
            scanPathPref.setSummary(BackupPrefs.getInstance(activity).getBackupPath(activity));
            scanPathPref.setOnPreferenceClickListener(this);
            suggestPref.setOnPreferenceClickListener(this);
            themePref = mainPreferenceScreen.findPreference("theme");
            themePref.setOnPreferenceClickListener(this);
            recPref = mainPreferenceScreen.findPreference("rec");
            recPref.setOnPreferenceClickListener(this);
            morePref = mainPreferenceScreen.findPreference("more");
            morePref.setOnPreferenceClickListener(this);
            freePref = mainPreferenceScreen.findPreference("free");
            freePref.setOnPreferenceClickListener(this);

        }

        @Override
        public final void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue)
        {
            // Only schedulePref is registered for changes. Returning true lets the ListPreference
            // store the new value.
            boolean processed = false;
            if (preference == schedulePref)
            {

                // The entry value must be a numeric string, or Integer.valueOf throws. 0 turns
                // auto backup off and 1, 2, 3 schedule every 1, 7 or 30 days; e.g. "2" cancels and
                // then schedules 7. Any other number is stored but changes no schedule.
                int schedule = Integer.valueOf((String) newValue);
                if (schedule == 0)
                {
                    Log.e("1", "cache 1 day");
                    // Each branch cancels first, so switching intervals never leaves the old
                    // schedule running next to the new one.
                    AppBackup.cancelAutoBackup(activity);
                } else if (schedule == 1)
                {
                    Log.e("1", "cache 1 day");
                    AppBackup.cancelAutoBackup(activity);
                    AppBackup.scheduleAutoBackup(1, activity);
                } else if (schedule == 2)
                {
                    AppBackup.cancelAutoBackup(activity);
                    AppBackup.scheduleAutoBackup(7, activity);
                } else if (schedule == 3)
                {
                    AppBackup.cancelAutoBackup(activity);
                    AppBackup.scheduleAutoBackup(30, activity);
                }

                processed = true;
            }
            return processed;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference)
        {
            // Only the suggest click reports itself as handled; every other branch returns false.
            boolean processed = false;
            if (preference == suggestPref)
            {
                // The checkbox toggles itself before the click listener runs, so this already
                // reads the new state.
                boolean check = suggestPref.isChecked();
                SharedPreferences pref = activity.getSharedPreferences("notify", 0);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("check_app2sd", check);
                // commit writes synchronously, so the flag is on disk before the click returns.
                edit.commit();
                processed = true;
            } else if (preference == themePref)
            {
                // Added to the back stack so back or up returns to this list, and onBackPressed
                // then restores the title.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ThemeSettingsFragment())
                        .addToBackStack(null).commit();
            } else if (preference == scanPathPref)
            {
                // Below Lollipop the file-based chooser is used; its answer arrives in
                // SettingsActivity.onBackupFolderSelected, not in onActivityResult.
                if (!Compat.isLollipopOrLater())
                {
                    new FolderChooserDialog.Builder((SettingsActivity) activity).show();
                } else if (Compat.isLollipopOrLater())
                {
                    try
                    {
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult under request code 42.
                        startActivityForResult(intent, 42);
                    }
                    catch (Exception e)
                    {

                        e.printStackTrace();
                        // No folder picker on this device: the folder browser stands in for it.
                        new FolderChooserDialog.Builder((SettingsActivity) activity).show();
                    }
                }
            }
            // A separate chain after the folder branch; share, more apps and feedback all return
            // false.
            if (preference == recPref)
            {
                SettingsActivity.shareApp(activity);
            } else if (preference == morePref)
            {
                DialogHelper.showMoreAppsDialog(activity);
            } else if (preference == freePref)
            {
                SettingsActivity.sendFeedback(activity);
            }
            return processed;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public final void onActivityResult(int requestCode, int resultCode, final Intent intent)
        {
            // A cancelled pick, another request code or a missing intent leaves the backup path
            // unchanged.
            if (requestCode == 42)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    if (intent != null)
                    {

                        final Uri treeUri = intent.getData();
                        // Only the read and write grant bits of the returned intent are kept,
                        // which is what takePersistableUriPermission accepts. Persisting lets a
                        // stored backup URI keep working after a restart.
                        int takeFlags = intent.getFlags();
                        takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        try
                        {
                            activity.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                        }
                        catch (SecurityException e)
                        {
                            e.printStackTrace();
                            // Without a persisted grant nothing is stored and the old path stays.
                            return;
                        }
                        // For a tree URI the last segment is the document id, "volume:relative
                        // path". Example: "primary:Backups" splits into ["primary", "Backups"], so
                        // remainingPath is "Backups"; a volume root like "primary:" splits into
                        // ["primary"], because split drops trailing empty strings, and
                        // remainingPath stays "".
                        String path = treeUri.getLastPathSegment();
                        if (path == null)
                        {
                            path = "";
                        }
                        Log.e("URI", path);

                        // An empty segment splits into [""], length 1, which later takes the
                        // non-primary branch with an empty relative path.
                        String idParts[] = path.split(":");
                        String remainingPath = "";

                        if (idParts.length == 1)
                        {

                        } else
                        {
                            remainingPath = idParts[1]; //Store the remaining path, which is the path inside the root
                        }

                        System.out.println(remainingPath);

                        // DocumentFile.fromTreeUri returns null below Lollipop; here it stands for
                        // the granted folder and is later checked for exists, isDirectory and
                        // canWrite.
                        final DocumentFile documentFile = DocumentFile.fromTreeUri(activity, treeUri);
                        if (documentFile == null)
                        {
                            ToastUtils.showToast(activity, R.string.invalid_path_selected);
                            return;
                        }
                        // Only this provider's ids name a storage volume, so only here can a file
                        // path be built from the volume and the relative part.
                        if ("com.android.externalstorage.documents".equals(treeUri.getAuthority()))
                        {
                            final String remaining = remainingPath;


                            //Not the download directory
                            String scannedpath = "";
                            // The primary volume maps onto the external storage directory, e.g.
                            // "primary:Backups" gives the external storage directory plus
                            // "/Backups".
                            if ("primary".equalsIgnoreCase(idParts[0]))
                            {
                                if (idParts.length == 1) scannedpath = Environment.getExternalStorageDirectory().toString();
                                else scannedpath = Environment.getExternalStorageDirectory() + File.separator + idParts[1];
                            } else
                            {
                                // For any other volume, such as a removable card, the id does not
                                // give the mount point, so a root typed earlier by the user and
                                // saved in BackupPrefs is used.
                                final String externalPath = BackupPrefs.getInstance(activity).getExternalPath(activity);
                                // With no saved root the user is asked for one, and the method
                                // returns at once; saving and moving then happen only in the OK
                                // callback.
                                if (externalPath == null)
                                {
                                    Log.e("newpath", "null");
                                    // Build the root path dialog...
                                    LayoutInflater factory = LayoutInflater.from(activity);
                                    @SuppressLint("InflateParams")
									final View textEntryView = factory.inflate(R.layout.backuppathdialog, null);
                                    final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                    alert.setTitle("External Sdcard Root Directory:");
                                    alert.setMessage("Please Enter external sdcard root directory, as app couldnt find the external sdcard root path, and not" +
                                            "the whole path. For Ex:-/storage/sdcard1");
                                    alert.setView(textEntryView);
                                    // The input field comes from the inflated backuppathdialog
                                    // layout, so that layout must contain R.id.backuptext.
                                    final EditText pathInput = textEntryView.findViewById(R.id.backuptext);
                                    alert.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {

                                            String newpath = pathInput.getText().toString();
                                            if (newpath == null)
                                            {
                                                ToastUtils.showToast(activity, R.string.invalid_path_selected);
                                                return;
                                            }

                                            File newDir = new File(newpath);
                                            // A root that does not exist or is not a directory
                                            // closes the dialog with nothing saved and no message.
                                            if (!newDir.exists() || !newDir.isDirectory())
                                            {
                                                return;
                                            }
                                            BackupPrefs.getInstance(activity).setExternalPath(newpath, activity);
                                            // Example: root "/storage/sdcard1" with remaining
                                            // "Apps" gives "/storage/sdcard1/Apps"; a root of
                                            // "/storage/sdcard1/" gets no second separator.
                                            if (newpath.endsWith(File.separator))
                                            {
                                                newpath = newpath + remaining;
                                            } else newpath = newpath + File.separator + remaining;


                                            String oldpath = BackupPrefs.getInstance(activity).getBackupPath(activity);
                                            if (oldpath == null) oldpath = "";

                                            if (!newpath.equalsIgnoreCase(oldpath))
                                            {
                                                // Writability is checked on the granted tree, not on
                                                // the typed path, so a wrong root can still pass
                                                // when the tree itself is writable.
                                                if (documentFile.exists() && documentFile.isDirectory() && documentFile.canWrite())
                                                {
                                                    BackupPrefs.getInstance(activity).setBackupPath(newpath, activity);
                                                    // The URI is saved with the path so that
                                                    // MoveAppsTask, on Lollipop and later, writes into
                                                    // the tree through the document provider.
                                                    BackupPrefs.getInstance(activity).setBackupUri(treeUri, activity);
                                                    ((SettingsActivity) activity).moveApps(oldpath, newpath);
                                                } else
                                                {
                                                    AppBackup.showBackupPathDialog(newpath, activity);
                                                }
                                            }
                                        }
                                    });

                                    alert.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            //Nothing to do
                                        }
                                    });

                                    alert.create();
                                    alert.show();

                                    return;

                                } else // Configure base path now...
                                {
                                    // Same join as in the dialog: saved root "/storage/sdcard1"
                                    // and remainingPath "Apps" give "/storage/sdcard1/Apps".
                                    if (externalPath.endsWith(File.separator))
                                    {
                                        scannedpath = externalPath + remainingPath;
                                    } else scannedpath = externalPath + File.separator + remainingPath;
                                }
                            }

                            String oldpath = BackupPrefs.getInstance(activity).getBackupPath(activity);
                            if (oldpath == null) oldpath = "";
                            final String newpath = scannedpath;
                            // Choosing the folder that is already stored, ignoring case, does
                            // nothing; otherwise the path and URI are saved before the move
                            // begins.
                            if (newpath != null && !newpath.equalsIgnoreCase(oldpath))
                            {
                            	System.out.println(""+ documentFile.exists() + documentFile.isDirectory() + documentFile.canWrite());
                                if (documentFile.exists() && documentFile.isDirectory() && documentFile.canWrite())
                                {
                                    BackupPrefs.getInstance(activity).setBackupPath(newpath, activity);
                                    BackupPrefs.getInstance(activity).setBackupUri(treeUri, activity);
                                    ((SettingsActivity) activity).moveApps(oldpath, newpath);
                                } else
                                {
                                    AppBackup.showBackupPathDialog(newpath, activity);
                                }
                            }


                        } else
                        {
                            // Tree URIs from other providers are mapped onto the primary external
                            // storage directory, using the part after the colon. Unlike the other
                            // branches, no backup URI is saved here, and a stored one is dropped so
                            // the move writes to the plain path.
                            String scannedpath = Environment.getExternalStorageDirectory().toString();

                            // With an empty remainingPath, for a volume root, the result is the
                            // external storage directory followed by a trailing separator.
                            if (scannedpath.endsWith(File.separator))
                            {
                                scannedpath = scannedpath + remainingPath;
                            } else scannedpath = scannedpath + File.separator + remainingPath;

                            String oldpath = BackupPrefs.getInstance(activity).getBackupPath(activity);
                            if (oldpath == null) oldpath = "";
                            final String newpath = scannedpath;
                            if (!newpath.equalsIgnoreCase(oldpath))
                            {
                                System.out.println(""+ documentFile.exists() + documentFile.isDirectory() + documentFile.canWrite());

                                if (documentFile.exists() && documentFile.isDirectory() && documentFile.canWrite())
                                {
                                    BackupPrefs.getInstance(activity).setBackupPath(newpath, activity);
                                    BackupPrefs.getInstance(activity).clearBackupUri(activity);
                                    ((SettingsActivity) activity).moveApps(oldpath, newpath);
                                } else
                                {
                                    AppBackup.showBackupPathDialog(newpath, activity);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One task per move; it is an inner class, so it uses the activity as context and shares
     * progressDialog with it. Raw AsyncTask types are used, so progress values arrive as Object[].
     */
    private final class MoveAppsTask extends AsyncTask
    {
        /**
         * The source is the old folder. The destination path is used by the plain file copy and
         * for the summary afterwards; the tree-URI copy uses the URI stored in BackupPrefs
         * instead.
         */
        String sourcePath = "", destinationPath = "";
        /**
         * failures collects the names of files that failed, one per line, and failureCount decides
         * in onPostExecute between the error dialog and success.
         */
        String failures;
        int failureCount;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // moveFiles always returns null; onPostExecute reads the fields, not the result.
            return moveFiles();

        }

        @Override
        protected final void onProgressUpdate(Object[] values)
        {
            // Each publishProgress call passes a one-element Integer[] holding a percentage from 0
            // to 100.
            Integer progress[] = (Integer[]) values;
            progressDialog.setProgress(progress[0]);
        }

        public MoveAppsTask(String source, String dest)
        {
            this.sourcePath = source;
            this.destinationPath = dest;
        }

        @Override
        protected final void onPreExecute()
        {
            // Not cancelable, so the user waits until onPostExecute dismisses it; built on the
            // activity, so it needs a live activity window.
            progressDialog = new ProgressDialog(SettingsActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Moving Apps");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        private Void moveFiles()
        {
            failures = "";
            failureCount = 0;
            // A missing or unreadable source folder moves nothing and leaves failureCount at 0, so
            // onPostExecute treats the move as a success.
            File sDirectory = new File(sourcePath);
            if (sDirectory.exists())
            {
                File[] files = sDirectory.listFiles();
                if (files != null)
                {
                    // size counts every entry, folders included, but progress only moves for
                    // files. Example: 3 files and 1 folder give size 4, and the bar stops at
                    // 3*100/4 = 75.
                    int size = files.length;
                    int done = 0;
                    for (File apk : Arrays.asList(files))
                    {
                        if (!apk.isDirectory())
                        {
                            // Matches ".apk" anywhere in the name, ignoring case, so "App.APK" and
                            // "x.apk.bak" both move. Other files stay, but still advance the
                            // progress.
                            if (apk.getName().toLowerCase().contains(".apk"))
                            {
                                File destDir;
                                String destname = apk.getName();
                                if (Compat.isLollipopOrLater())
                                {
                                    if (BackupPrefs.getInstance(SettingsActivity.this).getBackupUri(SettingsActivity.this) != null)
                                    {
                                        Uri uri = BackupPrefs.getInstance(SettingsActivity.this).getBackupUri(SettingsActivity.this);
                                        // The new document is created at the top of the stored
                                        // tree under the source name. A null from fromTreeUri or
                                        // createFile ends in the NullPointerException branch
                                        // below.
                                        DocumentFile documentFile = DocumentFile.fromTreeUri(SettingsActivity.this, uri).createFile(AppActions.APK_TYPE, destname);
                                        try
                                        {
                                            ParcelFileDescriptor descriptor =
                                                    getContentResolver().openFileDescriptor(documentFile.getUri(), "w");
                                            Log.e("new", "app saved as " + apk.getName());
                                            FileInputStream inStream = new FileInputStream(apk);
                                            FileOutputStream outStream =
                                                    new FileOutputStream(descriptor.getFileDescriptor());
                                            FileChannel inChannel = inStream.getChannel();
                                            FileChannel outChannel = outStream.getChannel();
                                            outChannel.transferFrom(inChannel, 0, inChannel.size());
                                            inStream.close();
                                            outStream.close();
                                            descriptor.close();
                                            inChannel.close();
                                            outChannel.close();
                                            // The source is deleted only after the copy and all
                                            // closes finish without an exception; the result of
                                            // delete is not checked.
                                            apk.delete();
                                            done = done + 1;
                                            Integer progress[] = new Integer[1];
                                            progress[0] = done * 100 / size;
                                            publishProgress(progress);
                                            continue;
                                        }
                                        catch (IOException ex)
                                        {
                                            ex.printStackTrace();
                                            // A failed file is named in the list and its source is
                                            // left in place.
                                            failures = failures.concat(apk.getName());
                                            failures = failures.concat("\n");
                                            failureCount += 1;
                                            done = done + 1;
                                            Integer progress[] = new Integer[1];
                                            progress[0] = done * 100 / size;
                                            publishProgress(progress);
                                            continue;
                                        }
                                        catch (NullPointerException ex)
                                        {
                                            // Catches a null document from createFile or
                                            // fromTreeUri, or a null descriptor; it is counted
                                            // like an I/O failure.
                                            failures = failures.concat(apk.getName());
                                            failures = failures.concat("\n");
                                            failureCount += 1;
                                            done = done + 1;
                                            Integer progress[] = new Integer[1];
                                            progress[0] = done * 100 / size;
                                            publishProgress(progress);
                                            continue;
                                        }
                                    }
                                }
                                // Plain route: the file keeps its name and goes directly into the
                                // destination folder.
                                destDir = new File(destinationPath);
                                File desFile = new File(destDir, destname);
                                try
                                {
                                    // if target location doesnt exists, try to create it...
                                    File canoFile = desFile.getParentFile();
                                    // Missing folders are created first; if that fails an
                                    // IOException is thrown so the catch below records the
                                    // failure.
                                    if (canoFile != null && !canoFile.exists())
                                    {
                                        if (!canoFile.mkdirs())
                                        {
                                            throw new IOException("Cannot create dir " + canoFile.getAbsolutePath());
                                        }
                                    }

                                    FileInputStream inStream = new FileInputStream(apk);
                                    FileChannel inChannel = inStream.getChannel();

                                    // FileOutputStream replaces any file of the same name that is
                                    // already in the destination.
                                    FileOutputStream outStream = new FileOutputStream(desFile);
                                    FileChannel outChannel = outStream.getChannel();

                                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                                    inStream.close();
                                    outStream.close();
                                    inChannel.close();
                                    outChannel.close();
                                    apk.delete();
                                }
                                catch (IOException ex)
                                {
                                    ex.printStackTrace();
                                    failures = failures.concat(apk.getName());
                                    failures = failures.concat("\n");
                                    failureCount += 1;
                                }
                                catch (NullPointerException ex)
                                {
                                    failures = failures.concat(apk.getName());
                                    failures = failures.concat("\n");
                                    failureCount += 1;
                                }
                            }

                            // Reached by every file on the plain route, APK or not. Example: with
                            // size 5, the second file reported gives 2*100/5 = 40.
                            done = done + 1;
                            Integer progress[] = new Integer[1];
                            progress[0] = done * 100 / size;
                            publishProgress(progress);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            progressDialog.dismiss();
            // The new path was saved in BackupPrefs before the task started. Any failure only
            // skips the redirect and the summary update and lists the failed names.
            if (failureCount > 0)
            {
                AppBackup.showMoveFailedDialog(failures, SettingsActivity.this);
            } else
            {
                AppBackup.redirectBackupPath(destinationPath, SettingsActivity.this);
                // Through the static field, this updates the summary of whichever settings
                // fragment last ran setupPreferences.
                SettingsFragment.scanPathPref.setSummary(destinationPath);
            }
        }
    }
}
