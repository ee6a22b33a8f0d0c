/*
 * Base for settings screens that let the user pick theme and accent colors and move through nested
 * settings fragments. Both pickers read the stored palette position and show a dialog with the
 * matching color array. They pass the choice to the abstract onThemeColorChanged or
 * onAccentColorChanged hook, then notify an optional caller listener. Back and home presses pop
 * the fragment back stack first, restoring the settings title when the last nested screen closes.
 * Static helpers start share and feedback choosers from any context.
 */
package us.renmeto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import us.renmeto.appbackup.R;
import us.renmeto.ColorPickerDialog;
import us.renmeto.ColorPickerSimpleDialog;
import us.renmeto.util.ThemePreferences;

public abstract class BaseSettingsActivity extends BaseActivity {

    protected abstract void onColorPickerDismissed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A type of 0 picks the theme palette and any other value picks the accent palette. When
     * nothing is stored, the default position is 4 for theme and 5 for accent.
     */
    public final void showColorPicker(final int type, final ColorPickerSimpleDialog.SingleColorSelectionListener listener) {
        final int selectedPosition, colorsResId;
        if (type == 0) {
            selectedPosition = ThemePreferences.getInstance(this).getInt("theme_color_position", 4);
            colorsResId = R.array.theme_colors;
        } else {
            selectedPosition = ThemePreferences.getInstance(this).getInt("accent_color_position", 5);
            colorsResId = R.array.accent_colors;
        }

        new ColorPickerSimpleDialog().show(this, selectedPosition, new ColorPickerSimpleDialog.SingleColorSelectionListener() {
            @Override
            public final void onColorSelected(int index, int color, int darkColor) {
                // The subclass hook runs first, so preferences and colors are updated before the
                // caller's listener sees the choice. The listener may be null.
                if (type == 0) {
                    onThemeColorChanged(color, index);
                } else {
                    onAccentColorChanged(color, index);
                }

                if (listener != null)
                    listener.onColorSelected(index, color, darkColor);
            }
        }, colorsResId);
    }

    protected abstract void onAccentColorChanged(int color, int index);

    protected abstract void onThemeColorChanged(int color, int index);

    /**
     * Home (the up arrow) is routed to onBackPressed so it pops nested screens the same way as the
     * back key. super still runs afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        final int stackCount = manager.getBackStackEntryCount();

        // Example: with two entries on the stack, the first press pops one and keeps the title.
        // The next press sees stackCount 1, pops, and restores the settings title. At 0 the
        // activity goes back as usual.
        if (stackCount == 0) {
            super.onBackPressed();
        } else {
            manager.popBackStack();
            if (stackCount == 1) {
                setTitle(R.string.settings);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity. The subject
     * carries the app's label.
     */
    protected static void sendFeedback(final Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        emailIntent.setType("text/html");
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(emailIntent, "Send mail"));
    }

    /**
     * Shares a plain-text message that names the app and links to its store page by package name.
     */
    protected static void shareApp(Context context) {
        String packageName = context.getPackageName();
        String mStrDescription = String.format("Recommend you download this app named "
                + context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                + " from link:https://play.google.com/store/apps/details?id="
                + packageName + " or Google play link:"
                + "market://details?id=" + packageName);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, mStrDescription);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    /**
     * Follows the same flow as showColorPicker but uses the larger picker arrays. The dialog's
     * dismissal is also forwarded to onColorPickerDismissed.
     */
    public final void showFullColorPicker(final int type, final ColorPickerSimpleDialog.SingleColorSelectionListener listener) {
        final int selectedPosition, colorsRes;
        if (type == 0) {
            selectedPosition = ThemePreferences.getInstance(this).getInt("theme_color_position", 4);
            colorsRes = R.array.picker_theme_colors;
        } else {
            selectedPosition = ThemePreferences.getInstance(this).getInt("accent_color_position", 5);
            colorsRes = R.array.picker_accent_colors;
        }

        new ColorPickerDialog().show(this, selectedPosition, new ColorPickerDialog.ColorSelectionListener() {
            @Override
            public final void onColorSelected(final int index, final int color, final int darkColor) {
                if (type == 0) {
                    onThemeColorChanged(color, index);
                } else {
                    onAccentColorChanged(color, index);
                }

                if (listener != null)
                    listener.onColorSelected(index, color, darkColor);
            }

            @Override
            public final void onPickerDismissed() {
                onColorPickerDismissed();
            }
        }, colorsRes);
    }
}
