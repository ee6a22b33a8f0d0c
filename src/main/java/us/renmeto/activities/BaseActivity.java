/*
 * Themes every subclass activity and colors its system bars, action bar, toolbar and dialogs from
 * stored preferences. onCreate reads the base theme mode and sets the matching style before the
 * superclass builds the window. Later, subclasses call setupToolbar, applyStatusBarColor and
 * setStatusBarView to paint the chrome with ThemeManager's primary color. Colors flow from
 * ThemePreferences into ThemeManager and into the material dialogs ThemeSingleton, which dialogs
 * read when they are shown. The mode kept in themeMode also picks the toolbar popup style.
 */
package us.renmeto.activities;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.afollestad.materialdialogs.util.DialogUtils;
import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.renmeto.appbackup.R;
import us.renmeto.image.Compat;
import us.renmeto.util.ThemeManager;
import us.renmeto.util.ThemePreferences;

/**
 * Base activity
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Base theme mode: 1 means dark and 0 means light. It starts at 1 until loadThemeMode reads
     * the stored value.
     */
    public int themeMode = 1;
    protected View statusBarView;
    /**
     * Created lazily by applyStatusBarColor and null until then, so updateStatusBarColor checks it
     * before use.
     */
    protected SystemBarTintManager tintManager;

    /**
     * Reads the stored mode into themeMode and mirrors it to the dialog theme so dialogs match the
     * activity. It is also called again when the base theme preference changes.
     */
    protected final int loadThemeMode() {
        themeMode = ThemePreferences.getInstance(this).applyBaseTheme("1");
        ThemeSingleton.get().darkTheme = isDarkTheme();
        return themeMode;
    }

    private boolean isDarkTheme() {
        return themeMode == 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate so the chosen style is in place when the window and
        // views are created. Values other than 0 and 1 keep the style declared for the activity.
        switch (loadThemeMode()) {
            case 0:
                ThemeSingleton.get().darkTheme = false;
                setTheme(R.style.AppTheme_Light);
                break;
            case 1:
                ThemeSingleton.get().darkTheme = true;
                setTheme(R.style.AppTheme_Dark);
                break;
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Acts only on devices that Compat reports as having colored system bars. The
     * "tinted_navigation_bar" preference defaults to true, and clearing the flag when it is off
     * hands the bar background back to the system.
     */
    public final void applyNavigationBarColor(int color) {
        if (Compat.hasColoredSystemBars()) {
            if (ThemePreferences.getInstance(this).getBoolean("tinted_navigation_bar", true)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setNavigationBarColor(color);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    /**
     * Pushes the view below a translucent status bar by setting its top margin to the status bar
     * height, which also resets the left, right and bottom margins to 0. Views whose layout params
     * carry no margins are left as they are.
     */
    protected final void applyTopMargin(View view) {
        if (Compat.hasTranslucentStatusBar()) {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(0, Compat.getStatusBarHeight(this), 0, 0);
                view.requestLayout();
            }
        }
    }

    /**
     * Sizes a placeholder view to the status bar height and paints it, so content drawn under a
     * translucent bar gets a colored strip. The view is stored even when there is no translucent
     * bar.
     */
    protected final void setStatusBarView(View statusBarView) {
        this.statusBarView = statusBarView;
        if (Compat.hasTranslucentStatusBar()) {
            if (this.statusBarView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) this.statusBarView.getLayoutParams()).height = Compat.getStatusBarHeight(this);
                this.statusBarView.requestLayout();
            }
            updateStatusBarColor();
        }
    }

    /**
     * Needs statusBarView to be set first. The tint manager is made transparent so the
     * placeholder's primary color is what shows.
     */
    protected final void updateStatusBarColor() {
        statusBarView.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
        if (tintManager != null)
            tintManager.setStatusBarTintColor(Color.TRANSPARENT);
    }

    protected final void refreshColors() {
        applyAccentColor();
    }

    /**
     * The icon must be a BitmapDrawable. Any failure while building the task description is
     * printed and ignored, which leaves the recents entry unchanged.
     */
    protected final void setTaskDescriptionColor(int color) {
        if (Compat.hasColoredSystemBars()) {
            try {
                Bitmap bm = ((BitmapDrawable) ContextCompat.getDrawable(this, getTaskIconResource())).getBitmap();
                setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name), bm, color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subclasses may override this to show a different icon in the recents entry.
     */
    public int getTaskIconResource() {
        return R.drawable.ic_launcher;
    }

    /**
     * Does nothing when no support action bar is set, for example before setupToolbar has run.
     */
    public final void setActionBarColor(int color) {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar == null)
            return;

        ThemePreferences.getInstance(this);
        ThemePreferences.isPremium();

        actionbar.setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requires a Toolbar with id toolbar in the current layout. setSupportActionBar must come
     * before getSupportActionBar, which would otherwise return null below.
     */
    protected final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (isDarkTheme()) {
            toolbar.setPopupTheme(R.style.PopupTheme_Dark);
        } else {
            toolbar.setPopupTheme(R.style.PopupTheme_Light);
        }

        applyTopMargin(toolbar);

        setSupportActionBar(toolbar);
        int primaryColor = ThemeManager.getInstance().getPrimaryColor();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarColor(primaryColor);
    }

    /**
     * The color stored under "accent_color", or the default, goes into ThemeManager. The value it
     * returns then colors the positive, neutral and negative dialog buttons and dialog widgets.
     */
    protected final void applyAccentColor() {
        setTaskDescriptionColor(ThemePreferences.getInstance(this).getThemeColor());
        ThemePreferences preferences = ThemePreferences.getInstance(this);
        int accentColor = ThemeManager.getInstance().setAccentColor(
                preferences.getInt("accent_color", ThemePreferences.DEFAULT_ACCENT_COLOR));
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(this, accentColor);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(this, accentColor);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(this, accentColor);
        ThemeSingleton.get().widgetColor = accentColor;
    }

    /**
     * The tint manager is built once and reused, and the same color is then passed on to the
     * navigation bar.
     */
    public final void applyStatusBarColor(int color) {
        if (Compat.hasTranslucentStatusBar()) {
            if (tintManager == null)
                tintManager = new SystemBarTintManager(this);

            ThemePreferences.getInstance(this);
            ThemePreferences.isFullVersion();
            ThemePreferences.getInstance(this);
            ThemePreferences.isPremium();
            tintManager.setStatusBarTintColor(color);
            tintManager.setStatusBarTintEnabled(true);

            applyNavigationBarColor(color);
        }
    }
}
