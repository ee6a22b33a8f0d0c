package us.renmeto.actionmode;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.afollestad.materialcab.MaterialCab;

import us.renmeto.appbackup.R;
import us.renmeto.dialog.DialogBuilder;
import us.renmeto.dialog.DialogBuilder.MenuCallback;
import us.renmeto.util.ThemeManager;
import us.renmeto.util.ThemePreferences;

/**
 * Contextual bar backed by MaterialCab. attach() must run first, since attachWithCallback() uses the
 * dialog without a null check.
 */
public final class DialogActionMode implements DialogBuilder {
    private MaterialCab dialog;
    private MenuCallback listener;

    @Override
    public final DialogBuilder attach(AppCompatActivity activity) {
        int theme;
        // Bar style follows the dark-theme flag, and its color comes from the theme preferences.
        if (ThemeManager.getInstance().darkTheme)
            theme = R.style.cabThemeDark;
        else
            theme = R.style.cabThemeLight;
        dialog = new MaterialCab(activity, R.id.cabStub).setTheme(theme).setContentInsetStartRes(R.dimen.cabInset).setBackgroundColor(ThemePreferences.getInstance(activity).getThemeColor()).setCloseDrawableRes(R.drawable.cab_close);
        return this;
    }

    @Override
    public final void finish() {
        // The setters below, and this call, do nothing before attach().
        if (dialog != null)
            dialog.finish();
    }

    @Override
    public final DialogBuilder setBackgroundColor(int color) {
        if (dialog != null)
            dialog.setBackgroundColor(color);
        return this;
    }

    @Override
    public final DialogBuilder attachWithCallback(AppCompatActivity activity, MenuCallback callback) {
        listener = callback;
        dialog.start(new DialogCallback());
        return this;
    }

    @Override
    public final DialogBuilder setTitle(String title) {
        if (dialog != null)
            dialog.setTitle(title);
        return this;
    }

    @Override
    public final DialogBuilder setOptionsMenu() {
        // Supplies the cab_menu_options menu to the dialog.
        if (dialog != null)
            dialog.setMenu(R.menu.cab_menu_options);
        return this;
    }

    /**
     * Every callback returns false while no listener is set.
     */
    private final class DialogCallback implements MaterialCab.Callback {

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
                listener.onClosed();
                return true;
            }
            return false;
        }
    }
}
