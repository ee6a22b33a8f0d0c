/*
 * Keeps process-wide lists of installed apps, backed-up APK files and apps queued for a move, plus
 * the removable storage root, all in static fields that every caller shares. loadInstalledApps
 * first scans the backup folder through loadBackupApps. It then builds one AppInfo per installed
 * package and flags each app and backup that share a package name and version code. The backup
 * folder comes from BackupPrefs; on Lollipop and later a saved document-tree URI is used when the
 * plain path cannot be written. BackupTask copies every installed APK into that folder off the
 * main thread, and an AlarmManager alarm restarts AutoBackupService to repeat this every N days.
 */
package us.lanlelin.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import us.renmeto.appbackup.AutoBackupService;
import us.renmeto.image.Compat;
import us.renmeto.model.AppInfo;
import us.renmeto.util.AppActions;
import us.renmeto.util.DateFormatter;

/**
 * Holds only static members. The lists are replaced, not merged, on each load, so lists handed out
 * earlier go stale after the next load.
 */
public final class AppBackup {

    /**
     * Rebuilt by each loadInstalledApps call and null before the first one.
     */
    private static List<AppInfo> appInfos;
    /**
     * Backups found by the last folder scan. Their backup flag is set when an installed app of the
     * same version code matches.
     */
    private static List<AppInfo> backupInfos;
    /**
     * Copies queued by queueForMove, created lazily, so null until the first app is queued.
     */
    private static List<AppInfo> movedApps;
    /**
     * Set true only when a removable root is found before Lollipop, and false when none is found;
     * on KitKat it is left unchanged.
     */
    public static boolean moveRequired;
    /**
     * Removable storage root from StoragePaths, or null when none was found. BackupDialogs shows
     * it as the move target.
     */
    public static String backupRoot;

    /**
     * Looks up removable storage and saves it as the external path in BackupPrefs. On KitKat (API
     * 19 and 20) it returns at once, so backupRoot and moveRequired keep their previous values.
     */
    public static void setupBackupPath(final Context context) {
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        if (sdkInt == Build.VERSION_CODES.KITKAT || sdkInt == Build.VERSION_CODES.KITKAT_WATCH) {
            return;
        }

        /* Find the SdCard Path */
        backupRoot = StoragePaths.getStoragePath(context);

        if (backupRoot != null) {

            // Both branches store the same path; only the pre-Lollipop branch also flags that a
            // move is needed.
            if (Compat.isLollipopOrLater()) {
                BackupPrefs.getInstance(context);
                BackupPrefs.setExternalPath(backupRoot, context);
            } else {
                moveRequired = true;

                BackupPrefs.getInstance(context);
                BackupPrefs.setExternalPath(backupRoot, context);
            }
        } else {
            moveRequired = false;
        }
    }

    /**
     * interval is in days. Example: 7 gives 604,800,000 ms. The long cast comes before the
     * multiplication because 30 days is 2,592,000,000 ms, which is above the int maximum of
     * 2,147,483,647 and would wrap in int arithmetic.
     */
    public static void scheduleAutoBackup(int interval, Context context) {
        long intervalMillis = (long) interval * 24 * 60 * 60 * 1000;

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, AutoBackupService.class);

