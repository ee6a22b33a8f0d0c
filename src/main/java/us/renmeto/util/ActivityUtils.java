package us.renmeto.util;

import android.content.Context;
import android.content.Intent;

public final class ActivityUtils {
    /**
     * Throws ActivityNotFoundException when nothing handles the intent.
     */
    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
