package us.lanlelin;

import java.lang.reflect.Field;

/**
 * Robolectric's test application for App (found by its name): each test gets a new application
 * but keeps static fields, so the singletons that hold the last test's context or lists are
 * dropped before the app starts.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            clear(us.lanlelin.utils.BackupPrefs.class, "instance2");
            clear(us.renmeto.image.PicassoManager.class, "instance");
            for (String list : new String[] {"appInfos", "backupInfos", "movedApps"})
                clear(us.lanlelin.utils.AppBackup.class, list);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