        // AlarmManager identifies the alarm by this PendingIntent. Scheduling again with an equal
        // intent and request code 0 replaces the earlier alarm instead of adding a second one.
        PendingIntent scheduledIntent = PendingIntent.getService(context, 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The first run fires one full interval from now, by wall-clock time, and wakes the
        // device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System
                .currentTimeMillis() + intervalMillis, intervalMillis,
                scheduledIntent);
    }

    /**
     * Must build the same intent and request code as scheduleAutoBackup, because AlarmManager
     * cancels only an alarm whose PendingIntent is equal.
     */
    public static void cancelAutoBackup(Context context) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, AutoBackupService.class);

        PendingIntent scheduledIntent = PendingIntent.getService(context, 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(scheduledIntent);
    }

    /**
     * Replaces appInfos with a fresh list and returns that shared static list. Backups are loaded
     * before the loop so each installed app can be matched while it is built.
     */
    @SuppressLint("NewApi")
    public static List<AppInfo> loadInstalledApps(boolean includeSysApps,
                                                  Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packs = packageManager.getInstalledPackages(0);

        AppInfo appInfo;
        appInfos = new ArrayList<AppInfo>(packs.size());
        Iterator<PackageInfo> packIterator = packs.iterator();
        PackageInfo packageInfo;
        ApplicationInfo applicationInfo;

        long start = (new Date()).getTime();
        System.out.println("Start: " + start);
        // Must run before the loop, because the matching below reads backupInfos.
        backupInfos = loadBackupApps(context, packageManager);

        while (packIterator.hasNext()) {
            packageInfo = packIterator.next();
            applicationInfo = packageInfo.applicationInfo;

            if (!includeSysApps) {
                // FLAG_SYSTEM is bit 0, so the mask gives 1 exactly for system apps, and those are
                // skipped when includeSysApps is false.
                if ((applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 1) {
                    continue;
                }
            }

            appInfo = new AppInfo();
            appInfo.setName(packageInfo.applicationInfo.loadLabel(packageManager)
                    .toString());
            appInfo.setPackageName(packageInfo.packageName);
            appInfo.setVersionName(packageInfo.versionName);
            appInfo.setVersionCode(packageInfo.versionCode);
            appInfo.setPath(packageInfo.applicationInfo.publicSourceDir);
            appInfo.setBackup(false);
            try {
                // Mark the app and its backup when a backup of the same version exists
                if (backupInfos != null && backupInfos.size() != 0) {

                    // The first backup with an equal package name (case ignored) and an equal
                    // version code wins. Example: installed com.x with version code 12 matches a
                    // backup of com.x with code 12, but not one with code 11.
                    for (AppInfo backup : backupInfos) {
                        if (backup.getPackageName()
                                .equalsIgnoreCase(appInfo.getPackageName())
                                && backup.getVersionCode() == appInfo.getVersionCode()) {
                            appInfo.setBackup(true);
                            backup.setBackup(true);
                            break;
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            appInfo.setLastModified(packageInfo.lastUpdateTime);
            appInfo.setFormattedDate(DateFormatter.formatDate(appInfo.getLastModified()));
            // Size is the length of the installed APK file. File.length gives 0 when the file
            // cannot be read.
            appInfo.setSize(new File(appInfo.getPath()).length());
            appInfo.setFormattedSize(Formatter.formatFileSize(context, appInfo.getSize()));

            CharSequence description = packageInfo.applicationInfo.loadDescription(packageManager);
            // Apps without a description get an empty string, so the description is never null.
            appInfo.setDescription(description != null ? description.toString() : "");

            Log.e("new", "app loaded " + appInfo.getName());
            appInfo.setSelected(false);

            appInfos.add(appInfo);
        }
        long end = (new Date()).getTime();
        System.out.println("End: " + end);
        Log.e("time", "For - Elapsed time in milliseconds for for: "
                + (end - start));
        return appInfos;
    }

    /**
     * Scans the backup folder for .apk files and parses each archive for its package details. The
     * document-tree branch is taken only when all four hold: Lollipop or later, a saved tree URI,
     * a plain path that cannot be written, and a URI from the external storage documents provider.
     * Otherwise the folder is listed with File.
     */
    private static List<AppInfo> loadBackupApps(final Context context,
                                                final PackageManager packageManager) {

        BackupPrefs.getInstance(context);
        String path = BackupPrefs.getBackupPath(context);
        System.out.println(path);
        BackupPrefs.getInstance(context);
        Uri docTreeUri = BackupPrefs.getBackupUri(context);
        // Used both for the writability test and for the plain listing.
        File backupDir = new File(path);
        if (Compat.isLollipopOrLater() && docTreeUri != null
                && !backupDir.canWrite()
                && "com.android.externalstorage.documents".equals(docTreeUri.getAuthority())) {

            DocumentFile rootDoc = DocumentFile
                    .fromTreeUri(context, docTreeUri);

            if (rootDoc.isDirectory()) {
                DocumentFile[] files = rootDoc.listFiles();

                // Sized to the entry count. Entries that are not APKs, or that cannot be parsed,
                // are skipped.
                backupInfos = new ArrayList<>(files.length);

                for (DocumentFile file : Arrays.asList(files)) {
                    if (file.getName() != null)
                        System.out.println(file.getName());
                    if (file.getName() != null && file.getName().toLowerCase()
                            .endsWith(".apk")) {

                        AppInfo appInfo = new AppInfo();
                        // The path is built from the saved folder path plus the document's name,
                        // so the archive is parsed by file path, not through the document URI.
                        appInfo.setPath(path + File.separator + file.getName());
                        System.out.println(appInfo.getPath());

                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
                                appInfo.getPath(), 0);

                        // An archive that cannot be parsed is only logged and is left out of the
                        // list.
                        if (packageInfo == null) {
                            System.out.println(file.getName() + " null");
                        }

                        if (packageInfo != null) {
                            // Pointing sourceDir and publicSourceDir at the archive lets loadLabel
                            // resolve the label from this APK file.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                packageInfo.applicationInfo.sourceDir = appInfo
                                        .getPath();
                                packageInfo.applicationInfo.publicSourceDir = appInfo
                                        .getPath();
                            }

                            appInfo.setPackageName(packageInfo.packageName);
                            appInfo.setName(packageInfo.applicationInfo.loadLabel(
                                    packageManager).toString());
                            appInfo.setVersionName(packageInfo.versionName);
                            appInfo.setVersionCode(packageInfo.versionCode);
                            appInfo.setSize(new File(appInfo.getPath()).length());
                            appInfo.setFormattedSize(Formatter.formatFileSize(context, appInfo.getSize()));

                            // Uses the backup file's modification time, not the app's install
                            // time.
                            appInfo.setLastModified(new File(appInfo.getPath()).lastModified());
                            appInfo.setFormattedDate(DateFormatter.formatDate(appInfo
                                    .getLastModified()));

                            Log.e("new", "app loaded " + appInfo.getName());
                            appInfo.setSelected(false);
                            // Starts false; loadInstalledApps sets it when an installed app has
                            // the same version code.
                            appInfo.setBackup(false);
                            backupInfos.add(appInfo);
                        }

                    }
                }
            }

        } else {
            // When the folder is missing, or the tree in the other branch is not a directory,
            // backupInfos is returned as the previous scan left it, which is null before any scan.
            if (backupDir.exists()) {
                String[] files = backupDir.list();
                // File.list returns null on an I/O error. An empty list is returned then, and the
                // static field is left as it was.
                if (files == null) {
                    return new ArrayList<AppInfo>();
                }
                backupInfos = new ArrayList<AppInfo>(files.length);

                for (String file : Arrays.asList(files)) {

                    if (file.toLowerCase().endsWith(".apk")) {

                        AppInfo appInfo = new AppInfo();
                        appInfo.setPath(path + "/" + file);

                        PackageInfo packageInfo = packageManager
                                .getPackageArchiveInfo(appInfo.getPath(), 0);

                        if (packageInfo != null) {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                packageInfo.applicationInfo.sourceDir = appInfo
                                        .getPath();
                                packageInfo.applicationInfo.publicSourceDir = appInfo
                                        .getPath();
                            }

                            appInfo.setPackageName(packageInfo.packageName);
                            appInfo.setName(packageInfo.applicationInfo.loadLabel(
                                    packageManager).toString());
                            appInfo.setVersionName(packageInfo.versionName);
                            appInfo.setVersionCode(packageInfo.versionCode);
                            appInfo.setSize(new File(appInfo.getPath()).length());
                            appInfo.setFormattedSize(Formatter.formatFileSize(context, appInfo.getSize()));

                            appInfo.setLastModified(new File(appInfo.getPath()).lastModified());
                            appInfo.setFormattedDate(DateFormatter.formatDate(appInfo
                                    .getLastModified()));

                            Log.e("new", "app loaded " + appInfo.getName());
                            appInfo.setSelected(false);
                            appInfo.setBackup(false);
                            backupInfos.add(appInfo);
                        }

                    }

                }

            }
        }
        return backupInfos;
    }

    /**
     * Returns the list built by the last loadInstalledApps call, or null before the first call.
     */
    public static List<AppInfo> getInstalledApps() {
        return appInfos;
    }

    /**
     * Returns the list built by the last backup scan, or null before the first scan.
     */
    public static List<AppInfo> getBackupApps() {
        return backupInfos;
    }

    /**
     * Queues a copy of appInfo that points at its expected file in the backup folder, and flags
     * the app as backed up. An app already flagged is not queued again, so repeated calls add no
     * duplicates. The selection is cleared either way.
     */
    public static void queueForMove(AppInfo appInfo, Context context) {
        appInfo.setSelected(false);
        if(!appInfo.isBackup()){

        appInfo.setBackup(true);
            BackupPrefs.getInstance(context);
        String path = BackupPrefs.getBackupPath(context);
        AppInfo pkg = new AppInfo(appInfo);
        // The name pattern "<packageName> <versionName>.apk" must stay in step with the name
        // BackupTask writes. Only pkg gets the new path; appInfo keeps its own.
        pkg.setPath(
                path + "/" + appInfo.getPackageName()
                        + " " + appInfo.getVersionName()
                        + ".apk");
            // File.lastModified gives 0 when the file does not exist yet, so in that case the date
            // is formatted from 0.
            pkg.setLastModified(new File(pkg.getPath()).lastModified());
            pkg.setFormattedDate(DateFormatter
                    .formatDate(pkg.getLastModified()));

        System.out.println(path + "/" + appInfo.getPackageName()
                + " " + appInfo.getVersionName()
                + ".apk");
        if (movedApps == null) {
            movedApps = new ArrayList<>();
        }

        movedApps.add(pkg);
        }

    }

    /**
     * Rewrites every backup entry's path to the new folder, keeping the entry's own file name. No
     * files are moved here. Listeners are then notified through a broadcast.
     */
    public static void redirectBackupPath(String path, Context context) {
        if (backupInfos != null) {
            for (AppInfo appInfo : backupInfos) {
                // Keeps only the file name. Example: path /sdcard/New with an old path of
                // /storage/Old/com.x 1.0.apk gives /sdcard/New/com.x 1.0.apk.
                appInfo.setPath(path + "/" + new File(appInfo.getPath()).getName());
                System.out.println(appInfo.getPath());
            }
        }

        // The broadcast is sent even when backupInfos is null, and always carries an empty pkgname
        // extra.
        Intent intent = new Intent(".BACKUP");
        intent.putExtra("pkgname", "");
        context.sendBroadcast(intent);
    }

    /**
     * Shows an alert that lists the failed backups from output. "Report to Dev" opens an email
     * chooser with output as the body, and "Cancel" just closes the alert. The context must be
     * able to host a dialog.
     */
    public static void showMoveFailedDialog(final String output,
                                            final Context context) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();

        String message = "Failed to Move Following Backup Apps:-\n" + output
                + "\n" + "\n" + "Possible Causes are:-\n"
                + "1.Check your sdcard has space to save apps or it is inserted and mounted"
                + "\n";

        alertDialog.setTitle("Unable to Move");

        alertDialog.setMessage(message);

        alertDialog.setCancelable(true);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Report to Dev",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[]{"developer@app.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                "Unable to Move Apps");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, output);
                        emailIntent.setType("text/html");
                        context.startActivity(Intent.createChooser(emailIntent,
                                "Send Mail"));
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        alertDialog.show();
    }

    /**
     * Same layout as the move-failure alert, but the message is fixed and output appears only in
     * the email body.
     */
    public static void showBackupPathDialog(final String output,
                                            final Context context) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();

        String message = "This Folder doesnt provide write access to App:-\n\n"
                + "Possible Causes are:-\n"
                + "1.If u have kitkat and selected a external storage Folder then please select"
                + "a internal storage folder as app cant write to external sdcard in kitkat\n"
                + "2.If u mounted your phone on pc via media storage then please unplug it to allow app write access ";

        alertDialog.setTitle("Unable to Set Backup Path");

        alertDialog.setMessage(message);

        alertDialog.setCancelable(true);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Report to Dev",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        emailIntent
                                .putExtra(
                                        android.content.Intent.EXTRA_EMAIL,
                                        new String[]{"developer@app.example"});
                        emailIntent
                                .putExtra(android.content.Intent.EXTRA_SUBJECT,
                                        "Unable to Set Backup Path");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                output);
                        emailIntent.setType("text/html");
                        context.startActivity(Intent.createChooser(emailIntent,
                                "Send Mail"));
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        alertDialog.show();
    }

    /**
     * On Honeycomb and later the task runs on the thread pool, so it does not wait behind other
     * AsyncTasks on the default serial executor. The task stops the service itself when the copy
     * is done.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void startSaveTask(Service service) {

        if (Compat.isHoneycombOrLater()) {
            new BackupTask(service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new BackupTask(service).execute();
        }
    }

    /**
     * Empties the list in place, so a list already taken from getMovedApps is cleared too; a null
     * list stays null.
     */
    public static void clearMovedApps() {
        if (movedApps != null && movedApps.size() > 0) {
            movedApps.clear();
        }
    }

    /**
     * Null until the first queueForMove call.
     */
    public static List<AppInfo> getMovedApps() {
        return movedApps;
    }

    /**
     * Builds one AppInfo for a single package and matches it against the current backupInfos.
     * Returns null when either package lookup fails.
     */
    public static AppInfo loadAppInfo(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();

        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (applicationInfo != null) {
            PackageInfo packageInfo = null;
            final AppInfo apkItem = new AppInfo();

            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null) {
                apkItem.setPackageName(packageInfo.packageName);
                apkItem.setPath(packageInfo.applicationInfo.publicSourceDir);
                apkItem.setSize(new File(apkItem.getPath()).length());
                apkItem.setFormattedSize(Formatter.formatFileSize(context, new File(apkItem.getPath()).length()));
                apkItem.setName(packageInfo.applicationInfo
                        .loadLabel(packageManager).toString());
                apkItem.setVersionName(packageInfo.versionName);
                apkItem.setVersionCode(packageInfo.versionCode);

                // Above Froyo it uses the package's last update time; older releases use the APK
                // file's modification time.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    apkItem.setLastModified(packageInfo.lastUpdateTime);
                } else {
                    apkItem.setLastModified(new File(apkItem.getPath()).lastModified());
                }
                apkItem.setFormattedDate(DateFormatter.formatDate(apkItem.getLastModified()));

                Log.e("new", "app loaded " + apkItem.getName());
                apkItem.setSelected(false);
                apkItem.setBackup(false);
                // Same matching rule as in loadInstalledApps: only the flags of the app and the
                // first matching backup change, never the list itself.
                try {
                    // Mark the app and its backup when a backup of the same version exists
                    if (backupInfos != null && backupInfos.size() != 0) {

                        for (AppInfo backup : backupInfos) {
                            if (backup.getPackageName()
                                    .equalsIgnoreCase(apkItem.getPackageName())
                                    && backup.getVersionCode() == apkItem.getVersionCode()) {
                                apkItem.setBackup(true);
                                backup.setBackup(true);
                                break;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                apkItem.finishLoading();

                return apkItem;
            }
        }
        return null;
    }

    /**
     * Copies every installed APK, system apps included, into the backup folder on a worker thread,
     * then stops the owning service. Files are named "<label> <versionName>.apk", so a later run
     * reuses the same name for an unchanged app.
     */
    public static final class BackupTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Supplies the package manager, content resolver and preferences, and is stopped in
         * onPostExecute.
         */
        private Service service;
        private String statusText;
        /**
         * Number of packages whose copy failed in the current run. It is reset at the start of
         * each run.
         */
        private int failedCount;

        public BackupTask(Service service) {
            this.service = service;
        }

        /**
         * Each package takes one of three routes. On Lollipop or later with a saved tree URI, the
         * file is written through the document provider. Otherwise, on Lollipop or later without
         * one, and on older releases, it is written as a plain file. A failure for one package
         * adds to failedCount and the loop goes on.
         */
        private Void copyApkFiles() {


            statusText = "";
            failedCount = 0;

            // export apks
            final PackageManager packageManager = service.getPackageManager();
            List<PackageInfo> packageInfoList = packageManager
                    .getInstalledPackages(0);

            for (PackageInfo packageInfo : packageInfoList) {
                File sourceFile = null;
                File destFile = null;

                sourceFile = new File(packageInfo.applicationInfo.publicSourceDir);

                // Example: label "Notes" with version "2.1" gives "Notes 2.1.apk".
                String apkName = String.format("%s %s.apk",
                        packageInfo.applicationInfo.loadLabel(packageManager)
                                .toString(), packageInfo.versionName);
                DocumentFile file;
                if (Compat.isLollipopOrLater()) {
                    BackupPrefs.getInstance(service);
                    // The else further down belongs to this if, not to the try, so it runs when no
                    // tree URI is saved.
                    if (BackupPrefs.getBackupUri(service) != null) try {
                        BackupPrefs.getInstance(service);
                        Uri backupUri = BackupPrefs.getBackupUri(service);
                        DocumentFile pickedDir = DocumentFile
                                .fromTreeUri(service, backupUri);
                        // Reuse an existing file of that name
                        file = pickedDir.findFile(apkName);
                        // otherwise create a new one
                        if (file == null) {
                            // AppActions.APK_TYPE is passed as the MIME type of the new document.
                            file = pickedDir.createFile(AppActions.APK_TYPE, apkName);
                        }
                        // Opens a writable descriptor so the copy can go through a FileChannel,
                        // like the plain-file routes.
                        ParcelFileDescriptor pfd = service.getContentResolver()
                                .openFileDescriptor(file.getUri(), "w");
                        FileInputStream in = new FileInputStream(sourceFile);
                        FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
                        FileChannel inChannel = in.getChannel();
                        FileChannel outChannel = out.getChannel();
                        outChannel.transferFrom(inChannel, 0, inChannel.size());


                        in.close();
                        out.close();

                        pfd.close();
                        BackupPrefs.getInstance(service);
                        // The message uses the saved path string, not the document URI.
                        final String savedMessage = String.format("app has been saved as %s", BackupPrefs.getBackupPath(service) + "/" + apkName);
                        // Toasts have to be shown from the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(service, savedMessage,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (IOException | NullPointerException e) {

                        e.printStackTrace();
                        failedCount = 1 + failedCount;
                    } else {
                        BackupPrefs.getInstance(service);
                        String path = BackupPrefs.getBackupPath(service);
                        System.out.println(path);
                        destFile = new File(path, apkName);

                        try {
                            // A missing parent folder is created first. If that fails, an
                            // IOException is thrown and counted as a failure below.
                            File parentDir = destFile.getParentFile();

                            if (parentDir != null && !parentDir.exists())
                                if (!parentDir.mkdirs())
                                    throw new IOException("Cannot create dir "
                                            + parentDir.getAbsolutePath());

                            FileInputStream in = new FileInputStream(sourceFile);
                            FileOutputStream out = new FileOutputStream(destFile);
                            FileChannel inChannel = in.getChannel();
                            FileChannel outChannel = out.getChannel();
                            outChannel.transferFrom(inChannel, 0, inChannel.size());

                            in.close();
                            out.close();
                        } catch (IOException | NullPointerException e) {
                            // Failures on this route are counted without being logged.
                            failedCount = 1 + failedCount;
                        }
                    }
                } else {
                    // Before Lollipop only the plain-file route exists.
                    BackupPrefs.getInstance(service);
                    String path = BackupPrefs.getBackupPath(service);
                    System.out.println(path);
                    destFile = new File(path, apkName);

                    try {
                        File parentDir = destFile.getParentFile();

                        if (parentDir != null && !parentDir.exists())
                            if (!parentDir.mkdirs())
                                throw new IOException("Cannot create dir "
                                        + parentDir.getAbsolutePath());

                        FileInputStream in = new FileInputStream(sourceFile);
                        FileOutputStream out = new FileOutputStream(destFile);
                        FileChannel inChannel = in.getChannel();
                        FileChannel outChannel = out.getChannel();
                        outChannel.transferFrom(inChannel, 0, inChannel.size());

                        in.close();
                        out.close();
                    } catch (IOException | NullPointerException e) {
                        failedCount = 1 + failedCount;
                    }
                }

            }

            return null;
        }

        /**
         * Runs on the worker thread, so the whole copy loop stays off the main thread.
         */
        @Override
        protected Void doInBackground(Void[] params) {

            return copyApkFiles();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the copy, so the service lives exactly as long as the
            // backup run.
            service.stopSelf();
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
        }
    }
}
