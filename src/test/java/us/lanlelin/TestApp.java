package us.lanlelin;

import java.lang.reflect.Field;

/**
 * Robolectric's test application for App (found by its name): each test gets a new application
 * but keeps static fields, so the singletons that hold the last test's context, settings,
 * colours or lists are dropped before the app starts.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        reset();
        super.onCreate();
    }

    /** Also a restart of the process, for a test. */
    public static void reset() {
        try {
            clear(us.lanlelin.utils.BackupPrefs.class, "instance");
            clear(us.renmeto.util.ThemePreferences.class, "instance");
            clear(us.renmeto.util.ThemeManager.class, "instance");
            clear(us.renmeto.appbackup.ads.AdManager.class, "instance");
            clear(us.renmeto.image.PicassoManager.class, "instance");
            for (String list : new String[] {"appInfos", "backupInfos", "movedApps"})
                clear(us.lanlelin.utils.AppBackup.class, list);
            us.lanlelin.utils.AppBackup.moveRequired = false;
            us.lanlelin.utils.AppBackup.backupRoot = null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
