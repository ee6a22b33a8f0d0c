/*
 * Builds the app's dialogs for backup failures, storage moves, uninstall and delete confirmations,
 * and the missing-sdcard notice. Buttons either open an email chooser with the details or pass the
 * chosen DialogAction to a BackupCallback, which callers may leave null. Each method needs a
 * context that can show dialogs and start activities.
 */
package us.lanlelin.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import us.renmeto.appbackup.R;
import us.renmeto.model.AppInfo;

/**
 * A holder for static dialog builders only.
 */
public final class BackupDialogs {



    /**
     * The positive button sends the report and then passes POSITIVE to the callback. "Reload"
     * passes NEGATIVE, and the caller decides what to reload.
     */
    public static void showBackupFailedDialog(final Context context,
                                              final String output, BackupCallback callback) {
        String message = "Failed to Backup Following apps:-\n" + output + "\n"
                + "\n" + "Possible Causes are:-\n"
                + "1.Check your sdcard has space to save apps or it is inserted and mounted"
                + "\n"
                + "2.Make sure the app is not write protected.\n3.Check the app you are trying to backup is installed(reload the list)"
                + "\n";
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Unable to save")

                .content(message)
                .positiveText("Report to developer")
                .negativeText("Reload")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[]{"developer@app.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                "Unable to Save Apps");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, output);
                        emailIntent.setType("text/html");
                        context.startActivity(Intent.createChooser(emailIntent,
                                "Send Mail"));
                        if (callback != null) {
                            callback.onResult(DialogAction.POSITIVE);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if (callback != null) {
                            callback.onResult(DialogAction.NEGATIVE);
                        }
                    }
                })
                .build();

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Asks the user to move backups from srcpath to backupRoot/Appbackup_restore. The text reads
     * AppBackup.backupRoot when it is built, so setupBackupPath should run first.
     */
    public static void showMoveAppsDialog(final Context context, final String srcpath,
                                          final BackupCallback callback) {
        String message = "You Have Apps in non-removable storage and it is recommended by us to move apps to external removable storage"
                + "as you will lose all your backup apps when factory reset or switching to new phone if u do not move apps now\n"
                + "NOTE:-new backup apps will automatically saved"
                + "to removable storage and old apps in non removable storage will not show here as backuped\n"
                + "From:- "
                + srcpath
                + "\n\n"
                + "To:-"
                + AppBackup.backupRoot
                + "/Appbackup_restore"
                + "\n\n"
                + "Do you want to move the backup app as recommended by us?";
        MaterialDialog dialog = new MaterialDialog.Builder(context)

                .content(message)
                .title(R.string.move_to_removable_storage)
                .negativeText(R.string.need_help)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })

                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog fromDialog, DialogAction which) {
                        // Positive is passed to the callback. Negative ("need help") opens an
                        // email chooser with no body. Any other action is ignored.
                        switch (which) {
                            case POSITIVE:
                                if (callback != null) {
                                    callback.onResult(DialogAction.POSITIVE);
                                }
                                break;
                            case NEGATIVE:
                                final Intent emailIntent = new Intent(
                                        android.content.Intent.ACTION_SEND);
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                        new String[]{"developer@app.example"});
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                        "Move backup Apps");
                                emailIntent.setType("text/html");
                                context.startActivity(Intent.createChooser(emailIntent,
                                        "Send Mail"));
                                break;
                            default:
                                break;
                        }
                    }
                })
                .build();

        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * Asks once, then starts the system uninstall screen for each selected app in appInfos.
     */
    public static void confirmUninstall(final Context context,
                                        final List<AppInfo> appInfos) {
        BackupCallback callback = new BackupCallback() {
            @Override
            public void onResult(DialogAction which) {
                if (which == DialogAction.POSITIVE) {

                    final int totalselections = appInfos.size();
                    // Each selected item gets its own ACTION_DELETE intent with a "package:<name>"
                    // URI. Example: five items with two selected launch two uninstall prompts.
                    for (int i = 0; i < totalselections; i++) {
                        if (appInfos.get(i).isSelected()) {


                            Intent intent = new Intent(Intent.ACTION_DELETE);
                            intent.setData(Uri.parse("package:" + appInfos.get(i).getPackageName()));
                            context.startActivity(intent);
                        }
                    }


                }


            }
        };

        String title = context.getString(R.string.uninstall_apps);
        String content = context.getString(R.string.confirm_uninstall_apps);
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText("Yes")
                .negativeText("No")
                .cancelable(true)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (callback != null) {
                            callback.onResult(which);
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * The message comes from failed_to_move_error formatted with path, and the report email
     * carries path as its body.
     */
    public static void showMoveErrorDialog(final Context context, final String path) {
        String content = context.getResources().getString(R.string.failed_to_move_error, path);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.unable_to_move)
                .content(content)
                .positiveText(R.string.report_to_developer)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog fromDialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            final Intent emailIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            emailIntent
                                    .putExtra(
                                            android.content.Intent.EXTRA_EMAIL,
                                            new String[]{"developer@app.example"});
                            emailIntent
                                    .putExtra(android.content.Intent.EXTRA_SUBJECT,
                                            "Unable to move Apps");
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                    path);
                            emailIntent.setType("text/html");
                            context.startActivity(Intent.createChooser(emailIntent,
                                    "Send Mail"));
                        }
                    }
                })
                .build();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Every button, "No" included, reaches the callback, so the caller must check for POSITIVE.
     */
    public static void confirmDeleteBackup(Context context, final BackupCallback callback) {
        new MaterialDialog.Builder(context)
                .title(R.string.delete_apps)
                .content(R.string.delete_app_backup_confirm)
                .positiveText("Yes")
                .negativeText("No")
                .cancelable(true)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog fromDialog, DialogAction which) {
                        if (callback != null) {
                            callback.onResult(which);
                        }
                    }
                })
                .build()
                .show();
    }
    /**
     * Receives the button that closed a dialog.
     */
    public interface BackupCallback {
        void onResult(DialogAction option);
    }

    /**
     * Shows a single OK button. Its listener does nothing.
     */
    public static void showNoSdcardDialog(Context context) {
        String content = context.getString(R.string.no_removable_sdcard_mounted);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.no_removable_storage_mounted)
                .content(content)
                .positiveText("OK")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog fromDialog, DialogAction which) {
                    }
                })
                .build();

        dialog.setCancelable(true);
        dialog.show();
    }

}
