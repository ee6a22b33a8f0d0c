/*
 * Handles chosen colors by storing both the palette index and the color, then updating
 * ThemeManager and this activity's bars. It then broadcasts the change so other open activities,
 * such as the drawer activity, can repaint.
 */
package us.renmeto.activities;

import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.util.DialogUtils;
import com.afollestad.materialdialogs.internal.ThemeSingleton;

import us.renmeto.util.ThemeManager;
import us.renmeto.util.ThemePreferences;

public abstract class SettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void onThemeColorChanged(final int color, final int index) {
        // The stored index is what the pickers preselect next time, and the stored color is what
        // applyAccentColor and getThemeColor readers use.
        ThemePreferences.getInstance(this).putInt("theme_color_position", index);
        ThemePreferences.getInstance(this).putInt("theme_color", color);
        ThemeManager.getInstance().setPrimaryColor(color);
        setActionBarColor(color);
        applyStatusBarColor(color);
        // Received by ColorChangeReceiver in ToolbarFragmentDrawerActivity, which reads the
        // "color" extra.
        sendBroadcast(new Intent("theme_color_changed").putExtra("color", color));
    }

    @Override
    protected final void onAccentColorChanged(final int color, final int index) {
        ThemePreferences.getInstance(this).putInt("accent_color_position", index);
        ThemePreferences.getInstance(this).putInt("accent_color", color);
        ThemeManager.getInstance().setAccentColor(color);
        // Applies the same dialog coloring as BaseActivity.applyAccentColor, but right away
        // instead of at the next activity start.
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().widgetColor = color;
        sendBroadcast(new Intent("accent_color_changed").putExtra("color", color));
    }
}
