package us.renmeto.util;

import android.content.Context;
import android.content.SharedPreferences;

import us.lanlelin.utils.BackupPrefs;

/**
 * Theme and purchase settings over the default shared preferences. BackupPrefs is the one
 * implementation, and getInstance hands out its singleton.
 */
public abstract class ThemePreferences {
    public static final int DEFAULT_THEME_COLOR = 0xFF3F51B5;
    public static final int DEFAULT_ACCENT_COLOR = 0xFFFF4081;
    private static ThemePreferences instance;

    protected ThemePreferences() {
        instance = this;
    }

    public static ThemePreferences getInstance(final Context context) {
        return BackupPrefs.getInstance(context);
    }

    public abstract SharedPreferences getPreferences();

    public abstract String getString(String key, String defaultValue);

    public abstract boolean getBoolean(String key, Boolean defaultValue);

    public abstract int getInt(String key, int defaultValue);

    public abstract void putInt(String key, int value);

    public final boolean getBooleanValue(final String key, final boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    /**
     * Reads the stored "base_theme" (1 dark, 0 light) and loads it, with the stored primary
     * colour, into ThemeManager. Returns the mode.
     */
    public final int applyBaseTheme(final String defaultMode) {
        final int mode = Integer.parseInt(getString("base_theme", defaultMode));
        ThemeManager.getInstance().darkTheme = mode == 1;
        ThemeManager.getInstance().setPrimaryColor(getThemeColor());
        return mode;
    }

    public final int getThemeColor() {
        return getInt("theme_color", DEFAULT_THEME_COLOR);
    }

    /**
     * The pro edition's features are unlocked only by the stored "proversion" flag, which this
     * app never sets.
     */
    public final boolean isProEnabled() {
        return getBoolean("proversion", false);
    }

    public final boolean isAdFree() {
        return isProEnabled();
    }

    public static boolean isPremium() {
        return instance != null && instance.isProEnabled();
    }

    public static boolean isFullVersion() {
        return isPremium();
    }
}
