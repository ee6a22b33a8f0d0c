package us.renmeto.util;

/**
 * Process-wide holder of the current base theme and the primary and accent colours.
 */
public final class ThemeManager {
    private static ThemeManager instance;
    public boolean darkTheme = true;
    private int primaryColor = ThemePreferences.DEFAULT_THEME_COLOR;
    private int accentColor = ThemePreferences.DEFAULT_ACCENT_COLOR;

    public static ThemeManager getInstance() {
        if (instance == null) instance = new ThemeManager();
        return instance;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public int getAccentColor() {
        return accentColor;
    }

    /**
     * Returns the colour now in use.
     */
    public int setAccentColor(int color) {
        accentColor = color;
        return accentColor;
    }
}
