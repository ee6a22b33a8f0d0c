package us.renmeto.image;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * Platform checks, named for what their callers need.
 */
public final class Compat {
    private static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isHoneycombOrLater() {
        return atLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean canExecuteOnExecutor() {
        return isHoneycombOrLater();
    }

    public static boolean canRecreate() {
        return isHoneycombOrLater();
    }

    public static boolean needsOverflowMenu() {
        return atLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static boolean hasTranslucentStatusBar() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isLollipopOrLater() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean hasColoredSystemBars() {
        return isLollipopOrLater();
    }

    public static boolean supportsTreeUri() {
        return isLollipopOrLater();
    }

    public static boolean supportsDocumentTree() {
        return isLollipopOrLater();
    }

    /**
     * The offer to move old backups to removable storage is made only before Lollipop.
     */
    public static boolean isRestoreMoveDisabled() {
        return isLollipopOrLater();
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The root of the first secondary (removable) storage volume, or null when there is none. The
     * app's files folder there is "<root>/Android/data/<package>/files".
     */
    public static String getRemovableStoragePath(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                return end > 0 ? path.substring(0, end) : path;
            }
        }
        return null;
    }
}
