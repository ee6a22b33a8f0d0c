/*
 * Static helpers that build platform intents from an AppInfo's file path or from a package name
 * and start them on the given context. showPlayStoreDialog puts a confirmation dialog in front of
 * openInPlayStore. No helper catches ActivityNotFoundException, so a caller must handle the case
 * where no activity matches.
 */
package us.renmeto.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import us.renmeto.appbackup.R;
import us.renmeto.model.AppInfo;

/**
 * Intents on an app or its APK file: install, share, store page and uninstall.
 */
public final class AppActions {
    /**
     * Used as the data type for both install and share, so only handlers that accept APK files are
     * offered.
     */
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    public static void installApk(Context context, AppInfo app) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a file URI from the entry's path, so the path must be non-null, because new
        // File(null) throws.
        intent.setDataAndType(Uri.fromFile(new File(app.getPath())), APK_TYPE);
        context.startActivity(intent);
    }

    public static void shareApk(Context context, AppInfo app) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(APK_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app.getPath())));
        // Wrapped in a chooser titled by share_via. The tests read the real share intent back from
        // its EXTRA_INTENT extra.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    public static void openInPlayStore(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void uninstallApp(Context context, String packageName) {
        // ACTION_DELETE with a package: URI hands the uninstall over to the platform.
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    /**
     * Offers another app: the positive button opens its store page.
     */
    public static void showPlayStoreDialog(final Context context, int iconRes, String title, final String packageName) {
        // Only the positive button has a callback. The negative button just closes the dialog.
        new MaterialDialog.Builder(context)
                .icon(ContextCompat.getDrawable(context, iconRes))
                .title(title)
                .content("Get " + title + " from the store?")
                .positiveText(R.string.install)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        openInPlayStore(context, packageName);
                    }
                })
                .show();
    }
}
