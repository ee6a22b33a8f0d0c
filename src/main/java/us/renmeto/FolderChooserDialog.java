/*
 * Shows a folder browser for picking the backup folder. The Builder keeps the folder being shown,
 * starting at the saved backup path or, when that is not a directory, the external storage root.
 * entries lists its subfolders, and tapping one moves into it, or up on "..", refreshing the title
 * and list in the same dialog. Choose hands the shown folder to the activity as a FolderCallback,
 * and both buttons close the dialog.
 */
package us.renmeto;

import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.lanlelin.utils.BackupPrefs;
import us.renmeto.appbackup.R;

/**
 * Folder browser for the backup folder, used before Lollipop. It starts in the current backup
 * folder, or external storage when that is missing. ".." goes up; Choose hands the shown folder
 * to the activity, which must be a FolderCallback.
 */
public final class FolderChooserDialog {

    public interface FolderCallback {
        void onBackupFolderSelected(File folder);
    }

    public static final class Builder {
        private final AppCompatActivity activity;
        private File folder;

        public Builder(AppCompatActivity activity) {
            this.activity = activity;
            folder = new File(BackupPrefs.getBackupPath(activity));
            if (!folder.isDirectory()) folder = Environment.getExternalStorageDirectory();
        }

        /**
         * ".." first when there is a parent, then the subfolders by name.
         */
        private String[] entries() {
            List<String> names = new ArrayList<>();
            // listFiles gives null when the folder cannot be listed, and the list then holds only
            // "..", if there is a parent.
            File[] files = folder.listFiles();
            if (files != null)
                for (File file : files)
                    if (file.isDirectory()) names.add(file.getName());
            String[] sorted = names.toArray(new String[0]);
            // Sorted ignoring case, so "apps", "Backup" and "cache" keep that order.
            Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
            // At a root such as "/" there is no parent, so no ".." entry is offered.
            if (folder.getParentFile() == null) return sorted;
            List<String> all = new ArrayList<>();
            all.add("..");
            all.addAll(Arrays.asList(sorted));
            return all.toArray(new String[0]);
        }

        public MaterialDialog show() {
            // autoDismiss is off so that item taps keep the dialog open for browsing, and onAny
            // dismisses it itself.
            return new MaterialDialog.Builder(activity)
                    .title(folder.getAbsolutePath())
                    .items(entries())
                    .autoDismiss(false)
                    .positiveText("Choose")
                    .negativeText(R.string.cancel)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            // ".." is listed only when a parent exists, so getParentFile here does
                            // not return null.
                            folder = "..".equals(text.toString()) ? folder.getParentFile() : new File(folder, text.toString());
                            dialog.setTitle(folder.getAbsolutePath());
                            dialog.setItems(entries());
                        }
                    })
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            // Only Choose reports the folder, while Cancel just closes the dialog.
                            if (which == DialogAction.POSITIVE)
                                ((FolderCallback) activity).onBackupFolderSelected(folder);
                        }
                    })
                    .show();
        }
    }
}
