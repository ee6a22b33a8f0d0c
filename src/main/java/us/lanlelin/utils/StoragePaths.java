/*
 * Finds the root path of removable storage and picks the lookup by Android release. It may return
 * null or an empty string when nothing is found.
 */
package us.lanlelin.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.util.regex.Pattern;

import us.renmeto.image.Compat;

public final class StoragePaths {

    static final Pattern slashPattern = Pattern.compile("/");

    /* Find the Root path of external sdcard */
    public static String getStoragePath(final Context context) {
        String sdCardRoot = null;

        // Before Honeycomb the primary external storage directory is used. From Honeycomb up to
        // the last release before Lollipop, an unset variable is returned as it is, null or empty.
        if (!Compat.isHoneycombOrLater()) {
            sdCardRoot = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sdCardRoot = Compat.getRemovableStoragePath(context);
            } else {
                // Fall back to the platform lookup when the environment gives no secondary storage
                sdCardRoot = System.getenv("SECONDARY_STORAGE");
                if (TextUtils.isEmpty(sdCardRoot) && Compat.isLollipopOrLater()) {
                    sdCardRoot = Compat.getRemovableStoragePath(context);

                }
            }
        }

        return sdCardRoot;
    }

}
