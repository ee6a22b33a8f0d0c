/*
 * Drives a contextual bar through MaterialCab. attach() builds the cab over the cabStub view,
 * taking its theme from the dark-theme flag and its color from the saved theme color. The
 * chainable setters then adjust that cab. attachWithCallback() starts it with an inner callback
 * that forwards events to the stored MenuCallback. The setters and finish() do nothing while the
 * cab is null.
 */
package us.renmeto.actionmode;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.afollestad.materialcab.MaterialCab;

import us.renmeto.appbackup.R;
import us.renmeto.dialog.ContextualBar;
import us.renmeto.dialog.ContextualBar.MenuCallback;
import us.renmeto.util.ThemeManager;
import us.renmeto.util.ThemePreferences;

/**
 * Contextual bar backed by MaterialCab. attach() must run first, since attachWithCallback() uses
 * the cab without a null check.
 */
public final class CabActionMode implements ContextualBar {
    private MaterialCab cab;
    /**
     * Set by attachWithCallback(); while it is null, the callback reports false for creation,
     * clicks and finish.
     */
    private MenuCallback listener;

    @Override
    public final ContextualBar attach(AppCompatActivity activity) {
        int theme;
        if (ThemeManager.getInstance().darkTheme)
            theme = R.style.cabThemeDark;
        else
            theme = R.style.cabThemeLight;
        // The starting background comes from the activity's theme preferences, and a later
        // setBackgroundColor() call replaces it on the same cab.
        cab = new MaterialCab(activity, R.id.cabStub).setTheme(theme).setContentInsetStartRes(R.dimen.cabInset).setBackgroundColor(ThemePreferences.getInstance(activity).getThemeColor()).setCloseDrawableRes(R.drawable.cab_close);
        return this;
    }

    @Override
    public final void finish() {
        if (cab != null)
            cab.finish();
    }

    @Override
    public final ContextualBar setBackgroundColor(int color) {
        if (cab != null)
            cab.setBackgroundColor(color);
        return this;
    }

    @Override
    public final ContextualBar attachWithCallback(AppCompatActivity activity, MenuCallback callback) {
        // Stored before start() so that any callback the cab raises while starting already finds
        // the listener.
        listener = callback;
        cab.start(new CabCallback());
        return this;
    }

    @Override
    public final ContextualBar setTitle(String title) {
        if (cab != null)
            cab.setTitle(title);
        return this;
    }

    @Override
    public final ContextualBar setOptionsMenu() {
        // Supplies the cab_menu_options menu to the cab.
        if (cab != null)
            cab.setMenu(R.menu.cab_menu_options);
        return this;
    }

    /**
     * Reads the listener field on each event, so it always uses whatever callback was stored most
     * recently.
     */
    private final class CabCallback implements MaterialCab.Callback {

        @Override
        public final boolean onCabCreated() {
            return listener != null;
        }

        @Override
        public final boolean onCabItemClicked(MenuItem item) {
            return listener != null && listener.onItemSelected(item);
        }

        @Override
        public final boolean onCabFinished() {
            if (listener != null) {
                // onClosed() is forwarded, and true returned, only when a listener exists.
                listener.onClosed();
                return true;
            }
            return false;
        }
    }
}
